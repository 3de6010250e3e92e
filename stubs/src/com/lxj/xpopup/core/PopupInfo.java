// Stand-in for the XPopup library (not served by any registry here): the options one popup is
// shown with, as set on XPopup.Builder.
package com.lxj.xpopup.core;

import android.view.View;

public class PopupInfo {
    public View atView;
    public int maxHeight;
    public boolean autoOpenSoftInput;
    public boolean moveUpToKeyboard = true;
    public boolean hasStatusBarShadow;
}
