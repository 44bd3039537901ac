package views

import android.os.Handler
import android.os.Looper
import uz.myid.android.sdk.R
import uz.myid.android.sdk.capture.faceId.FaceGraphicView
import java.util.TimerTask

/**
 * Fills the progress by a quarter on each tick while the face stays right; it ends at full.
 */
class FaceCheckTask(private val view: FaceGraphicView) : TimerTask() {
    private var ticks = 0

    override fun run() {
        val progress = minOf(++ticks * 25, 100)
        Handler(Looper.getMainLooper()).post {
            view.progress = progress
            view.showFeedback(view.context.getString(R.string.myid_title_face_hold), success = true)
        }
        if (progress == 100) cancel()
    }
}
