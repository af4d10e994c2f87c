/*
 * Hosts the main settings screen of an overlay control panel: it wires the rows, switches and
 * on/off toggle to preferences, dialogs, other screens and the background service that draws the
 * overlay. The toggle's state is saved under one preference key and read again at startup, so
 * turning it on leads to the overlay permission check, then to starting and binding the service;
 * turning it off unbinds and stops it. The mBound flag and the single ServiceConnection are shared
 * by the start, stop and destroy paths. On creation it also asks for runtime permissions, may show
 * a rating prompt and a background-run prompt, and prepares an interstitial ad shown before some
 * screens open.
 */
package com.alsalor.ioscontrolcenter.view.activities

import android.Manifest
import android.annotation.SuppressLint
import android.app.AppOpsManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.graphics.PixelFormat
import android.net.Uri
import android.os.Binder
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.provider.Settings
import android.view.View
import android.view.WindowManager
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TableRow
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.github.angads25.toggle.interfaces.OnToggledListener
import com.github.angads25.toggle.model.ToggleableView
import com.github.angads25.toggle.widget.LabeledSwitch
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.alsalor.ioscontrolcenter.R
import com.alsalor.ioscontrolcenter.events.OnOffShowNotifyEvent
import com.alsalor.ioscontrolcenter.services.OverlayService
import com.alsalor.ioscontrolcenter.utils.IntentUtils
import com.alsalor.ioscontrolcenter.utils.PreferenceKeys
import com.alsalor.ioscontrolcenter.utils.PreferenceUtils
import com.alsalor.ioscontrolcenter.utils.Utils
import com.alsalor.ioscontrolcenter.view.base.BaseActivity
import com.alsalor.ioscontrolcenter.view.dialog.ChooseSettingDialog
import com.vinstudio.vinsdk.AppsActivity

import java.util.Locale

import kotlin.system.exitProcess

import org.greenrobot.eventbus.EventBus

/**
 * Implements four listener interfaces, so one instance receives row clicks, plain switch changes,
 * the language choice from ChooseSettingDialog and the on/off toggle's changes.
 */
class MainActivity : BaseActivity(), View.OnClickListener,
    CompoundButton.OnCheckedChangeListener, ChooseSettingDialog.ChooseLanguageListenr,
    OnToggledListener {

    /**
     * Mirrors the on/off toggle; loaded from the saved preference in initView and replaced on
     * every toggle change.
     */
    private var currentState = false

    companion object {
        /**
         * Request code for the system overlay-permission screen; onActivityResult matches on it to
         * resume starting the service.
         */
        val OVERLAY_REQUEST = 1234
    }

    private var mInterstitialAd: InterstitialAd? = null

    /**
     * Views are wired before the prompts and ad setup run, and initView may already start the
     * overlay service if the saved toggle state is on.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        initToolbar()
        initView()
        requestPermission()
        checkShowDialogRating()
        checkRequestRunBackground()
        initNativeAds()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases this screen's binding; the started service keeps running.
        if (mBound) unbindService(cnn)
    }

    /**
     * One ad request is built once and reused for every load. Reloading in onAdClosed keeps a
     * fresh ad ready for the next row click, since a shown interstitial cannot be shown again.
     */
    private fun initNativeAds() {
        MobileAds.initialize(this)
        val adRequest = AdRequest.Builder().build()
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd?.adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
        mInterstitialAd?.adListener = object : AdListener() {
            override fun onAdClosed() {
                mInterstitialAd?.loadAd(adRequest)
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                super.onAdFailedToLoad(loadAdError)
            }
        }
        mInterstitialAd?.loadAd(adRequest)
    }

    private fun initToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
    }

    /**
     * Collects only the permissions not yet granted and asks for them in a single request with
     * code 123; nothing is asked below API 23 or when both are already granted.
     */
    private fun requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val listPermissionsNeeded: MutableList<String> = java.util.ArrayList()
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.CAMERA)
            }
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
            ) {
                listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE)
            }
            if (listPermissionsNeeded.size > 0) {
                requestPermissions(listPermissionsNeeded.toTypedArray(), 123)
            }
        }
    }

    /**
     * Answers whether this app may draw over other apps. On API 23 and up it first asks
     * AppOpsManager for the system-alert-window op; if that call throws, it falls through to a
     * probe that adds a zero-sized, untouchable, transparent view to the window manager and
     * removes it at once. A successful add means drawing is allowed; any exception during the
     * probe yields false.
     */
    private fun canDrawOverlays(context: Context): Boolean {
        if (Build.VERSION.SDK_INT >= 23) {
            val manager = context
                .getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
            try {
                return (manager.checkOp("android:system_alert_window", Binder.getCallingUid(), packageName)
                        == AppOpsManager.MODE_ALLOWED)
            } catch (e: Exception) {
                // fall back to probing the window manager below
            }
        }
        try {
            // Overlay windows use TYPE_APPLICATION_OVERLAY from API 26; older releases need
            // TYPE_SYSTEM_ALERT.
            @SuppressLint("InlinedApi") val LAYOUT_FLAG =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                else
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
            val mgr = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val viewToAdd = View(context)
            val params = WindowManager.LayoutParams(
                0,
                0,
                LAYOUT_FLAG,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSPARENT
            )
            viewToAdd.layoutParams = params
            mgr.addView(viewToAdd, params)
            mgr.removeView(viewToAdd)
            return true
        } catch (e: Exception) {
        }
        return false
    }

    /**
     * When the permission is missing on API 23 and up, opens the system overlay-settings page for
     * this package and defers starting the service to onActivityResult; otherwise starts it
     * directly.
     */
    private fun requestScreenOverlay() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!canDrawOverlays(this)) {
                val intent = Intent(
                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + packageName)
                )
                startActivityForResult(
                    intent,
                    OVERLAY_REQUEST
                )
            } else {
                startOverlayService()
            }
        } else {
            startOverlayService()
        }
    }

    /**
     * The stored value is the first-open time in whole seconds since the epoch, and 0 means unset.
     * The first launch only records the time and returns; each later launch shows the dialog until
     * it is rated. Choosing Later resets the value to 0, so the next launch records the time again
     * without a dialog, and the prompt appears on the launch after that.
     */
    private fun checkShowDialogRating() {
        val timeOpenApp = PreferenceUtils.getInt(mActivity, PreferenceKeys.getTimeOpenAppKey(), 0)
        if (timeOpenApp == 0) {
            PreferenceUtils.putInt(
                mActivity,
                PreferenceKeys.getTimeOpenAppKey(),
                (System.currentTimeMillis() / 1000).toInt()
            )
            return
        } else {
            if (PreferenceUtils.getBoolean(mActivity, PreferenceKeys.getRatedKey(), false)) return
        }

        AlertDialog.Builder(mActivity)
            .setTitle(getString(R.string.rate_app))
            .setMessage(getString(R.string.if_app_useful_with_you_please_rate_for_us))
            .setNegativeButton(getString(R.string.later)) { dialog, which ->
                dialog?.dismiss()
                PreferenceUtils.putInt(mActivity, PreferenceKeys.getTimeOpenAppKey(), 0)
            }.setPositiveButton(getString(R.string.rate_now)) { dialog, which ->
                IntentUtils.openUrl(
                    mActivity,
                    "https://play.google.com/store/apps/details?id=com.chstudio.controlcenter"
                )
                dialog?.dismiss()
                // Once the rated flag is true, the early return above suppresses the dialog for
                // good.
                PreferenceUtils.putBoolean(mActivity, PreferenceKeys.getRatedKey(), true)
            }.show()

    }

    /**
     * Shown once the flag is unset and the device maker, lowercased, matches one of the two listed
     * values; other makers get nothing.
     */
    private fun checkRequestRunBackground() {
        if (PreferenceUtils.getBoolean(mActivity, PreferenceKeys.getEnabledRunBackgroundKey(), false)) return

        when (Build.MANUFACTURER?.lowercase(Locale.getDefault())) {
            "xiaomi", "vivo" -> {
                AlertDialog.Builder(mActivity)
                    .setTitle("Notification")
                    .setMessage("You need allow app run in background")
                    .setPositiveButton("Ok") { di, i ->
                        val intent = Intent()
                        // The maker is checked again inside the click handler to pick that maker's
                        // autostart settings screen as an explicit component.
                        when (Build.MANUFACTURER?.lowercase(Locale.getDefault())) {
                            "xiaomi" -> {
                                intent.setClassName(
                                    "com.miui.securitycenter",
                                    "com.miui.permcenter.autostart.AutoStartManagementActivity"
                                )
                            }
                            "vivo" -> {
                                intent.setClassName(
                                    "com.iqoo.secure",
                                    "com.iqoo.secure.MainGuideActivity"
                                )
                            }
                            else -> {}
                        }
                        startActivity(intent)
                        // The flag is written only after Ok, so closing the dialog another way
                        // leaves it unset and the prompt returns on the next launch.
                        PreferenceUtils.putBoolean(
                            mActivity, PreferenceKeys.getEnabledRunBackgroundKey(),
                            true
                        )
                    }.show()
            }
        }
    }


    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reached when the user comes back from the overlay settings page opened by
        // requestScreenOverlay.
        if (requestCode == OVERLAY_REQUEST) {
            startOverlayService()
        }
    }

    /**
     * Shows the share icon and on/off toggle in the shared header, hides the back icon and shifts
     * the title by 12 dp, then routes every row and switch to this activity's listener methods.
     */
    private fun initView() {
        val imgBack = findViewById<ImageView>(R.id.imgBack)
        imgBack.visibility = View.GONE
        val imgShare = findViewById<ImageView>(R.id.imgShare)
        imgShare.visibility = View.VISIBLE
        val swOnOff = findViewById<LabeledSwitch>(R.id.swOnOff)
        swOnOff.visibility = View.VISIBLE
        val tvTitle = findViewById<TextView>(R.id.tvTitle)
        val layoutParams = tvTitle.layoutParams as RelativeLayout.LayoutParams
        layoutParams.marginStart = Utils.dp2px(mActivity, 12f)


        findViewById<TableRow>(R.id.rowStyle).setOnClickListener(this)
        findViewById<TableRow>(R.id.rowSize).setOnClickListener(this)
        findViewById<TableRow>(R.id.rowColor).setOnClickListener(this)
        findViewById<TableRow>(R.id.rowPosition).setOnClickListener(this)
        findViewById<TableRow>(R.id.rowBackground).setOnClickListener(this)
        findViewById<TableRow>(R.id.rowControlMusic).setOnClickListener(this)
        findViewById<TableRow>(R.id.rowCustomControl).setOnClickListener(this)
        findViewById<TableRow>(R.id.rowLanguages).setOnClickListener(this)
        findViewById<TableRow>(R.id.rowRate).setOnClickListener(this)
        findViewById<TableRow>(R.id.rowOtherApps).setOnClickListener(this)
        imgShare.setOnClickListener(this)
        findViewById<View>(R.id.vPolicy).setOnClickListener(this)

        findViewById<Switch>(R.id.swVibrate).setOnCheckedChangeListener(this)
        findViewById<Switch>(R.id.swShowNotify).setOnCheckedChangeListener(this)
        swOnOff.setOnToggledListener(this)

        /********************** CHECK STATE WIDGET *********/
        currentState = getStateOfWidget()
        // Restoring a saved on state re-runs the permission check and service start, so the
        // overlay comes back each time this screen is created.
        swOnOff.isOn = currentState
        if (currentState) {
            requestScreenOverlay()
        }
    }


    /**
     * The four style, size, color and position rows all open the same SettingActivity, showing the
     * interstitial first when one has loaded. The background and language rows open
     * ChooseSettingDialog in different modes, with this activity as the listener that receives the
     * choice.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            com.chstudio.controlcenter.R.id.rowStyle -> {
                if (mInterstitialAd?.isLoaded!!) {
                    mInterstitialAd?.show()
                }
                startActivity(SettingActivity::class.java)
            }
            com.chstudio.controlcenter.R.id.rowSize -> {
                if (mInterstitialAd?.isLoaded!!) {
                    mInterstitialAd?.show()
                }
                startActivity(SettingActivity::class.java)
            }
            com.chstudio.controlcenter.R.id.rowColor -> {
                if (mInterstitialAd?.isLoaded!!) {
                    mInterstitialAd?.show()
                }
                startActivity(SettingActivity::class.java)
            }
            com.chstudio.controlcenter.R.id.rowPosition -> {
                if (mInterstitialAd?.isLoaded!!) {
                    mInterstitialAd?.show()
                }
                startActivity(SettingActivity::class.java)
            }
            com.chstudio.controlcenter.R.id.rowBackground -> {
                ChooseSettingDialog(mActivity, this, ChooseSettingDialog.CHOOSE_BACKGROUND).show()
            }
            com.chstudio.controlcenter.R.id.rowControlMusic -> {
                if (mInterstitialAd?.isLoaded!!) {
                    mInterstitialAd?.show()
                }
                startActivity(MusicControlActivity::class.java)
            }
            com.chstudio.controlcenter.R.id.rowCustomControl -> {
                if (mInterstitialAd?.isLoaded!!) {
                    mInterstitialAd?.show()
                }
                startActivity(CustomControlActivity::class.java)
            }
            com.chstudio.controlcenter.R.id.rowLanguages -> {
                ChooseSettingDialog(mActivity, this, ChooseSettingDialog.CHOOSE_LANGUAGE).show()
            }
            com.chstudio.controlcenter.R.id.rowRate -> {
                IntentUtils.openUrl(
                    mActivity,
                    "https://play.google.com/store/apps/details?id=com.chstudio.controlcenter"
                )
            }
            com.chstudio.controlcenter.R.id.rowOtherApps -> {
                startActivity(AppsActivity.getIntent(this, "com.chstudio.controlcenter"))
            }
            com.chstudio.controlcenter.R.id.imgShare -> {
                val content = getString(R.string.good_app)
                IntentUtils.share(
                    mActivity,
                    content,
                    "https://play.google.com/store/apps/details?id=com.chstudio.controlcenter"
                )
            }
            R.id.vPolicy -> {
                // The policy item sits in the side drawer, so the drawer is closed before the
                // browser opens.
                findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(GravityCompat.START)
                IntentUtils.openUrl(mActivity, "http://vendor.example/app/protected/privacy.html")
            }
            R.id.vWebsite -> {
            }
        }
    }

    /**
     * Each switch writes its own preference as it changes.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        when (buttonView?.id) {
            com.chstudio.controlcenter.R.id.swVibrate -> {
                PreferenceUtils.putBoolean(
                    mActivity, PreferenceKeys.getVibrateKey(),
                    isChecked
                )
            }
            com.chstudio.controlcenter.R.id.swShowNotify -> {
                PreferenceUtils.putBoolean(
                    mActivity,
                    PreferenceKeys.getShowNotificationKey(), isChecked
                )
                // The preference is written before the event is posted, so subscribers that read
                // it on the event see the new value.
                EventBus.getDefault().post(OnOffShowNotifyEvent())
            }

        }
    }

    private var mBound = false
    /**
     * startService runs only when the service is not already running, which avoids another start
     * command; binding always follows, and mBound records whether the bind succeeded for the
     * unbind in stopOverlayService and onDestroy.
     */
    private fun startOverlayService() {
        val intent = Intent(this, OverlayService::class.java)
        if (!Utils.isMyServiceRunning(this, OverlayService::class.java)) {
            startService(intent)
        }
        mBound = bindService(intent, cnn, Context.BIND_AUTO_CREATE)
    }

    /**
     * Unbinding comes before stopService because the service is not destroyed while this
     * connection still binds it with BIND_AUTO_CREATE. When the service is not running, nothing
     * happens and mBound is left as it was.
     */
    private fun stopOverlayService() {
        val intent = Intent(this, OverlayService::class.java)
        if (Utils.isMyServiceRunning(this, OverlayService::class.java)) {
            unbindService(cnn)
            mBound = false
            stopService(intent)
        }
    }

    // mBound follows bindService and unbindService alone: the service's onBind returns null, so a
    // device never calls onServiceConnected, and a disconnect keeps the binding until unbind.
    private val cnn = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        }

        override fun onServiceDisconnected(name: ComponentName?) {
        }
    }

    /**
     * The position indexes the languages_code resource array, so it must be within that array's
     * bounds. The locale is applied to the current resources and saved, then the process restarts
     * so every screen is rebuilt with the new language.
     */
    override fun onLanguageChosen(position: Int) {
        val arrCode = resources.getStringArray(R.array.languages_code)
        val code = arrCode[position]
        val displayMetrics = resources.displayMetrics
        val configuration = resources.configuration
        configuration.setLocale(Locale(code))
        resources.updateConfiguration(configuration, displayMetrics)
        PreferenceUtils.putString(mActivity, PreferenceKeys.getLanguageCodekey(), code)
        restartApp()
    }

    /**
     * The state is saved before acting on it, so the next creation of this screen restores the
     * same choice even if the permission screen is still pending.
     */
    override fun onSwitched(toggleableView: ToggleableView?, isOn: Boolean) {
        currentState = isOn
        saveStateOfWidget(isOn)
        if (currentState) {
            requestScreenOverlay()
        } else {
            stopOverlayService()
        }
    }

    private fun saveStateOfWidget(state: Boolean) {
        PreferenceUtils.putBoolean(mActivity, "PREF_WIDGET_ON_OFF", state)
    }

    private fun getStateOfWidget(): Boolean {
        return PreferenceUtils.getBoolean(mActivity, "PREF_WIDGET_ON_OFF", false)
    }

    /**
     * makeRestartActivityTask builds an intent that clears the task and relaunches the package's
     * launcher activity; exitProcess then ends the current process so nothing keeps the old
     * configuration.
     */
    private fun restartApp() {
        val intent = packageManager.getLaunchIntentForPackage(packageName)
        val mainIntent = Intent.makeRestartActivityTask(intent?.component)
        startActivity(mainIntent)
        exitProcess(0)
    }
}
