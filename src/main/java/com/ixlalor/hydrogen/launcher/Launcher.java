/*
 * Builds the home page from the model's app list. The clock widget takes the top two rows, each
 * configured default folder with installed apps gets a FolderIcon plus a Folder page in the
 * CirCleView, and the leftover apps fill the following cells. Three tracked states (paused, search
 * open, card page shown), together with the pager's visibility, decide whether the status bar
 * clock is hidden. Back leaves the search, a folder or the card page, in that order.
 */
package com.ixlalor.hydrogen.launcher;

import android.app.Activity;
import android.app.StatusBarManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixlalor.hydrogen.launcher.append.CardPageAnimationHelper;
import com.ixlalor.hydrogen.launcher.append.CardPageOverlayBackground;
import com.ixlalor.hydrogen.launcher.append.ColorManager;
import com.ixlalor.hydrogen.launcher.append.DynaIconHelper;
import com.ixlalor.hydrogen.launcher.append.OneplusCardPageHelper;
import com.ixlalor.hydrogen.launcher.append.OneplusRefreshIconReceiver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * The home screen: the clock widget, the default folders and the other apps on one page, with the
 * pull-down T9 search, the folder pager and the card page.
 */
public class Launcher extends Activity {

    /**
     * Public so FolderIcon and LauncherAppWidgetHostView can reach these fields directly.
     */
    public HorizontalViewPager mHorizontalViewPager;
    public TextView mFolderNameAnimateView;
    public List<Folder> mFolderList = new ArrayList<Folder>();
    public DragController mDragController = new DragController();
    public View mGlobalSearchViewLayout;
    public View mSearchResultMore;
    public LauncherAppWidgetHostView mClockWidgetView;

    GlobalSearchView mGlobalSearchView;
    /** Whether a downward pull opens the search; off while a folder or the card page is open. */
    boolean mSearchModeEnabled = true;

    private DragLayer mDragLayer;
    private Workspace mWorkspace;
    private CellLayout mCellLayout;
    private CirCleView mCirCleView;
    private View mBottomBackground;
    private View mFabHome;
    private View mFakeFabHome;
    private View mCardPageOverlay;
    private View mCardPageView;
    private FrameLayout mFakeClockWidget;

    /**
     * One helper shared by every icon, including the ones each Folder builds through
     * getDynaIconHelper().
     */
    private final DynaIconHelper mDynaIconHelper = new DynaIconHelper();
    private final OneplusRefreshIconReceiver mRefreshIconReceiver = new OneplusRefreshIconReceiver();
    private boolean mPaused;
    private boolean mInSearchMode;
    private boolean mCardPageShown;

    private final ColorManager.OnColorChangedListener mColorChangedListener =
            new ColorManager.OnColorChangedListener() {
                @Override
                public void onColorChanged() {
                    // Runs after ColorManager reports a change. The card page background takes the
                    // content color, and the clock widget takes the new background drawable.
                    mCirCleView.updateFolderBackgroundColor();
                    mCirCleView.invalidate();
                    ((CardPageOverlayBackground) findViewById(R.id.cardpage_background))
                            .setColor(ColorManager.getContentColor());
                    mClockWidgetView.setBackground(ColorManager.getBgDrawable());
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LauncherAppState appState = LauncherAppState.getInstance();
        // Registering first gives LauncherAppState the application context and starts
        // ExternalStringManager, which bindHomePage needs for the folder names.
        appState.setLauncher(this);
        // bindHomePage reads the model's app list, so the load is requested before it runs.
        appState.getModel().loadAllApps(this);
        // Colors must be ready before bindHomePage creates the clock widget, whose constructor
        // asks ColorManager for its background.
        ColorManager.initColor();
        setContentView(R.layout.launcher);

        mDragLayer = (DragLayer) findViewById(R.id.drag_layer);
        mWorkspace = (Workspace) findViewById(R.id.workspace);
        mCellLayout = (CellLayout) findViewById(R.id.cell_layout);
        mHorizontalViewPager = (HorizontalViewPager) findViewById(R.id.folder_pager);
        mCirCleView = (CirCleView) findViewById(R.id.circle_view);
        mFolderNameAnimateView = (TextView) findViewById(R.id.folder_name_animate_view);
        mBottomBackground = findViewById(R.id.bottom_background);
        mCardPageOverlay = findViewById(R.id.card_page_overlay);
        mCardPageView = findViewById(R.id.card_page_view);
        mFakeClockWidget = (FrameLayout) findViewById(R.id.fake_clock_view);
        mFakeFabHome = findViewById(R.id.fake_fab_home);
        mFabHome = findViewById(R.id.fab_home);
        mGlobalSearchViewLayout = findViewById(R.id.global_search_view_layout);
        mSearchResultMore = findViewById(R.id.search_result_more);
        mGlobalSearchView = (GlobalSearchView) findViewById(R.id.global_search_view);
        // The home button closes the card page.
        mFabHome.setOnClickListener(v -> exitCardPackageAnim(mClockWidgetView));

        bindHomePage();

        OneplusCardPageHelper cardPageHelper = OneplusCardPageHelper.getInstance();
        Bundle reminder = cardPageHelper.fetchReminderIntentExtra(this);
        // A reminder is shown only when the fetched extras set isToRemind.
        if (reminder.getBoolean("isToRemind", false)) {
            cardPageHelper.showRemindMessage(reminder);
        }
        ColorManager.registerColorChangedListener(mColorChangedListener);
        IntentFilter filter = new IntentFilter(Intent.ACTION_DATE_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        // Date and time zone changes go to the icon refresh receiver, and onDestroy unregisters
        // it.
        registerReceiver(mRefreshIconReceiver, filter);
    }

    /**
     * The clock widget on the top two rows, then one FolderIcon per default folder that has
     * installed apps, then the other apps.
     */
    private void bindHomePage() {
        mClockWidgetView = new LauncherAppWidgetHostView(this);
        // Tapping the clock opens the card page and turns the pull-down search off until
        // exitCardPackageAnim turns it back on.
        mClockWidgetView.setOnClickListener(v -> {
            mCardPageShown = true;
            setSearchMode(false);
            OneplusCardPageHelper.getInstance().showCards();
            CardPageAnimationHelper.getInstance().playEnterCardPageAnimation(mClockWidgetView);
            updateStatusBarClockVisibility();
        });
        mCellLayout.addViewToCellLayout(mClockWidgetView, 0, 0, ShortcutAndWidgetContainer.COLUMNS, 2);
        // Counts cells row by row after the clock's two rows; with 4 columns it starts at 8, which
        // is column 0 of row 2.
        int cell = 2 * ShortcutAndWidgetContainer.COLUMNS;

        // The locale may have changed since the folder names were last translated.
        ExternalStringManager.getInstance().changeLocale();
        Resources res = getResources();
        String[] names = res.getStringArray(R.array.oem_default_folder_untranslated_names);
        String[] packages = res.getStringArray(R.array.oem_default_folder_packages);
        // A copy, so removing the apps claimed by folders leaves the model's list untouched.
        ArrayList<AppInfo> apps = new ArrayList<AppInfo>(LauncherAppState.getInstance().getModel().mBgAllAppsList.data);
        // Names and packages pair by index, and entries past the end of the shorter array are
        // ignored.
        for (int i = 0; i < Math.min(names.length, packages.length); i++) {
            // Each entry is a comma-separated list of packages.
            List<String> folderPackages = Arrays.asList(packages[i].split(","));
            List<ShortcutInfo> contents = new ArrayList<ShortcutInfo>();
            for (Iterator<AppInfo> it = apps.iterator(); it.hasNext(); ) {
                AppInfo app = it.next();
                if (folderPackages.contains(app.componentName.getPackageName())) {
                    contents.add(new ShortcutInfo(app));
                    // An app goes to the first folder that lists its package and is then dropped
                    // from the loose icons.
                    it.remove();
                }
            }
            if (contents.isEmpty()) {
                // A folder with no installed app is skipped and takes no cell.
                continue;
            }
            FolderIcon folderIcon = new FolderIcon(this, names[i], contents);
            mCirCleView.addView(folderIcon.getFolder());
            mFolderList.add(folderIcon.getFolder());
            addToHomePage(folderIcon, cell++);
        }
        // The leftover apps follow the folders, in the model's order.
        for (AppInfo app : apps) {
            BubbleTextView view = new BubbleTextView(this);
            view.applyFromShortcutInfo(new ShortcutInfo(app), mDynaIconHelper);
            addToHomePage(view, cell++);
        }
    }

    private void addToHomePage(View view, int cell) {
        // E.g. with 4 columns, cell 9 goes to column 1, row 2.
        mCellLayout.addViewToCellLayout(view, cell % ShortcutAndWidgetContainer.COLUMNS,
                cell / ShortcutAndWidgetContainer.COLUMNS, 1, 1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPaused = false;
        updateStatusBarClockVisibility();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPaused = true;
        updateStatusBarClockVisibility();
        // Leaving while the search is open sends message 0 to the search view's handler.
        if (mInSearchMode) {
            mGlobalSearchView.mHandler.sendEmptyMessage(0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mRefreshIconReceiver);
        ColorManager.unRegisterColorChangedListener(mColorChangedListener);
        // Cleared only if this Launcher is still the one registered, so a newer Launcher that
        // already set itself is kept.
        if (LauncherAppState.getInstance().getLauncher() == this) {
            LauncherAppState.getInstance().setLauncher(null);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is handled here and never calls the default, so it never takes the default action;
        // with nothing open it does nothing.
        if (mInSearchMode) {
            mGlobalSearchView.outAnimation();
        } else if (mHorizontalViewPager.getVisibility() == View.VISIBLE) {
            mCirCleView.closeFolderAnimate();
        } else if (mCardPageShown) {
            CardPageAnimationHelper animationHelper = CardPageAnimationHelper.getInstance();
            if (animationHelper.isCardPageAnimationRunning()) {
                // While the card page animation runs, the back press is only recorded on the
                // helper.
                animationHelper.setBackDuringAnimation(true);
            } else {
                exitCardPackageAnim(mClockWidgetView);
            }
        }
    }

    public void exitCardPackageAnim(LauncherAppWidgetHostView clockWidgetView) {
        mCardPageShown = false;
        CardPageAnimationHelper.getInstance().playExitCardPageAnimation(clockWidgetView);
        OneplusCardPageHelper.getInstance().dismissCards();
        // Re-enables the pull-down search that was turned off when the card page opened.
        setSearchMode(true);
        updateStatusBarClockVisibility();
    }

    public DragLayer getDragLayer() {
        return mDragLayer;
    }

    public Workspace getWorkspace() {
        return mWorkspace;
    }

    public CellLayout getCurCellLayout() {
        return mCellLayout;
    }

    public DynaIconHelper getDynaIconHelper() {
        return mDynaIconHelper;
    }

    public View getFabHome() {
        return mFabHome;
    }

    public View getFakeFabHome() {
        return mFakeFabHome;
    }

    public View getCardPageOverlay() {
        return mCardPageOverlay;
    }

    public View getCardPageView() {
        return mCardPageView;
    }

    public FrameLayout getFakeClockWidget() {
        return mFakeClockWidget;
    }

    public boolean isPaused() {
        return mPaused;
    }

    public void setSearchMode(boolean enabled) {
        // Only allows or blocks the pull in DragLayer; whether the search is actually open is kept
        // in mInSearchMode.
        mSearchModeEnabled = enabled;
    }

    /** The search is open: the home page's drag layer is hidden under it. */
    public void setInSearchMode() {
        mInSearchMode = true;
        mDragLayer.setVisibility(View.INVISIBLE);
    }

    public void setOutSearchMode() {
        mInSearchMode = false;
        // Undoes the translation that DragLayer applied during the pull.
        mDragLayer.setTranslationY(0);
    }

    /**
     * The status bar's clock is hidden while the home page shows its own clock widget, and shown
     * while a folder, the search, the card page or another app covers it.
     */
    public void updateStatusBarClockVisibility() {
        boolean covered = mPaused || mInSearchMode || mCardPageShown
                || mHorizontalViewPager.getVisibility() == View.VISIBLE;
        StatusBarManager statusBar = (StatusBarManager) getSystemService(STATUS_BAR_SERVICE);
        // DISABLE_CLOCK hides the status bar clock, and DISABLE_NONE clears every disable flag.
        statusBar.disable(covered ? StatusBarManager.DISABLE_NONE : StatusBarManager.DISABLE_CLOCK);
    }

    public void updateBottomBackground(boolean show) {
        // The drawable is fetched on each call so it follows the current color.
        mBottomBackground.setBackground(ColorManager.getBgDrawable());
        mBottomBackground.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
