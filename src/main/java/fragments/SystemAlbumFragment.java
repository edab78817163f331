/*
 * Shows the user's hidden albums as a grid and lets the user open, add, rename, unhide (export) or
 * delete them, optionally behind a password check. Folders are read from the database singleton,
 * passed to a RecyclerView adapter as renderers, and reloaded by refresh on resume and after each
 * change. Export and deletion run in AsyncTasks owned by a headless fragment tagged "work" that is
 * retained across configuration changes. That worker reaches back to this fragment through its
 * target fragment to refresh the grid and show a result dialog. Album actions, adding a folder and
 * opening settings go through runWithFolderLock, which either posts the action or hands it to a
 * password dialog.
 */
package fragments;

import adapter.SpacingItemDecoration;

import albums.ImageItem;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.obbemex.library.inapp.WelcomePromoManager;
import com.obbemex.photoLocker.AlbumContentsActivity;
import com.obbemex.photoLocker.Common;
import com.obbemex.photoLocker.MyFragment;
import com.obbemex.photoLocker.MyLicenseMgr;
import com.obbemex.photoLocker.PhotoLockerActivity;
import com.obbemex.photoLocker.R;
import com.obbemex.photoLocker.SettingsActivity;
import com.obbemex.photoLocker.ads.SandwichNativeAdsView;
import com.obbemex.photoLocker.mvp.albums.repository.AlbumsRepository;
import com.nostra13.iuniversalimageloader.core.ImageLoader;

import database.DbAdapter;

import encryption.v2.FileFormatEncryptionDelegator;

import folders.CFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import library.FileUtils;
import library.ToastUtils;
import library.renderer.BaseItemRenderer;
import library.renderer.RenderFactory;
import library.renderer.RenderRecyclerViewAdapter;
import library.renderer.RenderViewHolder;

import renderer.AlbumContract;
import renderer.RendererType;

import ui.MyRecyclerView;

import util.DialogHelper;
import util.MDialogHelper;
import util.UpgradeHelper;
import util.Utils;

/**
 * Acts as the click listener for the folder renderers; onItemClick picks the action from the id of
 * the view that was tapped.
 */
public class SystemAlbumFragment extends MyFragment implements RenderViewHolder.RenderClickListener {

	/**
	 * The album screen is started through the activity's startActivityForResult, so its result
	 * goes to the activity and not to this fragment's onActivityResult.
	 */
	public static final int START_PHOTO_CONTENTS_CODE = 999;

	/**
	 * Tags under which dialogs are added, so an old instance can be found and removed before a new
	 * one is shown.
	 */
	private static final String TAG_HELP = "TAG_HELP";
	private static final String TAG_ALBUM_ADD = "TAG_ALBUM_ADD";
	private static final String TAG_RENAME_FOLDER = "TAG_RENAME_FOLDER";

	/**
	 * Settings are started through the fragment's own startActivityForResult, so this code comes
	 * back to onActivityResult here.
	 */
	private static final int START_SETTING_CONTENTS_CODE = 998;

	private DbAdapter dbAdapter;
	private MyRecyclerView albumGrid;
	private RenderRecyclerViewAdapter adapter;
	private ImageLoader imageLoader;

	ArrayList<CFolder> cFolders;
	private View mView;
	private RenderFactory mRenderFactory;
	private Handler handler;
	private RetainedFragment mWorkFragment;
	private FloatingActionButton fabAdd;
	/**
	 * One progress dialog is built in onCreate and shared with the worker fragment, which
	 * overwrites its content and maximum before each task.
	 */
	private MaterialDialog pd;
	private FolderOptionDialog fd;
	private SandwichNativeAdsView adView;

	private AlbumsRepository mRepo;
	private FolderAddDialog fad;
	private PasswordDialog cpd;
	private LinearLayout adsContainer;
	private WelcomePromoManager mPromoManager;

	/**
	 * Reuses a worker already registered as "work" so that tasks started before a rotation keep
	 * running; only a newly created worker gets this fragment as its target here.
	 */
	@Override
	public void onActivityCreated(Bundle state) {
		super.onActivityCreated(state);
		 
		FragmentManager fm = getActivity().getSupportFragmentManager();
		mWorkFragment = (RetainedFragment) fm.findFragmentByTag("work");
		
		// If the Fragment is non-null, then it is currently being
		// retained across a configuration change.
		if (mWorkFragment == null) {
			mWorkFragment = new RetainedFragment();
			mWorkFragment.setTargetFragment(this, 0);
			fm.beginTransaction().add(mWorkFragment, "work").commit();
		}
	}

	/**
	 * Only the settings result is handled: the options menu is rebuilt and the current lock flag
	 * is pushed into the adapter extras, because the flag set in onCreateView is read only once.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		
		switch (requestCode) {
		 
		case START_SETTING_CONTENTS_CODE:
			if(getActivity() != null){ // make sure getActivity() isn't null				
				if(getActivity() instanceof PhotoLockerActivity){
					((PhotoLockerActivity) (getActivity())).supportInvalidateOptionsMenu();
					adapter.addExtra(AlbumContract.IS_FOLDER_LOCKED, isFolderLocked());
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Removes folder-option and rename dialogs that the fragment manager restored, because their
	 * listeners are set through setters on the old instances and would be missing on recreated
	 * ones.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		Fragment fdf = getActivity().getSupportFragmentManager().findFragmentByTag("fd");

		if (fdf != null)
			getActivity().getSupportFragmentManager().beginTransaction()
					.remove(fdf).commit();
		
		Fragment frf = getActivity().getSupportFragmentManager().findFragmentByTag(TAG_RENAME_FOLDER);

		if (frf != null)
			getActivity().getSupportFragmentManager().beginTransaction()
					.remove(frf).commit();
	}

	/**
	 * The handler is created on the main thread, so runnables posted by runWithFolderLock run on
	 * the UI thread.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		imageLoader = ImageLoader.getInstance(getActivity());
		// Determinate bar with a default maximum of 100; start and startDelete replace the maximum
		// with the item count.
		pd = MDialogHelper.getBuilder(getActivity())
				.progress(false, 100, true).build();
		
		handler = new Handler();
		
		mRepo = new AlbumsRepository(DbAdapter.getSingleInstance());
		
		mPromoManager = new WelcomePromoManager(getContext());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_albums, container, false);
		albumGrid = (MyRecyclerView) mView
				.findViewById(R.id.albumGrid);
		fabAdd = (FloatingActionButton) mView.findViewById(R.id.fab_add);
		
		// Column count and spacing come from resources, so the grid decoration and layout manager
		// always agree on the number of columns.
		int cols = getResources().getInteger(R.integer.album_cols);
		int spacing = getResources().getDimensionPixelSize(R.dimen.album_spacing);
		
		albumGrid.addItemDecoration(new SpacingItemDecoration(cols, spacing, true));
		
		GridLayoutManager glm = new GridLayoutManager(getActivity(), cols);
		albumGrid.setLayoutManager(glm);
		
		dbAdapter = DbAdapter.getSingleInstance();
		cFolders = dbAdapter.getFolderArrays();
		
		mRenderFactory = new RenderFactory();
		mRenderFactory.register(RendererType.FOLDER_TYPE, new AlbumContract.Creator());
		
		// The lock flag is read once for the renderers; later changes reach them only through
		// onActivityResult.
		boolean isFolderLocked = PreferenceManager.getDefaultSharedPreferences(getContext())
				.getBoolean("mLockFolder", false);
		adapter = new RenderRecyclerViewAdapter(getActivity(),  asItemRenderer(cFolders), mRenderFactory);
		adapter.setListener(this);
		adapter.addExtra(AlbumContract.LOADER, imageLoader);
		adapter.addExtra(AlbumContract.IS_FOLDER_LOCKED, isFolderLocked);
		
		// The stub is inflated and its view handed to the grid as its empty view before the
		// adapter is attached.
		ViewStub stubEmpty = mView.findViewById(R.id.empty);
		if (stubEmpty != null) {
			View emptyView = stubEmpty.inflate();
			albumGrid.setEmptyView(emptyView);
		}
		
		albumGrid.setAdapter(adapter);

		if (fabAdd != null) {
			fabAdd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					runWithFolderLock(addFolderRunnable);
				}
			});
		}
		
		adsContainer = mView.findViewById(R.id.rootView);
		adView = (SandwichNativeAdsView) mView.findViewById(R.id.adView);
		
		// Full version removes the ad view from the layout; otherwise the ad is shown and loaded
		// only while the promotion manager has not stopped it.
		if (MyLicenseMgr.isAppFullVersion(getContext())) {
			if (adView != null) {
				adsContainer.removeView(adView);
				adView = null;
			}
		} else if (!mPromoManager.isPromoStop()) {
			if (adView != null) {
				adView.setVisibility(View.VISIBLE);
				adView.load();
			}
		}
		return mView;
	}
	
	/**
	 * Called by the worker fragment each time it is created, so the shared dialog is made
	 * non-cancelable and retitled before any task uses it.
	 */
	public MaterialDialog getProgressDialog(){
		pd.setCancelable(false);
		pd.setTitle(getString(R.string.processing));
		return pd;
	}

	/**
	 * Ad resources are released before the superclass teardown, then the image loader is stopped.
	 */
	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		
		super.onDestroy();
		imageLoader.stop();
		System.gc();
	}
	
	@Override
	public boolean onItemLongClick(View view, int position) {
		return false;
	}

	/**
	 * A position of -1 is ignored. The popup button opens the album menu, and a tap anywhere else
	 * opens the album; both go through the lock check first.
	 */
	@Override
	public void onItemClick(View v, int position) {
		if (position == -1)
			return;

		CFolder item = (CFolder) adapter.getItem(position);

		if (v.getId() != R.id.button_popup)
			runWithFolderLock(new StartPhotoGalleryRunnable(item));
		else {
			runWithFolderLock(new ShowAlbumRunnable(item, v));
		}
	}

	/**
	 * Handled items still fall through to the superclass, so its result is what gets returned.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.help:
			showHelp();
			break;

		case R.id.setting:
			showSettings();
			break;

		case R.id.upgrade:
			showUpgrade();
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Drops any password dialog still attached so that a pending action tied to this fragment is
	 * not kept past the pause.
	 */
	@Override
	public void onPause() {
		if (adView != null) {
			adView.pause();
		}
		
		Fragment pf = getActivity().getSupportFragmentManager()
				.findFragmentByTag("cpd");
		
		if (pf != null)
			getActivity().getSupportFragmentManager().beginTransaction()
					.remove(pf).commit();
		super.onPause();
		System.gc();
	}
	
	/**
	 * Ads are checked again and the folder list reloaded, so changes made on other screens appear
	 * when returning here.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}

		removeAds();
		refresh();
		
	}
	
	/**
	 * Replaces the adapter's whole data set with a fresh read from the database.
	 */
	public void refresh(){
		cFolders = dbAdapter.getFolderArrays();
		adapter.changeData(asItemRenderer(cFolders));
	}
	
	/**
	 * show the help dialog
	 */
	public void showHelp() {
		// Any help dialog already attached is removed first, so only one instance sits under
		// TAG_HELP.
		FragmentManager fm = getActivity().getSupportFragmentManager();

		Fragment helpFragment = fm.findFragmentByTag(TAG_HELP);

		if (helpFragment != null)
			getActivity().getSupportFragmentManager().beginTransaction()
					.remove(helpFragment).commit();
		HelpDialog hp = new HelpDialog(false);
		hp.show(getActivity().getSupportFragmentManager(), TAG_HELP);
	}

	/**
	 * open the settings screen
	 */
	public void showSettings() {
		runWithFolderLock(startSettingRunnable);
	}

	/**
	 * show the stealth mode screen.
	 */
	public void showStealthMode() {
		UpgradeHelper.showStealthMode(getActivity());
	}

	/**
	 * show the upgrade screen.
	 */
	public void showUpgrade() {
		UpgradeHelper.showUpgradeScreen(getActivity());
	}

	/**
	 * Same path as the floating add button: the add dialog opens only after the lock check.
	 */
	public void startAddFolder() {
		runWithFolderLock(addFolderRunnable);
	}

	/**
	 * Captures the folder so opening it can be deferred until the password has been checked.
	 */
	public class StartPhotoGalleryRunnable implements Runnable {
		private CFolder folder;

		public StartPhotoGalleryRunnable(CFolder folder) {
			this.folder = folder;
		}

		@Override
		public void run() {
			SystemAlbumFragment.this.startPhotoGallery(folder);
		}
	}

	/**
	 * Keeps both the folder and the tapped view, since the popup menu is anchored to that view.
	 */
	public class ShowAlbumRunnable implements Runnable {
		private CFolder folder;
		private View view;

		public ShowAlbumRunnable(CFolder folder, View v) {
			this.folder = folder;
			this.view = v;
		}

		@Override
		public void run() {
			showAlbum(this.view, this.folder);
		}
	}

	/**
	 * Passes the folder's id, name and path as extras; the request goes through the activity, so
	 * any result is delivered there.
	 */
	private void startPhotoGallery(CFolder folder) {

		Intent i = new Intent(getActivity(), AlbumContentsActivity.class);
		i.putExtra("_id", folder.getId());
		i.putExtra("name", folder.getName());
		i.putExtra("path", folder.getPath());
		
		getActivity().startActivityForResult(i, START_PHOTO_CONTENTS_CODE);

	}

	/**
	 * Removes a previous add dialog before showing a new one, so at most one is attached under
	 * TAG_ALBUM_ADD.
	 */
	private Runnable addFolderRunnable = new Runnable() {

		@Override
		public void run() {
			Fragment pf = getActivity().getSupportFragmentManager()
					.findFragmentByTag(TAG_ALBUM_ADD);

			if (pf != null) {
				getActivity().getSupportFragmentManager().beginTransaction()
						.remove(pf).commit();
			}

			FolderAddDialog afd = new FolderAddDialog();

			afd.show(getActivity().getSupportFragmentManager(), TAG_ALBUM_ADD);
		}
	};

	private Runnable startSettingRunnable = new Runnable() {

		@Override
		public void run() {
			Intent intent = new Intent(getActivity(), SettingsActivity.class);

			startActivityForResult(intent, START_SETTING_CONTENTS_CODE);
		}
	};

	/**
	 * Builds the rename, unhide and delete popup for one folder; each choice calls the matching
	 * method with the captured folder.
	 */
	private void showAlbum(View v, final CFolder folder) {
		final String path = (String) v.getTag();

		PopupMenu popup = new PopupMenu(getActivity(), v);

		popup.getMenuInflater().inflate(R.menu.album_menu, popup.getMenu());

		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
				case R.id.rename:
					rename(folder);
					break;
				case R.id.unhide:
					unhideAlbum(folder);
					break;
				case R.id.delete:
					deleteAlbum(folder);
					break;
				}

				return false;
			}
		});
		popup.show();

	}

	/**
	 * Headless worker kept with setRetainInstance(true), so its tasks outlive the activity; the
	 * encryptor and progress dialog are fetched again on each onActivityCreated.
	 */
	@SuppressWarnings("deprecation")
	public static class RetainedFragment extends Fragment {

		private MyAsyncTask myTask;
		private FileFormatEncryptionDelegator picEnc;
		private DeleteAsyncTask deleteTask;
		MaterialDialog pd;

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			picEnc = FileFormatEncryptionDelegator.getFileFormatEncryptionDelegator(getActivity());
			SystemAlbumFragment f = (SystemAlbumFragment) getTargetFragment();						
			pd = f.getProgressDialog();
			

			// After recreation, a task that is still running is given the new progress dialog with
			// its maximum, and the dialog is shown again; the bar updates on the task's next
			// progress report.
			if (myTask != null && myTask.getStatus() == AsyncTask.Status.RUNNING) {
				pd.setContent(getString(R.string.msg_exporting_picture));
			 
				pd.setMaxProgress(myTask.getMax());
				myTask.setProgressDialog(pd);
				pd.show();
				
			}

			if (deleteTask != null && deleteTask.getStatus() == AsyncTask.Status.RUNNING) {
				pd.setContent(getString(R.string.msg_deleting_picture));
				
				pd.setMaxProgress(deleteTask.getMax());
				deleteTask.setProgressDialog(pd);
				pd.show();
			}
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setRetainInstance(true);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
		}

		/**
		 * Clears the tasks' dialog references so they do not touch a dialog of the departing
		 * activity; while the reference is null, onPostExecute skips the refresh and the result
		 * prompt.
		 */
		@Override
		public void onDetach() {
			if (myTask != null)
				myTask.setProgressDialog(null);

			if (deleteTask != null)
				deleteTask.setProgressDialog(null);

			super.onDetach();
		}

		/**
		 * Needs pd, which is set in onActivityCreated. The dialog is attached before execute
		 * because onPreExecute shows it.
		 */
		public void start(int total, ArrayList<ImageItem> imagePaths,
				String destPath) {
			myTask = new MyAsyncTask(total, imagePaths, destPath);
			pd.setContent(getString(R.string.msg_exporting_picture));
			
			pd.setMaxProgress(total);
			myTask.setProgressDialog(pd);
			myTask.execute();
		}

		/**
		 * Same setup as start, but for deletion; the folder is passed along so it can be removed
		 * after its files.
		 */
		public void startDelete(int total, ArrayList<ImageItem> imagePaths,
				String encryptedPath, CFolder folder) {
			deleteTask = new DeleteAsyncTask(total, imagePaths, encryptedPath,
					folder);
			pd.setContent(getString(R.string.msg_deleting_picture));
			
			
			pd.setMaxProgress(total);
			deleteTask.setProgressDialog(pd);
			deleteTask.execute();
		}

		/**
		 * Decrypts each listed picture into albumPath. The varargs parameter is not read; the list
		 * comes from the constructor.
		 */
		class MyAsyncTask extends AsyncTask<ImageItem, Integer, Integer> {

			private int total, index, success;
			private ArrayList<ImageItem> imagePaths;
			private String albumPath;
			MaterialDialog pd;

			public MyAsyncTask(int total, ArrayList<ImageItem> imagePaths,
					String albumPath) {
				this.total = total;
				this.imagePaths = imagePaths;
				this.albumPath = albumPath;
				index = success = 0;
			}

			public int getMax() {
				return total;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				pd.show();
			}

			public void setProgressDialog(MaterialDialog pd) {
				this.pd = pd;
			}

			@Override
			protected Integer doInBackground(ImageItem... params) {

				// Success counts only pictures whose decryption returned true. The index is
				// published before it is incremented, so three pictures report 0, 1, 2.
				for (ImageItem item : imagePaths) {
					if (picEnc.decryptPicture(albumPath, item.getPath()))
						success++;
					
					publishProgress(index);
					
					index++;
				}
				return success;
			}

			/**
			 * Result reporting needs an attached dialog. The media scan broadcast for the
			 * destination runs in both cases.
			 */
			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				if (pd != null) {
					pd.dismiss();
					
					Fragment fragment = getTargetFragment();
					
					if(fragment != null){
						SystemAlbumFragment f = (SystemAlbumFragment) fragment;
						f.refresh();
						// The message receives the success count, the requested total and the
						// destination path, for example 2 of 3 when one decryption fails.
						f.promptResult(getString(R.string.msg_exported_result, result, total, albumPath));
					}
					
				}
				
				Utils.Media.sendScanMediaBroadcast(getActivity(), albumPath);
				
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				super.onProgressUpdate(values);
				if (pd != null) {
					pd.setProgress(values[0]);
				}
			}
		}

		/**
		 * Reuses the list, total and dialog handling of the export task; its own index field hides
		 * the parent's.
		 */
		class DeleteAsyncTask extends MyAsyncTask {

			private int index;
			private CFolder folder;

			public DeleteAsyncTask(int total, ArrayList<ImageItem> imagePaths,
					String albumPath, CFolder f) {
				super(total, imagePaths, albumPath);
				folder = f;
				index = 0;
			}

			@Override
			protected Integer doInBackground(ImageItem... params) {

				// Each item deletes the picture and its thumbnail if they exist and is counted as
				// a success whether or not the delete worked. Progress is published after
				// incrementing, so three items report 1, 2, 3.
				int success = 0;
				for (ImageItem item : super.imagePaths) {

					File f = new File(item.getPath());

					if (f.exists()) {
						f.delete();
					}

					f = new File(item.getThumbPath());

					if (f.exists()) {
						f.delete();
					}

					success++;
					// update the progress
					index++;
					publishProgress(index);
				}

				return success;

			}

			/**
			 * Does not call the parent method, so no media scan is sent. The folder directory and
			 * its database row are removed only here, after all its files are handled.
			 */
			@Override
			protected void onPostExecute(Integer result) {

				if (pd != null) {
					pd.dismiss();

					Fragment fragment = getTargetFragment();

					if (fragment != null) {
						SystemAlbumFragment f = (SystemAlbumFragment) fragment;
						f.delete(folder);
						f.refresh();
						f.promptResult(getString(R.string.msg_deleted_result, result, super.total));
					}
				}

			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				super.onProgressUpdate(values);

				if (pd != null) {
					pd.setProgress(values[0]);
				}
			}

		}

	}

	/**
	 * The total is the list size, so the progress maximum matches the number of pictures.
	 */
	private void unhide(final ArrayList<ImageItem> images, 
			final String destination) {

		mWorkFragment.start(images.size(), images, destination);
	}

	/**
	 * Collects the folder's encrypted files with their thumbnails, then asks the user for a
	 * destination before export starts.
	 */
	private void unhideAlbum(final CFolder folder) {
		String path = folder.getPath();

		File[] files = mRepo.getEncryptedImageFiles(path);
		ArrayList<ImageItem>  photos = PhotoFragment.convertFilesToImageItemsWithThumbs(
				folder.getPath(), files);
		
		folderSelect(photos);
	}

	/**
	 * The directory tree and the database row are removed only when the directory exists; for a
	 * missing directory both are left as they are.
	 */
	public void delete(CFolder folder) {
		File f = new File(folder.getPath());

		if (f.exists()) {
			DeleteRecursive(f);
			dbAdapter.deleteFolder(folder.getId());
		}
	}
	
	/**
	 * Depth first, children before parent, because File.delete fails on a directory that is not
	 * empty.
	 */
	private void DeleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory())
			for (File child : fileOrDirectory.listFiles())
				DeleteRecursive(child);

		fileOrDirectory.delete();
	}
	
	/**
	 * Asks for confirmation, then hands the folder's files to the worker; the folder itself is
	 * removed when the delete task finishes.
	 */
	private void deleteAlbum(final CFolder folder) {
		DialogHelper.promptQuestionDialog(getActivity(),
				R.string.delete_confirmation,
				R.string.delete_confirmation_ask,
				R.string.cancel, R.string.delete,
				new DialogHelper.OnDialogStatusChange() {

					@Override
					public void onStatusChange(boolean status) {
						if (status) {
							String path = folder.getPath();

							File[] files = mRepo.getEncryptedImageFiles(path);
							
							ArrayList<ImageItem>  imagePaths = PhotoFragment.convertFilesToImageItemsWithThumbs(folder.getPath(), files);
							mWorkFragment.startDelete(imagePaths.size(),
									imagePaths,
									folder.getPath(), folder);
						}
					}
				});
	}
	
	/**
	 * Opens the name dialog prefilled with the current name. A null or unchanged name only closes
	 * it; otherwise the new path comes from Common.getFullPath and must not already exist.
	 */
	private void rename(final CFolder folder) {
		fad = new FolderAddDialog(FolderAddDialog.MODE.GET_MODE, folder.getName());
		fad.setOnFinishListener(new FolderAddDialog.onFinish() {

			@Override
			public void onFinishFolderName(String folderName) {
				if (folderName != null) {
					if (!folderName.equals(folder.getName())) {
						String path = Common.getFullPath(getContext(), folderName);

						if (!FileUtils.isFolderExists(path)) {
							File f = new File(folder.getPath());
							// The database and the grid are updated only after the rename on disk
							// succeeds, so the stored path stays consistent with the file system.
							if (f.renameTo(new File(path))) {
								folder.setName(folderName);
								folder.setPath(path);
								dbAdapter.saveFolder(folder);
								refresh();
							} else {
								ToastUtils.show(getActivity(), getString(R.string.err_rename_fail));
							}

						} else {
							// folder's already existed.
							ToastUtils.show(getActivity(), getString(R.string.err_folder_exists));
						}
					}
				}

				// Runs on every path, including cancel, unchanged name and errors.
				fad.dismiss();
			}

			@Override
			public void onFinishCalled() {

			}

			@Override
			public void onFinishCalled(String path) {
			}

			@Override
			public void onFinishCalled(String path, long folderID) {
			}

		});
		fad.show(getActivity().getSupportFragmentManager(), TAG_RENAME_FOLDER);
	}

	/**
	 * Lets the user choose an export folder. A folder that is not writable only shows a toast;
	 * otherwise the choice may be saved as the default location before export starts.
	 */
	private void folderSelect(final ArrayList<ImageItem> photos) {
		fd = new FolderOptionDialog();
		fd.setDialogListener(new FolderOptionDialog.DialogListener() {

			@Override
			public void onPositiveButtonClick(String path, boolean saveAsDef) {
				if (FileUtils.checkIfFolderWritable(path)) {

					if (saveAsDef) {
						PreferenceManager
								.getDefaultSharedPreferences(getActivity()).edit()
								.putString("mDefaultLocation", path)
								.commit();
					}

					unhide(photos, path);
				} else {
					ToastUtils.show(getActivity(), R.string.err_folder_not_writable);
				}
			}
		});
		fd.show(getActivity().getSupportFragmentManager(), "fd");
	}

	/**
	 * Read fresh on every call, so a change made in settings applies to the next action at once.
	 */
	private boolean isFolderLocked() {
		return PreferenceManager
				.getDefaultSharedPreferences(getActivity())
				.getBoolean("mLockFolder", false);
	}

	/**
	 * When locked, any previous password dialog is replaced and the action is handed to a new one
	 * in verify mode. When unlocked, the action is posted to the handler and runs on a later pass
	 * of the UI loop, not inside the click callback.
	 */
	private void runWithFolderLock(Runnable r) {
		if (isFolderLocked()) {
			Fragment pf = getActivity().getSupportFragmentManager()
					.findFragmentByTag("cpd");

			if (pf != null) {
				getActivity().getSupportFragmentManager().beginTransaction()
						.remove(pf).commit();
			}

			cpd = PasswordDialog.newInstance(PasswordDialog.MODE.VERIFY_MODE, 1L);
			cpd.setRunnable(r);
			cpd.show(getActivity().getSupportFragmentManager(), "cpd");
		} else {
			handler.post(r);
		}
	}

	/**
	 * One-button result dialog; its callback only defers to the default handling.
	 */
	private void promptResult(String message) {
		MaterialDialog.Builder builder = MDialogHelper.getBuilder(getActivity());
		builder.iconRes(R.drawable.ic_about).title(R.string.result);
		builder.content(message);
		builder.positiveText(R.string.done);
		builder.callback(new MaterialDialog.ButtonCallback() {

			@Override
			public void onPositive(MaterialDialog dialog) {
				super.onPositive(dialog);
			}
		});

		builder.show();
	}

	/**
	 * Removes the ads when the app is the full version or a promotion is running.
	 */
	private void removeAds() {
		boolean needRemove = MyLicenseMgr.isAppFullVersion(getContext()) ||
				(mPromoManager.isPromoEnabled() && !mPromoManager.isPromotionPeriodOver());
	
		// remove the ads view here base on purchase status.
		if(needRemove){
			if(adView != null){
				adsContainer.removeView(adView);
				adView = null;
			}
		}
	}
	
	/**
	 * Each CFolder is added to a new list as a renderer, so the adapter does not hold cFolders
	 * itself.
	 */
	private List<BaseItemRenderer> asItemRenderer(ArrayList<CFolder> folders){
		List<BaseItemRenderer> list = new ArrayList<BaseItemRenderer>();
		
		for(CFolder p:folders){
			list.add(p);
		}
		return list;
	}
}
