/*
 * Shows which app is saved as the default music player and lets the user change it. The saved
 * package name is read on creation. It is read again when ChooseAppActivity, opened with action
 * and request code 1, returns RESULT_OK; any other request or result leaves the shown name as it
 * is.
 */
package com.alsalor.ioscontrolcenter.view.activities

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View

import com.alsalor.ioscontrolcenter.R
import com.alsalor.ioscontrolcenter.utils.BundleKeys
import com.alsalor.ioscontrolcenter.utils.PreferenceKeys
import com.alsalor.ioscontrolcenter.utils.PreferenceUtils
import com.alsalor.ioscontrolcenter.view.base.BaseActivity

import kotlinx.android.synthetic.main.activity_music_control.*

class MusicControlActivity : BaseActivity(), View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_music_control)
        initView()
        initData()
    }

    private fun initView() {
        tvTitle.setText(R.string.control_center)
        imgBack.setOnClickListener(this)
        vChooseMusicPlayer.setOnClickListener(this)
        vMusicPlayer.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            com.chstudio.controlcenter.R.id.imgBack -> onBackPressed()
            com.chstudio.controlcenter.R.id.vChooseMusicPlayer -> {
                val intent = Intent(mActivity, ChooseAppActivity::class.java)
                // 1 selects the music player chooser and is also the request code
                intent.putExtra(BundleKeys.getActionChooseAppKey(), 1)
                startActivityForResult(intent, 1)
            }
            com.chstudio.controlcenter.R.id.vMusicPlayer -> {
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only this screen's own request counts, and a cancelled choice keeps the current label.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            initData()
        }
    }

    private fun initData() {
        // An empty string stands for no player chosen yet.
        val pn = PreferenceUtils.getString(mActivity, PreferenceKeys.getDefaultMusicPlayerKey(), "")
        // With no saved player, the text view keeps the text the layout gives it.
        if (pn.isEmpty()) {
            return
        }
        // pn is a package name, and its label is shown. A player that is no longer installed
        // leaves the text as it is.
        try {
            val applicationInfo = packageManager.getApplicationInfo(pn, 0)
            tvMusicPlayer.text = applicationInfo.loadLabel(packageManager)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
    }

}
