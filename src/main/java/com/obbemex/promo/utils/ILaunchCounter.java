package com.obbemex.promo.utils;

/**
 * Counts app launches until something should be offered, and remembers when it was done.
 */
public interface ILaunchCounter {

    boolean isCompleted();

    void launch();

    void reset();

    void resetLaunch();

    void setCompleted();

    boolean shouldLaunch();
}
