package com.ixlalor.hydrogen.launcher;

import java.util.List;

/**
 * Matches phone-keypad digits against a name split into PinyinUnits.
 */
public class T9MatchPinyinUnits {

    private static final String KEYPAD = "22233344455566677778889999";

    /**
     * True when the digits spell consecutive units from any unit on, each unit giving a leading part
     * of one of its spellings. keyword then holds the matched characters of the name.
     */
    public static boolean matchPinyinUnits(List<PinyinUnit> pinyinUnits, String name, String digits,
            StringBuffer keyword) {
        keyword.setLength(0);
        if (pinyinUnits == null || name == null || digits == null || digits.isEmpty()) {
            return false;
        }
        for (int start = 0; start < pinyinUnits.size(); start++) {
            if (matchFrom(pinyinUnits, start, name, digits, keyword)) {
                return true;
            }
        }
        return false;
    }

    private static boolean matchFrom(List<PinyinUnit> units, int index, String name, String digits,
            StringBuffer keyword) {
        if (digits.isEmpty()) {
            return true;
        }
        if (index >= units.size()) {
            return false;
        }
        PinyinUnit unit = units.get(index);
        int mark = keyword.length();
        for (String spelling : unit.spellings) {
            int matched = 0;
            while (matched < spelling.length() && matched < digits.length()
                    && toDigit(spelling.charAt(matched)) == digits.charAt(matched)) {
                matched++;
            }
            // The longest leading part first, then shorter ones that leave the rest to later units.
            for (int length = matched; length > 0; length--) {
                int end = unit.startPosition + (unit.isPinyin ? 1 : length);
                keyword.append(name, unit.startPosition, end);
                if (matchFrom(units, index + 1, name, digits.substring(length), keyword)) {
                    return true;
                }
                keyword.setLength(mark);
            }
        }
        return false;
    }

    /** The keypad digit for a letter (case ignored), the digit itself for a digit, else 0. */
    private static char toDigit(char c) {
        char lower = Character.toLowerCase(c);
        if (lower >= 'a' && lower <= 'z') {
            return KEYPAD.charAt(lower - 'a');
        }
        return c >= '0' && c <= '9' ? c : 0;
    }
}
