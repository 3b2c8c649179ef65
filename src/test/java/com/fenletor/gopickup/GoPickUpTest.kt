/*
 * Checks GoPickUp's helpers under Robolectric. getPreferenceAsString gives the stored
 * default-preferences value for a key, or else a default given as a resource id or a string. The
 * infix guard and ifNull give the receiver, or the block's result when the receiver is null.
 * uncaughtException forwards the error to the default handler in place at the time.
 */
package com.fenletor.gopickup

import android.preference.PreferenceManager

import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GoPickUpTest {

    @Test
    fun preferenceReadersGiveStoredValueElseDefault() {
        // Nothing is stored yet, so the resource default comes back, here the local address on
        // port 8080.
        assertEquals("http://127.0.0.1:8080/",
                GoPickUp.getPreferenceAsString(R.string.pref_webServiceUrl_key, R.string.pref_webServiceUrl_def))
        assertEquals("given", GoPickUp.getPreferenceAsString(R.string.pref_webServiceUrl_key, "given"))

        // commit writes synchronously, so the next read already sees the stored URL. The key comes
        // from the same resource that the reader uses.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(GoPickUp.appContext.getString(R.string.pref_webServiceUrl_key), "http://stored/").commit()
        assertEquals("http://stored/",
                GoPickUp.getPreferenceAsString(R.string.pref_webServiceUrl_key, R.string.pref_webServiceUrl_def))
    }

    @Test
    fun guardAndIfNullGiveValueElseBlockResult() {
        val absent: String? = null
        assertEquals("block", absent guard { "block" })
        assertEquals("block", absent ifNull { "block" })
        assertEquals("value", "value" guard { "block" })
        assertEquals("value", "value" ifNull { "block" })
    }

    @Test
    fun uncaughtExceptionReachesPreviousHandler() {
        val caught = mutableListOf<Throwable>()
        val before = Thread.getDefaultUncaughtExceptionHandler()
        // The recorder is installed before GoPickUp is constructed, so the test holds whether the
        // handler is read at construction or at the call.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> caught += e }
        val error = RuntimeException("crash")
        GoPickUp().uncaughtException(Thread.currentThread(), error)
        // The runner's handler is restored before the assertion, so a failing assert doesn't leave
        // the recorder installed.
        Thread.setDefaultUncaughtExceptionHandler(before)
        assertEquals(listOf(error), caught)
    }
}
