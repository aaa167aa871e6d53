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
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class ViewRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private Typeface asset(String name) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/" + name);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the legacy Paint shadow drops fake bold
    public void menuSpanFakesOnlyTheStylesItsFontLacks() {
        Typeface regular = asset("Font1.ttf");
        Typeface bold = asset("Font2.ttf");
        assertEquals(Typeface.BOLD, bold.getStyle());
        TextPaint paint = boldItalicPaint();
        new CustomTypefaceMenu("", regular).updateDrawState(paint);
        assertTrue(paint.isFakeBoldText());
        assertEquals(-0.25f, paint.getTextSkewX(), 0f);
        assertEquals(regular, paint.getTypeface());

        paint = boldItalicPaint();
        new CustomTypefaceMenu("", bold).updateMeasureState(paint);
        assertFalse(paint.isFakeBoldText());
        assertEquals(-0.25f, paint.getTextSkewX(), 0f);

        paint = new TextPaint();
        new CustomTypefaceMenu("", regular).updateMeasureState(paint);
        assertFalse(paint.isFakeBoldText());
        assertEquals(0f, paint.getTextSkewX(), 0f);
    }

    private static TextPaint boldItalicPaint() {
        TextPaint paint = new TextPaint();
        paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));
        return paint;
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
