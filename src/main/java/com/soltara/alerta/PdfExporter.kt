/*
 * Draws a one-page report onto a PdfDocument canvas, writes it to the app cache and opens a share
 * chooser with it. The page shows a colored header, totals for the last seven days and up to 18
 * recent records. The drawing order matters: startPage, then every draw call, then finishPage,
 * then writeTo, then close. The file is shared through a FileProvider content URI, not a file
 * path.
 */
package com.soltara.alerta

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument

import androidx.core.content.FileProvider

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object PdfExporter {
    fun createAndShare(context: Context) {
        val document = PdfDocument()
        // 595 by 842 points is the A4 page size in PostScript units. The 1 is the page number.
        val pageInfo = PdfDocument.PageInfo.Builder(595, 842, 1).create()
        val page = document.startPage(pageInfo)
        val canvas = page.canvas
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        val accent = FeedStore.themeColor(context)

        paint.color = accent
        // This is a full-width header band 110 points tall. The title text below is drawn in white
        // on top of it.
        canvas.drawRect(0f, 0f, 595f, 110f, paint)
        paint.color = Color.WHITE
        paint.textSize = 26f
        paint.typeface = Typeface.DEFAULT_BOLD
        canvas.drawText("Soltara Alerta", 35f, 48f, paint)
        paint.textSize = 17f
        paint.typeface = Typeface.DEFAULT
        canvas.drawText("Relatório de ${FeedStore.babyName(context)}", 35f, 78f, paint)

        paint.color = Color.DKGRAY
        paint.textSize = 15f
        canvas.drawText("Gerado em ${FeedStore.format(System.currentTimeMillis())}", 35f, 140f, paint)
        // Each entry's first value is summed as a feeding count and its second as milliliters to
        // give the weekly totals.
        val week = FeedStore.last7Days(context)
        val totalFeeds = week.sumOf { it.first }
        val totalMl = week.sumOf { it.second }
        paint.typeface = Typeface.DEFAULT_BOLD
        paint.textSize = 19f
        canvas.drawText("Resumo dos últimos 7 dias", 35f, 185f, paint)
        paint.typeface = Typeface.DEFAULT
        paint.textSize = 16f
        canvas.drawText("Alimentações: $totalFeeds", 35f, 218f, paint)
        canvas.drawText("Volume registrado: $totalMl ml", 260f, 218f, paint)

        paint.typeface = Typeface.DEFAULT_BOLD
        canvas.drawText("Últimos registros", 35f, 270f, paint)
        paint.typeface = Typeface.DEFAULT
        paint.textSize = 14f
        // Rows start at a baseline of 300 and step 26 points. With 18 rows the last baseline is
        // 300+17*26=742, which stays above the footer at 810.
        var y = 300f
        FeedStore.feeds(context).take(18).forEach {
            paint.color = Color.DKGRAY
            // The milliliter part is left out when ml is zero or negative, so those entries show
            // only the time and type.
            canvas.drawText("${FeedStore.format(it.time)}  •  ${it.type}  ${if(it.ml>0) "• ${it.ml} ml" else ""}", 35f, y, paint)
            y += 26f
        }
        paint.color = Color.GRAY
        paint.textSize = 11f
        canvas.drawText("Este relatório é informativo e não substitui a orientação do pediatra.", 35f, 810f, paint)
        document.finishPage(page)

        val folder = File(context.cacheDir, "reports").apply { mkdirs() }
        // The name contains only the day, so a second export on the same day overwrites the
        // earlier file.
        val file = File(folder, "relatorio_soltara_${SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())}.pdf")
        file.outputStream().use { document.writeTo(it) }
        document.close()
        // The authority must match a FileProvider declared as packageName plus ".files" whose
        // paths cover cache/reports. Otherwise getUriForFile throws.
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.files", file)
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "application/pdf"
            putExtra(Intent.EXTRA_STREAM, uri)
            // The flag lets the receiving app read the content URI without any broader file
            // access.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        context.startActivity(Intent.createChooser(intent, "Compartilhar relatório"))
    }
}
