/*
 * Sets the screen's loading message to the given string resource.
 */
package face.detection

import androidx.annotation.StringRes
import uz.myid.android.sdk.presentation.MyIdFaceDetection

internal suspend fun MyIdFaceDetection.loadingMessageCoroutine(@StringRes stringId: Int) {
  loadingMessage.setText(stringId)
}
