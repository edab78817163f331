package com.obbemex.photoLocker.mvp.albums.model;

/**
 * What a background album or photo task did: how many of the items it handled succeeded, and the
 * folder it worked on, if any.
 */
public class TaskResult {

    private final int total;
    private final int success;
    private final String path;

    public TaskResult(int total, int success) {
        this(total, success, null);
    }

    public TaskResult(int total, int success, String path) {
        this.total = total;
        this.success = success;
        this.path = path;
    }

    public int getTotal() {
        return total;
    }

    public int getSuccess() {
        return success;
    }

    public String getPath() {
        return path;
    }
}
