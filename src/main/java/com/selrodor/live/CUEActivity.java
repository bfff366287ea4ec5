package com.selrodor.live;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Keep;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.ViewModelProviders;

import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.Observer;
import ccue.DataIdlingResource;
import ccue.FragmentFactory;
import androidx.test.espresso.IdlingResource;
import ccue.ImageLoader;
import ccue.LottieTinter;
import ccue.MenuUtils;
import ccue.NavigationListener;
import ccue.ResourceUtils;
import ccue.ThemeUtils;

import com.airbnb.lottie.LottieAnimationView;
import com.selrodor.cue.R;
import com.selrodor.live.fragments.CUEDemoListFragment;
import com.selrodor.live.fragments.CUEHelpFragment;
import com.selrodor.live.fragments.CUEInfoFragment;
import com.selrodor.live.fragments.CUELightShowFragment;
import com.selrodor.live.fragments.CUELightShowInstructionsFragment;
import com.selrodor.live.model.CUEData;
import com.selrodor.live.model.CUEMenuItem;
import com.selrodor.live.utils.LiveDataUtils;
import com.selrodor.live.utils.SupportFragmentUtils;
import com.selrodor.live.viewmodel.CUEDataViewModel;
import com.google.android.material.navigation.NavigationView;

/**
 * Hosts the CUE fragment and the navigation drawer.
 * <p/>
 * The drawer's theme color, logo, QR code and menu follow the loaded CUE data.
 */
@Keep
public class CUEActivity extends AppCompatActivity implements
        DrawerLayout.DrawerListener,
        NavigationView.OnNavigationItemSelectedListener,
        NavigationListener,
        LifecycleObserver {

    /**
     * Intent extra holding the API key.
     */
    public static final String EXTRA_CUE_API_KEY = "arg:api_key";

    /**
     * Intent extra holding a trigger.
     */
    public static final String EXTRA_CUE_TRIGGER = "arg:trigger";

    public static final String EXTRA_IGNORE_TRIVIA_WINNER_PRIZE = "arg:ignore_trivia_winner_prize";

    public static final String EXTRA_IGNORE_TRIVIA_LOSER_PRIZE = "arg:ignore_trivia_loser_prize";

    /**
     * Intent extra that unlocks the navigation drawer when {@code true}.
     */
    public static final String EXTRA_CUE_ENABLE_NAVIGATION_MENU = "arg:enable_navigation_menu";
    /**
     * TAG for logging.
     */
    private static final String TAG = "CUEMainActivity";
    /**
     * Navigation drawer contained within the {@link R.id#cue_drawer_layout} view.
     */
    private DrawerLayout mDrawerLayout;
    /**
     * Main navigation view contained within the {@link R.id#cue_navigation_view} view.
     */
    private NavigationView navigationView;
    /**
     * Header view behind the drawer logo, colored with the theme color.
     */
    private View logoBackground;
    /**
     * Drawer logo, found in the {@link R.id#cue_navigation_image} view of the drawer header.
     */
    private ImageView logo;
    /**
     * Tracks if the activity needs to switch layouts
     */
    private boolean mSwitchLayout = false;
    /**
     * Id of the currently shown navigation destination.
     */
    private int mCurrentNavPosition = R.id.nav_live;
    /**
     * Main fragment used to display main content for each screen.
     */
    private CUEFragment mCUEFragment;
    /**
     * Navigation drawer animation, shown when there is no QR code image.
     */
    private LottieAnimationView cueNavigationAnimation;
    /**
     * Shows the QR code image of the data, when there is one.
     */
    private ImageView qrCodeImage;
    /**
     * Active data used to create the application experience.
     */
    private CUEData mCueData;

    /**
     * Idling resource used for testing the application and waiting until the data has changed
     */
    private final DataIdlingResource mDataIdlingResource = BuildConfig.IS_TESTING.get() ? new DataIdlingResource() : null;

    /**
     * Null values are skipped, so the drawer keeps the last data it applied instead of going back
     * to the defaults.
     */
    private final Observer<CUEData> mDataObserver = data -> {
        if (data != null) {
            onCueData(data);
        }
    };

    /**
     * Returns boolean flag indicating the state of navigation menu option
     *
     * @return {@link Boolean} {@code true} if the menu is enabled
     */
    private boolean hasNavigationMenu() {
        // The intent may carry no extras. In that case the menu stays disabled.
        Bundle args = getIntent().getExtras();
        return args != null && args.getBoolean(EXTRA_CUE_ENABLE_NAVIGATION_MENU, false);
    }

    /**
     * Initializes the drawer and other objects related to the drawer.
     */
    private void initNavigationDrawer() {
        // Must run after setContentView, because every view looked up here comes from the inflated
        // layout.
        mDrawerLayout = findViewById(R.id.cue_drawer_layout);
        mDrawerLayout.addDrawerListener(this);
        navigationView = findViewById(R.id.cue_navigation_view);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setItemIconTintList(null);

        cueNavigationAnimation = findViewById(R.id.cue_navigation_animation);
        qrCodeImage = findViewById(R.id.qr_code_image);

        /* Locks the drawer. */
        if (!hasNavigationMenu()) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        // The header views are looked up only when the navigation view has children. Otherwise
        // logo and logoBackground stay null, and updateNavigationDrawer checks both for null.
        if (navigationView.getChildCount() > 0) {
            logoBackground = navigationView.getHeaderView(0).findViewById(R.id.cue_navigation_header);
            logo = navigationView.getHeaderView(0).findViewById(R.id.cue_navigation_image);
            // The bundled header stays in place until data supplies a client image URL.
            logo.setImageResource(R.drawable.cue_header);
        }
    }

    /**
     * Applies new data to the navigation drawer and passes it to the idling resource, if there is one.
     *
     * @param data Data that was downloaded from the server.
     */
    private void onCueData(CUEData data) {
        // The drawer is updated before the idling resource gets the data, so a test waiting on the
        // resource sees the drawer already changed.
        updateNavigationDrawer(data);
        if (mDataIdlingResource != null) {
            mDataIdlingResource.update(data);
        }
    }

    /**
     * Configures the navigation drawer to include the theme color, image and menu
     *
     * @param data Data that was downloaded from the server.
     */
    private void updateNavigationDrawer(CUEData data) {
        mCueData = data;
        // One color is used for the header background, the animation tint and every menu icon.
        int themeColor = ThemeUtils.themeColor(this, mCueData);
        if (logoBackground != null) {
            logoBackground.setBackgroundColor(themeColor);
        }
        // The QR code image and the animation are never both visible. The animation is shown only
        // when the data has no QR code image.
        if (data != null && data.getQrCodeImage() != null) {
            qrCodeImage.setVisibility(View.VISIBLE);
            cueNavigationAnimation.setVisibility(View.GONE);
            ImageLoader.load(qrCodeImage, data.getQrCodeImage(), null);
        } else {
            qrCodeImage.setVisibility(View.GONE);
            cueNavigationAnimation.setVisibility(View.VISIBLE);
            LottieTinter.setColor(cueNavigationAnimation, themeColor);
        }
        final String imageUrl = data != null ? data.getClientImageUrl() : null;
        if (logo != null) {
            // A null or empty URL restores the bundled header, so a previous client logo does not
            // stay on screen.
            if (TextUtils.isEmpty(imageUrl)) {
                logo.setImageResource(R.drawable.cue_header);
            } else {
                ImageLoader.load(logo, imageUrl, null);
            }
        }
        // The menu is cleared and inflated again on every update, so custom items added by an
        // earlier update do not pile up.
        final Menu menu = navigationView.getMenu();
        menu.clear();
        getMenuInflater().inflate(R.menu.main_drawer_view, menu);

        String[] defaultMenuNames = getResources().getStringArray(R.array.cue_menu);
        // Names are matched to menu items by position. Both arrays must have at least as many
        // entries as the inflated menu. A null name falls back to the default at the same index.
        String[] menuNames = data != null ? data.getMenuTexts() : defaultMenuNames;
        for (int itemIndex = 0; itemIndex < menu.size(); itemIndex++) {
            MenuItem item = menu.getItem(itemIndex);
            if (data != null) {
                // Without data, every item keeps the visibility it was inflated with.
                item.setVisible(data.shouldEnableMenuItem(itemIndex));
            }
            String menuName = menuNames[itemIndex];
            if (menuName != null) {
                item.setTitle(menuName);
            } else {
                item.setTitle(defaultMenuNames[itemIndex]);
            }
            // Every inflated item needs a LayerDrawable icon with a ColorDrawable layer under
            // cue_menu_color. Otherwise the casts or the setColor call throw.
            LayerDrawable icon = (LayerDrawable) item.getIcon();
            ColorDrawable colorDrawable = (ColorDrawable) icon.findDrawableByLayerId(R.id.cue_menu_color);
            colorDrawable.setColor(themeColor);
        }
        // This runs after the loop, so this resource overrides any visibility the data set for the
        // demo item.
        if (!getResources().getBoolean(R.bool.cue_show_microphone_screen)) {
            menu.findItem(R.id.nav_demo).setVisible(false);
        }
        final CUEMenuItem[] customMenu = data != null ? data.getCustomMenu() : null;
        if (customMenu != null) {
            // Custom item ids start at 1 and follow array order; for example, the third entry gets
            // id 3. onNavigationItemSelected maps an id back to customMenu[id - 1].
            int index = 1;
            for (CUEMenuItem menuItem : customMenu) {
                final MenuItem item = menu.add(R.id.navigation_group, index, menu.size(), menuItem.getTitle());
                item.setIcon(R.drawable.cue_menu_live);
                String icon = menuItem.getIcon();
                if (!TextUtils.isEmpty(icon)) {
                    // The icon loads asynchronously while the default live icon is shown. A
                    // non-null result is applied on the UI thread. A null result keeps the
                    // default.
                    ResourceUtils.loadDrawable(this, icon, result -> {
                        final Drawable drawable = (Drawable) result;
                        if (drawable != null) {
                            runOnUiThread(() -> item.setIcon(drawable));
                        }
                        return null;
                    });
                }
                ++index;
            }
        }
        // Tinting runs last, so it also covers the custom items added above.
        for (int i = 0; i < menu.size(); ++i) {
            MenuUtils.tint(this, menu.getItem(i), MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        }
    }

    /**
     * Returns null unless BuildConfig.IS_TESTING was set when the activity was constructed.
     */
    public IdlingResource getDataIdlingResource() {
        return mDataIdlingResource;
    }

    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            // The fragments get the back press first. The default handling runs only if
            // handleBackPress returns false.
            if (!SupportFragmentUtils.handleBackPress(getSupportFragmentManager())) {
                super.onBackPressed();
            }
        }
    }

    /**
     * This is where the activity starts to run.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cue_activity_main);
        initNavigationDrawer();
        mCUEFragment = (CUEFragment) getSupportFragmentManager().findFragmentById(R.id.cue_fragment);
        CUEDataViewModel viewModel = ViewModelProviders.of(this).get(CUEDataViewModel.class);
        LiveDataUtils.reObserve(viewModel.getCueData(), this, mDataObserver);
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerOpened(View view) {
    }

    @Override
    public void onDrawerClosed(View view) {
        // Fragments are switched only after a selection changed the destination. The swap waits
        // until the drawer has finished closing.
        if (!mSwitchLayout) {
            return;
        }
        // Any other position, such as a custom item or the instructions screen, switches nothing
        // here, but the flag is still cleared.
        if (mCurrentNavPosition == R.id.nav_live) {
            mCUEFragment.switchFragment(CUELightShowFragment.newInstance());
        } else if (mCurrentNavPosition == R.id.nav_demo) {
            mCUEFragment.switchFragment(CUEDemoListFragment.newInstance());
        } else if (mCurrentNavPosition == R.id.nav_help) {
            mCUEFragment.switchFragment(CUEHelpFragment.newInstance());
        } else if (mCurrentNavPosition == R.id.nav_info) {
            mCUEFragment.switchFragment(CUEInfoFragment.newInstance());
        }
        mSwitchLayout = false;
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    @Override
    public void onLightShowInstructionsSelected() {
        // Recording the instructions screen as the current position means a later choice of Live
        // counts as a change.
        mCurrentNavPosition = R.id.cue_fragment_light_show_instructions;
        mCUEFragment.switchFragment(CUELightShowInstructionsFragment.newInstance());
    }

    @Override
    public void onNavigationFragmentShown(Integer position) {
        // A null position is treated as the live screen.
        if (position == null) {
            mCurrentNavPosition = R.id.nav_live;
        } else {
            mCurrentNavPosition = position;
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        try {
            int id = item.getItemId();
            final CUEMenuItem[] customMenu = mCueData != null ? mCueData.getCustomMenu() : null;
            // Ids from 1 to the custom menu length are custom items. Any larger id is handled as a
            // built-in destination.
            if (customMenu != null && id <= customMenu.length) {
                final String title = customMenu[id - 1].getTitle();
                final String url = customMenu[id - 1].getUrl();
                mCUEFragment.switchFragment(FragmentFactory.create(url, title));
            }
            item.setChecked(true);
            // The flag is computed before the position is updated. Selecting the current item
            // again leaves it false, so onDrawerClosed swaps nothing.
            mSwitchLayout = mCurrentNavPosition != item.getItemId();
            mCurrentNavPosition = item.getItemId();
        } finally {
            // This is in finally, so it runs even when the custom menu lookup throws.
            mDrawerLayout.closeDrawer(GravityCompat.START);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            mDrawerLayout.openDrawer(GravityCompat.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // ImageLoader memory is cleared only at TRIM_MEMORY_RUNNING_CRITICAL. All other levels
        // keep it.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            ImageLoader.clearMemory(this);
        }
    }
}
