package document

import analysis.CameraListener
import analysis.FrameAnalyzer
import android.content.Context
import androidx.camera.core.ImageProxy
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.TextRecognizer
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import mrz.MrzData

/**
 * Reads each frame's text with ML Kit text recognition and hands a machine-readable zone that
 * passes its check digits to the listener.
 */
abstract class MrzAnalyzer(
    context: Context,
    private val listener: CameraListener
) : FrameAnalyzer {

    private var recognizer: TextRecognizer? = null
    private var stopped = false

    /** The zone in recognized text, or null. */
    abstract fun parse(text: String): MrzData?

    override fun analyze(imageProxy: ImageProxy) {
        val image = imageProxy.image
        if (image == null || stopped) return imageProxy.close()
        val client = recognizer ?: TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)
            .also { recognizer = it }
        listener.onDetectionStarted()
        client.process(InputImage.fromMediaImage(image, imageProxy.imageInfo.rotationDegrees))
            .addOnSuccessListener { onText(it.text) }
            .addOnCompleteListener {
                imageProxy.close()
                listener.onDetectionStopped()
            }
    }

    fun onText(text: String) {
        parse(text)?.let { listener.onMrzParsed(it) }
    }

    override fun stop() {
        stopped = true
        recognizer?.close()
    }
}

/** A passport's zone: two lines of 44, the number at the second line's start, birth at 13. */
class PassportAnalyzer(context: Context, listener: CameraListener) : MrzAnalyzer(context, listener) {
    override fun parse(text: String) = MrzData.parse(text, 44, 2, 0 to 1, 13 to 1)
}

/** An ID card's zone: three lines of 30, the number at 5 of the first, birth at the second's start. */
class IdCardAnalyzer(context: Context, listener: CameraListener) : MrzAnalyzer(context, listener) {
    override fun parse(text: String) = MrzData.parse(text, 30, 3, 5 to 0, 0 to 1)
}
