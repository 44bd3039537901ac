package uz.myid.android.sdk.capture.documentId.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * Dims the preview around an ID card's frame, drawn in the middle of the view.
 */
class IdCardBackgroundView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val shade = Paint().apply { color = Color.argb(160, 0, 0, 0) }
    private val border = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 6f
        color = Color.WHITE
    }

    override fun onDraw(canvas: Canvas) {
        // An ID card is 85.6 by 54 mm.
        val width = this.width * 0.9f
        val height = width * 54f / 85.6f
        val left = (this.width - width) / 2
        val top = (this.height - height) / 2
        val frame = RectF(left, top, left + width, top + height)
        val outside = Path().apply {
            fillType = Path.FillType.EVEN_ODD
            addRect(0f, 0f, this@IdCardBackgroundView.width.toFloat(), this@IdCardBackgroundView.height.toFloat(), Path.Direction.CW)
            addRoundRect(frame, 24f, 24f, Path.Direction.CW)
        }
        canvas.drawPath(outside, shade)
        canvas.drawRoundRect(frame, 24f, 24f, border)
    }
}
