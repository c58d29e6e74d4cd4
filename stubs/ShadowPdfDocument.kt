// Stand-in for Android's PDF renderer, which is the host's and has no natives in Robolectric: a
// Robolectric shadow of android.graphics.pdf.PdfDocument (registered in robolectric.properties).
// Each page's Canvas keeps the drawRect and drawText calls, and writeTo hands them on to PDFBox.
package com.soltara.alerta.stubs

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument

import java.io.OutputStream

import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.font.PDType1Font
import org.apache.pdfbox.pdmodel.font.Standard14Fonts
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

@Implements(PdfDocument::class)
class ShadowPdfDocument {
    private class Recorder(val info: PdfDocument.PageInfo) : Canvas() {
        val calls = mutableListOf<(PDPageContentStream) -> Unit>()

        override fun drawRect(left: Float, top: Float, right: Float, bottom: Float, paint: Paint) {
            val color = paint.color
            calls += { it.color(color); it.addRect(left, info.pageHeight - bottom, right - left, bottom - top); it.fill() }
        }

        override fun drawText(text: String, x: Float, y: Float, paint: Paint) {
            val color = paint.color
            val size = paint.textSize
            val bold = paint.typeface == Typeface.DEFAULT_BOLD
            calls += {
                val font = PDType1Font(if (bold) Standard14Fonts.FontName.HELVETICA_BOLD else Standard14Fonts.FontName.HELVETICA)
                it.beginText(); it.color(color); it.setFont(font, size); it.newLineAtOffset(x, info.pageHeight - y)
                // The standard fonts have no glyph for emoji and the like: those characters are left out.
                it.showText(text.filter { c -> runCatching { font.encode(c.toString()) }.isSuccess }); it.endText()
            }
        }

        private fun PDPageContentStream.color(color: Int) =
            setNonStrokingColor((color shr 16 and 255) / 255f, (color shr 8 and 255) / 255f, (color and 255) / 255f)
    }

    private val pages = mutableListOf<Recorder>()

    @Implementation
    fun startPage(pageInfo: PdfDocument.PageInfo): PdfDocument.Page {
        val canvas = Recorder(pageInfo)
        pages += canvas
        return ReflectionHelpers.callConstructor(PdfDocument.Page::class.java,
            ClassParameter.from(Canvas::class.java, canvas), ClassParameter.from(PdfDocument.PageInfo::class.java, pageInfo))
    }

    @Implementation
    fun finishPage(page: PdfDocument.Page) = Unit

    @Implementation
    fun writeTo(out: OutputStream) = PDDocument().use { document ->
        pages.forEach { recorder ->
            val page = PDPage(PDRectangle(recorder.info.pageWidth.toFloat(), recorder.info.pageHeight.toFloat()))
            document.addPage(page)
            PDPageContentStream(document, page).use { stream -> recorder.calls.forEach { it(stream) } }
        }
        document.save(out)
    }

    @Implementation
    fun close() = Unit
}
