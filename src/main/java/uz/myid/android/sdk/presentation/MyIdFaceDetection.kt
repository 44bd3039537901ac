package uz.myid.android.sdk.presentation

import analysis.FaceDetectionAnalyzer
import analysis.FrameAnalyzer
import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import views.CameraPreviewView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import camera.CameraListener
import config.AppConfig
import face.detection.BaseActivity
import face.detection.ImageCaptureCallback
import io.sentry.Sentry
import picker.CameraProviderViewModel
import util.ActivityHelper
import util.ActivityResultHelper
import uz.myid.android.sdk.R
import uz.myid.android.sdk.capture.MyIdException
import uz.myid.android.sdk.capture.faceId.FaceGraphicView

/**
 * Takes the user's photo with the front camera once the face has stayed right in the oval, then
 * finishes (FACE entry) or runs the identification.
 */
internal class MyIdFaceDetection : BaseActivity(), CameraListener {

    val loadingView by lazy { findViewById<View>(R.id.loadingView) }
    val faceDetectionView by lazy { findViewById<View>(R.id.faceDetectionView) }
    val livenessErrorView by lazy { findViewById<View>(R.id.livenessErrorView) }
    val loadingMessage by lazy { findViewById<TextView>(R.id.loadingMessage) }
    val livenessErrorMessage by lazy { findViewById<TextView>(R.id.livenessErrorMessage) }
    val hasQuestion by lazy { findViewById<TextView>(R.id.hasQuestion) }
    private val faceGraphicView by lazy { findViewById<FaceGraphicView>(R.id.faceGraphicView) }
    private val feedbackText by lazy { findViewById<TextView>(R.id.feedbackText) }
    private val feedbackProgress by lazy { findViewById<ProgressBar>(R.id.feedbackProgress) }

    /** Set once a picture is asked for, so a full progress takes one picture. */
    var capturing = false
    var imageBytes: ByteArray? = null
    val blurException = lazy { MyIdException(getString(R.string.myid_blur_fail), 120) }

    private var analyzer: FrameAnalyzer? = null
    private var imageCapture: ImageCapture? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityHelper.setupWindow(this)
        setContentView(R.layout.myid_face_detection_activity)
        ActivityHelper.setupToolbar(this)
        ActivityHelper.applyInsets(this)
        findViewById<ImageButton>(R.id.buttonBack).setOnClickListener { finish() }
        faceGraphicView.setCameraListener(this)
    }

    override fun onResume() {
        super.onResume()
        cameraPermissionLauncher.launch(arrayOf(Manifest.permission.CAMERA))
    }

    override fun onPause() {
        super.onPause()
        analyzer?.stop()
        faceGraphicView.stopTimer()
    }

    private val cameraPermissionLauncher = ActivityResultHelper.registerForPermission(this) { granted ->
        if (granted) {
            ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(application))[
                CameraProviderViewModel::class.java
            ].cameraProviderLiveData()?.observe(this, ::bindCamera)
        } else {
            setResult(102, Intent())
            finish()
        }
    }

    private fun bindCamera(cameraProvider: ProcessCameraProvider) {
        analyzer?.stop()
        val faceAnalyzer = FaceDetectionAnalyzer(faceGraphicView::onFaceDetected)
        analyzer = faceAnalyzer
        val preview = Preview.Builder().build()
        preview.setSurfaceProvider((faceGraphicView.getChildAt(0) as CameraPreviewView).previewView.surfaceProvider)
        val analysis = ImageAnalysis.Builder()
            .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
            .build()
        analysis.setAnalyzer(ContextCompat.getMainExecutor(this), faceAnalyzer::analyze)
        val capture = ImageCapture.Builder().build()
        imageCapture = capture
        try {
            cameraProvider.unbindAll()
            cameraProvider.bindToLifecycle(this, CameraSelector.DEFAULT_FRONT_CAMERA, preview, analysis, capture)
        } catch (t: Throwable) {
            reportError("bindCamera()", t)
        }
    }

    override fun resetState() {
        feedbackProgress.progress = 0
    }

    override fun showFeedback(message: String, progress: Int) {
        feedbackText.text = message
        feedbackProgress.progress = progress
        if (progress >= 100 && !capturing) {
            capturing = true
            imageCapture?.takePicture(ContextCompat.getMainExecutor(this), ImageCaptureCallback(this))
        }
    }

    /** Result 100: the photo goes to AppConfig.imageBytes, the code to "KEY_RESULT_CODE". */
    fun finishWithResult(code: String?) = runOnUiThread {
        AppConfig.imageBytes = imageBytes
        setResult(100, Intent().putExtra("KEY_RESULT_CODE", code))
        finish()
    }

    fun handleError(e: MyIdException?) = runOnUiThread {
        val code = e?.code ?: 101
        setResult(
            code,
            Intent().putExtra("KEY_RESULT_MESSAGE", e?.message).putExtra("KEY_RESULT_MESSAGE_CODE", code)
        )
        finish()
    }

    fun reportError(where: String, throwable: Throwable) {
        try {
            Sentry.captureException(Throwable("$where: $throwable"))
        } catch (e: Throwable) {
            Sentry.captureException(Throwable("ErrorHandler.writeSentry.catch(): $e"))
        }
        runOnUiThread {
            setResult(101, Intent())
            finish()
        }
    }
}
