package com.renrirex.iplat4mlibrary.login;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 禁止空格输入
 */
public class iPlat4MLoginInputFilter implements InputFilter {
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        if (source.toString().equals(" ")) {
            return "";
        }
        return null;
    }
}
