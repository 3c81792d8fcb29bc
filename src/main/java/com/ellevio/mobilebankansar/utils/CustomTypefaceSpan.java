/*
 * Text span that applies one of two app typefaces, chosen at construction, to the text it covers.
 * It sets the face on the paint in both the measure pass and the draw pass, so computed widths
 * match the drawn glyphs, and it turns on subpixel text positioning in both passes.
 */
package com.ellevio.mobilebankansar.utils;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;

public final class CustomTypefaceSpan extends MetricAffectingSpan {
    private Typeface typeface;

    /**
     * Loads either the title typeface or the regular one.
     */
    public CustomTypefaceSpan(boolean btitr) {
        // True picks the title face and false the sans face; both are loaded through AppUtils with
        // the application instance, so no caller Context is needed.
        if (typeface == null) {
            typeface = btitr ? AppUtils.getBtitrTypeface(HamrahBankAnsarApplication.getInstance()) : AppUtils.getSansTypeface(HamrahBankAnsarApplication.getInstance());
        }
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setTypeface(typeface);
        tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);

    }


    @Override
    public void updateMeasureState(TextPaint tp) {
        tp.setTypeface(typeface);
        tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);

    }
}
