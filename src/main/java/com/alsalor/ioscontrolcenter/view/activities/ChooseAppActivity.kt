package com.alsalor.ioscontrolcenter.view.activities

import android.app.Activity
import android.content.pm.ApplicationInfo
import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager

import com.alsalor.ioscontrolcenter.R
import com.alsalor.ioscontrolcenter.model.AppInfo
import com.alsalor.ioscontrolcenter.utils.BundleKeys
import com.alsalor.ioscontrolcenter.utils.DeviceUtils
import com.alsalor.ioscontrolcenter.utils.PreferenceKeys
import com.alsalor.ioscontrolcenter.utils.PreferenceUtils
import com.alsalor.ioscontrolcenter.view.adapters.MusicPlayerAdapter
import com.alsalor.ioscontrolcenter.view.base.BaseActivity

import kotlinx.android.synthetic.main.activity_choose_app.*

/**
 * Lists the launchable apps and saves the one tapped. The action extra says what for: 1 makes it
 * the default music player and returns RESULT_OK, 2 puts it into the panel's app slot given by the
 * position extra.
 */
class ChooseAppActivity : BaseActivity(), MusicPlayerAdapter.IAppAdapterListenr {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_app)
        initView()
    }

    private fun initView() {
        tvTitle.setText(R.string.choose_app)
        imgBack.setOnClickListener { onBackPressed() }
        rvApps.layoutManager = LinearLayoutManager(this)
        rvApps.adapter = MusicPlayerAdapter(mActivity, DeviceUtils.getListApplicationInfo(this), this)
    }

    override fun onClickApp(ai: ApplicationInfo) {
        when (intent.getIntExtra(BundleKeys.getActionChooseAppKey(), 0)) {
            1 -> {
                PreferenceUtils.putString(mActivity, PreferenceKeys.getDefaultMusicPlayerKey(), ai.packageName)
                setResult(Activity.RESULT_OK)
                finish()
            }
            2 -> {
                saveAppToSlot(ai, intent.getIntExtra(BundleKeys.getPositionKey(), 0))
                finish()
            }
        }
    }

    /**
     * A slot inside the saved list is replaced; a slot past its end appends the app. For example,
     * with two saved apps, slot 1 replaces the second one and slot 4 adds a third.
     */
    private fun saveAppToSlot(ai: ApplicationInfo, position: Int) {
        val listApp = PreferenceUtils.getListApp(mActivity)
        val appInfo = AppInfo(ai.loadLabel(packageManager).toString(), ai.packageName)
        if (position < listApp.size) {
            listApp[position] = appInfo
        } else {
            listApp.add(appInfo)
        }
        PreferenceUtils.saveListApp(mActivity, listApp)
    }
}
