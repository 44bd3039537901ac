/*
 * Handles a CameraX still capture for the face-detection screen. The frame is turned into a bitmap
 * off the main thread, and a null or blurred bitmap goes to the screen's blur error. Any other
 * frame is PNG-encoded into the screen's imageBytes. It then either finishes at once or starts the
 * detection-result step, depending on the configured entry type. Capture failures and thrown
 * exceptions go to reportError.
 */
package face.detection

import android.graphics.Bitmap
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import androidx.lifecycle.lifecycleScope
import config.AppConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import util.isBlurred
import util.toBitmap
import uz.myid.android.sdk.capture.MyIdEntryType
import uz.myid.android.sdk.presentation.MyIdFaceDetection
import java.io.ByteArrayOutputStream

internal class ImageCaptureCallback(private val detection: MyIdFaceDetection) :
  ImageCapture.OnImageCapturedCallback() {

  override fun onCaptureSuccess(imageProxy: ImageProxy) {
    detection.lifecycleScope.launch {
      withContext(Dispatchers.Default) {
        try {
          // imageProxy.image can be null, and a missing bitmap is reported the same way as a
          // blurred one.
          val bitmap = imageProxy.image?.toBitmap(imageProxy)
          if (bitmap == null) {
            detection.handleError(detection.blurException.value)
            return@withContext
          }
          // The blur check runs on the IO dispatcher, and the capture waits for its answer before
          // encoding.
          val isBlurred =
            withContext(Dispatchers.IO) { bitmap.isBlurred() }
          if (isBlurred) {
            detection.handleError(detection.blurException.value)
            return@withContext
          }
          ByteArrayOutputStream().run {
            bitmap.compress(
              Bitmap.CompressFormat.PNG,
              100,
              this
            )
            detection.imageBytes = toByteArray()
            // For the FACE entry type the encoded image is the whole result, so the screen
            // finishes with a null code and no detection request.
            if (AppConfig.entryType == MyIdEntryType.FACE) {
              detection.finishWithResult(null)
              return@withContext
            }
            // This is a separate coroutine in the screen's scope, so detection runs after this
            // block ends and outside its try/catch.
            detection.lifecycleScope.launch {
              detection.detectionResultCoroutine()
            }
          }
        } catch (throwable: Throwable) {
          detection.reportError(
            "takePicture.onCaptureSuccess.catch()",
            throwable
          )
        } finally {
          // This always runs, so the frame is released after early returns and exceptions too.
          imageProxy.close()
        }
      }
    }
  }

  override fun onError(exception: ImageCaptureException) {
    detection.reportError("takePicture.onError()", exception)
  }
}
