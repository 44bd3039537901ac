package uz.myid.android.sdk.presentation

import android.view.ViewTreeObserver
import androidx.camera.core.Camera
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.SurfaceOrientedMeteringPointFactory
import androidx.camera.view.PreviewView
import java.util.concurrent.TimeUnit

/**
 * Once the preview is laid out, removes itself and starts the centre focus.
 */
internal class FocusOnLayoutListener(
    private val previewView: PreviewView,
    private val camera: Camera?
) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        if (previewView.measuredWidth <= 0 || previewView.measuredHeight <= 0) return
        previewView.viewTreeObserver.removeOnGlobalLayoutListener(this)
        val centerPoint = SurfaceOrientedMeteringPointFactory(1f, 1f).createPoint(0.5f, 0.5f)
        try {
            val action = FocusMeteringAction.Builder(
                centerPoint, FocusMeteringAction.FLAG_AF or FocusMeteringAction.FLAG_AE
            ).setAutoCancelDuration(3, TimeUnit.SECONDS).build()
            camera?.cameraControl?.startFocusAndMetering(action)
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }
}
