/*
 * Shows every album returned by DbAdapter as a single-choice list, with the album whose id came in
 * through newInstance pre-checked, and reports the user's choice to the host activity. onAttach
 * stores the host as the listener and onDetach clears it. Each click handler checks for a
 * listener, so a click that arrives after detach is dropped. The fragment must be built with
 * newInstance, because onCreateView reads its arguments without a null check.
 */
package fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.obbemex.photoLocker.R;

import database.DbAdapter;

import folders.CFolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The album list of SystemFolderSelectDialog as an embedded screen: a tap on an album reports it,
 * the create button asks for a new album and cancel gives up. The host activity is the listener.
 */
public class SystemFolderSelectFragment extends Fragment {

    private static final String EXTRA_DEFAULT_ID = "extras.default_id";
    private static final String EXTRA_TITLE = "extras.title";

    /**
     * Set only between onAttach and onDetach; null at any other time.
     */
    private onSetFolderListener mListener;

    public interface onSetFolderListener {
        void createFolder();

        void setFolder(CFolder folder);

        void onCancel();
    }

    /**
     * The album whose id is defaultFolderId starts checked (-1: none).
     */
    public static Fragment newInstance(int defaultFolderId, String title) {
        Bundle b = new Bundle();
        b.putInt(EXTRA_DEFAULT_ID, defaultFolderId);
        b.putString(EXTRA_TITLE, title);

        SystemFolderSelectFragment fragment = new SystemFolderSelectFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (!(context instanceof onSetFolderListener)) {
            // Fails at attach time, so a host that cannot receive the result is caught before any
            // click.
            throw new ClassCastException(context + " must implement onSetFolderListener");
        }
        mListener = (onSetFolderListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps the click handlers from calling an activity that has
        // already been detached.
        mListener = null;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_system_folder_select, container, false);

        final List<CFolder> folders = DbAdapter.getSingleInstance().getFolderArrays();
        List<String> names = new ArrayList<>();
        // The int argument widens to long for the comparison with folder ids, and -1 is used when
        // the argument is absent.
        long defaultId = getArguments().getInt(EXTRA_DEFAULT_ID, -1);
        int checked = -1;
        for (CFolder folder : folders) {
            if (folder.getId() == defaultId) {
                // names.size() before the add is the index this name is about to get. With ids 3,
                // 7, 9 and defaultId 7, checked becomes 1; with no match it stays -1 and no row is
                // checked.
                checked = names.size();
            }
            names.add(folder.getName());
        }

        ((TextView) view.findViewById(R.id.title)).setText(getArguments().getString(EXTRA_TITLE));

        ListView list = (ListView) view.findViewById(R.id.list);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_single_choice, names));
        if (checked >= 0) {
            list.setItemChecked(checked, true);
        }
        list.setOnItemClickListener((parent, v, position, id) -> {
            if (mListener != null) {
                // The position indexes folders directly because names was built from folders in
                // the same order. The list is the one read when the view was created.
                mListener.setFolder(folders.get(position));
            }
        });

        view.findViewById(R.id.create_folder).setOnClickListener(v -> {
            if (mListener != null) {
                mListener.createFolder();
            }
        });
        view.findViewById(R.id.cancel).setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onCancel();
            }
        });
        return view;
    }
}
