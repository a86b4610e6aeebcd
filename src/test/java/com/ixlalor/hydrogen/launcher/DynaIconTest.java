/*
 * Tests of the dynamic-icon helper, which keeps one FastBitmapDrawable per tracked package
 * together with the BubbleTextView that shows it. Once the launcher starts, the calendar and clock
 * icons are registered, and the same drawable object appears both on the home icon and in the
 * global search grid. A refresh puts each drawable back on its view. A date-change broadcast
 * invalidates only the calendar drawable, which then draws differently from its plain bitmap, and
 * after the activity is destroyed a timezone broadcast invalidates nothing. The last test calls
 * addDrawableToDynaIconMaps directly on a new helper.
 */
package com.ixlalor.hydrogen.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlalor.hydrogen.launcher.append.DynaIconHelper;
import com.ixlalor.hydrogen.launcher.append.OneplusRefreshIconReceiver;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DynaIconTest extends LauncherTestCase {

    /**
     * Looks the drawable up afresh on each call, so assertSame checks that the helper keeps
     * returning one and the same instance.
     */
    private FastBitmapDrawable calendarIcon() {
        return launcher.getDynaIconHelper().getDrawableByPkgName("com.ixlalor.calendar");
    }

    @Test
    public void boundIconsOfTheTrackedPackagesAreRegistered() {
        startLauncher();

        BubbleTextView calendar = calendarIcon().getMyBubbleTextView();
        assertEquals("Calendar", calendar.getText().toString());
        assertSame(calendarIcon(), calendar.getCompoundDrawables()[1]);
        assertEquals("Clock", launcher.getDynaIconHelper().getDrawableByPkgName("com.ixlalor.deskclock")
                .getMyBubbleTextView().getText().toString());
        // The browser package is not tracked, so nothing is registered for it.
        assertNull(launcher.getDynaIconHelper().getDrawableByPkgName("com.android.browser"));

        // The drag and the 600 ms that follow bring up the global search view. Clicking its view
        // with id two then fills the result grid.
        drag(launcher.getDragLayer(), 300, 400, 10, 50);
        idle(600);
        launcher.mGlobalSearchView.findViewById(R.id.two).performClick();
        idle(100);
        GridView grid = launcher.mGlobalSearchView.findViewById(R.id.result_gridview);
        boolean shown = false;
        // Scans every grid cell by title. The calendar cell must show the very drawable that is
        // registered, and shown fails the test if no cell matched.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if ("Calendar".equals(((TextView) grid.getChildAt(i).findViewById(R.id.grid_title)).getText().toString())) {
                assertSame(calendarIcon(), ((ImageView) grid.getChildAt(i).findViewById(R.id.grid_img)).getDrawable());
                shown = true;
            }
        }
        assertTrue(shown);
    }

    @Test
    public void refreshPutsEachDrawableBackOnItsView() {
        startLauncher();
        BubbleTextView calendar = calendarIcon().getMyBubbleTextView();
        // Empties every compound slot, so only the refresh can put the icon back in the top slot,
        // index 1.
        calendar.setCompoundDrawables(null, null, null, null);

        launcher.getDynaIconHelper().refreshDynaIcon();

        assertSame(calendarIcon(), calendar.getCompoundDrawables()[1]);
    }

    private static Bitmap draw(FastBitmapDrawable drawable) {
        // 144 by 144 matches the icon bitmap size used in the registration test.
        Bitmap bitmap = Bitmap.createBitmap(144, 144, Bitmap.Config.ARGB_8888);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void dateChangeRedrawsTheCalendarWithTodaysDay() {
        startLauncher();
        BubbleTextView calendar = calendarIcon().getMyBubbleTextView();
        List<Drawable> invalidated = new ArrayList<Drawable>();
        // Records each invalidation in order and ignores scheduling, which the test does not need.
        Drawable.Callback recorder = new Drawable.Callback() {
            @Override
            public void invalidateDrawable(Drawable who) {
                invalidated.add(who);
            }

            @Override
            public void scheduleDrawable(Drawable who, Runnable what, long when) {
            }

            @Override
            public void unscheduleDrawable(Drawable who, Runnable what) {
            }
        };
        calendarIcon().setCallback(recorder);
        // The clock gets the same recorder, so the single-entry list below also shows the clock
        // was not invalidated.
        launcher.getDynaIconHelper().getDrawableByPkgName("com.ixlalor.deskclock").setCallback(recorder);

        app.sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
        idle(20);

        assertEquals(Arrays.asList(calendarIcon()), invalidated);
        // A new drawable over the shortcut's own bitmap serves as the plain reference. Once drawn,
        // the registered calendar drawable must differ from it because it adds the day.
        FastBitmapDrawable plain = new FastBitmapDrawable(((ShortcutInfo) calendar.getTag()).iconBitmap);
        assertFalse(draw(plain).sameAs(draw(calendarIcon())));


        // With the activity destroyed, a timezone change sent to a new receiver leaves the list at
        // the one entry from the date change.
        controller.pause().stop().destroy();
        new OneplusRefreshIconReceiver().onReceive(app, new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        assertEquals(1, invalidated.size());
    }

    @Test
    public void registrationKeepsOneDrawablePerTrackedPackage() {
        DynaIconHelper helper = new DynaIconHelper();
        AppInfo info = new AppInfo();
        info.componentName = new ComponentName("com.ixlalor.calendar", "com.ixlalor.calendar.AllInOneActivity");
        info.iconBitmap = Bitmap.createBitmap(144, 144, Bitmap.Config.ARGB_8888);
        ShortcutInfo calendar = new ShortcutInfo(info);
        BubbleTextView first = new BubbleTextView(app);
        BubbleTextView second = new BubbleTextView(app);
        FastBitmapDrawable drawable = new FastBitmapDrawable(info.iconBitmap);

        helper.addDrawableToDynaIconMaps(first, calendar, drawable);
        // Registering the same drawable a second time, from another view, keeps the first view as
        // its owner.
        helper.addDrawableToDynaIconMaps(second, calendar, drawable);
        assertSame(drawable, helper.getDrawableByPkgName("com.ixlalor.calendar"));
        assertSame(first, drawable.getMyBubbleTextView());

        FastBitmapDrawable replacement = new FastBitmapDrawable(info.iconBitmap);
        // A new drawable for the same package replaces the entry, and the view passed with it
        // becomes the owner.
        helper.addDrawableToDynaIconMaps(second, calendar, replacement);
        assertSame(replacement, helper.getDrawableByPkgName("com.ixlalor.calendar"));
        assertSame(second, replacement.getMyBubbleTextView());
        // Marked for refresh, it draws the day over the blank icon.
        assertFalse(draw(replacement).sameAs(info.iconBitmap));

        info.componentName = new ComponentName("com.android.browser", "com.android.browser.BrowserActivity");
        helper.addDrawableToDynaIconMaps(first, new ShortcutInfo(info), drawable);
        assertNull(helper.getDrawableByPkgName("com.android.browser"));
        // With no component name, a new helper registers nothing, and the calendar lookup returns
        // null.
        info.componentName = null;
        helper = new DynaIconHelper();
        helper.addDrawableToDynaIconMaps(first, new ShortcutInfo(info), drawable);
        assertNull(helper.getDrawableByPkgName("com.ixlalor.calendar"));
    }
}
