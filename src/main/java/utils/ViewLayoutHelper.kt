package utils

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout

object ViewLayoutHelper {
    /** The full width and half the screen's height. */
    fun half(context: Context) = FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        context.resources.displayMetrics.heightPixels / 2
    )
}
