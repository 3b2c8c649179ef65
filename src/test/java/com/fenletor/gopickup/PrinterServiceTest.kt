/*
 * Checks PrinterService with a RecordingPrinter bound in place of the device. Each binder call is
 * logged as a short string, so a test can compare the whole call order. bind runs before each
 * test: it registers the printer, binds the service and idles the main looper so that the
 * connection callback has run. The tests drive JsObject.print with a two-row receipt and show that
 * a disconnect stops printing until the service binds again.
 */
package com.fenletor.gopickup

import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper

import com.fenletor.sunmiprinter.PrinterService

import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

import woyou.aidlservice.jiuiv5.ICallback
import woyou.aidlservice.jiuiv5.IWoyouService

import java.time.Duration

// Makes the printer service's bind intent reach the given printer
fun registerPrinter(printer: IWoyouService.Stub) =
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                Intent("woyou.aidlservice.jiuiv5.IWoyouService").setPackage("woyou.aidlservice.jiuiv5"),
                ComponentName("woyou.aidlservice.jiuiv5", "Printer"), printer)

/**
 * Callbacks are ignored, so no call ever reports a result back to PrinterService.
 */
class RecordingPrinter : IWoyouService.Stub() {
    val calls = mutableListOf<String>()
    override fun printerInit(callback: ICallback?) { calls += "init" }
    override fun enterPrinterBuffer(clean: Boolean) { calls += "enter $clean" }
    override fun exitPrinterBuffer(commit: Boolean) { calls += "exit $commit" }
    override fun setAlignment(alignment: Int, callback: ICallback?) { calls += "align $alignment" }
    override fun setFontSize(fontSize: Float, callback: ICallback?) { calls += "font $fontSize" }
    // Only the width is logged; the receipt's image is expected to log as bitmap 2.
    override fun printBitmap(bitmap: Bitmap, callback: ICallback?) { calls += "bitmap ${bitmap.width}" }
    override fun lineWrap(lines: Int, callback: ICallback?) { calls += "wrap $lines" }
    override fun sendRAWData(data: ByteArray, callback: ICallback?) { calls += "raw ${String(data)}" }
    override fun printColumnsString(texts: Array<String>, widths: IntArray, aligns: IntArray,
            callback: ICallback?) { calls += "${texts.toList()} ${widths.toList()} ${aligns.toList()}" }
    override fun getPrinterModal() = ""
}

@RunWith(RobolectricTestRunner::class)
class PrinterServiceTest {
    private val printer = RecordingPrinter()
    /**
     * A Base64 PNG that the receipt's first row carries in its image field.
     */
    private val png = "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAYAAABytg0kAAAAEElEQVR4nGNgYGD4D8UQBgAd9AP9yOH2qAAAAABJRU5ErkJggg=="
    /**
     * Two rows: the first has an image and two columns with widths 3 and 1, and the second has no
     * image and one column.
     */
    private val receipt = """[{"str": ["Tea", "2"], "col": [3, 1], "align": [0, 2], "fontSize": 24, "image": "$png"},
        {"str": ["Total"], "col": [1], "align": [1], "fontSize": 32, "image": null}]"""

    @Before
    fun bind() {
        registerPrinter(printer)
        PrinterService.shared.binding(RuntimeEnvironment.getApplication())
        // Binding completes asynchronously; idling the main looper delivers onServiceConnected
        // before the test body runs.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun printsReceiptInOneBuffer() {
        JsObject().print(receipt)
        // One buffer is opened with clean true. The image is printed centred with alignment 1,
        // whatever the row's aligns say, and then wrapped by one line. Each row then resets the
        // printer, sets its font size and prints its texts with their widths and aligns. Three
        // wraps feed the paper before the buffer is committed.
        assertEquals(listOf("enter true", "align 1", "bitmap 2", "wrap 1", "init", "font 24.0",
                "[Tea, 2] [3, 1] [0, 2]", "init", "font 32.0", "[Total] [1] [1]", "wrap 3", "exit true"),
                printer.calls)
    }

    @Test
    fun disconnectStopsPrintingUntilBoundAgain() {
        // Simulates the service dying by calling the last recorded connection directly.
        shadowOf(RuntimeEnvironment.getApplication()).boundServiceConnections.last()
                .onServiceDisconnected(ComponentName("woyou.aidlservice.jiuiv5", "Printer"))
        assertEquals("Printer Service Disconnected", ShadowToast.getTextOfLatestToast())
        assertFalse(PrinterService.shared.isConnected)

        JsObject().print(receipt)
        // While disconnected, print reaches the printer not at all, and a direct lineWrap shows
        // the error toast instead.
        assertEquals(listOf<String>(), printer.calls)
        PrinterService.shared.lineWrap(1)
        assertEquals("Printer Service Error", ShadowToast.getTextOfLatestToast())

        // Two seconds of looper time are enough for the service to be bound again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(PrinterService.shared.isConnected)
    }

    @Test
    fun sendsRawData() {
        // Raw bytes go through alone, with no buffer, init or wrap around them.
        PrinterService.shared.sendRawData("AB".toByteArray())
        assertEquals(listOf("raw AB"), printer.calls)
    }
}
