// Stand-in for MPAndroidChart (not served by any registry here): a small working bar chart view.
// onDraw draws the Y grid, the bars (one colour or a gradient, heights scaled by the Y
// animation), their values, the X axis line and the X labels, from the settings of xAxis, axisLeft
// and axisRight. The drag/scale/highlight switches are kept; the view does not zoom or pan.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

public class BarChart extends Chart<BarData> {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private boolean drawValueAboveBar = true;
    private boolean highlightFullBarEnabled;
    private boolean dragEnabled = true;
    private boolean dragXEnabled = true;
    private boolean scaleXEnabled = true;
    private boolean scaleYEnabled = true;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        drawValueAboveBar = enabled;
    }

    public boolean isHighlightFullBarEnabled() {
        return highlightFullBarEnabled;
    }

    public void setHighlightFullBarEnabled(boolean enabled) {
        highlightFullBarEnabled = enabled;
    }

    /**
     * Unlike MPAndroidChart, whose setDragEnabled sets both the X and the Y drag switches, this
     * stub keeps only its own flag, so isDragXEnabled still answers true after
     * setDragEnabled(false).
     */
    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public boolean isDragXEnabled() {
        return dragXEnabled;
    }

    public void setDragXEnabled(boolean enabled) {
        dragXEnabled = enabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        scaleXEnabled = enabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        scaleYEnabled = enabled;
    }

    /** Places the bars of all sets side by side, group i holding the i-th bar of each set. */
    public void groupBars(float fromX, float groupSpace, float barSpace) {
        BarData data = getData();
        if (data == null) {
            throw new IllegalStateException("set the data before grouping bars");
        }
        // MPAndroidChart calls notifyDataSetChanged after grouping so that the axis ranges are
        // worked out again; this stub only redraws, because drawChart works the ranges out from
        // the entries on every draw.
        data.groupBars(fromX, groupSpace, barSpace);
        invalidate();
    }

    @Override
    protected void drawChart(Canvas canvas, BarData data) {
        // Data ranges.
        float dataXMin = Float.MAX_VALUE, dataXMax = -Float.MAX_VALUE;
        float dataYMin = Float.MAX_VALUE, dataYMax = -Float.MAX_VALUE;
        for (IBarDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                dataXMin = Math.min(dataXMin, e.getX());
                dataXMax = Math.max(dataXMax, e.getX());
                dataYMin = Math.min(dataYMin, e.getY());
                dataYMax = Math.max(dataYMax, e.getY());
            }
        }
        float halfBar = data.getBarWidth() / 2f;
        float xMin = !Float.isNaN(xAxis.getAxisMinimum()) ? xAxis.getAxisMinimum() : dataXMin - Math.max(0.5f, halfBar);
        float xMax = !Float.isNaN(xAxis.getAxisMaximum()) ? xAxis.getAxisMaximum() : dataXMax + Math.max(0.5f, halfBar);
        float yMin = !Float.isNaN(axisLeft.getAxisMinimum()) ? axisLeft.getAxisMinimum() : Math.min(0f, dataYMin);
        float yMax;
        if (!Float.isNaN(axisLeft.getAxisMaximum())) {
            yMax = axisLeft.getAxisMaximum();
        } else {
            yMax = dataYMax > yMin ? dataYMax + (dataYMax - yMin) * 0.1f : yMin + 1f;
        }
        if (xMax <= xMin) {
            xMax = xMin + 1f;
        }
        if (yMax <= yMin) {
            yMax = yMin + 1f;
        }
        float yStep = niceStep((yMax - yMin) / 5f);

        // Plot area.
        float gap = dp(4);
        float xTextHeight = textHeight(dp(xAxis.getTextSize()));
        boolean xLabels = xAxis.isEnabled() && xAxis.isDrawLabelsEnabled();
        boolean xOnTop = xAxis.getPosition() == XAxis.XAxisPosition.TOP;
        float left = getPaddingLeft() + gap + yLabelWidth(axisLeft, yMin, yMax, yStep);
        float right = getWidth() - getPaddingRight() - gap - yLabelWidth(axisRight, yMin, yMax, yStep);
        float top = getPaddingTop() + gap;
        if (data.isDrawValuesEnabled() && drawValueAboveBar) {
            top += textHeight(dp(data.getValueTextSize()));
        }
        if (xLabels && xOnTop) {
            top += xTextHeight + gap;
        }
        float bottom = getHeight() - getPaddingBottom() - dp(getExtraBottomOffset());
        if (xLabels && !xOnTop) {
            bottom -= xTextHeight + gap;
        }
        if (right <= left || bottom <= top) {
            return;
        }
        Plot plot = new Plot(left, top, right, bottom, xMin, xMax, yMin, yMax);

        drawYAxis(canvas, plot, axisLeft, yStep, true);
        drawYAxis(canvas, plot, axisRight, yStep, false);

        // Bars, clipped to the plot (values under yMin are cut off).
        float base = plot.py(Math.max(yMin, Math.min(0f, yMax)));
        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        paint.setStyle(Paint.Style.FILL);
        for (IBarDataSet set : data.getDataSets()) {
            int[] gradient = set.getGradientColors();
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float barLeft = plot.px(e.getX() - halfBar);
                float barRight = plot.px(e.getX() + halfBar);
                float barTop = plot.py(e.getY() * phaseY);
                float y0 = Math.min(barTop, base);
                float y1 = Math.max(barTop, base);
                if (gradient != null) {
                    paint.setShader(new LinearGradient(0, y0, 0, y1, gradient[0], gradient[1], Shader.TileMode.CLAMP));
                } else {
                    paint.setShader(null);
                    paint.setColor(set.getColor());
                }
                canvas.drawRect(barLeft, y0, barRight, y1, paint);
            }
        }
        paint.setShader(null);
        canvas.restore();

        // Values.
        if (data.isDrawValuesEnabled()) {
            paint.setColor(data.getValueTextColor());
            paint.setTextSize(dp(data.getValueTextSize()));
            paint.setTextAlign(Paint.Align.CENTER);
            ValueFormatter formatter = data.getValueFormatter();
            for (IBarDataSet set : data.getDataSets()) {
                for (int i = 0; i < set.getEntryCount(); i++) {
                    BarEntry e = set.getEntryForIndex(i);
                    if (e.getX() < xMin || e.getX() > xMax) {
                        continue;
                    }
                    float barTop = plot.py(e.getY() * phaseY);
                    float y = drawValueAboveBar ? barTop - gap : barTop + gap + textHeight(paint.getTextSize());
                    canvas.drawText(formatter.getFormattedValue(e.getY()), plot.px(e.getX()), y, paint);
                }
            }
        }

        // X axis line and labels.
        if (xAxis.isEnabled()) {
            float lineY = xOnTop ? top : bottom;
            if (xAxis.isDrawAxisLineEnabled()) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(dp(1));
                paint.setColor(xAxis.getAxisLineColor());
                canvas.drawLine(left, lineY, right, lineY, paint);
                paint.setStyle(Paint.Style.FILL);
            }
            float step = xAxis.getGranularity() > 0 ? xAxis.getGranularity() : 1f;
            if ((xMax - xMin) / step > 200) {
                step = niceStep((xMax - xMin) / 10f);
            }
            float shift = xAxis.isCenterAxisLabelsEnabled() ? step / 2f : 0f;
            for (float v = (float) Math.ceil((xMin - shift) / step) * step; v + shift <= xMax; v += step) {
                float x = plot.px(v + shift);
                if (xAxis.isDrawGridLinesEnabled()) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(dp(0.5f));
                    paint.setColor(xAxis.getGridColor());
                    paint.setPathEffect(xAxis.getGridDashPathEffect());
                    canvas.drawLine(x, top, x, bottom, paint);
                    paint.setPathEffect(null);
                    paint.setStyle(Paint.Style.FILL);
                }
                if (xLabels) {
                    paint.setColor(xAxis.getTextColor());
                    paint.setTextSize(dp(xAxis.getTextSize()));
                    paint.setTextAlign(Paint.Align.CENTER);
                    float y = xOnTop ? top - gap : bottom + gap + xTextHeight;
                    canvas.drawText(format(xAxis, v), x, y, paint);
                }
            }
        }
    }

    private void drawYAxis(Canvas canvas, Plot plot, YAxis axis, float step, boolean leftSide) {
        if (!axis.isEnabled()) {
            return;
        }
        float gap = dp(4);
        for (float v = (float) Math.ceil(plot.yMin / step) * step; v <= plot.yMax + step * 1e-3f; v += step) {
            float y = plot.py(v);
            if (axis.isDrawGridLinesEnabled()) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(dp(0.5f));
                paint.setColor(axis.getGridColor());
                paint.setPathEffect(axis.getGridDashPathEffect());
                canvas.drawLine(plot.left, y, plot.right, y, paint);
                paint.setPathEffect(null);
                paint.setStyle(Paint.Style.FILL);
            }
            if (axis.isDrawLabelsEnabled()) {
                paint.setColor(axis.getTextColor());
                paint.setTextSize(dp(axis.getTextSize()));
                paint.setTextAlign(leftSide ? Paint.Align.RIGHT : Paint.Align.LEFT);
                float x = leftSide ? plot.left - gap : plot.right + gap;
                canvas.drawText(format(axis, v), x, y + textHeight(paint.getTextSize()) / 2f, paint);
            }
        }
        if (axis.isDrawAxisLineEnabled()) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(1));
            paint.setColor(axis.getAxisLineColor());
            float x = leftSide ? plot.left : plot.right;
            canvas.drawLine(x, plot.top, x, plot.bottom, paint);
            paint.setStyle(Paint.Style.FILL);
        }
    }

    /** Room the axis's labels take beside the plot. */
    private float yLabelWidth(YAxis axis, float yMin, float yMax, float step) {
        if (!axis.isEnabled() || !axis.isDrawLabelsEnabled()) {
            return 0f;
        }
        paint.setTextSize(dp(axis.getTextSize()));
        float width = 0f;
        for (float v = (float) Math.ceil(yMin / step) * step; v <= yMax + step * 1e-3f; v += step) {
            width = Math.max(width, paint.measureText(format(axis, v)));
        }
        return width + dp(4);
    }

    private static String format(AxisBase axis, float value) {
        ValueFormatter formatter = axis.getValueFormatter();
        return (formatter != null ? formatter : ValueFormatter.DEFAULT).getFormattedValue(value);
    }

    private float textHeight(float textSize) {
        paint.setTextSize(textSize);
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    /** A step of 1, 2 or 5 times a power of ten, at least raw. */
    private static float niceStep(float raw) {
        if (raw <= 0 || Float.isNaN(raw) || Float.isInfinite(raw)) {
            return 1f;
        }
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double residual = raw / magnitude;
        double nice = residual <= 1 ? 1 : residual <= 2 ? 2 : residual <= 5 ? 5 : 10;
        return (float) (nice * magnitude);
    }

    /** Maps chart values to pixels in the plot area. */
    private static final class Plot {
        final float left, top, right, bottom, xMin, xMax, yMin, yMax;

        Plot(float left, float top, float right, float bottom, float xMin, float xMax, float yMin, float yMax) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
            this.xMin = xMin;
            this.xMax = xMax;
            this.yMin = yMin;
            this.yMax = yMax;
        }

        float px(float x) {
            return left + (x - xMin) / (xMax - xMin) * (right - left);
        }

        float py(float y) {
            return bottom - (y - yMin) / (yMax - yMin) * (bottom - top);
        }
    }
}
