/*
 * Empty marker interface that bounds the view type of presenters.
 */
package com.obbemex.photoLocker.mvp.base;

public interface IView {
}
