/*
 * An album record that list screens render and that can be passed between components as a
 * Parcelable. getItemViewType tells the list renderer to draw it as a folder, and getItemId gives
 * the database id as the item's id. The parcel constructor reads id, name, path and the locked
 * flag in the order writeToParcel writes them.
 */
package folders;

import android.os.Parcel;
import android.os.Parcelable;

import library.renderer.BaseItemRenderer;
import renderer.RendererType;

/**
 * An album: its database id, name, folder path and lock flag.
 */
public class CFolder extends BaseItemRenderer implements Parcelable {

    private long id;
    private String name;
    private String path;
    private boolean locked;

    public CFolder(long id, String name, String path, boolean locked) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.locked = locked;
    }

    /**
     * Fields must be read in the order writeToParcel writes them; swapping two readString calls
     * would exchange name and path.
     */
    protected CFolder(Parcel in) {
        id = in.readLong();
        name = in.readString();
        path = in.readString();
        // The flag travels as a byte: 1 when locked, 0 otherwise.
        locked = in.readByte() != 0;
    }

    public static final Creator<CFolder> CREATOR = new Creator<CFolder>() {
        @Override
        public CFolder createFromParcel(Parcel in) {
            return new CFolder(in);
        }

        @Override
        public CFolder[] newArray(int size) {
            return new CFolder[size];
        }
    };

    @Override
    public int getItemViewType() {
        return RendererType.FOLDER_TYPE;
    }

    @Override
    public long getItemId() {
        // The album's database id doubles as the list item id.
        return id;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * There is no setter, so the lock flag changes only by building a new CFolder.
     */
    public boolean isLocked() {
        return locked;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(path);
        dest.writeByte((byte) (locked ? 1 : 0));
    }
}
