/*
 * A folder picker over the file system. currentFolder starts at the folder given to the
 * constructor and moves as items are tapped: open rebuilds the item list from listFolders inside
 * the same dialog, so a tap never closes it. OK hands currentFolder to the listener and Cancel
 * hands it null. Any dismissal, by a button or otherwise, also calls OnDialogDismiss.
 */
package fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.obbemex.photoLocker.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import util.MDialogHelper;

/**
 * Browses the device's folders from a start folder: an item opens that sub-folder ("..", the
 * parent), OK reports the folder on show, Cancel reports null. Hidden folders are not listed.
 */
public class SDFolderSelectDialog extends DialogFragment {

    /**
     * The one mode there is: a folder, not a file, is picked.
     */
    public static final int MODE_FOLDER = 1;
    private static final String PARENT = "..";

    /**
     * The folder being shown; open moves it down or up, and OK reports it.
     */
    private String currentFolder;
    private int mode;
    private boolean cancelable;
    private FolderListener mListener;

    public interface FolderListener {
        void OnDialogDismiss();

        void OnFolderSelectedListener(String folderPath);
    }

    public SDFolderSelectDialog() {
        // By default the picker starts at the root of external storage and can be cancelled.
        this(Environment.getExternalStorageDirectory().getPath(), MODE_FOLDER, true);
    }

    @SuppressLint({"ValidFragment"})
    public SDFolderSelectDialog(String startFolder, int mode, boolean cancelable) {
        this.currentFolder = startFolder;
        this.mode = mode;
        this.cancelable = cancelable;
    }

    public void setFolderListener(FolderListener listener) {
        mListener = listener;
    }

    private List<String> listFolders(String path) {
        List<String> names = new ArrayList<>();
        // ".." is offered unless the path has no parent, as for "/".
        if (new File(path).getParentFile() != null) {
            names.add(PARENT);
        }
        // listFiles returns null when the folder cannot be read, which leaves only ".." in the
        // list.
        File[] folders = new File(path).listFiles(file -> file.isDirectory() && !file.isHidden());
        if (folders != null) {
            List<String> children = new ArrayList<>();
            for (File folder : folders) {
                children.add(folder.getName());
            }
            String[] sorted = children.toArray(new String[0]);
            // Case-insensitive, so "beach" comes before "Cats".
            Arrays.sort(sorted, String.CASE_INSENSITIVE_ORDER);
            names.addAll(Arrays.asList(sorted));
        }
        return names;
    }

    private void open(MaterialDialog dialog, String name) {
        File current = new File(currentFolder);
        // ".." goes to the parent; any other name goes to that child of the current folder.
        File next = PARENT.equals(name) ? current.getParentFile() : new File(current, name);
        // Only the ".." case can give null, and the dialog then stays where it is.
        if (next == null) {
            return;
        }
        currentFolder = next.getPath();
        // Title and items are replaced in place, so the dialog shows the new folder without
        // reopening.
        dialog.setTitle(currentFolder);
        dialog.setItems(listFolders(currentFolder).toArray(new CharSequence[0]));
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(cancelable);
        return MDialogHelper.getBuilder(getActivity())
                .title(currentFolder)
                .items(listFolders(currentFolder))
                .itemsCallback((dialog, view, which, text) -> open(dialog, text.toString()))
                .autoDismiss(false)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .onPositive((dialog, which) -> {
                    // With any mode other than MODE_FOLDER, OK closes without reporting a folder.
                    if (mListener != null && mode == MODE_FOLDER) {
                        mListener.OnFolderSelectedListener(currentFolder);
                    }
                    // The dialog is built with autoDismiss off so that item taps only browse; each
                    // button therefore has to close it here.
                    dialog.dismiss();
                })
                .onNegative((dialog, which) -> {
                    if (mListener != null) {
                        // Null tells the listener that no folder was chosen.
                        mListener.OnFolderSelectedListener(null);
                    }
                    dialog.dismiss();
                })
                .build();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mListener != null) {
            mListener.OnDialogDismiss();
        }
    }
}
