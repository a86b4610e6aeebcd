/*
 * Lazily created singleton that shows a card list fragment, loaded from another installed package,
 * inside the launcher, and drives a reminder on the clock widget. showCards first checks that the
 * card package is signed like the launcher or is a system app. It then loads the fragment class
 * through a package context that includes code, passes that context in by reflection and places
 * the fragment in the card holder. dismissCards removes the fragment and clears mCardFragment. The
 * reminder methods write to both the real clock widget and a fake clock view, and the store and
 * fetch methods persist the same three reminder extras.
 */
package com.ixlalor.hydrogen.launcher.append;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlalor.hydrogen.launcher.Launcher;
import com.ixlalor.hydrogen.launcher.LauncherAppState;
import com.ixlalor.hydrogen.launcher.LauncherAppWidgetHostView;
import com.ixlalor.hydrogen.launcher.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class OneplusCardPageHelper {
    private static final String TAG = OneplusCardPageHelper.class.getSimpleName();
    /**
     * Created on the first getInstance call and then reused for all later calls.
     */
    private static OneplusCardPageHelper INSTANCE = null;
    /**
     * Set by showCards and cleared by dismissCards; null means no card fragment has been attached
     * since the last dismiss.
     */
    private Fragment mCardFragment = null;

    public static OneplusCardPageHelper getInstance() {
        if (null == INSTANCE) {
            INSTANCE = new OneplusCardPageHelper();
        }
        return INSTANCE;
    }

    public void showCards() {
        LauncherAppState appState = LauncherAppState.getInstance();
        Launcher launcher = appState.getLauncher();
        if (launcher == null) {
            Log.w(TAG, "Launcher is null");
            return;
        }

        Context context;
        Class<?> cardListFragmentClass;
        try {
            // The check runs before the package context is created, because CONTEXT_INCLUDE_CODE
            // with CONTEXT_IGNORE_SECURITY loads the other package's classes into this process.
            if (!isPlatformPackage(launcher, "com.ixlalor.card")) {
                Log.w(TAG, "Card package is neither a system package nor signed like the launcher");
                return;
            }
            context = launcher.createPackageContext("com.ixlalor.card", Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
            cardListFragmentClass = context.getClassLoader().loadClass("com.ixlalor.card.entity.CardListFragment");
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            e.printStackTrace();
            return;
        }

        try {
            // newInstance needs a public no-argument constructor. The fragment then receives the
            // card package's context through a public setExternalContext(Context) method looked up
            // by reflection.
            mCardFragment = (Fragment)cardListFragmentClass.newInstance();
            Method setContextMethod = cardListFragmentClass.getMethod("setExternalContext", Context.class);
            setContextMethod.invoke(mCardFragment, context);
        } catch (InstantiationException | InvocationTargetException | IllegalAccessException | NoSuchMethodException e) {
            e.printStackTrace();
            return;
        }

        if (null == mCardFragment) {
            Log.w(TAG, "Card package fragment is null");
            return;
        }

        //show fragment
        FragmentManager fragmentManager = launcher.getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace swaps out whatever is in the holder, so each refresh broadcast installs a
        // freshly created fragment.
        transaction.replace(R.id.card_fragment_holder, mCardFragment);
        // A refresh broadcast can come after the activity has saved its state, when commit()
        // would throw IllegalStateException, so this commits as dismissCards does.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Returns true when the package's signature matches the launcher's, or when it carries
     * FLAG_SYSTEM. A package that is not installed makes getApplicationInfo throw
     * NameNotFoundException, which showCards handles like a missing class.
     */
    private static boolean isPlatformPackage(Context hostContext, String packageName)
            throws PackageManager.NameNotFoundException {
        PackageManager pm = hostContext.getPackageManager();
        if (pm.checkSignatures(hostContext.getPackageName(), packageName) == PackageManager.SIGNATURE_MATCH) {
            return true;
        }
        ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
        return (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * Does nothing if no fragment is set. Because the field is nulled after removal, a second call
     * only logs.
     */
    public void dismissCards() {
        if (null == mCardFragment) {
            Log.w(TAG, "Card package fragment is null");
            return;
        }
        LauncherAppState appState = LauncherAppState.getInstance();
        Launcher launcher = appState.getLauncher();
        if (launcher == null) {
            Log.w(TAG, "Launcher is null");
            return;
        }
        FragmentManager fragmentManager = launcher.getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.remove(mCardFragment);
        transaction.commitAllowingStateLoss();
        mCardFragment = null;
    }

    public Fragment getCardFragment() {
        return mCardFragment;
    }

    /**
     * Applies the reminder only when isToRemind is true and both clock views exist. The text and
     * icon are set the same way on the real and the fake clock, so both show the same reminder.
     */
    public void showRemindMessage(Bundle remindBundle) {
        LauncherAppState appState = LauncherAppState.getInstance();
        Launcher launcher = appState.getLauncher();
        if (launcher == null) {
            Log.w(TAG, "Launcher is null");
        } else {
            boolean isToRemind = remindBundle.getBoolean("isToRemind", false);
            View clockWidgetView = launcher.mClockWidgetView;
            View clockFakeWidgetView = launcher.findViewById(R.id.fake_clock_view);
            if (isToRemind && clockWidgetView != null && clockFakeWidgetView != null) {
                // type picks the icon: 1, 2 and 3 each set one drawable, and 0 or any other value
                // leaves the current image unchanged. A null content shows as empty text.
                int reminderType = remindBundle.getInt("type", 0);
                String content = remindBundle.getString("content");
                TextView clockTextView = (TextView) clockWidgetView.findViewById(R.id.clock_text);
                TextView clockFakeTextView = (TextView) clockFakeWidgetView.findViewById(R.id.clock_text);

                if (clockTextView != null && clockFakeTextView != null) {
                    clockTextView.setText(content);
                    clockFakeTextView.setText(content);
                }

                ImageView clockImageView;
                ImageView clockFakeImageView;

                // layout index 3 is the fullscreen layout
                if(LauncherAppWidgetHostView.getCurrentLayoutIndex() == 3){
                    clockImageView = (ImageView) clockWidgetView.findViewById(R.id.clock_image_fullscreen);
                    clockFakeImageView = (ImageView) clockFakeWidgetView.findViewById(R.id.clock_image_fullscreen);
                }else {
                    // For any layout other than the fullscreen one, the regular clock image views
                    // are used.
                    clockImageView = (ImageView) clockWidgetView.findViewById(R.id.clock_image);
                    clockFakeImageView = (ImageView) clockFakeWidgetView.findViewById(R.id.clock_image);
                }

                if (clockImageView != null && clockFakeImageView!= null) {
                    switch (reminderType) {
                        case 1:
                            clockImageView.setImageResource(R.drawable.type_oneplus);
                            clockFakeImageView.setImageResource(R.drawable.type_oneplus);
                            break;
                        case 2:
                            clockImageView.setImageResource(R.drawable.type_phone);
                            clockFakeImageView.setImageResource(R.drawable.type_phone);
                            break;
                        case 3:
                            clockImageView.setImageResource(R.drawable.type_date);
                            clockFakeImageView.setImageResource(R.drawable.type_date);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Does not look at any reminder flag. It clears the text and sets a transparent image on the
     * image view matching the current layout, in both clocks.
     */
    public void hideRemindMessage() {
        LauncherAppState appState = LauncherAppState.getInstance();
        Launcher launcher = appState.getLauncher();
        if (launcher == null) {
            Log.w(TAG, "Launcher is null");
        } else {
            View clockWidgetView = launcher.mClockWidgetView;
            View clockFakeWidgetView = launcher.findViewById(R.id.fake_clock_view);
            if (clockWidgetView != null  && clockFakeWidgetView != null) {
                TextView clockTextView = (TextView) clockWidgetView.findViewById(R.id.clock_text);
                TextView clockFakeTextView = (TextView) clockFakeWidgetView.findViewById(R.id.clock_text);

                if (clockTextView != null && clockFakeTextView != null) {
                    clockTextView.setText("");
                    clockFakeTextView.setText("");
                }

                ImageView clockImageView;
                ImageView clockFakeImageView;

                // layout index 3 is the fullscreen layout
                if(LauncherAppWidgetHostView.getCurrentLayoutIndex() == 3){
                    clockImageView = (ImageView) clockWidgetView.findViewById(R.id.clock_image_fullscreen);
                    clockFakeImageView = (ImageView) clockFakeWidgetView.findViewById(R.id.clock_image_fullscreen);
                }else {
                    clockImageView = (ImageView) clockWidgetView.findViewById(R.id.clock_image);
                    clockFakeImageView = (ImageView) clockFakeWidgetView.findViewById(R.id.clock_image);
                }
                if (clockImageView != null && clockFakeImageView!=null) {
                    clockImageView.setImageResource(android.R.color.transparent);
                    clockFakeImageView.setImageResource(android.R.color.transparent);
                }
            }
        }
    }

    public void storeReminderIntentExtra(Context context, Bundle remindBundle) {
        // Writes the three reminder extras to the private cardpage_preferences file, and apply()
        // saves them asynchronously. Missing extras become false and 0. A null content removes the
        // key, so a later fetch returns empty text.
        SharedPreferences sharedPreferences = context.getSharedPreferences("cardpage_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        boolean isToRemind = remindBundle.getBoolean("isToRemind", false);
        int reminderType = remindBundle.getInt("type", 0);
        String content = remindBundle.getString("content");
        editor.putBoolean("isToRemind", isToRemind);
        editor.putInt("type", reminderType);
        editor.putString("content", content);
        editor.apply();
    }

    /**
     * Rebuilds a bundle with the same keys as the broadcast extras, so it can be passed straight
     * to showRemindMessage. The defaults are false, 0 and empty text when nothing is stored.
     */
    public Bundle fetchReminderIntentExtra(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("cardpage_preferences", Context.MODE_PRIVATE);
        boolean isToRemind = sharedPreferences.getBoolean("isToRemind", false);
        int reminderType = sharedPreferences.getInt("type", 0);
        String content = sharedPreferences.getString("content", "");

        Bundle reminderBundle = new Bundle();
        reminderBundle.putBoolean("isToRemind", isToRemind);
        reminderBundle.putInt("type", reminderType);
        reminderBundle.putString("content", content);
        return reminderBundle;
    }
}
