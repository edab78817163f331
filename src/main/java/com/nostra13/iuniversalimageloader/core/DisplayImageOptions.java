package com.nostra13.iuniversalimageloader.core;

/**
 * How ImageLoader shows an image: placeholder images, in-memory caching, decoding size, whether
 * vault files (.pl/.pl2) are decrypted, and whether the URI names a MediaStore image id whose
 * system thumbnail is shown.
 */
public final class DisplayImageOptions {
	final int stubImage;
	final int imageForEmptyUrl;
	final boolean cacheInMemory;
	final DecodingType decodingType;
	final boolean encrypted;
	final boolean fromThumbnails;

	private DisplayImageOptions(Builder builder) {
		stubImage = builder.stubImage;
		imageForEmptyUrl = builder.imageForEmptyUrl;
		cacheInMemory = builder.cacheInMemory;
		decodingType = builder.decodingType;
		encrypted = builder.encrypted;
		fromThumbnails = builder.fromThumbnails;
	}

	public static class Builder {
		private int stubImage;
		private int imageForEmptyUrl;
		private boolean cacheInMemory;
		private DecodingType decodingType = DecodingType.FAST;
		private boolean encrypted = true;
		private boolean fromThumbnails;

		/** Shown while the image loads. */
		public Builder showStubImage(int resId) {
			stubImage = resId;
			return this;
		}

		/** Shown when the URI is null or empty. */
		public Builder showImageForEmptyUrl(int resId) {
			imageForEmptyUrl = resId;
			return this;
		}

		public Builder cacheInMemory() {
			cacheInMemory = true;
			return this;
		}

		public Builder decodingType(DecodingType type) {
			decodingType = type;
			return this;
		}

		/** True (the default) decrypts vault files; false reads every file as a plain image. */
		public Builder showEncrypted(boolean encrypted) {
			this.encrypted = encrypted;
			return this;
		}

		/** The URI is "file://" + a MediaStore image id; its system thumbnail is shown. */
		public Builder showFromThumbnails() {
			fromThumbnails = true;
			return this;
		}

		public DisplayImageOptions build() {
			return new DisplayImageOptions(this);
		}
	}
}
