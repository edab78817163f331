/*
 * Builds the navigation drawer's contents and reports drawer item taps to the hosting activity,
 * which must implement NavigationViewCallbacks. onCreateView inflates the menu and fills the
 * header and menu items according to whether MyLicenseMgr reports the full version, and
 * onStatusChanged repeats that on every resume. The host must call setup with its DrawerLayout
 * before the drawer can open or close, because the drawer references only come from there. A
 * default shared preference makes the drawer open once on the first resume.
 */
package fragments;

import activities.MySubscriptionStatusActivity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.material.navigation.NavigationView;
import com.obbemex.libraries.promo.PromoView;
import com.obbemex.libraries.promo.SeasonalPromoManager;
import com.obbemex.library.PromoPeriodManagerFactory;
import com.obbemex.library.ui.MyTextSwitcher;
import com.obbemex.photoLocker.MyLicenseMgr;
import com.obbemex.photoLocker.R;
import com.obbemex.promo.utils.CheckPackageUtils;

import library.store.StoreManager;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationViewFragment extends Fragment {

  /**
   * Shared preference key tracking whether the drawer has already been shown once on launch.
   */
  private static final String EXTRA_FIRST_OPEN = "com.obbemex.photolocker.first_open";
  /**
   * A pointer to the current callbacks instance (the Activity).
   */
  private NavigationViewCallbacks mCallbacks;

  /**
   * Helper component that ties the action bar to the navigation drawer.
   */
  private ActionBarDrawerToggle mActionBarDrawerToggle;

  /**
   * Both stay null until setup runs; closeDrawer, openDrawer and, through onResume,
   * openIfFirstTime use them without a null check.
   */
  private DrawerLayout mDrawerLayout;
  private View mFragmentContainerView;

  /**
   * Last selected item id, saved in onSaveInstanceState and read back in onCreate under
   * STATE_SELECTED_ID.
   */
  private int mCurrentSelectedId = 0;
  private PromoView mPromoBackground;
  private View mDefaultBackground;
  private AppCompatTextView mStatusText;
  private ImageView mLogo;
  /**
   * Marked Nullable because the inflated layout may not contain these views, so every use of them
   * is null-checked.
   */
  @BindView(R.id.promo_panel) @Nullable FrameLayout promoPanel;
  @BindView(R.id.upgrade) @Nullable MyTextSwitcher promoTextSwitcher;
  private SeasonalPromoManager mSpm;
  /**
   * Set only when the header promo view has loaded a running promotion, and then used to decide
   * whether pause and resume are passed on to it.
   */
  private boolean isPromoRunning = false;
  private static final String STATE_SELECTED_ID = "selected_navigation_drawer_id";
  @BindView(R.id.nav_view) NavigationView navView;
  private Unbinder unbinder;
  private MenuItem viewSub;

  /**
   * Records the id, closes the drawer if setup has run, and hands the id to the host activity
   * while it is attached.
   */
  private void selectItem(int item) {
    mCurrentSelectedId = item;
    if (mDrawerLayout != null) {
      mDrawerLayout.closeDrawer(mFragmentContainerView);
    }
    if (mCallbacks != null) {
      mCallbacks.onNavigationViewItemSelected(item);
    }
  }

  public void closeDrawer() {
    mDrawerLayout.closeDrawer(mFragmentContainerView);
  }

  public ActionBarDrawerToggle getActionBarDrawerToggle() {
    return mActionBarDrawerToggle;
  }

  public DrawerLayout getDrawerLayout() {
    return mDrawerLayout;
  }

  /**
   * Returns false instead of failing when setup has not run yet.
   */
  public boolean isDrawerOpen() {
    return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
  }

  /**
   * Fails early with a clearer message if the host activity does not implement the callbacks
   * interface.
   */
  @Override public void onAttach(Activity activity) {
    super.onAttach(activity);
    try {
      mCallbacks = (NavigationViewCallbacks) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(
          "Activity must implement NavigationDrawerCallbacks.");
    }
  }

  /**
   * Depends on setup having created the toggle.
   */
  @Override public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Forward the new configuration the drawer toggle component.
    mActionBarDrawerToggle.onConfigurationChanged(newConfig);
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (savedInstanceState != null) {
      mCurrentSelectedId = savedInstanceState.getInt(STATE_SELECTED_ID);
    }
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.navigation_view,container, false);
    unbinder = ButterKnife.bind(this, root);
    navView.setNavigationItemSelectedListener(new NavigationView
        .OnNavigationItemSelectedListener(){
      @Override public boolean onNavigationItemSelected(MenuItem item) {
        selectItem(item.getItemId());
        // Returning false means the tapped item is not shown as the checked item, so the menu's
        // highlighted item does not change.
        return false;
      }
    });

    CheckPackageUtils cpu = new CheckPackageUtils(getContext());
    MenuItem linkToVideoLocker = navView.getMenu().findItem(R.id.switch_to_app);
    if (linkToVideoLocker != null) {
      // If the companion package is found, the item shows the "go to" icon and the formatted
      // switch title. Otherwise it shows the download icon and the plain app name.
      if (cpu.isAnyVersionOfVideoLockerInstalled()) {
        linkToVideoLocker.setIcon(com.obbemex.promo.R.drawable.ic_goto_vl);
        linkToVideoLocker.setTitle(getString(com.obbemex.promo.R.string.cla_switch_to_app, getString(R.string.video_locker)));
      } else {
        linkToVideoLocker.setIcon(com.obbemex.promo.R.drawable.ic_download_vl);
        linkToVideoLocker.setTitle(getString(R.string.video_locker));
      }
    }

    View header = navView.getHeaderView(0);
    mPromoBackground = (PromoView) header.findViewById(R.id.promo_background);
    mDefaultBackground = header.findViewById(R.id.default_background);
    mLogo = (ImageView) header.findViewById(com.obbemex.promo.R.id.logo);
    mStatusText = (AppCompatTextView) header.findViewById(R.id.user_status);
    viewSub = navView.getMenu().findItem(R.id.subscription);

    // In the full version, the subscription item is made visible only when the store does not
    // report pro. If it does report pro, the visibility set in the menu resource stays as it is.
    if (MyLicenseMgr.isAppFullVersion(getContext())) {
      if (!StoreManager.isPro() && viewSub != null) {
        viewSub.setVisible(true);
      }

      mStatusText.setText(R.string.premium);
      mStatusText.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.status_premium));
      mPromoBackground.setVisibility(View.GONE);
      mDefaultBackground.setVisibility(View.VISIBLE);
      if (promoPanel != null) promoPanel.setVisibility(View.GONE);
      mDefaultBackground.setBackgroundResource(R.drawable.side_navigation_bar);
      mLogo.setImageResource(com.obbemex.houseads.R.drawable.ic_launcher);

    } else {
      mDefaultBackground.setBackgroundResource(R.drawable.side_navigation_bar_free);

      // In the basic version, the subscription item is hidden unless the store reports pro.
      if (!StoreManager.isPro() && viewSub != null) {
        viewSub.setVisible(false);
      }

      mStatusText.setText(R.string.basic);
      mStatusText.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.status_basic));

      mSpm = PromoPeriodManagerFactory.getInstance();
      // Only a running seasonal promotion replaces the default header background. Tapping it opens
      // the subscription status screen.
      if (mSpm.hasRunningPromotion()) {
        mPromoBackground.setVisibility(View.VISIBLE);
        mDefaultBackground.setVisibility(View.GONE);
        mPromoBackground.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            startActivity(new Intent(getContext(), MySubscriptionStatusActivity.class));
          }
        });
        mPromoBackground.load(getContext(), mSpm.getRunningPromotion());
        isPromoRunning = true;
      } else {
        mPromoBackground.setVisibility(View.GONE);
        mDefaultBackground.setVisibility(View.VISIBLE);
      }

      if (promoTextSwitcher != null) promoTextSwitcher.setVisibility(View.VISIBLE);
    }
    // Passing null turns off icon tinting, so menu icons keep their own colours.
    navView.setItemIconTintList(null);

    // A tap on the promo panel is sent down the same path as a menu tap, using the upgrade id.
    if (promoPanel != null) promoPanel.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        selectItem(R.id.upgrade);
      }
    });
    return root;
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    // Releases the ButterKnife bindings that were made in onCreateView.
    unbinder.unbind();
  }

  @Override public void onDetach() {
    super.onDetach();
    // Clearing the host means selectItem cannot call an activity that has been detached.
    mCallbacks = null;
  }

  @Override public void onPause() {
    super.onPause();
    if (promoTextSwitcher != null) promoTextSwitcher.stopAnimation();
    // The promo view is only given pause and resume calls after it has loaded a promotion.
    if (isPromoRunning) mPromoBackground.onPause();
  }

  @Override public void onResume() {
    super.onResume();
    // The rotating upgrade text only animates in the basic version, and onPause stops it.
    if (!MyLicenseMgr.isAppFullVersion(getContext())) {
      if (promoTextSwitcher != null) promoTextSwitcher.startAnimation();
    }

    openIfFirstTime();
    if (isPromoRunning) mPromoBackground.onResume();

    // Refreshes the header on every resume, so a license change made on another screen shows here.
    onStatusChanged();
  }

  @Override public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt(STATE_SELECTED_ID, mCurrentSelectedId);
  }

  /**
   * The full-version branch repeats the premium header set up by onCreateView, but here it shows
   * the subscription item without checking StoreManager. The basic branch only reloads the promo
   * texts and leaves the other header views as they are.
   */
  public void onStatusChanged() {
    if (MyLicenseMgr.isAppFullVersion(getContext())) {
      mStatusText.setText(R.string.premium);
      mStatusText.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.status_premium));
      mPromoBackground.setVisibility(View.GONE);
      mDefaultBackground.setVisibility(View.VISIBLE);
      mLogo.setImageResource(com.obbemex.houseads.R.drawable.ic_launcher);
      mDefaultBackground.setBackgroundResource(R.drawable.side_navigation_bar);
      if (promoPanel != null) promoPanel.setVisibility(View.GONE);
      if (viewSub != null) viewSub.setVisible(true);

    } else {
      if (promoTextSwitcher != null) promoTextSwitcher.setData(getContext().getResources()
          .getStringArray(R.array.promo_texts));
    }
  }

  public void openDrawer() {
    mDrawerLayout.openDrawer(mFragmentContainerView);
  }

  public void openIfFirstTime() {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
    // The flag defaults to false, so the first call on a fresh install opens the drawer and stores
    // true. commit writes synchronously, so a later resume reads true and does nothing.
    boolean firstOpened = prefs.getBoolean(EXTRA_FIRST_OPEN, false);
    if (firstOpened == false) {
      openDrawer();
      prefs.edit().putBoolean(EXTRA_FIRST_OPEN, true).commit();
    }
  }

  /**
   * Users of this fragment must call this method to set up the navigation drawer interactions.
   *
   * @param fragmentId The android:id of this fragment in its activity's layout.
   * @param drawerLayout The DrawerLayout containing this fragment's UI.
   * @param toolBar The Toolbar of the activity.
   */
  public void setup(int fragmentId, DrawerLayout drawerLayout, Toolbar toolBar) {
    // The container view is looked up in the activity by id, because the DrawerLayout opens and
    // closes it by that view.
    mFragmentContainerView = getActivity().findViewById(fragmentId);
    mDrawerLayout = drawerLayout;

    // ActionBarDrawerToggle ties together the the proper interactions
    // between the navigation drawer and the action bar app icon.
    mActionBarDrawerToggle = new ActionBarDrawerToggle(
        getActivity(),                    /* host Activity */
        mDrawerLayout,                    /* DrawerLayout object */
        null,
        R.string.drawer_open,  /* "open drawer" description for accessibility */
        R.string.drawer_close  /* "close drawer" description for accessibility */
    ){
      @Override public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        // Drawer callbacks can arrive after the fragment has been removed, when getActivity would
        // be null, so they stop here.
        if (!isAdded()) {
          return;
        }

        getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
      }

      @Override public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        if (!isAdded()) {
          return;
        }

        getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
      }

      @Override
      public boolean onOptionsItemSelected(MenuItem item) {
        // Returns false so the toggle never consumes options-menu taps.
        return false;
      }
    };

    // Defer code dependent on restoration of previous instance state.
    mDrawerLayout.post(new Runnable() {
      @Override public void run() {
        mActionBarDrawerToggle.syncState();
      }
    });

    // Registering the toggle as the drawer listener is what makes the open and close overrides
    // above run.
    mDrawerLayout.setDrawerListener(mActionBarDrawerToggle);
  }
}
