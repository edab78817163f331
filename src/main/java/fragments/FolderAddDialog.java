/*
 * Asks for a folder name and turns it into a full path with Common.getFullPath. In SAVE_MODE a
 * positive press creates the folder, a thumbs folder inside it and a database record, then reports
 * the path and the new id to the listener and dismisses. In GET_MODE it only reports the path and
 * the typed name. Mode, initial text and typed text are saved so a recreated dialog looks the
 * same. setOnFinishListener must be called before a valid name is confirmed.
 */
package fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.obbemex.photoLocker.Common;
import com.obbemex.photoLocker.R;
import com.iangclifton.android.floatlabel.FloatLabel;
import com.norbsoft.typefacehelper.TypefaceHelper;

import database.DbAdapter;

import folders.CFolder;

import library.FileUtils;
import library.ToastUtils;

import util.MDialogHelper;

public class FolderAddDialog extends DialogFragment {
    private DbAdapter dbAdapter;
    private FloatLabel folderName;
    private String initText;
    /**
     * Defaults to SAVE_MODE; the constructors with a mode overwrite it.
     */
    private MODE OP_MODE;
    private onFinish mOnFinishListener;
    private View mView;

    public enum MODE {
        SAVE_MODE,
        GET_MODE
    }

    /**
     * SAVE_MODE calls both path callbacks, and GET_MODE calls the path callback and then
     * onFinishFolderName. The no-argument callback is not called by this class.
     */
    public interface onFinish {
        void onFinishCalled();

        void onFinishCalled(String path);

        void onFinishCalled(String path, long folderId);

        void onFinishFolderName(String name);
    }

    public FolderAddDialog() {
        this.initText = "";
        this.OP_MODE = MODE.SAVE_MODE;
    }

    /**
     * The framework recreates fragments with the no-argument constructor, which is why mode and
     * initial text are also kept in the saved Bundle.
     */
    @SuppressLint({"ValidFragment"})
    public FolderAddDialog(MODE target) {
        this.initText = "";
        this.OP_MODE = MODE.SAVE_MODE;
        this.OP_MODE = target;
    }

    @SuppressLint({"ValidFragment"})
    public FolderAddDialog(MODE target, String initText) {
        this.initText = "";
        this.OP_MODE = MODE.SAVE_MODE;
        this.OP_MODE = target;
        this.initText = initText;
    }

    /**
     * Gives the anonymous button callback a handle on the dialog fragment for dismiss.
     */
    private FolderAddDialog getOuterClass() {
        return this;
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title;
        this.mView = LayoutInflater.from(getActivity()).inflate(R.layout.folder_add, null);
        TypefaceHelper.typeface(this.mView);
        this.folderName = (FloatLabel) this.mView.findViewById(R.id.etFolderName);
        // On recreation, the saved mode, initial text and typed text replace the defaults set by
        // the no-argument constructor.
        if (savedInstanceState != null) {
            this.OP_MODE = MODE.valueOf(savedInstanceState.getString("mode"));
            this.initText = savedInstanceState.getString("init_text");
            this.folderName.getEditText().setText(savedInstanceState.getString("text"));
        }
        // A non-empty initText means editing: the edit title shows and the field is prefilled,
        // unless it was just restored with the text the user typed.
        if (this.initText.length() == 0) {
            title = getString(R.string.create_new_folder);
        } else {
            title = getString(R.string.menu_edit_folder);
            if (savedInstanceState == null) {
                this.folderName.getEditText().setText(this.initText);
            }
        }
        this.dbAdapter = DbAdapter.getSingleInstance();
        MaterialDialog.Builder dlg = MDialogHelper.getBuilder(getActivity()).title(title).customView(this.mView, false).positiveText(R.string.save).theme(Theme.DARK);
        dlg.callback(new MaterialDialog.ButtonCallback() {
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                // The check uses the trimmed text, while the path and the stored name use the text
                // as typed.
                if (FolderAddDialog.this.folderName.getEditText().getText().toString().trim().length() > 0) {
                    String filePath = Common.getFullPath(FolderAddDialog.this.getActivity(), FolderAddDialog.this.folderName.getEditText().getText().toString());
                    long folderId;
                    if (FolderAddDialog.this.OP_MODE == MODE.SAVE_MODE) {
                        // An existing folder shows a toast and no callback fires.
                        if (FileUtils.isFolderExists(filePath)) {
                            ToastUtils.show(FolderAddDialog.this.getActivity(), R.string.err_folder_exists);
                        } else if (FileUtils.createFolder(filePath)) {
                            // The thumbs folder is made only after the main folder was created.
                            FileUtils.createFolder(Common.getThumbsPath(filePath));
                            // The CFolder is built with id 0, and the id returned by createFolder
                            // is what reaches the listener.
                            folderId = FolderAddDialog.this.dbAdapter.createFolder(new CFolder(0, FolderAddDialog.this.folderName.getEditText().getText().toString(), filePath, false));
                            FolderAddDialog.this.mOnFinishListener.onFinishCalled(filePath);
                            FolderAddDialog.this.mOnFinishListener.onFinishCalled(filePath, folderId);
                            FolderAddDialog.this.getOuterClass().dismiss();
                        } else {
                            ToastUtils.show(FolderAddDialog.this.getActivity(), R.string.err_create_fail);
                        }
                    } else {
                        // GET_MODE does no file or database work and does not call dismiss itself.
                        FolderAddDialog.this.mOnFinishListener.onFinishCalled(filePath);
                        FolderAddDialog.this.mOnFinishListener.onFinishFolderName(FolderAddDialog.this.folderName.getEditText().getText().toString());
                    }
                } else {
                    ToastUtils.show(FolderAddDialog.this.getActivity(), R.string.err_folder_empty);
                }
            }
        });
        return dlg.build();
    }

    /**
     * Saves the mode by enum name so MODE.valueOf can rebuild it in onCreateDialog.
     */
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mode", this.OP_MODE.name());
        outState.putString("init_text", this.initText);
        outState.putString("text", this.folderName.getEditText().getText().toString());
    }

    public void setOnFinishListener(onFinish listener) {
        this.mOnFinishListener = listener;
    }
}
