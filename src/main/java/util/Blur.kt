package util

import android.graphics.Bitmap

/**
 * Too little edge contrast means blurred: the variance of the Laplacian over a grey copy of at
 * most 256 pixels across stays under 100.
 */
fun Bitmap.isBlurred(): Boolean {
    val scale = minOf(1f, 256f / maxOf(width, height))
    val small = Bitmap.createScaledBitmap(this, maxOf(3, (width * scale).toInt()), maxOf(3, (height * scale).toInt()), true)
    val w = small.width
    val h = small.height
    val pixels = IntArray(w * h)
    small.getPixels(pixels, 0, w, 0, 0, w, h)
    val grey = pixels.map { (it shr 16 and 0xff) * 0.299 + (it shr 8 and 0xff) * 0.587 + (it and 0xff) * 0.114 }
    val laplacian = ArrayList<Double>()
    for (y in 1 until h - 1) for (x in 1 until w - 1) {
        val i = y * w + x
        laplacian.add(grey[i - 1] + grey[i + 1] + grey[i - w] + grey[i + w] - 4 * grey[i])
    }
    val mean = laplacian.average()
    return laplacian.sumOf { (it - mean) * (it - mean) } / laplacian.size < 100
}
