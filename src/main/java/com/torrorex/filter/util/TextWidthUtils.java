/*
 * Measures text length in display units, counting each code point above 126976 as one unit instead
 * of two UTF-16 chars. getDisplayWidth uses the plain length when containsWideChar finds none of
 * the code points that isWideCodePoint accepts; otherwise it walks the chars and skips the second
 * half of a pair only after such a code point.
 */
package com.torrorex.filter.util;

import android.text.TextUtils;

public class TextWidthUtils {
    public static int getDisplayWidth(String text) {
        int width = 0;
        if (!TextUtils.isEmpty(text)) {
            if (!containsWideChar(text)) {
                // With no accepted code point present, the width is simply the number of UTF-16
                // chars.
                width = text.length();
            } else {
                final int N = text.length();
                for (int i = 0; i < N; ++i) {
                    // i steps over chars, not code points: at a high surrogate codePointAt returns
                    // the full code point, and at a low surrogate only that surrogate. E.g. "a"
                    // followed by U+1F600: i=0 counts 1; i=1 sees 0x1F600, and the next value is
                    // its low surrogate, which lies in the wide surrogate range, so i skips it and
                    // the width is 2. A supplementary code point at or below the bound counts 2.
                    final int c = text.codePointAt(i);
                    if (isWideCodePoint(c) && isEmojiCodePoint(c)) {
                        int next = text.codePointAt(i + 1);
                        if (isWideCodePoint(next)) {
                            i++;
                        }
                    }

                    width++;
                }
            }
        }

        return width;
    }

    public static boolean containsWideChar(String text) {
        boolean contains = false;
        if (!TextUtils.isEmpty(text)) {
            final int N = text.length();
            for (int i = 0; i < N; ++i) {
                final int c = text.codePointAt(i);
                if (isWideCodePoint(c)) {
                    contains = true;
                    break;
                }
            }
        }

        return contains;
    }

    /**
     * Includes the whole surrogate range and everything from 0x10000 up, which lets
     * getDisplayWidth treat a lone low surrogate as wide.
     */
    public static boolean isWideCodePoint(int valueImg) {
        return valueImg >= 0x2600 && valueImg <= 0x27BF            // Misc symbols, Dingbats
                || valueImg == 0x303D                    // Part Alternation Mark
                || valueImg == 0x2049                    // EXCLAMATION QUESTION MARK
                || valueImg == 0x203C                    // DOUBLE EXCLAMATION MARK
                || (valueImg >= 0x2000 && valueImg <= 0x200F)            // General Punctuation 一般标点
                || (valueImg >= 0x2028 && valueImg <= 0x202F)
                || valueImg == 0x205F // Spaces
                || (valueImg >= 0x2065 && valueImg <= 0x206F)            //无效区
                || (valueImg >= 0x2100 && valueImg <= 0x214F)            // Letter-like Symbols
                || (valueImg >= 0x2300 && valueImg <= 0x23FF)            // Misc Technical
                || (valueImg >= 0x2B00 && valueImg <= 0x2BFF)            // Misc symbols and arrows
                || (valueImg >= 0x2900 && valueImg <= 0x297F)            // Supplemental Arrows-B
                || (valueImg >= 0x3200 && valueImg <= 0x32FF)            // Enclosed CJK Letters and Months CJK带圈字符
                || (valueImg >= 0xD800 && valueImg <= 0xDFFF)          //代理项
                || (valueImg >= 0xE000 && valueImg <= 0xF8FF)            //私用区
                || (valueImg >= 0xFE00 && valueImg <= 0xFE0F)            //(变体选择器)
                || valueImg >= 0x10000;
    }

    public static boolean isEmojiCodePoint(int codePoint) {
        return codePoint > 126976;
    }
}
