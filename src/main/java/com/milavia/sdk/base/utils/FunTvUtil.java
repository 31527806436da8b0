package com.milavia.sdk.base.utils;

import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Sets a TextView's text and shrinks its text size, a pixel at a time, until the text fits a box
 * of the given size (padding included). The size is never made larger.
 */
public class FunTvUtil {

    /**
     * The text must fit on one line.
     */
    public static void autoFitText(TextView textView, String text, int width, int height) {
        fit(textView, text, width, height, false);
    }

    /**
     * The text may wrap onto as many lines as the height holds.
     */
    public static void autoFitMoreLine(TextView textView, String text, int width, int height) {
        fit(textView, text, width, height, true);
    }

    private static void fit(TextView textView, String text, int width, int height, boolean multiLine) {
        textView.setText(text);
        int w = width - textView.getCompoundPaddingLeft() - textView.getCompoundPaddingRight();
        int h = height - textView.getCompoundPaddingTop() - textView.getCompoundPaddingBottom();
        TextPaint paint = new TextPaint(textView.getPaint());
        float size = textView.getTextSize();
        while (size > 1 && !fits(paint, size, text, w, h, multiLine)) {
            size--;
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    private static boolean fits(TextPaint paint, float size, String text, int w, int h, boolean multiLine) {
        paint.setTextSize(size);
        if (multiLine) {
            StaticLayout layout = new StaticLayout(text, paint, w, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
            return layout.getHeight() <= h;
        }
        Paint.FontMetrics metrics = paint.getFontMetrics();
        return paint.measureText(text) <= w && metrics.descent - metrics.ascent <= h;
    }
}
