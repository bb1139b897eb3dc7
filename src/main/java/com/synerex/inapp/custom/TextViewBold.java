/*
 * A TextView whose three constructors each load the semibold typeface from the app assets and
 * apply it, so inflation from XML and creation in code give the same font. onDraw only delegates.
 */
package com.synerex.inapp.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class TextViewBold extends AppCompatTextView {

    public TextViewBold(Context context) {
        super(context);
        // Each instance loads a new Typeface from the asset; the call throws a runtime exception
        // if the path is absent.
        this.setTypeface(Typeface.createFromAsset(context.getAssets(), "font/ralewaysemibold.ttf"));
    }

    public TextViewBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setTypeface(Typeface.createFromAsset(context.getAssets(), "font/ralewaysemibold.ttf"));
    }

    public TextViewBold(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setTypeface(Typeface.createFromAsset(context.getAssets(), "font/ralewaysemibold.ttf"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
