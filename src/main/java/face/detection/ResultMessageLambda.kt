/*
 * Handles an exception event by passing its exception to the screen's handleError.
 */
package face.detection

import resource.Resource
import uz.myid.android.sdk.presentation.MyIdFaceDetection

internal class ResultMessageLambda(private val myIdFaceDetection: MyIdFaceDetection) :
  (Resource.ExceptionEvent) -> Unit {
  override fun invoke(result: Resource.ExceptionEvent) {
    myIdFaceDetection.handleError(result.exception)
  }
}
