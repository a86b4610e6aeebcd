/*
 * Drives the launcher's pull-down global search under Robolectric, feeding touch events to the
 * drag layer and clicks to the search view's own keypad, then checking views, the result grid,
 * started activities and the status bar. The home page is pulled down, the search fades in over
 * 600 ms of clock, and results come from recorded app history or from T9 digit matching against
 * app names and their pinyin. Closing, by return, back, a filler result or pausing the activity,
 * must put the home page back as it was and hide the status bar clock again. Pinyin matching and
 * history storage are also tested on their own.
 */
package com.ixlalor.hydrogen.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.StatusBarManager;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchTest extends LauncherTestCase {

    private GlobalSearchView search;

    /** A slow pull of 400 px on the home page, then the fade-in. */
    private void openSearch() {
        // The field is set here because the tests that call this never assign it.
        search = launcher.mGlobalSearchView;
        // Ten moves of 40 px, 50 ms apart, pull 400 px over 500 ms; the idle that follows lets the
        // fade-in finish.
        drag(launcher.getDragLayer(), 300, 400, 10, 50);
        idle(600);
    }

    /**
     * Clicks the keypad buttons with these view ids in order, as a user tapping digits.
     */
    private void type(int... keys) {
        for (int key : keys) {
            search.findViewById(key).performClick();
        }
    }

    /**
     * Filler cells that pad the last row to three give a null package, so callers can check the
     * row length.
     */
    private List<String> gridPackages() {
        GridView grid = search.findViewById(R.id.result_gridview);
        List<String> packages = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            packages.add(((GlobalSearchView.SearchResult) grid.getAdapter().getItem(i)).getPkgName());
        }
        return packages;
    }

    @Test
    public void pullDownOpensTheSearchWithTheBarFollowingTheFinger() {
        startLauncher();
        search = launcher.mGlobalSearchView;
        DragLayer dragLayer = launcher.getDragLayer();
        long t = SystemClock.uptimeMillis();
        dragLayer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 300, 0));
        // One 100 px move from y 300 to 400 opens the search and moves the bar with the finger.
        dragLayer.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 500, 400, 0));

        assertEquals(View.VISIBLE, search.getVisibility());
        assertEquals(View.VISIBLE, search.searchInputLinearLayout.getVisibility());
        // The bar sits 216 px above its resting place, less the 100 px pulled: 100 - 216 = -116.
        assertEquals(100 - 216, search.searchInputAndRelativelayout.getY(), 0.5);
        assertEquals(100, dragLayer.getTranslationY(), 0.5);

        // Releasing 20 px further down, 10 ms after the last move, leaves the layer at 120 px with
        // a velocity above 200. The velocity check only requires a fast enough release.
        dragLayer.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 500, 420, 0));
        assertEquals(120, dragLayer.tranY, 0.5);
        assertTrue(dragLayer.velocity > 200);
        assertEquals(View.INVISIBLE, dragLayer.getVisibility());
        // DISABLE_NONE means nothing is hidden from the status bar while the search is open.
        assertEquals(StatusBarManager.DISABLE_NONE, statusBarFlags());
        idle(600);
        assertEquals(0, search.searchInputAndRelativelayout.getY(), 0.5);
        assertEquals(View.VISIBLE, search.globalSearchInputKeyboard.getVisibility());
        assertEquals(1f, search.contentSearchView.getAlpha(), 0);
    }

    @Test
    public void pullWhileAFolderIsOpenDoesNothing() {
        startLauncher();
        // Opening the folder labelled Tools and waiting 2500 ms leaves it open when the pull
        // starts.
        homeIcon("Tools").performClick();
        idle(2500);

        drag(launcher.getDragLayer(), 300, 100, 5, 50);

        assertEquals(View.INVISIBLE, launcher.mGlobalSearchView.getVisibility());
    }

    @Test
    public void openingShowsTheHistoryNewestFirstInRowsOfThree() {
        Stats stats = new Stats(app);
        // The times put browser (3000) before notes (2000), music (1000) and calculator (500).
        // With four entries the grid pads to two rows of three, hence two nulls.
        stats.recordAppHistory("com.android.music", 1000);
        stats.recordAppHistory("com.android.browser", 3000);
        stats.recordAppHistory("com.ixlalor.notes", 2000);
        stats.recordAppHistory("com.android.calculator2", 500);
        startLauncher();

        openSearch();

        assertEquals(Arrays.asList("com.android.browser", "com.ixlalor.notes", "com.android.music",
                "com.android.calculator2", null, null), gridPackages());
    }

    @Test
    public void keypadTypesDeletesAndClears() {
        startLauncher();
        openSearch();
        EditText input = search.findViewById(R.id.edit_input);
        InputMethodManager imm = (InputMethodManager) launcher.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The system keyboard is shown first, so each of the three taps must hide it again.
        imm.showSoftInput(input, 0);
        // Every tap on the field, the first too, hides the system keyboard: the keypad types.
        for (int tap = 0; tap < 3; tap++) {
            long t = SystemClock.uptimeMillis();
            input.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
            input.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 20, 0));
            idle(0);
            assertFalse(shadowOf(imm).isSoftInputVisible());
        }

        type(R.id.two, R.id.five);
        // A long click on a digit key still types that digit, giving 2, 5, 3 in order.
        search.findViewById(R.id.three).performLongClick();
        assertEquals("253", input.getText().toString());

        // Del removes the character before the cursor: with the cursor after the 2, "253" becomes
        // "53"; at position 0 there is nothing before it, so the text stays.
        input.setSelection(1);
        type(R.id.del);
        assertEquals("53", input.getText().toString());
        input.setSelection(0);
        type(R.id.del);
        assertEquals("53", input.getText().toString());

        // A long click on del clears the field, and an empty query shows no cells at all.
        search.findViewById(R.id.del).performLongClick();
        assertEquals("", input.getText().toString());
        assertEquals(0, gridPackages().size());
    }

    @Test
    public void digitsFindLatinAndChineseNames() {
        startLauncher();
        openSearch();

        // 2-2-5-2 spells "Cala" on the T9 keys and so matches only Calculator, padded to a row of
        // three.
        type(R.id.two, R.id.two, R.id.five, R.id.two);
        assertEquals(Arrays.asList("com.android.calculator2", null, null), gridPackages());

        search.findViewById(R.id.del).performLongClick();
        // 2-4-2-6-7 spells "bianq", the full pinyin of the first character of 便签 and the initial
        // of the second.
        type(R.id.two, R.id.four, R.id.two, R.id.six, R.id.seven);
        assertEquals(Arrays.asList("com.ixlalor.notes", null, null), gridPackages());
    }

    @Test
    public void aRecycledResultCellTakesTheSpacingOfItsNewRow() {
        startLauncher();
        openSearch();
        type(R.id.two);
        GridView grid = search.findViewById(R.id.result_gridview);
        // One digit matches enough names to fill two rows of three.
        assertEquals(6, grid.getAdapter().getCount());

        // As the grid scrolls, a cell of the first row comes back for the last one.
        View cell = grid.getAdapter().getView(0, null, grid);
        grid.getAdapter().getView(4, cell, grid);

        assertEquals(24, ((ViewGroup.MarginLayoutParams) cell.findViewById(R.id.grid_img).getLayoutParams()).topMargin);
        assertEquals(69, ((ViewGroup.MarginLayoutParams) cell.findViewById(R.id.grid_title).getLayoutParams()).bottomMargin);
    }

    @Test
    public void tappingAResultStartsAndRecordsItAndAFillerCloses() {
        startLauncher();
        openSearch();
        type(R.id.two, R.id.two, R.id.five, R.id.two);
        GridView grid = search.findViewById(R.id.result_gridview);

        // Position 0 is Calculator: tapping it starts its activity and writes it to the history
        // that a new Stats then loads.
        grid.performItemClick(null, 0, 0);
        assertEquals("com.android.calculator2",
                shadowOf(launcher).getNextStartedActivity().getComponent().getPackageName());
        Stats stats = new Stats(app);
        assertTrue(stats.loadHistory());
        assertEquals(Arrays.asList("com.android.calculator2"), stats.getHistoryAppPkgs());

        // Position 1 is a filler; tapping it closes the search and starts nothing.
        grid.performItemClick(null, 1, 1);
        idle(600);
        assertEquals(View.INVISIBLE, search.getVisibility());
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }

    @Test
    public void returnKeyAfterTheFadeInAndBackClose() {
        startLauncher();
        BubbleTextView calendar = (BubbleTextView) launcher.getDynaIconHelper()
                .getDrawableByPkgName("com.ixlalor.calendar").getMyBubbleTextView();
        search = launcher.mGlobalSearchView;
        // No idle follows the pull, so return is tapped during the fade-in and is ignored.
        drag(launcher.getDragLayer(), 300, 400, 10, 50);
        search.findViewById(R.id.search_return).performClick();
        idle(600);
        assertEquals(View.VISIBLE, search.getVisibility());

        // With the calendar's drawables cleared, closing must give the dynamic calendar drawable
        // back as its top compound drawable (index 1).
        calendar.setCompoundDrawables(null, null, null, null);
        launcher.updateBottomBackground(true);
        search.findViewById(R.id.search_return).performClick();
        idle(600);
        assertClosed();
        assertSame(launcher.getDynaIconHelper().getDrawableByPkgName("com.ixlalor.calendar"),
                calendar.getCompoundDrawables()[1]);

        openSearch();
        launcher.onBackPressed();
        idle(600);
        assertClosed();
    }

    @Test
    public void leavingTheLauncherClosesTheSearchAtOnce() {
        startLauncher();
        openSearch();
        type(R.id.two);

        // Twenty milliseconds is far shorter than the 600 ms fade, so the search must close at
        // once on pause.
        controller.pause();
        idle(20);

        controller.resume();
        assertClosed();
        assertEquals("", ((TextView) search.findViewById(R.id.edit_input)).getText().toString());
        assertEquals(0f, launcher.mGlobalSearchViewLayout.getAlpha(), 0);
        assertEquals(0f, launcher.mSearchResultMore.getAlpha(), 0);
    }

    /**
     * The closed state: search hidden, drag layer back and fully visible at y 0, bottom background
     * gone, and the status bar clock hidden again.
     */
    private void assertClosed() {
        assertEquals(View.INVISIBLE, search.getVisibility());
        assertEquals(View.VISIBLE, launcher.getDragLayer().getVisibility());
        assertEquals(1f, launcher.getDragLayer().getAlpha(), 0);
        assertEquals(0f, launcher.getDragLayer().getY(), 0);
        assertEquals(View.GONE, launcher.findViewById(R.id.bottom_background).getVisibility());
        assertEquals(StatusBarManager.DISABLE_CLOCK, statusBarFlags());
    }

    @Test
    public void t9MatchesInitialsSpellingsMixesAndPolyphones() {
        // "77" matches the two Q initials. "95" is 音 by its initial y and 乐 by l from its reading
        // le. "946983" spells yin and yue in full, "9465" is yin plus l, and "53" and "983" match
        // 乐 alone by le and yue. "7794" is QQ then yi, a prefix of yin. "2" matches nothing, and
        // "78" fails because its second digit cannot be the second Q.
        assertMatch("QQ音乐", "77", "QQ");
        assertMatch("QQ音乐", "95", "音乐");
        assertMatch("QQ音乐", "946983", "音乐");
        assertMatch("QQ音乐", "9465", "音乐");
        assertMatch("QQ音乐", "53", "乐");
        assertMatch("QQ音乐", "983", "乐");
        assertMatch("QQ音乐", "7794", "QQ音");
        assertMatch("360Safe", "3607", "360S");
        assertMatch("QQ音乐", "2", null);
        assertMatch("QQ音乐", "78", null);
    }

    /**
     * Splits the name into pinyin units and runs the T9 matcher. The buffer receives the part of
     * the name that matched, and the message names the case that failed.
     */
    private void assertMatch(String name, String digits, String keyword) {
        List<PinyinUnit> units = new ArrayList<PinyinUnit>();
        PinyinUtil.chineseStringToPinyinUnit(app, name, units);
        StringBuffer buffer = new StringBuffer();
        boolean matched = T9MatchPinyinUnits.matchPinyinUnits(units, name, digits, buffer);
        assertEquals(name + " " + digits, keyword != null, matched);
        if (matched) {
            assertEquals(keyword, buffer.toString());
        }
    }

    @Test
    public void historyKeepsTheLatestTimePerPackage() {
        Stats stats = new Stats(app);
        // Nothing is stored yet, so loading reports false.
        assertFalse(stats.loadHistory());
        stats.recordAppHistory("com.android.music", 1000);
        stats.recordAppHistory("com.android.music", 4000);
        stats.recordAppHistory("com.android.browser", 2000);

        // New Stats instances see the records, so recording stores them; music was recorded twice,
        // yet there are two packages and music keeps the later time, 4000.
        assertTrue(new Stats(app).loadHistory());
        Stats reloaded = new Stats(app);
        reloaded.loadHistory();
        int music = reloaded.getHistoryAppPkgs().indexOf("com.android.music");
        assertEquals(2, reloaded.getHistoryAppPkgs().size());
        assertEquals(4000L, (long) reloaded.getHistoryTime().get(music));
    }
}
