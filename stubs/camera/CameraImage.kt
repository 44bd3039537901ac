// Stand-in for the camera, a device: one captured JPEG frame in an ImageProxy, as CameraX hands it
// to ImageCapture.OnImageCapturedCallback. Used by the tests of the capture.
package camera

import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Rect
import android.media.Image
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import androidx.camera.core.impl.TagBundle
import androidx.camera.core.impl.utils.ExifData
import java.nio.ByteBuffer

/**
 * Wraps JPEG bytes as an ImageProxy sized by a bounds-only decode; close only sets closed,
 * setCropRect is ignored, and the bytes sit only in getImage's single plane, not getPlanes.
 */
class CameraImage(private val jpeg: ByteArray, private val rotation: Int = 0) : ImageProxy {
    var closed = false
    private val bounds = BitmapFactory.Options().apply {
        inJustDecodeBounds = true
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size, this)
    }

    private val image = object : Image() {
        override fun getFormat() = ImageFormat.JPEG
        override fun getWidth() = bounds.outWidth
        override fun getHeight() = bounds.outHeight
        override fun getTimestamp() = 0L
        override fun getTransform() = 0
        override fun getScalingMode() = 0
        override fun getPlanes() = arrayOf<Plane>(object : Plane() {
            override fun getRowStride() = 0
            override fun getPixelStride() = 0
            override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(jpeg)
        })
        override fun close() {}
    }

    override fun getImage() = image
    override fun close() {
        closed = true
    }
    override fun getCropRect() = Rect(0, 0, width, height)
    override fun setCropRect(rect: Rect?) {}
    override fun getFormat() = ImageFormat.JPEG
    override fun getWidth() = bounds.outWidth
    override fun getHeight() = bounds.outHeight
    override fun getPlanes() = emptyArray<ImageProxy.PlaneProxy>()
    override fun getImageInfo() = object : ImageInfo {
        override fun getTagBundle(): TagBundle = TagBundle.emptyBundle()
        override fun getTimestamp() = 0L
        override fun getRotationDegrees() = rotation
        override fun populateExifData(builder: ExifData.Builder) {}
    }
}
