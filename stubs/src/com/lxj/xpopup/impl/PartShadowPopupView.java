// Stand-in for the XPopup library (not served by any registry here): a drop-down popup. It covers
// only what lies under the Builder's atView (the top of the activity's content when there is
// none): the content spans the width right under the anchor, a dimmed shadow fills the rest, and
// the anchor and what is above it stay visible and touchable.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.lxj.xpopup.core.BasePopupView;

public class PartShadowPopupView extends BasePopupView {
    public PartShadowPopupView(Context context) {
        super(context);
    }

    @Override
    protected void placePopup(ViewGroup host, LayoutParams popupParams, LayoutParams contentParams) {
        View anchor = popupInfo.atView;
        // No atView: covers from the top here; the library throws.
        if (anchor != null) {
            int[] anchorAt = new int[2];
            int[] hostAt = new int[2];
            anchor.getLocationInWindow(anchorAt);
            host.getLocationInWindow(hostAt);
            popupParams.topMargin = Math.max(0, anchorAt[1] - hostAt[1] + anchor.getHeight());
        }
        contentParams.width = LayoutParams.MATCH_PARENT;
        contentParams.gravity = Gravity.TOP;
    }
}
