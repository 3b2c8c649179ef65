/*
 * Edits the app's preferences on a screen built from R.xml.preferences. Leaving it with back
 * relaunches MainActivity through the launcher intent that GoPickUp holds.
 */
package com.fenletor.gopickup.settings

import android.os.Bundle
import android.preference.PreferenceActivity

import com.fenletor.gopickup.GoPickUp
import com.fenletor.gopickup.R

class SettingsActivity : PreferenceActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addPreferencesFromResource(R.xml.preferences)
    }

    // MainActivity finished when the settings opened: bring it back so that it loads the new URL
    override fun onBackPressed() {
        // When launcherIntent is null, nothing is started and back only closes this screen.
        GoPickUp.launcherIntent?.let { startActivity(it) }
        finish()
    }
}
