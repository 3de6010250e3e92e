// Stand-in for the XPopup library (not served by any registry here): the centred loading popup of
// XPopup.Builder.asLoading. It shows a spinner and the title, or the layout given to bindLayout
// (the title goes into that layout's first TextView). Taps outside do not dismiss it.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lxj.xpopup.core.BasePopupView;

public class LoadingPopupView extends BasePopupView {
    private final CharSequence title;
    private int layoutId;

    public LoadingPopupView(Context context, CharSequence title) {
        super(context);
        this.title = title;
        setBackgroundColor(Color.TRANSPARENT);
        setOnClickListener(null);
        setClickable(true); // blocks touches to the screen below while loading
    }

    public LoadingPopupView bindLayout(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    @Override
    protected int getImplLayoutId() {
        return layoutId;
    }

    @Override
    protected View createPopupContent(ViewGroup parent) {
        if (layoutId != 0) {
            View view = LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
            // This stub puts the title into the layout's first TextView found depth-first, unlike
            // XPopup, which sets it on the TextView with the id tv_title.
            TextView titleView = firstTextView(view);
            if (titleView != null && title != null && title.length() > 0) {
                titleView.setText(title);
            }
            return view;
        }
        float density = getResources().getDisplayMetrics().density;
        int padding = (int) (20 * density);
        LinearLayout box = new LinearLayout(getContext());
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC333333);
        background.setCornerRadius(10 * density);
        box.setBackground(background);
        box.addView(new ProgressBar(getContext()));
        if (title != null && title.length() > 0) {
            TextView titleView = new TextView(getContext());
            titleView.setText(title);
            titleView.setTextColor(Color.WHITE);
            titleView.setPadding(0, (int) (10 * density), 0, 0);
            box.addView(titleView);
        }
        return box;
    }

    private static TextView firstTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = firstTextView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
