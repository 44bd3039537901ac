package views

import android.content.Context
import android.widget.FrameLayout
import androidx.camera.view.PreviewView

/**
 * The front camera's preview inside FaceGraphicView.
 */
class CameraPreviewView(context: Context) : FrameLayout(context) {
    val previewView = PreviewView(context)

    init {
        addView(previewView)
    }
}
