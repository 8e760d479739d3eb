/*
 * Static text helpers: colouring consecutive segments of a string, building a day index file name
 * from a date string, and checking email and phone formats with regular expressions.
 */
package com.pelrelio.myutil;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import androidx.core.content.ContextCompat;

import java.util.regex.Pattern;

public class TextHelper {
    /**
     * 为文本添加颜色效果
     *
     * @param context   上下文{@link Context}
     * @param text      文本资源
     * @param position  需要添加颜色相应的位置
     * @param textColor 需要添加的颜色
     */
    public static SpannableString applyColorSpans(Context context, String text, int[] position, int[] textColor) {
        SpannableString span = new SpannableString(text);
        // Each textColor entry is a colour resource id resolved through ContextCompat. For text
        // "abcdef", position {2,4} and three colours, the spans cover [0,2), [2,4) and [4,6). With
        // a single colour only the first branch runs, so position still needs one entry.
        for (int i = 0; i < textColor.length; i++) {
            if (i == 0) {
                span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, textColor[i])), 0, position[0], Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            } else if (i == (textColor.length - 1)) {
                span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, textColor[i])), position[i - 1], span.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            } else {
                span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, textColor[i])), position[i - 1], position[i], Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }

        return span;
    }

    public static String getDayIndexFileName(String dateStr) {
        // Plain concatenation: a null dateStr yields "puwell_day_null.index".
        return "puwell_day_" + dateStr + ".index";
    }

    /**
     * 判断是否是邮箱账号
     */
    public static boolean isValidEmail(String str) {
        // The whole string must match: word characters, "@", one or more dotted word groups, and a
        // final part of two or three lowercase letters.
        String regex = "\\w+@(\\w+\\.)+[a-z]{2,3}";//w代表单词，可以有数字
        if (Pattern.matches(regex, str)) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否是手机号码
     */
    public static boolean isValidPhone(String str) {
        // Accepts only eleven-digit strings starting with "1", such as "13800000000". Null or any
        // other length returns false before the regex runs.
        if (str != null) {
            if (str.length() == 11) {
                if (str.startsWith("1")) {
                    String regex = "[0-9]{11}";
                    if (Pattern.matches(regex, str)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
