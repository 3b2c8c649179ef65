/*
 * Application subclass that keeps the application context for static access and reads settings
 * from default shared preferences, keyed by string resources. It also reports the app's declared
 * permissions and whether all are granted, and installs itself as the process-wide uncaught
 * exception handler. Every companion member depends on appContext, which is set only in onCreate,
 * so none of them may be used before the application is created.
 */
package com.fenletor.gopickup

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.preference.PreferenceManager
import android.util.Log

import androidx.core.content.ContextCompat

import kotlin.jvm.JvmStatic

class GoPickUp : Application(), Thread.UncaughtExceptionHandler {

    companion object {
        @JvmStatic
        lateinit var appContext: Context

        /**
         * Created on first access, so appContext must already be set by then.
         */
        private val sharedPreferences : SharedPreferences by lazy {
            PreferenceManager.getDefaultSharedPreferences(appContext)
        }

        @JvmStatic
        fun getPreferenceAsString(resourceId: Int, defaultResourceId: Int): String {
            // The key is the string behind resourceId; a missing value falls back to the string of
            // defaultResourceId.
            return sharedPreferences.getString(appContext.getString(resourceId), null)
                    ?: appContext.getString(defaultResourceId)
        }

        @JvmStatic
        fun getPreferenceAsString(resourceId: Int, defaultResource: String): String {
            return sharedPreferences.getString(appContext.getString(resourceId), null)
                    ?: defaultResource
        }

        @JvmStatic
        fun getPreferenceAsBoolean(resourceId: Int, defaultResourceId: Int): Boolean {
            return sharedPreferences.getBoolean(
                    appContext.getString(resourceId),
                    appContext.resources.getBoolean(defaultResourceId))
        }

        @JvmStatic
        val launcherIntent: Intent?
            get() = appContext.packageManager
                    .getLaunchIntentForPackage(appContext.packageName)

        @JvmStatic
        val requiredPermissions: Array<String>
            get() = appContext
                    .packageManager
                    .getPackageInfo(appContext.packageName, PackageManager.GET_PERMISSIONS)
                    .requestedPermissions

        @JvmStatic
        val areRequiredPermissionsHaveBeenGranted: Boolean
            get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Checks each declared permission; below Android 6 permissions are granted at
                // install time, so the result is true.
                requiredPermissions.map { ContextCompat.checkSelfPermission(appContext, it) }
                        .all { it == PackageManager.PERMISSION_GRANTED }
            } else {
                true
            }
    }

    /**
     * Captured at construction, before onCreate installs this object, so it holds the previously
     * installed handler.
     */
    private val old = Thread.getDefaultUncaughtExceptionHandler()

    // Logs uncaught exceptions, then passes them on to the previous handler
    override fun uncaughtException(t: Thread?, e: Throwable?) {
        Log.e(e.toString(), "CRASH LOG")
        old?.uncaughtException(t, e)
    }


    override fun onCreate() {
        super.onCreate()

        appContext = applicationContext

        Thread.setDefaultUncaughtExceptionHandler(this)


    }
}
