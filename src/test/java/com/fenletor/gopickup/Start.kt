/*
 * Reports on standard output what the launch showed: the latest toast and the URL that the WebView
 * loaded. When the receipt property names a file, its text is then fed to the page's print bridge,
 * so StandInPrinter writes the paper to standard output as well.
 */
package com.fenletor.gopickup

import android.webkit.WebView

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

import woyou.aidlservice.jiuiv5.StandInPrinter

import java.io.File

/**
 * The start, with Robolectric as the app's host: mvn test -Dtest=Start [-Dreceipt=FILE].
 * Hands the stand-in printer to the printer service's bind intent, makes the alert sound playable,
 * launches MainActivity and, with a receipt, calls fenletor.print(json) as the page's script would.
 */
@RunWith(RobolectricTestRunner::class)
class Start {

    @Test
    fun start() {
        registerPrinter(StandInPrinter())
        registerAlertSound()

        val activity = Robolectric.buildActivity(MainActivity::class.java)
                .create().start().resume().visible().get()
        val webView = activity.findViewById<WebView>(R.id.webView_main)
        println("Toast: " + ShadowToast.getTextOfLatestToast())
        println("Loaded: " + shadowOf(webView).lastLoadedUrl)

        // Without the property, the run ends after the launch report.
        val receipt = System.getProperty("receipt") ?: return
        (shadowOf(webView).getJavascriptInterface("fenletor") as JsObject).print(File(receipt).readText())
    }
}
