package com.nostra13.iuniversalimageloader.core;

/**
 * How large an image is decoded: FAST to the size of its view (grid cells), MEMORY_SAVING_HIGH
 * to the screen, SMALLEST to half the screen (devices with little memory).
 */
public enum DecodingType {
	FAST, MEMORY_SAVING_HIGH, SMALLEST
}
