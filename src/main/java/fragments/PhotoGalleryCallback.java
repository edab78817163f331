/*
 * Interface with two no-argument notifications, onMultiselect and onReset, for implementers.
 */
package fragments;

public interface PhotoGalleryCallback {
    void onMultiselect();
    void onReset();
}
