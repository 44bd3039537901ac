package util

import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts

object ActivityResultHelper {
    fun registerForResult(
        activity: ComponentActivity,
        block: ActivityResult.() -> Unit
    ): ActivityResultLauncher<Intent> =
        activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            it.block()
        }

    /**
     * Granted only when every asked permission is granted; a dismissed request is a denial.
     */
    fun registerForPermission(
        activity: ComponentActivity,
        block: (Boolean) -> Unit
    ): ActivityResultLauncher<Array<String>> =
        activity.registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            block(it.isNotEmpty() && it.values.all { granted -> granted })
        }
}
