// Stand-in for ML Kit face detection (com.google.mlkit:face-detection), which no registry here
// serves: only the members this SDK calls. Its detector is a plain stand-in that finds no face.
package com.google.mlkit.vision.face

import android.graphics.Rect
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage
import java.io.Closeable

/**
 * FaceDetector.process always succeeds with no faces, unlike ML Kit, which reports detected faces.
 */
class Face(
    val boundingBox: Rect,
    val headEulerAngleX: Float,
    val headEulerAngleY: Float,
    val headEulerAngleZ: Float,
    val leftEyeOpenProbability: Float?,
    val rightEyeOpenProbability: Float?
)

class FaceDetector internal constructor() : Closeable {
    fun process(image: InputImage): Task<List<Face>> = Tasks.forResult(emptyList())

    override fun close() {}
}

object FaceDetection {
    @JvmStatic
    fun getClient(): FaceDetector = FaceDetector()
}
