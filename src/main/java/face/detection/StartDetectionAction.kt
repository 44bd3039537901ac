/*
 * Handles a loading result by switching the screen into detection mode. The detection and liveness
 * error views are shown and the loading view is hidden.
 */
package face.detection

import androidx.lifecycle.lifecycleScope
import resource.Resource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import util.ViewVisibility.hide
import util.ViewVisibility.show
import uz.myid.android.sdk.presentation.MyIdFaceDetection

internal class StartDetectionAction(private val myIdFaceDetection: MyIdFaceDetection) :
  (Resource.Loading) -> Unit {

  override fun invoke(result: Resource.Loading) {
    // The view changes run on Dispatchers.Main, so invoke may be called from any thread.
    myIdFaceDetection.lifecycleScope.launch(Dispatchers.Main) {
      myIdFaceDetection.faceDetectionView.show()
      myIdFaceDetection.livenessErrorView.show()
      myIdFaceDetection.loadingView.hide()
    }
  }
}
