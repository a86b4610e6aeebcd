/*
 * Provides a full-screen T9 app search panel for the launcher. An on-screen ten-digit pad appends
 * digits to an input field, each change matches the digits against pinyin units of every app
 * title, and matches fill a three-column grid whose cells launch the app and record the launch in
 * history. initInputBackground styles the panel and fills the grid with launch history, newest
 * first. init slides the input bar and keypad in and fades the content in, and outAnimation or out
 * reverse this and hand the screen back to the launcher's drag layer. Two flags carry state
 * between these steps: isInAnimationFinish stops init from running twice, and isFinish, set when
 * the content fade ends, gates result taps and the return button.
 */
package com.ixlalor.hydrogen.launcher;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlalor.hydrogen.launcher.append.ColorManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Serves as its own click and long-click listener for the keypad, the delete key, the return area
 * and the input field, dispatching on view id.
 */
public class GlobalSearchView extends LinearLayout implements View.OnClickListener,
        View.OnLongClickListener {

    public View contentSearchView;
    public View globalSearchInputKeyboard;
    public View searchEditTextLinearlayout;
    public View searchInputAndRelativelayout;
    public View searchInputLinearLayout;

    private View returnLayout;
    private GridView gridView;
    private ImageButton buttonOne;
    private ImageButton buttonTwo;
    private ImageButton buttonThree;
    private ImageButton buttonFour;
    private ImageButton buttonFive;
    private ImageButton buttonSix;
    private ImageButton buttonSeven;
    private ImageButton buttonEight;
    private ImageButton buttonNine;
    private ImageButton buttonZero;
    private Button buttonDel;
    private LinearLayout searchTitleColorLinearLayout;
    private LinearLayout searchMoreColorLinearLayout;
    private EditText editInput;
    /**
     * App titles with whitespace removed, indexed like appInfos at the time initNameList last ran;
     * doSearch hands the entry for each key to the matcher.
     */
    private ArrayList<String> nameList = new ArrayList<String>();
    /**
     * Pinyin units per app title, keyed by the app's index in appInfos. initNameList overwrites
     * keys but never clears the map, so keys from an earlier, longer app list may remain; doSearch
     * skips them with its size checks.
     */
    private HashMap<Integer, ArrayList<PinyinUnit>> pinyinUnits = new HashMap<Integer, ArrayList<PinyinUnit>>();
    /**
     * The model's all-apps list itself, held by reference, so later changes to that list show up
     * here; its indices are shared with nameList and pinyinUnits.
     */
    private ArrayList<AppInfo> appInfos;

    /**
     * Rows currently backing the grid, filler entries included; replaced by initHistory and
     * setGridView and read by position in the item click handler.
     */
    private ArrayList<SearchResult> resultsList;
    private Context context;
    private Stats stats;

    /**
     * True from the end of the content fade-in until an exit starts; result taps and the return
     * button do nothing while it is false.
     */
    private boolean isFinish = false;
    /**
     * Set as soon as the entry animation starts, not when it ends, so repeated init calls do
     * nothing until out or outAnimation clears it.
     */
    private boolean isInAnimationFinish = false;
    /**
     * Lightness of the background color on a 0–255 scale, computed in initInputBackground; below
     * 180 it hides the extra color layer and picks dimmer alpha targets for mSearchResultMore.
     */
    private float lightness;

    /**
     * Inflates nothing: only the two-argument constructor inflates the layout and sets context and
     * stats, so a view built through this one has null fields.
     */
    public GlobalSearchView(Context context) {
        super(context);
    }

    /**
     * initView must run before initListener, since the listeners are attached to the views
     * initView looks up.
     */
    public GlobalSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        View v = LayoutInflater.from(context).inflate(
                R.layout.global_search_relativelayout, null);
        appInfos = LauncherAppState.getInstance().getModel().mBgAllAppsList.data;
        addView(v);
        initView(v);
        initListener();
        stats = new Stats(context);
    }

    /**
     * Styles the panel from ColorManager, loads history into the grid, and makes contentSearchView
     * fully transparent so a later setContentAlpha fades it in from 0.
     */
    public void initInputBackground() {
        int finalColor = ColorManager.getBgColor();
        lightness = getHSL(finalColor);
        // For a background of RGB (51, 102, 153), max 153 and min 51 give 102, below 180, so the
        // extra color layer is hidden.
        if (lightness < 180) {
            searchMoreColorLinearLayout.setVisibility(View.INVISIBLE);
        } else {
            searchMoreColorLinearLayout.setVisibility(View.VISIBLE);
        }

        int searchInputColor = ColorManager.getContentColor();

        searchInputLinearLayout.setBackgroundColor(searchInputColor);
        editInput.setTextSize(14);

        ((Launcher) context).mGlobalSearchViewLayout
                .setBackgroundColor(finalColor);
        initHistory();
        contentSearchView.setAlpha(0.0f);
    }

    /**
     * Returns only the lightness part of HSL, (max + min) / 2 over the three channels, on a 0–255
     * scale rather than 0–1; for example pure red (255, 0, 0) yields 127.5. Hue and saturation are
     * not computed.
     */
    public float getHSL(int color) {
        float max;
        float min;
        float r = Color.red(color);
        float g = Color.green(color);
        float b = Color.blue(color);
        max = Math.max(r, Math.max(g, b));
        min = Math.min(r, Math.min(g, b));

        return (max + min) / 2;
    }

    /**
     * Starts showing the panel: plays the entry animation and rebuilds the pinyin index for the
     * current app list, at most once per show cycle.
     */
    public void init() {
        if (!isInAnimationFinish) {
            initInAnimation();
            initNameList();
        }
    }

    /**
     * Runs several animations together: the input bar drops in, the keypad rises from the bottom
     * screen edge, the panel background fades to 0.8 and mSearchResultMore to 0.1 or 0.3 by
     * lightness, and then setContentAlpha starts the content fade.
     */
    private void initInAnimation() {
        ((Launcher) context).setInSearchMode();
        isInAnimationFinish = true;
        // tranY and velocity come from the drag layer's pull gesture; they decide where the input
        // bar's slide begins.
        float transY = ((Launcher) context).getDragLayer().tranY;
        float moveHeight = searchEditTextLinearlayout.getHeight() * 0.7f;
        ObjectAnimator animator;
        // A fast pull (velocity over 200) that moved less than 70% of the edit bar height slides
        // the bar in from fully above the screen. Otherwise, if the pull moved no more than the
        // bar height, the slide starts at the pulled offset; with bar height 216 and tranY 100 it
        // starts at y = -116. A longer pull leaves the bar unanimated.
        if (transY < moveHeight
                && ((Launcher) context).getDragLayer().velocity > 200) {
            animator = ObjectAnimator.ofFloat(searchInputAndRelativelayout, "y",
                    -searchInputLinearLayout.getHeight(), 0f);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setInterpolator(new DecelerateInterpolator());
            animatorSet.playTogether(animator);
            animatorSet.setDuration(200);
            animatorSet.start();
        } else if (transY <= searchInputLinearLayout.getHeight()) {
            animator = ObjectAnimator.ofFloat(searchInputAndRelativelayout, "y",
                    transY - searchInputLinearLayout.getHeight(), 0f);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setInterpolator(new DecelerateInterpolator());
            animatorSet.playTogether(animator);
            animatorSet.setDuration(200);
            animatorSet.start();
        }

        // The screen height is the keypad's off-screen start; the slide ends with the keypad's
        // bottom at the screen's bottom.
        WindowManager wm = (WindowManager) getContext().getSystemService(
                Context.WINDOW_SERVICE);
        int height = wm.getDefaultDisplay().getHeight();
        // The keypad has to be made visible before it animates, because initView left it
        // INVISIBLE.
        globalSearchInputKeyboard.setVisibility(View.VISIBLE);
        ObjectAnimator keyboardAnimator = ObjectAnimator.ofFloat(
                globalSearchInputKeyboard, "y", height,
                height - globalSearchInputKeyboard.getHeight());
        AnimatorSet keyboardAnimatorSet = new AnimatorSet();
        keyboardAnimatorSet.setInterpolator(new DecelerateInterpolator());
        keyboardAnimatorSet.playTogether(keyboardAnimator);
        keyboardAnimatorSet.setDuration(300);
        keyboardAnimatorSet.start();

        ObjectAnimator globalSearchViewAnimator = ObjectAnimator.ofFloat(
                ((Launcher) context).mGlobalSearchViewLayout, "alpha",
                ((Launcher) context).mGlobalSearchViewLayout.getAlpha(), 0.8f);
        AnimatorSet globalSearchViewAnimatorSet = new AnimatorSet();
        globalSearchViewAnimatorSet.setInterpolator(new DecelerateInterpolator());
        globalSearchViewAnimatorSet.playTogether(globalSearchViewAnimator);
        globalSearchViewAnimatorSet.setDuration(500);
        globalSearchViewAnimatorSet.start();

        // Dark backgrounds get a fainter overlay (0.1) than light ones (0.3); outAnimation fades
        // from these same values.
        if (lightness < 180) {
            animator = ObjectAnimator.ofFloat(
                    ((Launcher) context).mSearchResultMore, "alpha",
                    ((Launcher) context).mSearchResultMore.getAlpha(), 0.1f);
        } else {
            animator = ObjectAnimator.ofFloat(
                    ((Launcher) context).mSearchResultMore, "alpha",
                    ((Launcher) context).mSearchResultMore.getAlpha(), 0.3f);
        }
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.playTogether(animator);
        animatorSet.setDuration(500);
        animatorSet.start();

        setContentAlpha();
        ((Launcher) context).updateStatusBarClockVisibility();
    }

    /**
     * Fades the result content from its current alpha to 1 over 500 ms; only when that finishes
     * does isFinish allow taps on results and on the return button.
     */
    public void setContentAlpha() {
        ObjectAnimator contentSearchViewAnimator = ObjectAnimator.ofFloat(
                contentSearchView, "alpha", contentSearchView.getAlpha(), 1.0f);
        AnimatorSet contentSearchViewAnimatorSet = new AnimatorSet();
        contentSearchViewAnimatorSet.setInterpolator(new DecelerateInterpolator());
        contentSearchViewAnimatorSet.playTogether(contentSearchViewAnimator);
        contentSearchViewAnimatorSet.setDuration(500);
        contentSearchViewAnimatorSet
                .addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        isFinish = true;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }
                });
        contentSearchViewAnimatorSet.start();
    }

    /**
     * Reverses the entry. Both flags are cleared first so taps are ignored during the exit. The
     * input bar slides up and the content fades out over 300 ms while the drag layer slides down
     * from 216 and fades in. Final hiding and state reset wait for the bar animation's end
     * callback.
     */
    public void outAnimation() {
        ((Launcher) context).setOutSearchMode();
        isFinish = false;
        isInAnimationFinish = false;

        searchTitleColorLinearLayout.setAlpha(0.0f);
        // The bar moves up by the same 216 px that the drag layer's slide below starts from.
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -216);
        animation.setDuration(300);
        searchInputAndRelativelayout.startAnimation(animation);

        AlphaAnimation contentAnimation = new AlphaAnimation(1, 0);
        contentAnimation.setDuration(300);
        contentSearchView.startAnimation(contentAnimation);

        ObjectAnimator animator = ObjectAnimator.ofFloat(
                ((Launcher) context).getDragLayer(), "y", 216f, 0f);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(
                ((Launcher) context).getDragLayer(), "alpha", 0.0f, 1.0f);
        AnimatorSet animatorSet = new AnimatorSet();
        ((Launcher) context).getDragLayer().setVisibility(View.VISIBLE);
        animatorSet.playTogether(animator, alphaAnimator);
        animatorSet.setDuration(300);
        
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            // Resets the views once the bar is off screen; setText("") also fires the text
            // watcher, which installs an empty grid, and clearing the translation readies the bar
            // for the next entry.
            @Override
            public void onAnimationEnd(Animation animation) {
                contentSearchView.setVisibility(View.INVISIBLE);
                searchInputAndRelativelayout.setTranslationY(0);
                editInput.setText("");
                setVisibility(View.INVISIBLE);
                globalSearchInputKeyboard.setVisibility(View.INVISIBLE);
                searchInputLinearLayout.setVisibility(View.INVISIBLE);

                ((Launcher) context).getDragLayer().setVisibility(View.VISIBLE);
                ((Launcher) context).getDragLayer().setAlpha(1.0f);

                ((Launcher) context).updateStatusBarClockVisibility();
                ((Launcher) context).updateBottomBackground(false);
                ((Launcher) context).getDynaIconHelper().refreshDynaIcon();
            }

        });
        animatorSet.start();

        ObjectAnimator searchContentAnimator = ObjectAnimator.ofFloat(
                ((Launcher) context).mGlobalSearchViewLayout, "alpha", 0.8f,
                0f);
        AnimatorSet searchContentAnimatorSet = new AnimatorSet();
        searchContentAnimatorSet.setInterpolator(new DecelerateInterpolator());
        searchContentAnimatorSet.playTogether(searchContentAnimator);
        searchContentAnimatorSet.setDuration(300);
        searchContentAnimatorSet.start();

        ObjectAnimator searchMoreAnimator;
        // Starts from the same alpha that initInAnimation targeted, chosen by the same lightness
        // test.
        if (lightness < 180) {
            searchMoreAnimator = ObjectAnimator.ofFloat(
                    ((Launcher) context).mSearchResultMore, "alpha", 0.1f, 0f);
        } else {
            searchMoreAnimator = ObjectAnimator.ofFloat(
                    ((Launcher) context).mSearchResultMore, "alpha", 0.3f, 0f);
        }
        AnimatorSet searchMoreAnimatorSet = new AnimatorSet();
        searchMoreAnimatorSet.setInterpolator(new DecelerateInterpolator());
        searchMoreAnimatorSet.playTogether(searchMoreAnimator);
        searchMoreAnimatorSet.setDuration(300);
        searchMoreAnimatorSet.start();

        WindowManager wm = (WindowManager) getContext().getSystemService(
                Context.WINDOW_SERVICE);
        int height = wm.getDefaultDisplay().getHeight();
        // Moves the keypad down by a full screen height over 500 ms.
        TranslateAnimation keyboardAnimation = new TranslateAnimation(0, 0, 0,
                height);
        keyboardAnimation.setDuration(500);
        globalSearchInputKeyboard.startAnimation(keyboardAnimation);

    }

    /**
     * Builds the history grid when stats has history: maps each timestamp to its package, sorts
     * the timestamps, then walks them from newest to oldest, adding a cell for each installed app
     * with that package. When loadHistory returns false nothing changes and the previous adapter
     * stays.
     */
    private void initHistory() {
        if (stats.loadHistory()) {
            HashMap<Long, String> historyMap = new HashMap<Long, String>();
            ArrayList<String> appPkgHistory = stats.getHistoryAppPkgs();
            ArrayList<Long> appTimeHistory = stats.getHistoryTime();

            // Treats the package and time lists as parallel: index w pairs a time with its
            // package.
            for (int w = 0; w < appTimeHistory.size(); w++) {
                historyMap.put(appTimeHistory.get(w), appPkgHistory.get(w));
            }

            Collections.sort(appTimeHistory);

            resultsList = new ArrayList<SearchResult>();
            resultsList.clear();
            // Newest entries first
            for (int i = 0; i < appTimeHistory.size(); i++) {
                String pkg = historyMap.get(appTimeHistory.get(appTimeHistory
                        .size() - 1 - i));
                // A package not present in appInfos adds no cell, and a package with several
                // entries in appInfos adds one cell per entry because this loop does not stop at
                // the first match.
                for (int j = 0; j < appInfos.size(); j++) {

                    if (pkg.equals(appInfos.get(j).componentName
                            .getPackageName())) {
                        SearchResult historyResult = new SearchResult();
                        historyResult.setImageIcon(appInfos.get(j).iconBitmap);
                        historyResult.setPkgName(pkg);
                        historyResult.setTitle(appInfos.get(j).title
                                .toString());
                        resultsList.add(historyResult);
                    }
                }

            }

            // Pad to a full row of three
            int size = resultsList.size();
            if (size % 3 != 0) {
                // For example 7 results give 7 % 3 = 1, so 2 empty SearchResult fillers make 9
                // cells; 0 results add none.
                int num = 3 - (size % 3);
                for (int j = 0; j < num; j++) {
                    resultsList.add(new SearchResult());
                }
            }
            GridViewAdapter adapter = new GridViewAdapter(resultsList, context);

            gridView.setAdapter(adapter);

        }

    }

    /**
     * Looks up every child view used later and sets the initial hidden state: the title bar is
     * transparent, and the keypad and input row are INVISIBLE.
     */
    private void initView(View view) {
        returnLayout = view.findViewById(R.id.search_return);
        searchInputAndRelativelayout = view
                .findViewById(R.id.search_input_realativelayout);
        contentSearchView = view.findViewById(R.id.search_main);
        searchEditTextLinearlayout = view
                .findViewById(R.id.search_edit_linearlayout);
        searchTitleColorLinearLayout = (LinearLayout) view
                .findViewById(R.id.search_titlebar_linearlayout);
        searchTitleColorLinearLayout.setAlpha(0.0f);

        buttonOne = (ImageButton) view.findViewById(R.id.one);
        buttonTwo = (ImageButton) view.findViewById(R.id.two);
        buttonThree = (ImageButton) view.findViewById(R.id.three);
        buttonFour = (ImageButton) view.findViewById(R.id.four);
        buttonFive = (ImageButton) view.findViewById(R.id.five);
        buttonSix = (ImageButton) view.findViewById(R.id.six);
        buttonSeven = (ImageButton) view.findViewById(R.id.seven);
        buttonEight = (ImageButton) view.findViewById(R.id.eight);
        buttonNine = (ImageButton) view.findViewById(R.id.nine);
        buttonZero = (ImageButton) view.findViewById(R.id.zero);
        buttonDel = (Button) view.findViewById(R.id.del);

        editInput = (EditText) view.findViewById(R.id.edit_input);

        gridView = (GridView) view.findViewById(R.id.result_gridview);
        globalSearchInputKeyboard = view
                .findViewById(R.id.search_input_keyboard);
        globalSearchInputKeyboard.setVisibility(View.INVISIBLE);

        searchMoreColorLinearLayout = (LinearLayout) view
                .findViewById(R.id.search_more_linearlayout);
        searchInputLinearLayout = view
                .findViewById(R.id.search_input_linearlayout);
        searchInputLinearLayout.setVisibility(View.INVISIBLE);

    }

    /**
     * Routes the digit buttons, delete, the return area and the input field to onClick, and the
     * digits and delete to onLongClick as well.
     */
    private void initListener() {
        returnLayout.setOnClickListener(this);
        buttonOne.setOnClickListener(this);
        buttonTwo.setOnClickListener(this);
        buttonThree.setOnClickListener(this);
        buttonFour.setOnClickListener(this);
        buttonFive.setOnClickListener(this);
        buttonSix.setOnClickListener(this);
        buttonSeven.setOnClickListener(this);
        buttonEight.setOnClickListener(this);
        buttonNine.setOnClickListener(this);
        buttonZero.setOnClickListener(this);
        buttonOne.setOnLongClickListener(this);
        buttonTwo.setOnLongClickListener(this);
        buttonThree.setOnLongClickListener(this);
        buttonFour.setOnLongClickListener(this);
        buttonFive.setOnLongClickListener(this);
        buttonSix.setOnLongClickListener(this);
        buttonSeven.setOnLongClickListener(this);
        buttonEight.setOnLongClickListener(this);
        buttonNine.setOnLongClickListener(this);
        buttonZero.setOnLongClickListener(this);
        buttonDel.setOnClickListener(this);
        buttonDel.setOnLongClickListener(this);

        editInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

                // A query shows at 18 sp; an emptied field goes back to 14.
                editInput.setTextSize(18);
                // Every non-empty change reruns the full search over all apps; emptying the field
                // installs an empty adapter, so history reappears only when initInputBackground
                // runs again.
                if (s.length() > 0) {
                    doSearch(s);
                }
                if (s.length() == 0) {
                    editInput.setTextSize(14);
                    ArrayList<SearchResult> empList = new ArrayList<SearchResult>();
                    GridViewAdapter adapter = new GridViewAdapter(empList,
                            context);
                    gridView.setAdapter(adapter);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        gridView.setClickable(false);

        // position indexes resultsList, which has to be the list behind the current adapter for a
        // tap to reach the right app.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Taps before the content fade ends are ignored.
                if (isFinish) {

                    String packageName = resultsList.get(position).pkgName;

                    // Tapping an empty filler cell closes the search
                    if (packageName == null || "".equals(packageName)) {
                        outAnimation();
                        return;
                    }
                    // Launches the first entry in appInfos whose package matches and records the
                    // launch time for history; later entries with the same package are never
                    // reached.
                    for (int i = 0; i < appInfos.size(); i++) {
                        if (packageName.equals(appInfos.get(i).componentName
                                .getPackageName())) {

                            Intent intent = new Intent();
                            ComponentName cn = appInfos.get(i).componentName;
                            intent.setComponent(cn);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                            stats.recordAppHistory(packageName,
                                    System.currentTimeMillis());
                            break;
                        }
                    }
                }

            }
        });

        editInput.setOnClickListener(this);

    }

    /**
     * Any message, whatever its what or payload, closes the panel at once through out(); it is
     * handled on the thread whose looper was current when this view was constructed.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            out();
        }
    };

    /**
     * Applies outAnimation's end-of-exit state immediately and also sets mSearchResultMore and the
     * panel background to alpha 0 directly instead of fading them; unlike outAnimation it leaves
     * isFinish as it is.
     */
    public void out() {
        ((Launcher) context).setOutSearchMode();
        isInAnimationFinish = false;
        contentSearchView.setVisibility(View.INVISIBLE);
        searchInputAndRelativelayout.setTranslationY(0);
        editInput.setText("");
        setVisibility(View.INVISIBLE);
        globalSearchInputKeyboard.setVisibility(View.INVISIBLE);
        searchInputLinearLayout.setVisibility(View.INVISIBLE);
        ((Launcher) context).getDragLayer().setVisibility(View.VISIBLE);
        ((Launcher) context).getDragLayer().setAlpha(1.0f);
        ((Launcher) context).mSearchResultMore.setAlpha(0.0f);
        ((Launcher) context).mGlobalSearchViewLayout.setAlpha(0.0f);

        ((Launcher) context).updateStatusBarClockVisibility();
        ((Launcher) context).updateBottomBackground(false);
        ((Launcher) context).getDynaIconHelper().refreshDynaIcon();

    }

    /**
     * Rebuilds the search index from appInfos: each title has its whitespace stripped, so "My App"
     * becomes "MyApp", and PinyinUtil fills a units list that is stored under the app's index,
     * keeping nameList, pinyinUnits and appInfos on shared indices.
     */
    private void initNameList() {
        nameList.clear();

        for (int i = 0; i < appInfos.size(); i++) {
            String name = appInfos.get(i).title.toString()
                    .replaceAll("\\s", "");
            ArrayList<PinyinUnit> units = new ArrayList<PinyinUnit>();
            PinyinUtil.chineseStringToPinyinUnit(context, name, units);
            pinyinUnits.put(i, units);
            nameList.add(name);
        }

    }

    /**
     * Tests the typed digit string against every indexed title with T9MatchPinyinUnits and adds
     * each matching app once; keys at or beyond the current list sizes are skipped. Results follow
     * the map's iteration order rather than the order of appInfos, and the buffer the matcher
     * fills is not read afterwards.
     */
    private void doSearch(CharSequence s) {
        Iterator<Map.Entry<Integer, ArrayList<PinyinUnit>>> iter = pinyinUnits.entrySet().iterator();
        ArrayList<AppInfo> resultAppInfos = new ArrayList<AppInfo>();
        while (iter.hasNext()) {
            Map.Entry<Integer, ArrayList<PinyinUnit>> entry = iter.next();
            int key = entry.getKey();
            List<PinyinUnit> lists = entry.getValue();
            StringBuffer buffer = new StringBuffer();
            if (key < nameList.size()
                    && T9MatchPinyinUnits.matchPinyinUnits(lists,
                            nameList.get(key), s.toString(), buffer)) {
                if (key < appInfos.size()
                        && !resultAppInfos.contains(appInfos.get(key))) {
                    resultAppInfos.add(appInfos.get(key));
                }
            }

        }

        setGridView(resultAppInfos);
    }

    /**
     * Turns matched apps into grid rows with title, icon and package, pads them to a multiple of
     * three with empty rows, and installs a new adapter; a null list installs no adapter.
     */
    private void setGridView(ArrayList<AppInfo> packagesList) {

        resultsList = new ArrayList<SearchResult>();

        if (packagesList != null) {
            for (int i = 0; i < packagesList.size(); i++) {
                SearchResult searchResult = new SearchResult();
                String title = packagesList.get(i).title.toString();
                Bitmap icon = packagesList.get(i).iconBitmap;
                String pkgName = packagesList.get(i).componentName
                        .getPackageName();

                searchResult.setTitle(title);
                searchResult.setImageIcon(icon);
                searchResult.setPkgName(pkgName);
                resultsList.add(searchResult);
            }

            // Pad to a full row of three
            int size = resultsList.size();
            if (size % 3 != 0) {
                // For example 4 matches leave 4 % 3 = 1, so 2 fillers are added for 6 cells.
                int num = 3 - (size % 3);
                for (int i = 0; i < num; i++) {
                    resultsList.add(new SearchResult());
                }
            }

            GridViewAdapter adapter = new GridViewAdapter(resultsList, context);

            gridView.setAdapter(adapter);
        }

    }

    /**
     * Adapter over a SearchResult list held by reference; a null list reports zero cells.
     */
    class GridViewAdapter extends BaseAdapter {
        private List<SearchResult> searchResultInfos;
        private LayoutInflater inflater;

        public GridViewAdapter(List<SearchResult> packageInfos,
                Context context) {
            searchResultInfos = packageInfos;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return searchResultInfos != null ? searchResultInfos.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return searchResultInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses cells through ViewHolder tags, sets margins by row, and prefers the launcher's
         * dynamic icon for the package over the stored bitmap.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.grid_icon, null);
                viewHolder = new ViewHolder();
                viewHolder.title = (TextView) convertView
                        .findViewById(R.id.grid_title);
                viewHolder.image = (ImageView) convertView
                        .findViewById(R.id.grid_img);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Extra spacing above the first row and below the last row. A recycled cell first
            // gets grid_icon's own margins back.
            ((RelativeLayout.LayoutParams) viewHolder.image.getLayoutParams()).topMargin = 24;
            ((RelativeLayout.LayoutParams) viewHolder.title.getLayoutParams()).bottomMargin = 24;
            viewHolder.image.requestLayout();
            // Positions 0–2 form the first row and get a top margin of 69; the last three
            // positions get a bottom margin of 69. With exactly three cells the first test takes
            // them all, so they get only the top margin. Lists built in this view are padded to
            // multiples of three, so the last three positions are the last row.
            if (position == 0 || position == 1 || position == 2) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHolder.image
                        .getLayoutParams();
                lp.topMargin = 69;
                viewHolder.image.setLayoutParams(lp);
            } else if (position == getCount() - 1 || position == getCount() - 2
                    || position == getCount() - 3) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHolder.title
                        .getLayoutParams();
                lp.bottomMargin = 69;
                viewHolder.title.setLayoutParams(lp);
            }

            // Filler cells carry a null title, package and icon.
            viewHolder.title.setText(searchResultInfos.get(position)
                    .getTitle());

            String pkgName = searchResultInfos.get(position).getPkgName();
            Drawable drawable = ((Launcher) context).getDynaIconHelper()
                    .getDrawableByPkgName(pkgName);
            if (drawable != null) {
                viewHolder.image.setImageDrawable(drawable);
            } else {
                viewHolder.image.setImageBitmap(searchResultInfos
                        .get(position).getImageIcon());
            }

            return convertView;
        }

    }

    /**
     * Caches a cell's title and image views in its tag, so recycled cells skip findViewById.
     */
    class ViewHolder {

        private TextView title;
        private ImageView image;

    }

    /**
     * One grid cell's data; a default instance with every field null is a filler cell, and a tap
     * on a cell with a null or empty pkgName closes the search.
     */
    class SearchResult {

        private Bitmap imageIcon;
        private String title;
        private String pkgName;

        public String getPkgName() {
            return pkgName;
        }

        public void setPkgName(String pkgName) {
            this.pkgName = pkgName;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public Bitmap getImageIcon() {
            return imageIcon;
        }

        public void setImageIcon(Bitmap imageIcon) {
            this.imageIcon = imageIcon;
        }

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Return closes the panel only once isFinish is set, digits append to the query, delete
     * removes one character, and tapping the field hides the system soft keyboard.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.search_return:
            if (isFinish) {
                outAnimation();
            }
            break;
        case R.id.edit_input:

            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(getApplicationWindowToken(), 0);
            }
            break;
        case R.id.one:
            setInputText("1");
            break;
        case R.id.two:
            setInputText("2");
            break;
        case R.id.three:
            setInputText("3");
            break;
        case R.id.four:
            setInputText("4");
            break;
        case R.id.five:
            setInputText("5");
            break;
        case R.id.six:
            setInputText("6");
            break;
        case R.id.seven:
            setInputText("7");
            break;
        case R.id.eight:
            setInputText("8");
            break;
        case R.id.nine:
            setInputText("9");
            break;
        case R.id.zero:
            setInputText("0");
            break;
        case R.id.del:
            delInputText();
            break;
        default:
            break;
        }
    }

    /**
     * append adds at the end of the text whatever the cursor position, and the text watcher then
     * runs the search.
     */
    private void setInputText(String s) {
        if (editInput != null) {
            editInput.append(s);
        }
    }

    /**
     * Deletes the character just before the cursor; with the cursor at 0 or empty text nothing
     * happens. The deletion fires the text watcher, which reruns or clears the search.
     */
    private void delInputText() {
        if (editInput != null) {
            Editable editable = editInput.getText();
            int start = editInput.getSelectionStart();
            if (editable != null && editable.length() > 0 && start > 0) {
                editable.delete(start - 1, start);
            }
        }
    }

    /**
     * A long press on a digit appends it once, the same as a tap, and on delete clears the whole
     * query; returning true consumes the event, so no click follows the long press.
     */
    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
        case R.id.one:
            setInputText("1");
            break;
        case R.id.two:
            setInputText("2");
            break;
        case R.id.three:
            setInputText("3");
            break;
        case R.id.four:
            setInputText("4");
            break;
        case R.id.five:
            setInputText("5");
            break;
        case R.id.six:
            setInputText("6");
            break;
        case R.id.seven:
            setInputText("7");
            break;
        case R.id.eight:
            setInputText("8");
            break;
        case R.id.nine:
            setInputText("9");
            break;
        case R.id.zero:
            setInputText("0");
            break;
        case R.id.del:
            editInput.setText("");
            break;
        default:
            break;
        }
        return true;
    }

}
