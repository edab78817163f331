/*
 * Holds the outcome of a use case: either data with the success flag set, or an int error code
 * with the flag cleared.
 */
package com.obbemex.photoLocker.mvp.albums.usecase;

public class UseCaseResult<T> {
    private T data;
    private int code;
    private Throwable throwable;
    private boolean isUseCaseSuccess = false;

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    public boolean isSuccess() {
        return isUseCaseSuccess;
    }

    public void setData(T data) {
        this.data = data;
        // The last setter called decides the flag, so calling setError after setData reports
        // failure while data keeps its value.
        isUseCaseSuccess = true;
    }

    public void setError(int code) {
        this.code = code;
        isUseCaseSuccess = false;
    }
}
