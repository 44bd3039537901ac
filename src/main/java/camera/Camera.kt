package camera

import android.util.Size

/**
 * What the face graphic reports to its screen.
 */
interface CameraListener {
    fun resetState()

    fun showFeedback(message: String, progress: Int)
}

/** The target size of preview and analysis for each orientation. */
object PreviewResolution {
    val portrait = Size(720, 1280)
    val landscape = Size(1280, 720)
}
