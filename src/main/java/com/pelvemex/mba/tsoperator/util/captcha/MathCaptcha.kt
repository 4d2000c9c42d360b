package com.pelvemex.mba.tsoperator.util.captcha

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import kotlin.random.Random

/**
 * A random sum such as "7 + 3 = ?", drawn into [image] of [width] x [height] pixels, that a person
 * answers to send a form.
 */
class MathCaptcha(width: Int, height: Int, options: MathOptions) {

    /** The operators a question may use. */
    enum class MathOptions { PLUS_MINUS }

    /** The question drawn into [image]. */
    val question: String
    private val result: Int
    val image: Bitmap

    init {
        // The larger number comes first, so a difference is never below zero.
        val first = Random.nextInt(1, 21)
        val second = Random.nextInt(1, first + 1)
        val (text, value) = when (options) {
            MathOptions.PLUS_MINUS ->
                if (Random.nextBoolean()) "$first + $second = ?" to first + second
                else "$first - $second = ?" to first - second
        }
        question = text
        result = value
        image = draw(width, height)
    }

    /** Whether [answer], a whole number, is the result of the question. */
    fun checkAnswer(answer: String): Boolean = answer.trim().toIntOrNull() == result

    private fun draw(width: Int, height: Int): Bitmap {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        // A few random lines across the text make it harder for a machine to read.
        paint.color = Color.LTGRAY
        paint.strokeWidth = 3f
        repeat(6) {
            canvas.drawLine(
                Random.nextFloat() * width, Random.nextFloat() * height,
                Random.nextFloat() * width, Random.nextFloat() * height, paint
            )
        }
        paint.color = Color.DKGRAY
        paint.typeface = Typeface.DEFAULT_BOLD
        paint.textSize = height * 0.5f
        paint.textAlign = Paint.Align.CENTER
        canvas.drawText(question, width / 2f, height / 2f - (paint.descent() + paint.ascent()) / 2, paint)
        return bitmap
    }
}
