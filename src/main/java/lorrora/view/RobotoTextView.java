/*
 * A TextView that shows one of two bundled fonts. The choice comes from an integer XML attribute
 * at construction, or from setRobotoTypeface later. Each font is loaded from assets at most once
 * and kept in static fields shared by every instance. In the layout editor the constructors return
 * early, so the preview keeps the default font.
 */
package lorrora.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.selrinex.cash.R;

public class RobotoTextView extends AppCompatTextView {

    public RobotoTextView(Context context) {
        super(context);
        if (isInEditMode()) {
            return;
        }
        applyAttributes(null);
    }

    public RobotoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode()) {
            return;
        }
        applyAttributes(attrs);
    }

    public RobotoTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (isInEditMode()) {
            return;
        }
        applyAttributes(attrs);
    }

    private void applyAttributes(AttributeSet attrs) {
        int robotoStyle = 0;
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(
                    attrs, R.styleable.RobotoTextView);

            // A missing attribute yields 0, which selects Font1.
            robotoStyle = a.getInt(R.styleable.RobotoTextView_typeface, 0);

            // The TypedArray must be recycled once read, and it cannot be used after this line.
            a.recycle();
        }
        setTypeface(resolveTypeface(robotoStyle));
    }

    /**
     * Uses the same mapping as the XML attribute: 1 selects Font2, and any other value selects
     * Font1.
     */
    public void setRobotoTypeface(int style) {
        setTypeface(resolveTypeface(style));
    }

    private Typeface resolveTypeface(int style) {
        return loadRobotoTypeface(getContext(), style);
    }

    public static class FontCache {

        /**
         * Static, so each loaded font lives for the whole process and is shared by all views.
         */
        private static Typeface cachedFont1;
        private static Typeface cachedFont2;
    }

    /**
     * Only style 1 maps to Font2; 0 and every other value, including negatives, fall through to
     * Font1. Each cache field is filled on first request.
     */
    public static Typeface loadRobotoTypeface(Context context, int style) {
        if (style == 1) {
            if (FontCache.cachedFont2 == null) {
                FontCache.cachedFont2 = Typeface.createFromAsset(context.getAssets(), "fonts/Font2.ttf");
            }
            return FontCache.cachedFont2;
        }

        if (FontCache.cachedFont1 == null) {
            FontCache.cachedFont1 = Typeface.createFromAsset(context.getAssets(), "fonts/Font1.ttf");
        }
        return FontCache.cachedFont1;
    }
}
