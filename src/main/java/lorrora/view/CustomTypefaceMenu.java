/*
 * A text span that forces one Typeface onto its text for both measuring and drawing. Where the
 * paint's current style asks for bold or italic that the new typeface lacks, it fakes that style.
 */
package lorrora.view;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public class CustomTypefaceMenu extends TypefaceSpan {

    private final Typeface typeface;

    public CustomTypefaceMenu(String family, Typeface type) {
        super(family);
        typeface = type;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        // Drawing and measuring must apply the same typeface, or the measured width would not
        // match the drawn text.
        applyTypeface(paint, typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyTypeface(paint, typeface);
    }

    private static void applyTypeface(Paint paint, Typeface typeface) {
        Typeface cur = paint.getTypeface();
        int ntype = (cur == null ? 0 : cur.getStyle());
        // Keeps the style bits the current paint wants but the new typeface lacks; for example,
        // current BOLD_ITALIC (3) with a BOLD (1) typeface gives 2, so only italic is faked.
        int fake = ntype & ~typeface.getStyle();
        if ((fake & Typeface.BOLD) != 0) paint.setFakeBoldText(true);
        // A negative skew slants glyphs to the right, imitating italic.
        if ((fake & Typeface.ITALIC) != 0) paint.setTextSkewX(-0.25f);
        paint.setTypeface(typeface);
    }
}
