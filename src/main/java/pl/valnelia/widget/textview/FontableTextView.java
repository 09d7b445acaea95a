/*
 * A TextView that reads a text style and a font asset path from styled attributes. It then applies
 * that typeface with the style, and each constructor funnels into init after resolving the two
 * attributes.
 */
package pl.valnelia.widget.textview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import pl.renvivo.extended_library.R;

public class FontableTextView extends TextView {
    // In ascending id order, as obtainStyledAttributes needs.
    private int[] attrsArray = { android.R.attr.textStyle, R.attr.font };

    public FontableTextView(Context context) {
        super(context);
        // With no AttributeSet, both values come only from the theme.
        final TypedArray ta = context.obtainStyledAttributes(null, attrsArray);
        init(context, ta);
    }

    public FontableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final TypedArray ta = context.obtainStyledAttributes(attrs,
                attrsArray);
        init(context, ta);
    }

    public FontableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final TypedArray ta = context.obtainStyledAttributes(attrs,
                attrsArray);
        init(context, ta);
    }

    /**
     * Index 0 is textStyle and index 1 is R.attr.font, matching attrsArray order; a missing or
     * empty font leaves the default typeface untouched.
     */
    private void init(final Context context, final TypedArray typedArray) {

        final String font = typedArray.getString(1);
        final int typefaceStyle = typedArray.getInt(0, 0);
        // The values are copied out first, because the array must not be read after it is
        // recycled.
        typedArray.recycle();
        if (font != null && !font.equals("")) {
            // The font value is a path inside the app's assets folder.
            final Typeface tf = Typeface.createFromAsset(
                    context.getAssets(), font);

            setTypeface(tf, typefaceStyle);
        }
    }
}
