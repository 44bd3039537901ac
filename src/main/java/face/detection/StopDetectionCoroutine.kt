package face.detection

import m.hide
import m.show
import uz.myid.android.sdk.presentation.MyIdFaceDetection

internal suspend fun MyIdFaceDetection.stopDetectionCoroutine() {
  // Cleared before the views switch from detection to loading.
  capturing = false
  loadingView.show()
  livenessErrorView.show()
  faceDetectionView.hide()
}
