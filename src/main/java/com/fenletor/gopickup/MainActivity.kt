/*
 * Main screen that hosts a full-page web view whose page can print and play sounds through
 * JsObject. onCreate configures the web view, requests missing permissions and binds the printer
 * service, and onStart loads the configured URL. Stopping the activity silences the sound, and
 * destroying it releases the player. A long press on the settings button, detected by
 * ProductIconLongPressListener through a handler and runnable, asks for a password before opening
 * settings.
 */
package com.fenletor.gopickup

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.webkit.WebView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

import com.fenletor.gopickup.other.ProductIconLongPressListener
import com.fenletor.gopickup.settings.SettingsActivity
import com.fenletor.gopickup.widget.PasswordDialogFragment
import com.fenletor.gopickup.widget.SoundPlayer
import com.fenletor.sunmiprinter.PrinterService

import java.lang.ref.WeakReference

class MainActivity : AppCompatActivity() {

    /**
     * Created with the activity, so it posts to the main thread's looper.
     */
    private val longPressHandler = Handler()
    private lateinit var longPressRunnable: Runnable

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        requestPermissionForExternalStorage()
        setupWebView()
        connectPrinterService()

        val weakReference = WeakReference<MainActivity>(this)
        // The weak reference keeps a pending runnable from holding a destroyed activity alive.
        longPressRunnable = Runnable { weakReference.get()?.onProductIconLongPress() }

        val onTouchListener = ProductIconLongPressListener(longPressHandler, longPressRunnable)
        findViewById<View>(R.id.view_setting_button).setOnTouchListener(onTouchListener)

    }

    override fun onStart() {
        super.onStart()

        // Runs on every start, so returning to the activity reloads the stored URL, or the default
        // when none is saved.
        val url = GoPickUp.getPreferenceAsString(
                R.string.pref_webServiceUrl_key, R.string.pref_webServiceUrl_def)
        findViewById<WebView>(R.id.webView_main).loadUrl(url)
    }

    override fun onStop() {
        super.onStop()

        // Sound stops whenever the activity leaves the screen, not only when it is destroyed.
        SoundPlayer.shared.stopPlayer()
    }

    override fun onDestroy() {
        super.onDestroy()

        SoundPlayer.shared.destroy()
    }

    private fun setupWebView() {
        findViewById<WebView>(R.id.webView_main).settings.defaultTextEncodingName = "utf-8"
        findViewById<WebView>(R.id.webView_main).settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.webView_main).settings.domStorageEnabled = true
        findViewById<WebView>(R.id.webView_main).settings.useWideViewPort = true

        // Page scripts reach JsObject's methods through the global fenletor object.
        findViewById<WebView>(R.id.webView_main).addJavascriptInterface(JsObject(), "fenletor")
        findViewById<WebView>(R.id.webView_main).webChromeClient = WebChromeClient()
        findViewById<WebView>(R.id.webView_main).webViewClient = CustomWebViewClient(findViewById<WebView>(R.id.webView_main))

        WebView.setWebContentsDebuggingEnabled(true)
    }

    private fun connectPrinterService() {
        PrinterService.shared.binding(applicationContext)
    }

    private fun requestPermissionForExternalStorage() {
        if (!GoPickUp.areRequiredPermissionsHaveBeenGranted) {
            val PERMISSIONS_REQUEST_CODE: Int = 1
            ActivityCompat.requestPermissions(this,
                    GoPickUp.requiredPermissions, PERMISSIONS_REQUEST_CODE)
        }
    }

    private fun onProductIconLongPress() {
        // The runnable can fire after destruction, so it returns early instead of showing a
        // dialog.
        if (isDestroyed) {
            Log.d("isDestroyed", "")
            return
        }

        val weakReference = WeakReference<MainActivity>(this)
        val onPasswordCorrectAction: () -> Unit = {
            weakReference.get()?.let {
                it.startActivity(Intent(it, SettingsActivity::class.java))
                // Finishing removes this screen from the back stack once settings opens.
                it.finish()
            }
        }

        PasswordDialogFragment.newInstance(null, onPasswordCorrectAction)
                .show(supportFragmentManager.beginTransaction(), "PasswordDialog")
    }
}
