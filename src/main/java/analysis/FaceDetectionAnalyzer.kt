package analysis

import android.graphics.RectF
import androidx.camera.core.ImageProxy
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.Face
import com.google.mlkit.vision.face.FaceDetection

/**
 * Finds a face in each front-camera frame with ML Kit face detection and hands it on with its box
 * in parts of the upright, mirrored frame (0 to 1).
 */
class FaceDetectionAnalyzer(private val onFace: (Face, RectF) -> Unit) : FrameAnalyzer {
    private val detector = FaceDetection.getClient()

    override fun analyze(imageProxy: ImageProxy) {
        val image = imageProxy.image ?: return imageProxy.close()
        val rotation = imageProxy.imageInfo.rotationDegrees
        val width = (if (rotation % 180 == 0) imageProxy.width else imageProxy.height).toFloat()
        val height = (if (rotation % 180 == 0) imageProxy.height else imageProxy.width).toFloat()
        detector.process(InputImage.fromMediaImage(image, rotation))
            .addOnSuccessListener { faces ->
                faces.firstOrNull()?.let {
                    val box = it.boundingBox
                    onFace(it, RectF(1 - box.right / width, box.top / height, 1 - box.left / width, box.bottom / height))
                }
            }
            .addOnCompleteListener { imageProxy.close() }
    }

    override fun stop() = detector.close()
}
