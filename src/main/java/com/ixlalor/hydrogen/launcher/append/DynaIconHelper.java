/*
 * Keeps a map from package name to the icon drawable currently shown for that app, limited to a
 * fixed list of packages. addDrawableToDynaIconMaps records each drawable along with its
 * BubbleTextView. getDrawableByPkgName hands a drawable out so it can be invalidated, and
 * refreshDynaIcon puts every stored drawable back on its view. Entries are replaced but never
 * removed.
 */
package com.ixlalor.hydrogen.launcher.append;

import com.ixlalor.hydrogen.launcher.BubbleTextView;
import com.ixlalor.hydrogen.launcher.FastBitmapDrawable;
import com.ixlalor.hydrogen.launcher.ShortcutInfo;

import java.util.HashMap;

public class DynaIconHelper {

    /**
     * Only names from sDefaultNeedRefreshApps are ever inserted as keys.
     */
    private HashMap<String, FastBitmapDrawable> dynaIconMaps = new HashMap<String, FastBitmapDrawable>();

    private static final String[] sDefaultNeedRefreshApps = new String[]{
            "com.ixlalor.deskclock",
            "net.oneplus.weather",
            "com.ixlalor.calendar"
    };

    /**
     * Returns null for a null name or a package with no recorded drawable.
     */
    public FastBitmapDrawable getDrawableByPkgName(final String pkgName) {
        if (pkgName != null) {
            if (dynaIconMaps.containsKey(pkgName)) {
                return dynaIconMaps.get(pkgName);
            }
        }
        return null;
    }

    public void addDrawableToDynaIconMaps(final BubbleTextView bubbleTextView, final ShortcutInfo info, final FastBitmapDrawable drawable) {
        String pkgName;
        // If the shortcut's intent or component is null, the resulting exception is caught and the
        // shortcut is skipped, as it is when there is no package.
        try {
            pkgName = info.getIntent().getComponent().getPackageName();
            if (pkgName == null) {
                return;
            }
        } catch (Exception e) {
            return;
        }

        for (String defaultNeedRefreshApp : sDefaultNeedRefreshApps) {
            if (pkgName.equals(defaultNeedRefreshApp)) {
                //check if missing or changed, if so add info in
                if (!dynaIconMaps.containsKey(pkgName)
                        || (dynaIconMaps.get(pkgName) != drawable)) {
                    dynaIconMaps.put(pkgName, drawable);
                    // add info
                    drawable.setpkgName(pkgName);
                    drawable.setMyBubbleTextView(bubbleTextView);
                    drawable.setRefresh(true);
                }
                return;
            }
        }
    }

    public void refreshDynaIcon(){
        for (String defaultNeedRefreshApp : sDefaultNeedRefreshApps) {
            if (dynaIconMaps.containsKey(defaultNeedRefreshApp)) {
                BubbleTextView bubbleTextView = dynaIconMaps.get(defaultNeedRefreshApp).getMyBubbleTextView();
                if (bubbleTextView != null) {
                    // Reattaches the drawable in the top compound slot, using whatever bounds it
                    // already has.
                    bubbleTextView.setCompoundDrawables(null, dynaIconMaps.get(defaultNeedRefreshApp), null, null);
                }
            }
        }
    }

}
