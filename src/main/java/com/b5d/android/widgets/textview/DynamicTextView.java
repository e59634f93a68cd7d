/*
 * A TextView whose typeface is loaded from the app's assets folder, using a file name given by the
 * custom "font" XML attribute. The file name is resolved under "fonts/". Built in code with only a
 * Context, no attributes are read and the default typeface stays.
 */
package com.b5d.android.widgets.textview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.b5d.android.R;

public class DynamicTextView extends TextView {
    public DynamicTextView(Context context) {
        super(context);
    }

    public DynamicTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init(attrs, context);
    }

    public DynamicTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, context);
    }

    private void init(AttributeSet attrs, Context context) {
        String font = null;
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.DynamicTextView, 0, 0);
        try {
            // The font attribute holds the font file's name.
            font = a.getString(R.styleable.DynamicTextView_font);
        } finally {
            // Returns the TypedArray once the font name is read; it must not be used after this.
            a.recycle();
        }
        setFont(context, font);
    }

    private void setFont(Context context, String font) {
        // In the layout editor preview the font is not loaded, and the default typeface shows.
        if (!isInEditMode()) {
            // For example, a font value of "Roboto.ttf" loads the asset at "fonts/Roboto.ttf".
            Typeface tf = Typeface.createFromAsset(context.getAssets(), String.format("fonts/%s", font));
            setTypeface(tf);
        }
    }

}
