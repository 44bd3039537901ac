package face.detection

import input.InputMask
import uz.myid.android.sdk.presentation.MyIdAuth

internal class SerialNumberWatcher(private val auth: MyIdAuth) : InputMask.Listener {
    override fun onTextChanged(formattedValue: String) {
        auth.serialNumber = formattedValue
    }
}

internal class DateOfBirthWatcher(private val auth: MyIdAuth) : InputMask.Listener {
    override fun onTextChanged(formattedValue: String) {
        auth.dateOfBirth = formattedValue
    }
}
