/*
 * Empty marker interface for repositories; it declares no methods.
 */
package com.obbemex.photoLocker.mvp.base;

public interface IRepository {
}
