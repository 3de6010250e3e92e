// Stand-in for the BadgeView library (not served by any registry here): a count badge bound to a
// view. Only the calls the app makes.
package q.rorbin.badgeview;

import android.view.View;

/**
 * Far fewer methods than BadgeView's own Badge.
 */
public interface Badge {
    /** Shows the count on the target; 0 (or less) hides the badge. */
    Badge setBadgeNumber(int number);

    /** Moves the badge from the target's top-right corner: x to the left, y down; dp or px. */
    Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue);

    /** Attaches the badge to target (replacing any earlier target). */
    Badge bindTarget(View target);
}
