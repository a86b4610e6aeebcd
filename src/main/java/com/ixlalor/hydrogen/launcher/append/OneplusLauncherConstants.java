/*
 * Maps package names to replacement icon resource ids read from the launcher_icons XML resource.
 * getOneplusAppIconId triggers a single parse through getIconMaps on first use and caches the
 * result in the public static sIconMaps, so later lookups read only the map. beginDocument
 * positions the parser on the required LauncherIcons root before its LauncherIcon children are
 * read.
 */
package com.ixlalor.hydrogen.launcher.append;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;

import com.ixlalor.hydrogen.launcher.R;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class OneplusLauncherConstants {

    /**
     * Null until the first lookup. After a parse, even one that failed partway, it holds whatever
     * entries were read.
     */
    public static HashMap<String, Integer> sIconMaps = null;

    public static int getOneplusAppIconId(String strPkg, Context ctx) {
        if (sIconMaps == null) {
            sIconMaps = getIconMaps(ctx);
        }
        // -1 means no icon is known for the package. It is also the value stored for an entry
        // without an icon attribute, so callers cannot tell the two cases apart.
        if (sIconMaps == null || sIconMaps.get(strPkg) == null) {
            return -1;
        }
        return sIconMaps.get(strPkg).intValue();
    }

    private static HashMap<String, Integer> getIconMaps(Context context) {
        if (sIconMaps != null) {
            return sIconMaps;
        }

        final Resources res = context.getResources();
        XmlResourceParser parser = null;
        try {
            // The map is created before parsing, so a parse error leaves a partial or empty map
            // cached, and the file is not read again.
            sIconMaps = new HashMap<String, Integer>();

            parser = res.getXml(R.xml.launcher_icons);
            AttributeSet attrs = Xml.asAttributeSet(parser);
            beginDocument(parser, "LauncherIcons");
            final int depth = parser.getDepth();
            int type;
            // Loops until the end tag at or above the root's depth, or the end of the document.
            // Nested elements are visited, but only LauncherIcon start tags are used.
            while (((type = parser.next()) != XmlPullParser.END_TAG
                    || parser.getDepth() > depth) && type != XmlPullParser.END_DOCUMENT) {
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }
                final String childTag = parser.getName();
                if ("LauncherIcon".equals(childTag)) {
                    // attrs wraps the parser, so these are the attributes of the element the
                    // parser is currently on.
                    final TypedArray ta = context.obtainStyledAttributes(attrs,
                            R.styleable.LauncherIcon);
                    // A missing icon attribute stores -1, and a repeated package overwrites the
                    // earlier entry.
                    final String strPkg = ta.getString(R.styleable.LauncherIcon_packageName);
                    final int iconId = ta.getResourceId(R.styleable.LauncherIcon_icon, -1);
                    ta.recycle();
                    // An entry with no packageName attribute is stored under a null key, which
                    // HashMap accepts.
                    sIconMaps.put(strPkg, iconId);
                }
            }
        } catch (XmlPullParserException e) {
            Log.w("OneplusLauncherConstants", "Got XmlPullParserException parsing IconMaps. " + e.getMessage());
        } catch (IOException e) {
            Log.w("OneplusLauncherConstants", "Got IOException parsing IconMaps. " + e.getMessage());
        } catch (RuntimeException e) {
            Log.w("OneplusLauncherConstants", "Got RuntimeException parsing IconMaps. " + e.getMessage());
        } finally {
            if (parser != null) {
                parser.close();
            }
        }

        return sIconMaps;
    }

    /**
     * Skips text and other events up to the first start tag, then throws unless that tag's name
     * equals firstElementName; a document with no start tag also throws.
     */
    private static final void beginDocument(XmlPullParser parser, String firstElementName) throws XmlPullParserException,
            IOException {
        int type;
        while ((type = parser.next()) != XmlPullParser.START_TAG
                && type != XmlPullParser.END_DOCUMENT) {
            ;
        }

        if (type != XmlPullParser.START_TAG) {
            throw new XmlPullParserException("No start tag found");
        }

        if (!parser.getName().equals(firstElementName)) {
            throw new XmlPullParserException("Unexpected start tag: found " + parser.getName() + ", expected "
                    + firstElementName);
        }
    }

}
