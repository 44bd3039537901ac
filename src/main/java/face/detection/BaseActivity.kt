package face.detection

import androidx.fragment.app.FragmentActivity

/**
 * The base of the SDK's screens.
 */
internal open class BaseActivity : FragmentActivity()
