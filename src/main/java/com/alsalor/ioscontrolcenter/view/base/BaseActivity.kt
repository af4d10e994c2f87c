/*
 * Base for activities that applies a stored language to the app's resources at creation and offers
 * a shorthand to launch another activity by class. Subclasses must call super.onCreate first,
 * because it sets mActivity and the locale before their own layout is inflated.
 */
package com.alsalor.ioscontrolcenter.view.base

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.alsalor.ioscontrolcenter.utils.PreferenceKeys
import com.alsalor.ioscontrolcenter.utils.PreferenceUtils

import java.util.Locale

abstract class BaseActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate, so calling startActivity(Class) before then throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var mActivity: Activity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mActivity = this
        // Applies the language stored by MainActivity.onLanguageChosen before the screen inflates.
        val code = PreferenceUtils.getString(this, PreferenceKeys.getLanguageCodekey(), "")
        // An empty stored code, which is the default, leaves the current locale unchanged.
        if (code.isNotEmpty()) {
            resources.configuration.setLocale(Locale(code))
            resources.updateConfiguration(resources.configuration, resources.displayMetrics)
        }
    }

    protected fun <T> startActivity(clazz: Class<T>) {
        val intent = Intent(mActivity, clazz)
        // With SINGLE_TOP, a target already at the top of its task is reused instead of a second
        // instance being stacked on it.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
        startActivity(intent)
    }
}
