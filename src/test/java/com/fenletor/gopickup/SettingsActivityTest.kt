/*
 * Follows a URL change from end to end. The URL is set on the EditTextPreference for the
 * web-service key, and back finishes the settings screen and starts MainActivity. A MainActivity
 * built from that very intent then loads the new URL.
 */
package com.fenletor.gopickup

import android.preference.EditTextPreference
import android.webkit.WebView

import com.fenletor.gopickup.settings.SettingsActivity

import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {

    @Test
    fun enteredUrlIsLoadedByMainActivityStartedOnBack() {
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val preference = settings.findPreference(settings.getString(R.string.pref_webServiceUrl_key))
        (preference as EditTextPreference).text = "http://127.0.0.1:9090/"

        settings.onBackPressed()
        assertTrue(settings.isFinishing)
        val intent = shadowOf(settings).nextStartedActivity
        assertEquals(MainActivity::class.java.name, intent.component!!.className)

        // MainActivity binds the printer on launch, so one is registered before setup.
        registerPrinter(RecordingPrinter())
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        assertEquals("http://127.0.0.1:9090/", shadowOf(main.findViewById<WebView>(R.id.webView_main)).lastLoadedUrl)
    }
}
