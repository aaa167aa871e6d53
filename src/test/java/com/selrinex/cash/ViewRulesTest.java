package com.selrinex.cash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;

import lorrora.view.CustomTypefaceMenu;
import lorrora.view.RobotoTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private Typeface asset(String name) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/" + name);
    }

    @Test
    public void menuSpanFakesOnlyTheStylesItsTypefaceLacks() {
        RecordingPaint paint = paintWanting(Typeface.BOLD_ITALIC);
        Typeface normal = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
        new CustomTypefaceMenu("", normal).updateDrawState(paint);
        assertTrue(paint.fakeBold);
        assertEquals(-0.25f, paint.skew, 0f);
        assertEquals(normal, paint.getTypeface());

        paint = paintWanting(Typeface.BOLD_ITALIC);
        new CustomTypefaceMenu("", Typeface.create(Typeface.DEFAULT, Typeface.BOLD)).updateMeasureState(paint);
        assertFalse(paint.fakeBold);
        assertEquals(-0.25f, paint.skew, 0f);

        paint = new RecordingPaint();
        new CustomTypefaceMenu("", normal).updateMeasureState(paint);
        assertFalse(paint.fakeBold);
        assertEquals(0f, paint.skew, 0f);
    }

    private static RecordingPaint paintWanting(int style) {
        RecordingPaint paint = new RecordingPaint();
        paint.setTypeface(Typeface.defaultFromStyle(style));
        return paint;
    }

    /** Remembers what the span asked of it. */
    static class RecordingPaint extends TextPaint {
        boolean fakeBold;
        float skew;

        @Override
        public void setFakeBoldText(boolean fakeBoldText) {
            fakeBold = fakeBoldText;
            super.setFakeBoldText(fakeBoldText);
        }

        @Override
        public void setTextSkewX(float skewX) {
            skew = skewX;
            super.setTextSkewX(skewX);
        }
    }

    @Test
    public void robotoTextViewPicksFontByTypefaceAttribute() {
        Typeface font1 = asset("Font1.ttf");
        Typeface font2 = asset("Font2.ttf");
        assertNotEquals(font1, font2);
        assertEquals(font2, new RobotoTextView(context, attrs("bold")).getTypeface());
        assertEquals(font1, new RobotoTextView(context, attrs("regular")).getTypeface());
        assertEquals(font1, new RobotoTextView(context, Robolectric.buildAttributeSet().build()).getTypeface());
        assertEquals(font1, new RobotoTextView(context).getTypeface());
    }

    private static AttributeSet attrs(String typeface) {
        return Robolectric.buildAttributeSet().addAttribute(R.attr.typeface, typeface).build();
    }
}
