/*
 * Renders a map label as a bitmap: an optional second line under a title, each in white text over
 * a translucent dark stroke. The label's size is derived from the text widths and font line
 * heights plus an outline margin on every side. makeIcon allocates a bitmap of exactly that size
 * and places the baselines so the lines stack inside it.
 */
package ru.beltarel.agrohistory.frg.map

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.util.Size
import kotlin.math.ceil
import kotlin.math.max
import ru.beltarel.agrohistory.AgrohistoryApp

/**
 * Draws the name labels of map shapes: the title (bold) over the subtitle, white with a dark
 * outline so that they read on any map.
 */
class IconGenerator(context: Context?) {
    /**
     * Without a context, the application context supplies the screen density.
     */
    private val density = (context ?: AgrohistoryApp.context).resources.displayMetrics.density
    /**
     * Two dp; it is both the stroke width and the margin added on each side.
     */
    private val outline = 2 * density

    /**
     * Centre alignment makes the x given to drawText the middle of the line.
     */
    private val titlePaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = 13 * density
        typeface = Typeface.DEFAULT_BOLD
        textAlign = Paint.Align.CENTER
    }
    private val subtitlePaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = 11 * density
        textAlign = Paint.Align.CENTER
    }

    /**
     * Ascent is negative, so for ascent -12 and descent 3 the line is 15 px tall.
     */
    private fun lineHeight(paint: Paint) = paint.fontMetrics.let { it.descent - it.ascent }

    /** Size in px of the label makeIcon draws for these texts. */
    fun getTextSize(title: CharSequence, subtitle: CharSequence): Size {
        // For a 80 px title, a 60 px subtitle and a 4 px outline (density 2), the width is ceil(80
        // + 8) = 88.
        val width = max(titlePaint.measureText(title.toString()), subtitlePaint.measureText(subtitle.toString()))
        val height = lineHeight(titlePaint) + if (subtitle.isNotEmpty()) lineHeight(subtitlePaint) else 0f
        return Size(ceil(width + 2 * outline).toInt(), ceil(height + 2 * outline).toInt())
    }

    fun makeIcon(title: CharSequence, subtitle: CharSequence): Bitmap {
        val size = getTextSize(title, subtitle)
        // createBitmap rejects zero sizes, so each side is at least 1 px.
        val bitmap = Bitmap.createBitmap(max(size.width, 1), max(size.height, 1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val x = size.width / 2f
        // The first baseline sits at the top margin plus the title's ascent, so the title's top
        // lands at the margin.
        var y = outline - titlePaint.fontMetrics.ascent
        drawOutlined(canvas, title.toString(), x, y, titlePaint)
        if (subtitle.isNotEmpty()) {
            // The next baseline is below the title's descent plus the subtitle's ascent.
            y += titlePaint.fontMetrics.descent - subtitlePaint.fontMetrics.ascent
            drawOutlined(canvas, subtitle.toString(), x, y, subtitlePaint)
        }
        return bitmap
    }

    /**
     * The stroke is drawn first and the white fill over it, so only the outer part of the stroke
     * stays visible. The shared paint is left in fill style and white.
     */
    private fun drawOutlined(canvas: Canvas, text: String, x: Float, y: Float, paint: TextPaint) {
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = outline
        paint.color = Color.argb(200, 0, 0, 0)
        canvas.drawText(text, x, y, paint)
        paint.style = Paint.Style.FILL
        paint.color = Color.WHITE
        canvas.drawText(text, x, y, paint)
    }
}
