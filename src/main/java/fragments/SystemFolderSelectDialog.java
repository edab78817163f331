/*
 * A single-choice list of the albums that DbAdapter returns when the dialog is built, with the
 * album whose id equals defaultFolderId checked at the start. The choice callback passes the
 * chosen album to setFolder, Create folder calls createFolder, and Cancel or any other
 * cancellation calls onCancel. The listener is set after construction with setFolderListener and
 * is not kept across recreation, unlike the id and title, which are fields too.
 */
package fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.obbemex.photoLocker.R;

import database.DbAdapter;

import folders.CFolder;

import java.util.ArrayList;
import java.util.List;

import util.MDialogHelper;

/**
 * Lists the vault's albums to pick one from. The album whose id is the default id starts checked;
 * OK reports the checked album (null when none is checked), the neutral button asks the listener
 * to create a new album instead.
 */
public class SystemFolderSelectDialog extends DialogFragment {
    private long defaultFolderId;
    private String title;
    private onSetFolderListener mListener;

    public interface onSetFolderListener {
        void createFolder();

        void setFolder(CFolder folder);

        void onCancel();
    }

    public SystemFolderSelectDialog() {
        // Uses -1 and an empty title; unless an album has id -1, nothing starts checked.
        this(-1, "");
    }

    @SuppressLint({"ValidFragment"})
    public SystemFolderSelectDialog(long defaultFolderId, String title) {
        this.defaultFolderId = defaultFolderId;
        this.title = title;
    }

    public void setFolderListener(onSetFolderListener listener) {
        mListener = listener;
    }

    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final List<CFolder> folders = DbAdapter.getSingleInstance().getFolderArrays();
        List<String> names = new ArrayList<>();
        // Stays -1 when no album has the default id, which leaves nothing checked.
        int selected = -1;
        for (CFolder folder : folders) {
            if (folder.getId() == defaultFolderId) {
                // The index the name is about to get, so selected matches its position in both
                // names and folders. For albums with ids 4, 7 and 9 and a default of 7, selected
                // becomes 1.
                selected = names.size();
            }
            names.add(folder.getName());
        }
        return MDialogHelper.getBuilder(getActivity())
                .title(title)
                .items(names)
                .itemsCallbackSingleChoice(selected, (dialog, view, which, text) -> {
                    if (mListener != null) {
                        // which is -1 when nothing is checked, and that is reported as null.
                        mListener.setFolder(which >= 0 ? folders.get(which) : null);
                    }
                    // Returning true accepts the choice.
                    return true;
                })
                .positiveText(R.string.ok)
                .neutralText(R.string.create_folder)
                .negativeText(R.string.cancel)
                .onNeutral((dialog, which) -> {
                    if (mListener != null) {
                        mListener.createFolder();
                    }
                })
                .onNegative((dialog, which) -> {
                    if (mListener != null) {
                        mListener.onCancel();
                    }
                })
                .build();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // Back or any other cancellation reports the same as the Cancel button.
        if (mListener != null) {
            mListener.onCancel();
        }
    }
}
