package util

import android.view.View
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

object ViewVisibility {
    fun View.show() {
        visibility = View.VISIBLE
    }

    fun View.hide() {
        visibility = View.GONE
    }

    fun setTextColor(textView: TextView, @ColorRes colorRes: Int) {
        textView.setTextColor(ContextCompat.getColor(textView.context, colorRes))
    }
}
