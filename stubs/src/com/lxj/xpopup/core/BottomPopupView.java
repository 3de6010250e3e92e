// Stand-in for the XPopup library (not served by any registry here): a popup whose content spans
// the screen's width at the bottom of the activity, over a dimmed shadow.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;

public class BottomPopupView extends BasePopupView {
    public BottomPopupView(Context context) {
        super(context);
    }

    /**
     * The library's also drags down to dismiss; this does not.
     */
    @Override
    protected void placePopup(ViewGroup host, LayoutParams popupParams, LayoutParams contentParams) {
        contentParams.width = LayoutParams.MATCH_PARENT;
        contentParams.gravity = Gravity.BOTTOM;
    }
}
