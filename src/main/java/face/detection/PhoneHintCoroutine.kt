/*
 * Puts the screen into a hint state. It shows the loading and detection views and sets the
 * liveness error text. It also fills the question line with a formatted string whose phone number
 * is drawn in bold. Last, it hides the liveness error view.
 */
package face.detection

import android.text.SpannableStringBuilder
import android.text.Spanned
import androidx.core.content.res.ResourcesCompat
import util.CustomTypefaceSpan
import util.ViewVisibility.hide
import util.ViewVisibility.show
import uz.myid.android.sdk.R
import uz.myid.android.sdk.presentation.MyIdFaceDetection

internal suspend fun MyIdFaceDetection.phoneHintCoroutine(stringId: Int) {
  loadingView.show()
  faceDetectionView.show()
  livenessErrorMessage.setText(stringId)
  hasQuestion.apply {
    val phoneString = "700000000"
    val str = getString(R.string.myid_has_question_call_as, phoneString)
    try {
      val spannable = SpannableStringBuilder(str)
      // The span covers the phone number where it appears in the formatted string. If it is
      // absent, indexOf gives -1, setSpan throws, and the catch leaves the text as it was.
      spannable.setSpan(
        CustomTypefaceSpan(
          "",
          ResourcesCompat.getFont(
            context,
            R.font.myid_bold
          )
        ),
        str.indexOf(phoneString),
        str.indexOf(phoneString) + phoneString.length,
        Spanned.SPAN_INCLUSIVE_INCLUSIVE
      )
      this.text = spannable
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }
  livenessErrorView.hide()
}
