package picker

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import uz.myid.android.sdk.R

/**
 * The dialog that offers the two documents to scan.
 */
class DocumentPickerFragment : DialogFragment() {

    interface DocumentPickerListener {
        fun onPassportSelected()

        fun onIdCardSelected()
    }

    var listener: DocumentPickerListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val documents = arrayOf(getString(R.string.myid_passport), getString(R.string.myid_id_card))
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.myid_choose_document)
            .setItems(documents) { _, which ->
                if (which == 0) listener?.onPassportSelected() else listener?.onIdCardSelected()
            }
            .create()
    }
}
