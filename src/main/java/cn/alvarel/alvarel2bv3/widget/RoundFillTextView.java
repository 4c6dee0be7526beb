/*
 * Draws a pill-shaped fill behind centred white text; the fill colour lives in the paint, and
 * setData changes colour and text together, optionally with a fixed width in dp.
 */
package cn.alvarel.alvarel2bv3.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.utils.Utils;

/** White text on a rounded rectangle filled with the given colour. */
public class RoundFillTextView extends TextView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public RoundFillTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        // 8 dp side and 2 dp top and bottom padding keep the text clear of the rounded ends.
        setPadding(Utils.dpToPx(context, 8), Utils.dpToPx(context, 2), Utils.dpToPx(context, 8), Utils.dpToPx(context, 2));
    }

    public void setData(String text, int color) {
        // Clears a fixed width left by an earlier setData(widthDp, ...) call, since setWidth pins
        // both minimum and maximum; the view then wraps its text again.
        setMinWidth(0);
        setMaxWidth(Integer.MAX_VALUE);
        paint.setColor(color);
        setText(text);
        invalidate();
    }

    /** As setData(text, color), with a fixed width in dp. */
    public void setData(int widthDp, String text, int color) {
        setData(text, color);
        // Runs after the reset inside setData, so this fixed width is what stays.
        setWidth(Utils.dpToPx(getContext(), widthDp));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(0, 0, getWidth(), getHeight());
        // Half the height as corner radius turns both ends into full semicircles.
        float radius = getHeight() / 2f;
        canvas.drawRoundRect(rect, radius, radius, paint);
        // The fill is drawn first and the superclass draws the text over it; before any setData
        // the paint keeps its default colour.
        super.onDraw(canvas);
    }
}
