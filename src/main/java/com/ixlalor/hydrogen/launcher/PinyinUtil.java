/*
 * Turns an app name into PinyinUnits for the T9 search, appending them to the caller's list. Each
 * character pinyin4j can spell becomes its own unit, holding its lowercase, toneless spellings
 * with ü written as v. Each maximal run of characters it cannot spell becomes one unit holding the
 * run as written. runStart tracks the open run between iterations; the run is flushed before the
 * next spelled character and once more after the loop.
 */
package com.ixlalor.hydrogen.launcher;

import android.content.Context;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

public class PinyinUtil {

    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /**
     * Splits name into units: each Chinese character with its toneless spellings (a polyphone has
     * several), and each run of other characters as one unit spelled as written.
     */
    public static void chineseStringToPinyinUnit(Context context, String name, List<PinyinUnit> units) {
        // -1 means no run of unspelled characters is open; otherwise it is the index where the
        // open run began.
        int runStart = -1;
        for (int i = 0; i < name.length(); i++) {
            String[] pinyins;
            try {
                pinyins = PinyinHelper.toHanyuPinyinStringArray(name.charAt(i), FORMAT);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // A format error is handled like a character without pinyin, so that character
                // joins the current run instead of aborting the split.
                pinyins = null;
            }
            if (pinyins == null || pinyins.length == 0) {
                if (runStart < 0) {
                    runStart = i;
                }
                continue;
            }
            // Closes the pending run just before this character; for example, "ab" followed by a
            // spelled character at index 2 gives a run unit at 0 holding "ab".
            if (runStart >= 0) {
                units.add(new PinyinUnit(runStart, false, Collections.singletonList(name.substring(runStart, i))));
                runStart = -1;
            }
            // Toneless spellings of a polyphone can repeat; the LinkedHashSet drops repeats while
            // keeping pinyin4j's order, so {"a","a","b"} becomes ["a","b"].
            units.add(new PinyinUnit(i, true, new ArrayList<String>(new LinkedHashSet<String>(Arrays.asList(pinyins)))));
        }
        // Flushes a run that reaches the end of the name; a name made only of unspelled characters
        // yields a single unit at 0 holding the whole name, and an empty name yields none.
        if (runStart >= 0) {
            units.add(new PinyinUnit(runStart, false, Collections.singletonList(name.substring(runStart))));
        }
    }
}
