/*
 * Shows a camera preview with a face oval overlay and turns ML Kit face detections into guidance
 * for the user. onFaceDetected throttles faces to one check per 800 ms and hands a callback to the
 * oval view's draw, which reports whether the face was found and whether to zoom out or in. The
 * callback then checks head angles and eye openness. When every check passes, it starts a
 * one-second repeating FaceCheckTask. Any non-success message sent through showFeedback cancels
 * that timer and resets progress. The CameraListener set with setCameraListener receives each
 * message together with the current progress.
 */
package uz.myid.android.sdk.capture.faceId

import android.content.Context
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout
import camera.CameraListener
import com.google.mlkit.vision.face.Face
import utils.ViewLayoutHelper
import views.CameraPreviewView
import views.FaceCheckTask
import views.FaceOvalView
import java.util.Timer
import uz.myid.android.sdk.R

/**
 * Classify face in camera image.
 */
class FaceGraphicView : FrameLayout {

    /**
     * Each constructor adds the preview first and the oval second, so in this FrameLayout the oval
     * is drawn on top.
     */
    constructor(context: Context) : super(context) {
        val cameraPreview = CameraPreviewView(context).apply {
            layoutParams = ViewLayoutHelper.half(context)
        }
        removeAllViews()
        addView(cameraPreview)
        addView(faceOvalView)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val cameraPreview = CameraPreviewView(context).apply {
            layoutParams = ViewLayoutHelper.half(context)
        }
        removeAllViews()
        addView(cameraPreview)
        addView(faceOvalView)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr) {
        val cameraPreview = CameraPreviewView(context).apply {
            layoutParams = ViewLayoutHelper.half(context)
        }
        removeAllViews()
        addView(cameraPreview)
        addView(faceOvalView)
    }

    /**
     * The oval view is created on first access in the constructor body. By then property
     * initializers have already run, so the lazy delegate exists.
     */
    private val faceOvalView by lazy {
        FaceOvalView(context).apply {
            layoutParams = ViewLayoutHelper.half(context)
        }
    }

    /**
     * Checks the detected face at most every 800 ms and updates the feedback.
     */
    fun onFaceDetected(face: Face, detectionBox: RectF) {
        // Example: with lastCheckTime at 1000, a face at 1500 is dropped, while one at 1800 is
        // checked and becomes the new reference. The initial value of 0 lets the first face
        // through.
        val timeMillis = System.currentTimeMillis()
        if (timeMillis - lastCheckTime >= 800L) {
            lastCheckTime = timeMillis
        } else {
            return
        }
        faceOvalView.draw(detectionBox, progress) { faceFound, zoomOut, zoomIn ->
            val faceIsTurned = isHeadFrontal(face)
            val leftEyeIsOpen = isLeftEyeOpen(face)
            val rightEyeIsOpen = isRightEyeOpen(face)
            // The branches are checked in priority order (zoom, presence, head angle, eyes), so
            // each check shows at most one message.
            when {
                zoomOut -> {
                    showFeedback(context.getString(R.string.myid_title_face_zoom_out))
                }
                zoomIn -> {
                    showFeedback(context.getString(R.string.myid_title_face_zoom_in))
                }
                !faceFound -> {
                    showFeedback()
                }
                !faceIsTurned -> {
                    showFeedback(context.getString(R.string.myid_title_face_head_rotation))
                }
                (!leftEyeIsOpen || !rightEyeIsOpen) -> {
                    showFeedback(context.getString(R.string.myid_title_face_eye_open))
                }
                else -> {
                    // timerStarted stops a second timer from stacking while consecutive checks
                    // pass. Only stopTimer resets it.
                    if (!timerStarted) {
                        val newTimer = Timer()
                        timer = newTimer
                        timerStarted = true
                        // The task starts with no delay and repeats every second, receiving this
                        // view.
                        newTimer.scheduleAtFixedRate(
                            FaceCheckTask(this@FaceGraphicView),
                            0,
                            1000L
                        )
                    }
                }
            }
        }
    }

    private var cameraListener: CameraListener? = null

    private var lastCheckTime = 0L

    /**
     * Passed to the oval's draw and sent with every feedback message. stopTimer resets it to 0.
     */
    var progress = 0

    private var timer: Timer? = null

    private var timerStarted = false

    fun resetState() {
        showFeedback()
        cameraListener?.resetState()
    }

    fun setCameraListener(listener: CameraListener) {
        cameraListener = listener
        // Resetting here immediately sends the default oval prompt to the newly attached listener.
        resetState()
    }

    fun showFeedback(message: String? = null, success: Boolean = false) {
        // Only success feedback leaves the timer running. Any other message cancels it and zeroes
        // progress first, so the listener then receives progress 0.
        if (!success) {
            stopTimer()
        }
        cameraListener?.showFeedback(
            message ?: context.getString(R.string.myid_title_face_in_oval),
            progress
        )
        faceOvalView.setFaceIsSuccess(success)
    }

    /**
     * progress and timerStarted are reset even if cancel or purge throws, so the next passing
     * check can start a new timer.
     */
    fun stopTimer() {
        try {
            timer?.cancel()
            timer?.purge()
            progress = 0
            timerStarted = false
        } catch (_: Throwable) {
            progress = 0
            timerStarted = false
        }
    }

    companion object {

        var counter = 0

        // every head angle must lie within -10..10 degrees
        private fun isHeadFrontal(face: Face): Boolean {
            val eulerZ: Float = face.headEulerAngleZ
            val eulerX: Float = face.headEulerAngleX
            val eulerY: Float = face.headEulerAngleY
            // The bounds are inclusive on all three axes. For example, angles of 5, -9.5 and 10
            // pass, while 10.1 on any axis fails.
            return (eulerX in -10F..10F &&
                    eulerY in -10F..10F &&
                    eulerZ in -10F..10F)
        }

        /**
         * A missing probability counts as a closed eye, so without eye classification a face never
         * passes this check.
         */
        private fun isLeftEyeOpen(face: Face) = (face.leftEyeOpenProbability ?: 0F) >= 0.5F

        private fun isRightEyeOpen(face: Face) = (face.rightEyeOpenProbability ?: 0F) >= 0.5F
    }

}
