/*
 * Bridge methods that page JavaScript calls under the name fenletor, to print receipts on the
 * printer and to start or stop a sound.
 */
package com.fenletor.gopickup

import android.graphics.Bitmap
import android.webkit.JavascriptInterface

import com.google.gson.GsonBuilder
import com.fenletor.gopickup.widget.SoundPlayer
import com.fenletor.sunmiprinter.PrinterService

class JsObject {

    @JavascriptInterface
    fun print(json: String) {
        // The JSON is decoded before the connection check, so malformed input throws even when no
        // printer is connected.
        val receiptRows = GsonBuilder().create().fromJson(json, Array<ReceiptRow>::class.java)

        if (!PrinterService.shared.isConnected) return

        PrinterService.shared.enterPrinterBuffer()

        receiptRows.forEach {
            if (it.image != null) {
                val bitmap: Bitmap = PrinterService.shared.newBitmap(it.image)
                PrinterService.shared.printHeader(bitmap)
            }

            // Printer state is reset before each row's font and columns are set.
            PrinterService.shared.initPrinter()
            PrinterService.shared.setFont(it.fontSize.toFloat())
            PrinterService.shared.printColumnsString(it.str, it.col, it.align)
        }

        PrinterService.shared.lineWrap(3)
        PrinterService.shared.exitPrinterBuffer()
    }

    @JavascriptInterface
    fun playSound(isPlay: Boolean) {
        if (isPlay) {
            SoundPlayer.shared.startPlayer()
        } else {
            SoundPlayer.shared.stopPlayer()
        }
    }

}
