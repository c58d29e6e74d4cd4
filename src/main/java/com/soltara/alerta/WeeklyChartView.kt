/*
 * Draws a seven-slot bar chart from the second value of each pair, scaled against the largest such
 * value. Each bar gets a Brazilian Portuguese weekday label below it and its count above it, with
 * all geometry recomputed from the view size on each draw.
 */
package com.soltara.alerta

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class WeeklyChartView(context: Context, private val values: List<Pair<Int, Int>>, private val accent: Int) : View(context) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val padding = 36f
        val bottom = height - 42f
        val usableHeight = height - 80f
        // Taking at least 1 keeps the division below from hitting zero when all values are 0 or
        // the list is empty.
        val maxValue = values.maxOfOrNull { it.second }?.coerceAtLeast(1) ?: 1
        // Slots are a seventh of the inner width whatever the list size: for width 1000, each slot
        // is (1000-72)/7 ≈ 132.6 and its centred bar ≈ 72.9.
        val barWidth = (width - padding * 2) / 7f
        val drawnBarWidth = barWidth * 0.55f
        // Day labels start six days ago and advance one day per bar
        val date = Calendar.getInstance()
        date.add(Calendar.DAY_OF_YEAR, -6)
        values.forEachIndexed { index, item ->
            val x = padding + index * barWidth + (barWidth - drawnBarWidth) / 2f
            val barHeight = usableHeight * item.second.toFloat() / maxValue
            paint.color = accent
            canvas.drawRoundRect(x, bottom - barHeight, x + drawnBarWidth, bottom, 10f, 10f, paint)
            paint.color = Color.GRAY
            paint.textSize = 25f
            paint.textAlign = Paint.Align.CENTER
            val dayName = SimpleDateFormat("EEE", Locale("pt", "BR")).format(date.time).take(3)
            canvas.drawText(dayName, x + drawnBarWidth / 2f, height - 10f, paint)
            paint.color = accent
            paint.textSize = 22f
            // Clamping the baseline to at least 22 keeps a full-height bar's count from being
            // drawn above the top edge.
            canvas.drawText(item.second.toString(), x + drawnBarWidth / 2f, maxOf(22f, bottom - barHeight - 8), paint)
            // Advancing after each bar puts the bar at index 6 on the current day.
            date.add(Calendar.DAY_OF_YEAR, 1)
        }
    }
}
