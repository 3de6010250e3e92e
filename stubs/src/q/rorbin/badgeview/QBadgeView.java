// Stand-in for the BadgeView library (not served by any registry here): a small working badge.
// bindTarget puts this view in the overlay of the target (of the target's parent when the target
// is not a ViewGroup), so the target's layout is left alone; it sits at the target's top-right
// corner, moved by the gravity offset, and follows the target's layout. It draws the count ("99+"
// above 99) in white on a red pill and is GONE while the count is 0 or less.
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

public class QBadgeView extends View implements Badge {
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final View.OnLayoutChangeListener followTarget =
            (view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> placeOnTarget();
    private View target;
    private ViewGroup host;
    private int number;
    private float offsetXPx;
    private float offsetYPx;

    public QBadgeView(Context context) {
        super(context);
        backgroundPaint.setColor(0xFFE84E40);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(11 * getResources().getDisplayMetrics().density);
        setVisibility(GONE);
    }

    /**
     * Unlike BadgeView, whose QBadgeView moves the target into a new container in its parent, this
     * stub draws in the host's overlay.
     */
    @Override
    public Badge bindTarget(View target) {
        if (this.target != null) {
            this.target.removeOnLayoutChangeListener(followTarget);
            host.getOverlay().remove(this);
        }
        this.target = target;
        host = target instanceof ViewGroup ? (ViewGroup) target : (ViewGroup) target.getParent();
        if (host == null) {
            throw new IllegalStateException("the badge's target must be a ViewGroup or have a parent");
        }
        host.getOverlay().add(this);
        target.addOnLayoutChangeListener(followTarget);
        placeOnTarget();
        return this;
    }

    @Override
    public Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue) {
        float scale = isDpValue ? getResources().getDisplayMetrics().density : 1f;
        offsetXPx = offsetX * scale;
        offsetYPx = offsetY * scale;
        placeOnTarget();
        return this;
    }

    @Override
    public Badge setBadgeNumber(int number) {
        this.number = number;
        // A negative count hides the badge here; BadgeView draws a plain dot for it.
        setVisibility(number > 0 ? VISIBLE : GONE);
        placeOnTarget();
        invalidate();
        return this;
    }

    private String text() {
        return number > 99 ? "99+" : String.valueOf(number);
    }

    /** Lays the badge out at the target's top-right corner, in the host's coordinates. */
    private void placeOnTarget() {
        if (target == null) {
            return;
        }
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float textHeight = fm.descent - fm.ascent;
        float padding = textHeight / 3f;
        int height = (int) Math.ceil(textHeight + padding);
        int width = Math.max(height, (int) Math.ceil(textPaint.measureText(text()) + 2 * padding));
        int left = target.getWidth() - width - (int) offsetXPx;
        int top = (int) offsetYPx;
        if (host != target) {
            left += target.getLeft();
            top += target.getTop();
        }
        layout(left, top, left + width, top + height);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (number <= 0) {
            return;
        }
        float radius = getHeight() / 2f;
        canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, backgroundPaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float baseline = getHeight() / 2f - (fm.ascent + fm.descent) / 2f;
        canvas.drawText(text(), getWidth() / 2f, baseline, textPaint);
    }
}
