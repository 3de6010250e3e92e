/*
 * Sets a RelativeLayout's height from its measured width times a ratio, taken from the ratio XML
 * attribute or from setRatio. When the ratio is nonzero, onMeasure swaps in an exact height spec
 * before delegating; otherwise measuring is unchanged.
 */
package com.jaltelio.common_library.view

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import com.jaltelio.common_library.R

class RatioRelativeLayout : RelativeLayout {
    private var ratio: Float = 0.0f

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.RatioRelativeLayout)
        // Only this constructor reads the attribute; the other two leave ratio at 0, which turns
        // the sizing off.
        ratio = typedArray.getFloat(R.styleable.RatioRelativeLayout_ratio, 0.0f)
        typedArray.recycle()


    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // 获取宽度的测量大小
        var heightMeasureSpec = heightMeasureSpec
        val sizeWidth = MeasureSpec.getSize(widthMeasureSpec)
        if (ratio != 0.0f) {
            // A width of 1080 with ratio 0.5 gives an exact height of 540, and any fraction is
            // truncated.
            val heightSize = (sizeWidth * ratio).toInt()
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY)
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    fun setRatio(ratio: Float) {
        this.ratio = ratio
    }

}
