/*
 * Integer view-type constants for the renderer cells.
 */
package renderer;

public class RendererType {
    public static final int FOLDER_TYPE = 1;
    public static final int PHOTO = 2;
    public static final int ADVERTISMENT_BANNER = PHOTO;
}
