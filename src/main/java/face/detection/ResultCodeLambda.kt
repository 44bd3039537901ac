/*
 * Handles a successful result by reading its value as a String code and finishing the screen with
 * it.
 */
package face.detection

import resource.Resource
import uz.myid.android.sdk.presentation.MyIdFaceDetection

internal class ResultCodeLambda(private val myIdFaceDetection: MyIdFaceDetection) :
  (Resource.Success) -> Unit {
  override fun invoke(result: Resource.Success) {
    // This cast throws if the value is not a String.
    val code = result.value as String
    myIdFaceDetection.finishWithResult(code)
  }
}
