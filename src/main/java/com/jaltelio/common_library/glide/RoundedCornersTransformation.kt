/*
 * A Glide BitmapTransformation that redraws the source onto a pooled bitmap of the same size
 * through a shader. It fills one rounded square for the chosen corner and two rectangles for the
 * rest of the picture. equals, hashCode and updateDiskCacheKey all build on radius, margin and
 * cornerType, so two instances with the same three values share cached results.
 */
package com.jaltelio.common_library.glide

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/**
 * Rounds one corner of a bitmap with [radius] px, the picture drawn [margin] px in from its edges.
 */
class RoundedCornersTransformation(
    private val radius: Int,
    private val margin: Int,
    private val cornerType: CornerType
) : BitmapTransformation() {

    enum class CornerType { TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT }

    /**
     * outWidth and outHeight are ignored, so the result has the source's size.
     */
    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val width = toTransform.width
        val height = toTransform.height
        // Glide's pool.get hands back a bitmap cleared to transparent, so the margin band and the
        // cut-off corner stay see-through.
        val bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888)
        bitmap.setHasAlpha(true)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        // The shader is unscaled, so each shape drawn with it shows the source pixels beneath it
        // one to one.
        paint.shader = BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        val canvas = Canvas(bitmap)
        val right = (width - margin).toFloat()
        val bottom = (height - margin).toFloat()
        val m = margin.toFloat()
        val r = radius.toFloat()
        // The rounded corner, then the two rectangles that cover the rest of the picture.
        val corner = when (cornerType) {
            // The square is 2r wide, so the arc of radius r forms exactly its rounded quarter,
            // e.g. margin 0 and radius 10 give (0,0,20,20) for TOP_LEFT.
            CornerType.TOP_LEFT -> RectF(m, m, m + 2 * r, m + 2 * r)
            CornerType.TOP_RIGHT -> RectF(right - 2 * r, m, right, m + 2 * r)
            CornerType.BOTTOM_LEFT -> RectF(m, bottom - 2 * r, m + 2 * r, bottom)
            CornerType.BOTTOM_RIGHT -> RectF(right - 2 * r, bottom - 2 * r, right, bottom)
        }
        canvas.drawRoundRect(corner, r, r, paint)
        when (cornerType) {
            CornerType.TOP_LEFT -> {
                // On a 100×100 bitmap with margin 0 and radius 10, (10,0,100,100) covers
                // everything right of x=10, and (0,10,10,100) covers the strip below the corner,
                // leaving only the curve uncovered.
                canvas.drawRect(RectF(m + r, m, right, bottom), paint)
                canvas.drawRect(RectF(m, m + r, m + r, bottom), paint)
            }
            CornerType.TOP_RIGHT -> {
                canvas.drawRect(RectF(m, m, right - r, bottom), paint)
                canvas.drawRect(RectF(right - r, m + r, right, bottom), paint)
            }
            CornerType.BOTTOM_LEFT -> {
                canvas.drawRect(RectF(m + r, m, right, bottom), paint)
                canvas.drawRect(RectF(m, m, m + r, bottom - r), paint)
            }
            CornerType.BOTTOM_RIGHT -> {
                canvas.drawRect(RectF(m, m, right - r, bottom), paint)
                canvas.drawRect(RectF(right - r, m, right, bottom - r), paint)
            }
        }
        return bitmap
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // Glide mixes these bytes into its disk cache key, so changing any of the three fields
        // gives a separately cached bitmap.
        messageDigest.update("RoundedCornersTransformation$radius$margin$cornerType".toByteArray())
    }

    override fun equals(other: Any?): Boolean =
        other is RoundedCornersTransformation && other.radius == radius && other.margin == margin &&
            other.cornerType == cornerType

    /**
     * Hashes the same string as the cache key, so equal instances always give equal hashes.
     */
    override fun hashCode(): Int = "RoundedCornersTransformation$radius$margin$cornerType".hashCode()
}
