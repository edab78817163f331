/*
 * Empty abstract base type for use cases; it declares no members.
 */
package com.obbemex.photoLocker.mvp.base;

public abstract class UseCase {
}
