// Stand-in for MPAndroidChart (not served by any registry here): a small working pie chart view.
// onDraw draws the slices as a ring (a full pie when holeRadius is 0), starting at rotationAngle
// and sweeping clockwise in proportion to their values (scaled by the Y animation), their values,
// their labels, and the centre text. The rotation switch is kept; the view does not rotate on touch.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.List;

/**
 * Draws its slices, values and labels through the shared no-data check in Chart.onDraw, then draws
 * the centre text over them. Unlike MPAndroidChart, it handles no touch at all, so tapping a slice
 * does not highlight it.
 */
public class PieChart extends Chart<PieData> {
    private float rotationAngle = 270f;
    private float holeRadius = 50f;
    private boolean rotationEnabled = true;
    private boolean drawEntryLabels = true;
    private boolean usePercentValues;
    private boolean drawCenterText = true;
    private CharSequence centerText = "";
    private int centerTextColor = Color.BLACK;
    private float centerTextSizePx = -1f;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Where the first slice starts, in degrees clockwise from 3 o'clock. */
    public float getRotationAngle() {
        return rotationAngle;
    }

    public void setRotationAngle(float angle) {
        rotationAngle = angle;
        invalidate();
    }

    /** The hole's radius, in percent of the pie's radius. */
    public float getHoleRadius() {
        return holeRadius;
    }

    public void setHoleRadius(float percent) {
        holeRadius = percent;
        invalidate();
    }

    public boolean isRotationEnabled() {
        return rotationEnabled;
    }

    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    public void setDrawEntryLabels(boolean enabled) {
        drawEntryLabels = enabled;
    }

    /** Values shown as percent of the total instead of as they are. */
    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    public CharSequence getCenterText() {
        return centerText;
    }

    public void setCenterText(CharSequence text) {
        centerText = text == null ? "" : text;
        invalidate();
    }

    public void setCenterTextColor(int color) {
        centerTextColor = color;
    }

    public void setCenterTextSizePixels(float sizePx) {
        centerTextSizePx = sizePx;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getData() == null || getData().isEmpty()) {
            return;
        }
        drawCenterText(canvas);
    }

    @Override
    protected void drawChart(Canvas canvas, PieData data) {
        PieDataSet set = data.getDataSet();
        List<PieEntry> entries = set.getEntries();
        float total = 0f;
        for (PieEntry e : entries) {
            total += Math.abs(e.getValue());
        }
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        float radius = Math.min(width, height) / 2f - dp(set.getSelectionShift());
        if (radius <= 0 || total <= 0) {
            return;
        }
        float inner = radius * Math.max(0f, Math.min(100f, holeRadius)) / 100f;
        float ringRadius = inner > 0 ? (radius + inner) / 2f : radius / 2f;

        // Slices.
        float start = rotationAngle;
        for (int i = 0; i < entries.size(); i++) {
            float sweep = 360f * Math.abs(entries.get(i).getValue()) / total * phaseY;
            paint.setColor(set.getColor(i));
            // With a hole, each slice is a thick stroked arc and the hole is left unpainted, so
            // the background shows through. MPAndroidChart instead fills the hole with its hole
            // colour, which is white by default.
            if (inner > 0) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(radius - inner);
                RectF oval = new RectF(cx - ringRadius, cy - ringRadius, cx + ringRadius, cy + ringRadius);
                canvas.drawArc(oval, start, sweep, false, paint);
            } else {
                paint.setStyle(Paint.Style.FILL);
                canvas.drawArc(new RectF(cx - radius, cy - radius, cx + radius, cy + radius), start, sweep, true, paint);
            }
            start += sweep;
        }
        paint.setStyle(Paint.Style.FILL);

        // Values and labels, in the middle of each slice.
        paint.setTextAlign(Paint.Align.CENTER);
        float valueSize = dp(data.getValueTextSize());
        start = rotationAngle;
        for (PieEntry e : entries) {
            float sweep = 360f * Math.abs(e.getValue()) / total * phaseY;
            double mid = Math.toRadians(start + sweep / 2f);
            float x = cx + (float) (ringRadius * Math.cos(mid));
            float y = cy + (float) (ringRadius * Math.sin(mid));
            start += sweep;
            if (sweep <= 0) {
                continue;
            }
            if (data.isDrawValuesEnabled()) {
                float shown = usePercentValues ? Math.abs(e.getValue()) / total * 100f : e.getValue();
                String text = data.getValueFormatter().getFormattedValue(shown);
                paint.setColor(data.getValueTextColor());
                paint.setTextSize(valueSize);
                canvas.drawText(text, x, y + valueSize / 3f, paint);
                y += valueSize * 1.2f;
            }
            if (drawEntryLabels && e.getLabel() != null) {
                paint.setColor(Color.WHITE);
                paint.setTextSize(valueSize);
                canvas.drawText(e.getLabel(), x, y + valueSize / 3f, paint);
            }
        }
    }

    private void drawCenterText(Canvas canvas) {
        if (!drawCenterText || centerText.length() == 0) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(centerTextColor);
        paint.setTextSize(centerTextSizePx > 0 ? centerTextSizePx : dp(12));
        paint.setTextAlign(Paint.Align.CENTER);
        String[] lines = centerText.toString().split("\n");
        float lineHeight = paint.getFontSpacing();
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float y = cy - lineHeight * (lines.length - 1) / 2f + paint.getTextSize() / 3f;
        for (String line : lines) {
            canvas.drawText(line, cx, y, paint);
            y += lineHeight;
        }
    }
}
