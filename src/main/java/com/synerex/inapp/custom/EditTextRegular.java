/*
 * An EditText whose three constructors each load the regular typeface from the app assets and
 * apply it, so inflation from layout XML and creation in code give the same font. onDraw only
 * delegates to the parent.
 */
package com.synerex.inapp.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

public class EditTextRegular extends AppCompatEditText {

    public EditTextRegular(Context context) {
        super(context);
        // Each instance loads a new Typeface from the asset; the call throws a runtime exception
        // if the asset path is absent.
        this.setTypeface(Typeface.createFromAsset(context.getAssets(), "font/ralewayregular.ttf"));
    }

    public EditTextRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setTypeface(Typeface.createFromAsset(context.getAssets(), "font/ralewayregular.ttf"));
    }

    public EditTextRegular(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setTypeface(Typeface.createFromAsset(context.getAssets(), "font/ralewayregular.ttf"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
