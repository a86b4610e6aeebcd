/*
 * Robolectric tests of the card page opened from the home clock. Tapping the clock loads the card
 * list fragment into its holder, shows the fake clock and the overlay, and shrinks the home icons;
 * leaving through the home button or back undoes all of that. The tests drive the launcher with
 * LauncherTestCase's startLauncher, idle and drag helpers. They check view state, the fragment
 * held by the page helper singleton, status-bar flags, reminder broadcasts, refresh broadcasts and
 * the package check on the card app.
 */
package com.ixlalor.hydrogen.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.app.StatusBarManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlalor.hydrogen.launcher.append.OneplusCardPageHelper;
import com.ixlalor.hydrogen.launcher.append.OneplusCardReminderReceiver;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class CardPageTest extends LauncherTestCase {

    /**
     * Read from the helper singleton, so it is null whenever the card page is closed or the
     * fragment was never loaded.
     */
    private Fragment cardFragment() {
        return OneplusCardPageHelper.getInstance().getCardFragment();
    }

    private ViewGroup fragmentHolder() {
        return launcher.findViewById(R.id.card_fragment_holder);
    }

    /**
     * The state expected after leaving the card page: the real clock shown, the fake clock hidden,
     * the overlay gone, the home button hidden, the Browser icon back at full size and opacity, no
     * fragment, search mode on and the status-bar clock disabled again.
     */
    private void assertHomePageBack() {
        assertEquals(View.VISIBLE, launcher.mClockWidgetView.getVisibility());
        assertEquals(View.INVISIBLE, launcher.getFakeClockWidget().getVisibility());
        assertEquals(View.GONE, launcher.getCardPageOverlay().getVisibility());
        assertFalse(launcher.getFabHome().isShown());
        assertEquals(View.INVISIBLE, launcher.getFabHome().getVisibility());
        View browser = homeIcon("Browser");
        assertEquals(0f, browser.getTranslationX(), 0);
        assertEquals(1f, browser.getScaleX(), 0);
        assertEquals(1f, browser.getAlpha(), 0);
        assertNull(cardFragment());
        assertEquals(0, fragmentHolder().getChildCount());
        assertTrue(launcher.mSearchModeEnabled);
        assertEquals(StatusBarManager.DISABLE_CLOCK, statusBarFlags());
    }

    @Test
    public void tappingTheClockEntersTheCardPage() {
        startLauncher();

        launcher.mClockWidgetView.performClick();
        // 600 ms of idle time lets the entry animation finish before the view state is checked.
        idle(600);

        assertEquals("com.ixlalor.card.entity.CardListFragment", cardFragment().getClass().getName());
        assertSame(cardFragment().getView(), fragmentHolder().getChildAt(0));
        assertEquals(View.GONE, launcher.mClockWidgetView.getVisibility());
        assertEquals(View.VISIBLE, launcher.getFakeClockWidget().getVisibility());
        int[] timeText = new int[2];
        launcher.getFakeClockWidget().findViewById(R.id.time_text).getLocationOnScreen(timeText);
        // The fake clock's time text must end about 50 pixels from the screen's left edge, within
        // 1 pixel.
        assertEquals(50, timeText[0], 1);
        assertEquals(View.VISIBLE, launcher.getCardPageOverlay().getVisibility());
        // The card background must fill the full 1920-pixel height of the test screen.
        assertEquals(1920, launcher.findViewById(R.id.cardpage_background).getHeight());
        assertEquals(1f, launcher.getCardPageView().getAlpha(), 0);
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.oneplus_cardpage_date).getVisibility());
        assertEquals(View.VISIBLE, launcher.getFabHome().getVisibility());
        View browser = homeIcon("Browser");
        // Home icons shrink to a tenth of their size and fade out completely while the card page
        // is open.
        assertEquals(0.1f, browser.getScaleX(), 0.001);
        assertEquals(0f, browser.getAlpha(), 0);
        assertFalse(launcher.mSearchModeEnabled);
        // On the card page the status bar shows its own clock again, unlike on the home page.
        assertEquals(StatusBarManager.DISABLE_NONE, statusBarFlags());
    }

    @Test
    public void draggingTheCardListMovesTheClockDateAndBackground() {
        startLauncher();
        launcher.mClockWidgetView.performClick();
        idle(600);
        ListView cards = (ListView) ((ViewGroup) cardFragment().getView()).getChildAt(0);
        View clock = launcher.getFakeClockWidget();
        View date = launcher.findViewById(R.id.oneplus_cardpage_date);
        View background = launcher.findViewById(R.id.cardpage_background);
        // Taken before dragging, so later checks can compare the clock's offset with its rest
        // position.
        float clockY = clock.getTranslationY();

        // Scrolls the card list up; the date must follow the first card's top exactly, and the
        // clock must keep its start offset plus that same top.
        drag(cards, 1500, -300, 10, 30);
        idle(1000);
        int top = cards.getChildAt(0).getTop();
        // The check allows the list to settle short of the full 300-pixel drag.
        assertTrue(top <= -250);
        assertEquals(top, date.getTranslationY(), 0);
        assertEquals(clockY + top, clock.getTranslationY(), 0.5);
        assertTrue(background.getTranslationY() < 0);
        // The background moves up while its height grows by the same amount, so its bottom edge
        // stays at 1920.
        assertEquals(1920 - background.getTranslationY(), background.getLayoutParams().height, 0.5);

        // Dragging back down past the top must return the list, the date, the clock and the
        // background to rest.
        drag(cards, 1000, 400, 10, 30);
        idle(1000);
        assertEquals(0, cards.getChildAt(0).getTop());
        assertEquals(0f, date.getTranslationY(), 0);
        assertEquals(clockY, clock.getTranslationY(), 0.5);
        assertEquals(0f, background.getTranslationY(), 0);

        drag(cards, 1500, -300, 10, 30);
        idle(1000);
        // Leaving while the list is scrolled must also reset the background's offset and height.
        launcher.getFabHome().performClick();
        idle(600);
        assertEquals(0f, background.getTranslationY(), 0);
        assertEquals(1920, background.getLayoutParams().height);
    }

    @Test
    public void fabHomeAndBackExitTheCardPage() {
        startLauncher();
        launcher.mClockWidgetView.performClick();
        idle(600);

        launcher.getFabHome().performClick();
        idle(600);
        assertHomePageBack();

        launcher.mClockWidgetView.performClick();
        // Back is pressed only 100 ms into the entry: the fragment must still be there right
        // after, and the two 600 ms idles let entry and exit both finish.
        idle(100);
        launcher.onBackPressed();
        assertNotNull(cardFragment());
        idle(600);
        idle(600);
        assertHomePageBack();
    }

    @Test
    public void cardsNeedTheCardPackageAsASystemApp() {
        startLauncher();
        // Without the card package installed, tapping the clock loads no fragment.
        shadowOf(app.getPackageManager()).removePackage(StartLauncher.CARD_PACKAGE);

        launcher.mClockWidgetView.performClick();
        idle(600);
        assertNull(cardFragment());

        // Reinstalled with flags 0: showCards must refuse it, attach nothing and log why under the
        // helper's tag.
        StartLauncher.installPackage(StartLauncher.CARD_PACKAGE, 0);
        OneplusCardPageHelper.getInstance().showCards();
        idle(0);
        assertNull(cardFragment());
        assertEquals(0, fragmentHolder().getChildCount());
        assertTrue(ShadowLog.getLogsForTag("OneplusCardPageHelper").stream()
                .anyMatch(log -> log.msg.contains("neither a system package nor signed like the launcher")));
    }

    /**
     * Builds the extras the reminder receiver reads: whether to show, the type that picks the
     * icon, and the text.
     */
    private static Intent reminder(boolean isToRemind, int type, String content) {
        return new Intent("com.ixlalor.card.reminder.launcher")
                .putExtra("isToRemind", isToRemind).putExtra("type", type).putExtra("content", content);
    }

    private int imageOf(View clock, int id) {
        ImageView image = clock.findViewById(id);
        // Returns 0 when the image has no drawable, otherwise the resource id the drawable was
        // created from, read through its Robolectric shadow.
        return image.getDrawable() == null ? 0 : shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void reminderBroadcastShowsOrClearsOnBothClocksAndIsStored() {
        startLauncher();
        OneplusCardReminderReceiver receiver = new OneplusCardReminderReceiver();

        receiver.onReceive(app, reminder(true, 3, "Meeting at 10"));
        // The home clock and the fake clock on the card page must show the same reminder text and
        // icon.
        for (View clock : new View[] {launcher.mClockWidgetView, launcher.getFakeClockWidget()}) {
            assertEquals("Meeting at 10", ((TextView) clock.findViewById(R.id.clock_text)).getText().toString());
            assertEquals(R.drawable.type_date, imageOf(clock, R.id.clock_image));
        }

        receiver.onReceive(app, reminder(false, 3, "Meeting at 10"));
        for (View clock : new View[] {launcher.mClockWidgetView, launcher.getFakeClockWidget()}) {
            // Clearing empties the text and sets a transparent image on both clocks.
            assertEquals("", ((TextView) clock.findViewById(R.id.clock_text)).getText().toString());
            assertEquals(android.R.color.transparent, imageOf(clock, R.id.clock_image));
        }
        // The last reminder stays stored with isToRemind false, so its content is kept after it is
        // cleared.
        Bundle stored = OneplusCardPageHelper.getInstance().fetchReminderIntentExtra(app);
        assertFalse(stored.getBoolean("isToRemind"));
        assertEquals("Meeting at 10", stored.getString("content"));
    }

    @Test
    public void reminderTypesPickTheIconAndTheFullScreenLayoutItsImage() {
        startLauncher();
        OneplusCardReminderReceiver receiver = new OneplusCardReminderReceiver();
        // Indexed by type: types 1, 2 and 3 each have their own icon, and index 0 is unused.
        int[] icons = {0, R.drawable.type_oneplus, R.drawable.type_phone, R.drawable.type_date};
        for (int type = 1; type <= 3; type++) {
            receiver.onReceive(app, reminder(true, type, "x"));
            assertEquals(icons[type], imageOf(launcher.mClockWidgetView, R.id.clock_image));
            assertEquals(icons[type], imageOf(launcher.getFakeClockWidget(), R.id.clock_image));
        }
        receiver.onReceive(app, reminder(true, 0, "x"));
        // An unknown type 0 falls back to the date icon.
        assertEquals(R.drawable.type_date, imageOf(launcher.mClockWidgetView, R.id.clock_image));

        // commit writes synchronously before the next broadcast; clock layout 3 puts the icon in
        // the fullscreen image and leaves the small image with its previous icon.
        app.getSharedPreferences("launcher_preferences", Context.MODE_PRIVATE).edit()
                .putInt("clock_layout_index", 3).commit();
        receiver.onReceive(app, reminder(true, 1, "x"));
        assertEquals(R.drawable.type_oneplus, imageOf(launcher.mClockWidgetView, R.id.clock_image_fullscreen));
        assertEquals(R.drawable.type_oneplus, imageOf(launcher.getFakeClockWidget(), R.id.clock_image_fullscreen));
        assertEquals(R.drawable.type_date, imageOf(launcher.mClockWidgetView, R.id.clock_image));
    }

    @Test
    public void refreshBroadcastLoadsAFreshCardFragment() {
        startLauncher();
        launcher.mClockWidgetView.performClick();
        idle(600);
        Fragment first = cardFragment();

        // The refresh action must replace the card fragment with a new one, holding exactly one
        // view in the same holder.
        new OneplusCardReminderReceiver().onReceive(app, new Intent("com.ixlalor.card.refresh"));
        idle(0);

        assertNotSame(first, cardFragment());
        assertSame(cardFragment().getView(), fragmentHolder().getChildAt(0));
        assertEquals(1, fragmentHolder().getChildCount());

        // Another app in front: the launcher has saved its state when the next refresh comes.
        controller.pause().saveInstanceState(new Bundle()).stop();
        // The refresh arrives after the launcher has saved its state; the new fragment must still
        // replace this one once the launcher resumes.
        Fragment second = cardFragment();
        new OneplusCardReminderReceiver().onReceive(app, new Intent("com.ixlalor.card.refresh"));
        controller.start().resume();
        idle(0);
        assertNotSame(second, cardFragment());
        assertSame(cardFragment().getView(), fragmentHolder().getChildAt(0));
    }

    @Test
    public void aCardListWithOnlyItsHeaderStillEntersAndExits() {
        startLauncher();
        launcher.mClockWidgetView.performClick();
        idle(100);
        // The card app has no cards to show: its list holds the header alone.
        ListView cards = (ListView) ((ViewGroup) cardFragment().getView()).getChildAt(0);
        // An empty adapter leaves the list with only its header row before the entry animation
        // finishes.
        cards.setAdapter(new ArrayAdapter<String>(launcher, android.R.layout.simple_list_item_1));
        idle(600);
        // One child, the header, and entering and leaving must still work.
        assertEquals(1, cards.getChildCount());
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.oneplus_cardpage_date).getVisibility());

        launcher.getFabHome().performClick();
        idle(600);
        assertHomePageBack();
    }
}
