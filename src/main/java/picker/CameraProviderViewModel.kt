package picker

import android.app.Application
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * Delivers the process's camera provider once it is ready; null where none can be had.
 */
class CameraProviderViewModel(application: Application) : AndroidViewModel(application) {
    private val provider: MutableLiveData<ProcessCameraProvider>? by lazy {
        try {
            val future = ProcessCameraProvider.getInstance(application)
            MutableLiveData<ProcessCameraProvider>().also { data ->
                future.addListener({
                    try {
                        data.value = future.get()
                    } catch (t: Throwable) {
                        t.printStackTrace()
                    }
                }, ContextCompat.getMainExecutor(application))
            }
        } catch (t: Throwable) {
            t.printStackTrace()
            null
        }
    }

    fun cameraProviderLiveData(): LiveData<ProcessCameraProvider>? = provider
}
