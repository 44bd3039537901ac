package analysis

import androidx.camera.core.ImageProxy
import mrz.MrzData

/**
 * What a document analyzer reports to its screen.
 */
interface CameraListener {
    fun onMrzParsed(mrz: MrzData)

    fun showMessage(message: String, code: Int)

    fun onDetectionStarted()

    fun onDetectionStopped()
}

/**
 * An analyzer of camera frames; each frame it gets is closed once read.
 */
interface FrameAnalyzer {
    fun analyze(imageProxy: ImageProxy)

    fun stop()
}
