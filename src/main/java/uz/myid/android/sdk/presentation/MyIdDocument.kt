/*
 * Scans a passport or ID card with the back camera, choosing the layout and the analyzer from
 * AppConfig.isPassport. Each resume requests camera permission. A grant leads to observing the
 * camera provider, which binds a preview and an image-analysis use case and sends every frame on
 * the main thread to the current analyzer, which reports back through the CameraListener
 * callbacks. The first MRZ that passes the same serial, date and age checks as manual entry saves
 * the credentials and launches face detection, whose result goes straight back to the caller. A
 * denied permission ends the screen with 102, and a failed analyzer creation or binding with 101.
 */
package uz.myid.android.sdk.presentation

import analysis.CameraListener
import analysis.FrameAnalyzer
import android.Manifest
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.core.SurfaceOrientedMeteringPointFactory
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import camera.PreviewResolution
import com.google.mlkit.common.MlKitException
import config.AppConfig
import face.detection.BaseActivity
import document.IdCardAnalyzer
import document.PassportAnalyzer
import java.util.concurrent.TimeUnit
import mrz.MrzData
import picker.CameraProviderViewModel
import util.ActivityHelper
import util.ActivityResultHelper
import util.InputValidator
import util.ViewVisibility.hide
import util.ViewVisibility.show
import uz.myid.android.sdk.R
import uz.myid.android.sdk.capture.documentId.view.IdCardBackgroundView

internal class MyIdDocument : BaseActivity(), CameraListener {

    private val previewView by lazy { findViewById<PreviewView>(R.id.documentPreviewView) }
    private val idCardBackground by lazy { findViewById<IdCardBackgroundView>(R.id.idCardBackgroundView) }
    private val textDocument by lazy { findViewById<TextView>(R.id.textDocumentMessage) }
    private val imagePassport by lazy { findViewById<ImageView>(R.id.imagePassport) }
    private val buttonBack by lazy { findViewById<ImageButton>(R.id.buttonBack) }

    /**
     * The analyzer is replaced on every bind and stopped on pause, on destroy and before each
     * replacement.
     */
    private var analyzer: FrameAnalyzer? = null
    /**
     * This flag is set once a usable MRZ is handled and is never cleared here, so frames still in
     * flight before stop() takes effect cannot launch face detection a second time.
     */
    private var mrzHandled = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityHelper.setupWindow(this)
        setContentView(R.layout.myid_document_activity)
        ActivityHelper.setupToolbar(this)

        ActivityHelper.applyInsets(this)

        if (AppConfig.isPassport) {
            textDocument.text = getString(R.string.myid_title_passport)
            imagePassport.show()
            idCardBackground.hide()
        } else {
            textDocument.text = getString(R.string.myid_title_id_card)
            imagePassport.hide()
            idCardBackground.show()
        }

        buttonBack.setOnClickListener(::onBackClicked)
    }

    private fun onBackClicked(v: View) {
        finish()
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, so returning to the screen checks permission again and, if
        // granted, binds the camera again after onPause stopped the analyzer.
        cameraPermissionLauncher.launch(arrayOf(Manifest.permission.CAMERA))
    }

    override fun onPause() {
        super.onPause()
        analyzer?.stop()
    }

    override fun onDestroy() {
        super.onDestroy()
        analyzer?.stop()
    }

    override fun onMrzParsed(mrz: MrzData) {
        // Invalid or under-age reads are dropped without a message, and scanning continues with
        // later frames. The duplicate guard comes last, so only valid data sets it.
        if (!InputValidator.isValidSerial(mrz.serialNumber)) return
        if (!InputValidator.isValidDate(mrz.dateOfBirth)) return
        if (!InputValidator.isAdult(mrz.dateOfBirth)) return
        if (mrzHandled) return
        mrzHandled = true
        analyzer?.stop()
        AppConfig.saveCredentials(mrz.serialNumber, mrz.dateOfBirth)
        faceDetectionLauncher.launch(Intent(this, MyIdFaceDetection::class.java))
    }

    override fun showMessage(message: String, code: Int) {
    }

    override fun onDetectionStarted() {}
    override fun onDetectionStopped() {}

    private fun observeCameraProvider() {
        // The view model comes from the activity's ViewModelProvider, so it survives configuration
        // changes. Each provider it emits triggers a full rebind.
        val viewModel = ViewModelProvider(
            this, ViewModelProvider.AndroidViewModelFactory.getInstance(application)
        )[CameraProviderViewModel::class.java]
        viewModel.cameraProviderLiveData()?.observe(this) { provider ->
            onCameraProviderReady(provider)
        }
    }

    private fun onCameraProviderReady(cameraProvider: ProcessCameraProvider) {
        bindCamera(cameraProvider)
    }

    private val faceDetectionLauncher = ActivityResultHelper.registerForResult(this) {
        // Every result code from face detection is forwarded, unlike the filtered launcher on the
        // input screen.
        setResult(resultCode, data)
        finish()
    }

    private val cameraPermissionLauncher: ActivityResultLauncher<Array<String>> =
        ActivityResultHelper.registerForPermission(this) { granted ->
            if (granted) {
                observeCameraProvider()
            } else {
                setResult(102, Intent())
                finish()
            }
        }

    private fun bindCamera(cameraProvider: ProcessCameraProvider) {
        // Stopping the old analyzer first keeps it from running beside the new one.
        analyzer?.stop()
        analyzer = try {
            if (AppConfig.isPassport) {
                PassportAnalyzer(this, this)
            } else {
                IdCardAnalyzer(this, this)
            }
        } catch (t: Throwable) {
            // If the analyzer cannot be created, nothing is bound and the screen closes with 101.
            setResult(101, Intent())
            finish()
            return
        }

        // Preview and analysis request the same resolution, picked by the current orientation, so
        // both use cases ask for the same size.
        val targetSize = if (resources.configuration.orientation ==
            Configuration.ORIENTATION_PORTRAIT
        ) {
            PreviewResolution.portrait
        } else {
            PreviewResolution.landscape
        }

        val preview = Preview.Builder()
            .setTargetResolution(targetSize)
            .build()
        preview.setSurfaceProvider(previewView.surfaceProvider)

        val imageAnalyzer = ImageAnalysis.Builder()
            .setTargetResolution(targetSize)
            .build()
        // Analysis runs on the main executor, so each frame is handled on the UI thread.
        imageAnalyzer.setAnalyzer(ContextCompat.getMainExecutor(this)) {
            analyzeFrame(it)
        }

        try {
            // Unbinding everything first lets this method run again without duplicate use cases.
            // Any binding or focus failure ends the screen with 101.
            cameraProvider.unbindAll()
            val camera = cameraProvider.bindToLifecycle(
                this,
                CameraSelector.DEFAULT_BACK_CAMERA,
                preview,
                imageAnalyzer
            )
            focusOnCenter(camera)
        } catch (t: Throwable) {
            t.printStackTrace()
            setResult(101, Intent())
            finish()
        }
    }

    private fun analyzeFrame(imageProxy: ImageProxy) {
        try {
            analyzer?.analyze(imageProxy)
        } catch (t: MlKitException) {
            t.printStackTrace()
        }
    }

    private fun focusOnCenter(camera: Camera?) {
        // Wait for the preview to be laid out before metering
        if (previewView.measuredWidth <= 0 || previewView.measuredHeight <= 0) {
            previewView.viewTreeObserver.addOnGlobalLayoutListener(
                FocusOnLayoutListener(previewView, camera)
            )
            return
        }
        // A 1 by 1 factory makes the coordinates normalized, so (0.5, 0.5) is the frame centre for
        // both autofocus and auto-exposure.
        val factory = SurfaceOrientedMeteringPointFactory(1f, 1f)
        val centerPoint = factory.createPoint(0.5f, 0.5f)

        try {
            val action = FocusMeteringAction.Builder(
                centerPoint, FocusMeteringAction.FLAG_AF or FocusMeteringAction.FLAG_AE
            ).apply {
                // Focus and metering are released after 3 seconds.
                setAutoCancelDuration(3, TimeUnit.SECONDS)
            }.build()
            camera?.cameraControl?.startFocusAndMetering(action)
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

}
