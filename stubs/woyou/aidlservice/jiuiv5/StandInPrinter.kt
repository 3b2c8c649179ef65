/*
 * Stand-in for the built-in receipt printer, a device that can't be had here: an IWoyouService
 * that does a printer's work on text and writes the paper to standard output.
 */
package woyou.aidlservice.jiuiv5

import android.graphics.Bitmap
import android.os.Build

class StandInPrinter : IWoyouService.Stub() {
    private val buffer = StringBuilder()
    private var buffered = false
    private var alignment = 0
    private var fontSize = 24f

    // A 384-dot line holds 32 characters at font size 24
    private val lineWidth: Int get() = (768 / fontSize).toInt()

    override fun printerInit(callback: ICallback?) {
        alignment = 0
        fontSize = 24f
    }

    override fun enterPrinterBuffer(clean: Boolean) {
        if (clean) buffer.setLength(0)
        buffered = true
    }

    override fun exitPrinterBuffer(commit: Boolean) {
        buffered = false
        if (commit) write("") else buffer.setLength(0)
    }

    override fun setAlignment(alignment: Int, callback: ICallback?) {
        this.alignment = alignment
    }

    override fun setFontSize(fontSize: Float, callback: ICallback?) {
        this.fontSize = fontSize
    }

    override fun printBitmap(bitmap: Bitmap, callback: ICallback?) =
        write(align("[image ${bitmap.width}x${bitmap.height}]", lineWidth, alignment))

    override fun lineWrap(lines: Int, callback: ICallback?) = write("\n".repeat(lines))

    override fun sendRAWData(data: ByteArray, callback: ICallback?) = write(String(data))

    override fun printColumnsString(
        texts: Array<String>, widths: IntArray, aligns: IntArray, callback: ICallback?
    ) {
        val total = widths.sum()
        write(texts.indices.joinToString("", postfix = "\n") {
            align(texts[it], lineWidth * widths[it] / total, aligns[it])
        })
        callback?.onPrintResult(0, "printed")
    }

    override fun getPrinterModal(): String = Build.MODEL

    // 0 left, 1 centre, 2 right
    private fun align(text: String, width: Int, alignment: Int): String {
        val space = (width - text.length).coerceAtLeast(0)
        val left = when (alignment) { 1 -> space / 2; 2 -> space; else -> 0 }
        return " ".repeat(left) + text.take(width) + " ".repeat(space - left)
    }

    private fun write(text: String) {
        buffer.append(text)
        if (!buffered) {
            print(buffer)
            buffer.setLength(0)
        }
    }
}
