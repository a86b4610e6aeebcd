package com.ixlalor.hydrogen.launcher;

import java.util.List;

/**
 * A piece of an app name for the T9 search: one Chinese character with its pinyin spellings, or a
 * run of other characters spelled as written.
 */
public class PinyinUnit {
    /** Where the piece starts in the name. */
    public final int startPosition;
    /** true for a Chinese character, whose spellings stand for that one character. */
    public final boolean isPinyin;
    public final List<String> spellings;

    public PinyinUnit(int startPosition, boolean isPinyin, List<String> spellings) {
        this.startPosition = startPosition;
        this.isPinyin = isPinyin;
        this.spellings = spellings;
    }
}
