/*
 * Drives MainActivity through a Robolectric controller with a RecordingPrinter registered first.
 * The tests check what the launch sets up and that links load in the same WebView. They check that
 * the page's playSound starts and stops the alert, and that pausing, stopping and destroying the
 * activity stop the sound and release the player. They also check that a long press followed by
 * the right password opens settings. Every test must call launch before it uses activity or
 * webView.
 */
package com.fenletor.gopickup

import android.content.DialogInterface
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.EditText

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

import com.fenletor.gopickup.other.ProductIconLongPressListener
import com.fenletor.gopickup.settings.SettingsActivity
import com.fenletor.sunmiprinter.PrinterService

import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

import java.lang.reflect.Proxy
import java.util.concurrent.TimeUnit

// Makes the alert sound playable on the host
fun registerAlertSound() = ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(
        RuntimeEnvironment.getApplication(), Settings.System.DEFAULT_NOTIFICATION_URI), ShadowMediaPlayer.MediaInfo())

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    // setup in launch runs create through resume and then makes the activity visible.
    private val controller = Robolectric.buildActivity(MainActivity::class.java)
    private val activity get() = controller.get()
    // The WebView is looked up on each use, so it is found only once onCreate has set the content
    // view.
    private val webView get() = activity.findViewById<WebView>(R.id.webView_main)

    private fun launch() {
        // Registered before setup because the launch already binds the printer: the first test
        // checks isConnected straight after.
        registerPrinter(RecordingPrinter())
        controller.setup()
    }

    @Test
    fun launchLoadsDefaultUrlWithBridgeAndClient() {
        launch()
        assertEquals(activity.getString(R.string.pref_webServiceUrl_def), shadowOf(webView).lastLoadedUrl)
        assertTrue(shadowOf(webView).getJavascriptInterface("fenletor") is JsObject)
        assertTrue(webView.webViewClient is CustomWebViewClient)
        assertTrue(PrinterService.shared.isConnected)
        // nextStartedActivity gives the earliest recorded start, which here is the request for
        // runtime permissions.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun linksStayInWebView() {
        launch()
        // Every method of this proxy returns the same Uri, so only getUrl may be called on it.
        val request = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WebResourceRequest::class.java))
                { _, _, _ -> Uri.parse("http://127.0.0.1/next") } as WebResourceRequest
        assertTrue(webView.webViewClient.shouldOverrideUrlLoading(webView, request))
        assertEquals("http://127.0.0.1/next", shadowOf(webView).lastLoadedUrl)
        // With a null view, the client answers false and leaves the request to the WebView.
        assertFalse(webView.webViewClient.shouldOverrideUrlLoading(null, request))
    }

    @Test
    fun pagePlaysAndStopsAlertSound() {
        // Registered before launch, ahead of the first MediaPlayer.create.
        registerAlertSound()
        var player: android.media.MediaPlayer? = null
        // Captures the MediaPlayer that SoundPlayer creates, since its field is private.
        ShadowMediaPlayer.setCreateListener { created, _ -> player = created }
        launch()
        val page = shadowOf(webView).getJavascriptInterface("fenletor") as JsObject

        page.playSound(true)
        assertTrue(player!!.isPlaying)
        page.playSound(false)
        assertFalse(player!!.isPlaying)
        // Started again so that the lifecycle steps below have a playing sound to stop.
        page.playSound(true)
        // Pausing and stopping already silence the sound. Only destroy releases the player, which
        // leaves it in END.
        controller.pause().stop()
        assertFalse(player!!.isPlaying)
        controller.destroy()
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).state)
    }

    @Test
    fun longPressAndRightPasswordOpenSettings() {
        launch()
        // Drops the permission request and any other launch starts, so the wrong-password check
        // can expect that nothing was started.
        shadowOf(activity).clearNextStartedActivities()
        val button = activity.findViewById<View>(R.id.view_setting_button)
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        // Advances the main looper by exactly the long-press delay, which runs the posted runnable
        // and shows the dialog under the tag PasswordDialog.
        ShadowLooper.idleMainLooper(ProductIconLongPressListener.LONG_PRESS_DELAY, TimeUnit.MILLISECONDS)
        val dialog = (activity.supportFragmentManager.findFragmentByTag("PasswordDialog") as DialogFragment)
                .dialog as AlertDialog
        val ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE)

        dialog.findViewById<EditText>(R.id.editText_password)!!.setText("wrong")
        ok.performClick()
        assertNull(shadowOf(activity).nextStartedActivity)
        // A wrong entry starts nothing and keeps the dialog open for another try.
        assertTrue(dialog.isShowing)

        dialog.findViewById<EditText>(R.id.editText_password)!!.setText(activity.getString(R.string.password))
        ok.performClick()
        // With the right password, SettingsActivity starts and MainActivity finishes.
        assertEquals(SettingsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }
}
