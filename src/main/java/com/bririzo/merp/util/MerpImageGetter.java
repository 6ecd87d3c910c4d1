/*
 * Supplies images for HTML text rendering through Html.ImageGetter; getDrawable returns null for
 * every source, while holding the given context.
 */
package com.bririzo.merp.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;

public class MerpImageGetter implements Html.ImageGetter  {

    private Context mContext;

    public MerpImageGetter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public Drawable getDrawable(String source) {
        return null;
    }
}
