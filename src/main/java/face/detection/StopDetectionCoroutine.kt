/*
 * Stops capturing by clearing the capturing flag. It then shows the loading and liveness error
 * views and hides the detection view.
 */
package face.detection

import util.ViewVisibility.hide
import util.ViewVisibility.show
import uz.myid.android.sdk.presentation.MyIdFaceDetection

internal suspend fun MyIdFaceDetection.stopDetectionCoroutine() {
  capturing = false
  loadingView.show()
  livenessErrorView.show()
  faceDetectionView.hide()
}
