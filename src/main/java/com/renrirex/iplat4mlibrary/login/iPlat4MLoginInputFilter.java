/*
 * Strips spaces from text as it is typed or pasted into a login field.
 */
package com.renrirex.iplat4mlibrary.login;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 禁止空格输入
 */
public class iPlat4MLoginInputFilter implements InputFilter {
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String typed = source.subSequence(start, end).toString();
        if (typed.contains(" ")) {
            return typed.replace(" ", "");
        }
        // Null tells the framework to accept the typed text unchanged.
        return null;
    }
}
