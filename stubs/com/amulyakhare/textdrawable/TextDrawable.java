// Stand-in for the letter avatar drawable (com.amulyakhare.textdrawable.TextDrawable): a filled circle with the text in its middle.
package com.amulyakhare.textdrawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

import java.util.Locale;

public class TextDrawable extends ShapeDrawable {

    private final String text;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private TextDrawable(String text, int colour, boolean bold) {
        super(new OvalShape());
        this.text = text;
        getPaint().setColor(colour);
        setIntrinsicWidth(-1);
        setIntrinsicHeight(-1);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect bounds = getBounds();
        textPaint.setTextSize(Math.min(bounds.width(), bounds.height()) / 2f);
        float baseline = bounds.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text, bounds.exactCenterX(), baseline, textPaint);
    }

    public static final class Builder {

        private boolean bold;
        private boolean upperCase;

        /** Begins the text settings. */
        public Builder beginConfig() {
            return this;
        }

        /** Bold text. */
        public Builder bold() {
            bold = true;
            return this;
        }

        /** Upper-case text. */
        public Builder toUpperCase() {
            upperCase = true;
            return this;
        }

        /** Ends the text settings. */
        public Builder endConfig() {
            return this;
        }

        /** A round avatar of the text on the colour. */
        public TextDrawable buildRound(String text, int colour) {
            return new TextDrawable(upperCase ? text.toUpperCase(Locale.ROOT) : text, colour, bold);
        }
    }
}
