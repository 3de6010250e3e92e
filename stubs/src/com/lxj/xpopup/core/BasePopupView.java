// Stand-in for the XPopup library (not served by any registry here): a small working replacement.
// A popup is a full-size layer added over the current activity's content: a dimmed shadow (a tap
// on it dismisses) holding the content inflated from getImplLayoutId(). onCreate() runs once, on
// the first show(); onShow()/onDismiss() on every show and dismiss; Back dismisses. This base
// class centres its content; BottomPopupView and PartShadowPopupView place it differently.
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

public class BasePopupView extends FrameLayout {
    protected static final int SHADOW_COLOR = 0x80000000;

    /** Set by XPopup.Builder; defaults when shown without one. */
    public PopupInfo popupInfo = new PopupInfo();

    private final ContentFrame contentFrame;
    private boolean created;
    private boolean showing;

    public BasePopupView(Context context) {
        super(context);
        contentFrame = new ContentFrame(context);
        contentFrame.setClickable(true); // taps on the content never reach the shadow
        addView(contentFrame, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setBackgroundColor(SHADOW_COLOR);
        setOnClickListener(v -> dismiss());
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /** The layout of the popup's content (0 = none). */
    protected int getImplLayoutId() {
        return 0;
    }

    /** The cap on the content's height in px (0 = none); the Builder's maxHeight by default. */
    protected int getMaxHeight() {
        return popupInfo.maxHeight;
    }

    /** Runs once, after the content is inflated, before the popup is first shown. */
    protected void onCreate() {}

    protected void onShow() {}

    protected void onDismiss() {}

    /** Makes the content view; inflates getImplLayoutId() unless a kind builds its own. */
    protected View createPopupContent(ViewGroup parent) {
        int layoutId = getImplLayoutId();
        return layoutId == 0 ? null : LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
    }

    /**
     * Places the popup over host (the activity's content frame) and its content within the popup.
     * Both params start as MATCH_PARENT/MATCH_PARENT for the popup and WRAP_CONTENT for the content.
     */
    protected void placePopup(ViewGroup host, LayoutParams popupParams, LayoutParams contentParams) {
        contentParams.gravity = Gravity.CENTER;
    }

    public BasePopupView show() {
        if (showing) {
            return this;
        }
        Activity activity = findActivity(getContext());
        if (activity == null) {
            throw new IllegalStateException("a popup needs an Activity context");
        }
        ViewGroup host = activity.findViewById(android.R.id.content);
        if (!created) {
            created = true;
            View content = createPopupContent(contentFrame);
            if (content != null) {
                contentFrame.addView(content);
            }
            onCreate();
        }
        contentFrame.maxHeight = getMaxHeight();
        LayoutParams popupParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        LayoutParams contentParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        placePopup(host, popupParams, contentParams);
        contentFrame.setLayoutParams(contentParams);
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        host.addView(this, popupParams);
        showing = true;
        requestFocus();
        if (popupInfo.autoOpenSoftInput) {
            openSoftInput();
        }
        // onShow runs at once; the library calls it after its show animation.
        onShow();
        return this;
    }

    /**
     * No animation here: the view is removed and onDismiss runs at once, where the library calls
     * it after its dismiss animation.
     */
    public void dismiss() {
        if (!showing) {
            return;
        }
        showing = false;
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && getWindowToken() != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        onDismiss();
    }

    public boolean isShow() {
        return showing;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (showing && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                dismiss();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private void openSoftInput() {
        EditText editText = firstEditText(contentFrame);
        if (editText != null && editText.requestFocus()) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    private static EditText firstEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = firstEditText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** Holds the content; caps its height at maxHeight when that is set. */
    private static final class ContentFrame extends FrameLayout {
        int maxHeight;

        ContentFrame(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            if (maxHeight > 0) {
                int mode = MeasureSpec.getMode(heightMeasureSpec);
                int size = MeasureSpec.getSize(heightMeasureSpec);
                if (mode == MeasureSpec.UNSPECIFIED || size > maxHeight) {
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight,
                            mode == MeasureSpec.EXACTLY ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
                }
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
