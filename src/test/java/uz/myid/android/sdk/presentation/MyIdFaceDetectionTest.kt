package uz.myid.android.sdk.presentation

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Rect
import android.graphics.RectF
import android.os.Looper
import android.widget.ProgressBar
import android.widget.TextView
import camera.CameraImage
import com.google.mlkit.vision.face.Face
import config.AppConfig
import face.detection.ImageCaptureCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import uz.myid.android.sdk.R
import uz.myid.android.sdk.capture.MyIdEntryType
import uz.myid.android.sdk.capture.faceId.FaceGraphicView
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
class MyIdFaceDetectionTest {
    private fun screen(granted: Boolean = true): MyIdFaceDetection {
        if (granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        return Robolectric.buildActivity(MyIdFaceDetection::class.java).setup().get()
    }

    private fun waitUntil(done: () -> Boolean) {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(50)
        }
    }

    private fun jpeg(width: Int, height: Int, color: (Int, Int) -> Int): ByteArray {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        for (x in 0 until width) for (y in 0 until height) bitmap.setPixel(x, y, color(x, y))
        return ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }.toByteArray()
    }

    @Test
    fun aSharpFaceCaptureFinishesWithThePhotoAndABlurredOneWith120() {
        AppConfig.entryType = MyIdEntryType.FACE
        val sharp = screen()
        val frame = CameraImage(jpeg(64, 48) { x, y -> if ((x / 8 + y / 8) % 2 == 0) Color.BLACK else Color.WHITE })
        ImageCaptureCallback(sharp).onCaptureSuccess(frame)
        waitUntil { sharp.isFinishing }
        assertEquals(100, shadowOf(sharp).resultCode)
        assertTrue(frame.closed)
        val photo = BitmapFactory.decodeByteArray(AppConfig.imageBytes, 0, AppConfig.imageBytes!!.size)
        assertEquals(listOf(64, 48), listOf(photo.width, photo.height))

        val blurred = screen()
        ImageCaptureCallback(blurred).onCaptureSuccess(CameraImage(jpeg(64, 48) { _, _ -> Color.GRAY }))
        waitUntil { blurred.isFinishing }
        assertEquals(120, shadowOf(blurred).resultCode)
    }

    @Test
    fun aDeniedCameraFinishesWith102() {
        val detection = screen(granted = false)
        val request = shadowOf(detection).lastRequestedPermission
        detection.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(102, shadowOf(detection).resultCode)
    }

    @Test
    fun feedbackFollowsTheFaceAndAFullProgressAsksForOnePicture() {
        val detection = screen()
        val graphic = detection.findViewById<FaceGraphicView>(R.id.faceGraphicView)
        val feedback = detection.findViewById<TextView>(R.id.feedbackText)
        fun show(box: RectF, angle: Float = 0f, eyes: Float = 0.9f): String {
            Thread.sleep(810)
            graphic.onFaceDetected(Face(Rect(), angle, 0f, 0f, eyes, eyes), box)
            return feedback.text.toString()
        }
        val good = RectF(0.3f, 0.2f, 0.7f, 0.8f)
        assertEquals(detection.getString(R.string.myid_title_face_zoom_out), show(RectF(0.1f, 0f, 0.9f, 1f)))
        assertEquals(detection.getString(R.string.myid_title_face_zoom_in), show(RectF(0.45f, 0.45f, 0.55f, 0.55f)))
        assertEquals(detection.getString(R.string.myid_title_face_in_oval), show(RectF(0.65f, 0f, 1.05f, 0.15f)))
        assertEquals(detection.getString(R.string.myid_title_face_head_rotation), show(good, angle = 15f))
        assertEquals(detection.getString(R.string.myid_title_face_eye_open), show(good, eyes = 0.2f))
        show(good)
        waitUntil { detection.capturing }
        assertEquals(100, detection.findViewById<ProgressBar>(R.id.feedbackProgress).progress)
        assertEquals(detection.getString(R.string.myid_title_face_hold), feedback.text.toString())
    }
}
