/*
 * Runs a sticky started service that keeps a small draggable button or a thin edge line in system
 * overlay windows. A tap or swipe on either adds a full-screen control panel window with toggles
 * for airplane mode, sync, Wi-Fi, Bluetooth, rotation lock, silent mode and flashlight, plus
 * brightness and volume sliders, music controls, six app shortcuts and a screen-timeout picker.
 * onCreate inflates every view once, places the trigger windows, wires each control to the service
 * itself, then registers with EventBus so settings screens can restyle the triggers while it runs.
 * Clicks, touches and slider moves all arrive at one onClick, onTouch and onProgressChanged, which
 * branch on view id. The panel is refilled from device state by initDataViewSetting whenever it
 * opens, while the view fields, touchViewPos, swipeViewPos, listApp and isFlashOn are shared
 * across these paths.
 */
package com.alsalor.ioscontrolcenter.services

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.bluetooth.BluetoothAdapter
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.drawable.LevelListDrawable
import android.graphics.drawable.TransitionDrawable
import android.media.AudioManager
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.SystemClock
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TableRow
import android.widget.TextView

import androidx.core.app.NotificationCompat

import com.gun0912.tedpermission.PermissionListener
import com.alsalor.ioscontrolcenter.R
import com.alsalor.ioscontrolcenter.custom.CusOntouchListener
import com.alsalor.ioscontrolcenter.events.ChangeBackgroundEvent
import com.alsalor.ioscontrolcenter.events.ChangeColorAndSizeEvent
import com.alsalor.ioscontrolcenter.events.ChangeQuickViewStyleEvent
import com.alsalor.ioscontrolcenter.events.ChangeSwipeViewPositionEvent
import com.alsalor.ioscontrolcenter.events.OnOffShowNotifyEvent
import com.alsalor.ioscontrolcenter.model.AppInfo
import com.alsalor.ioscontrolcenter.utils.AudioService
import com.alsalor.ioscontrolcenter.utils.Background
import com.alsalor.ioscontrolcenter.utils.BundleKeys
import com.alsalor.ioscontrolcenter.utils.CameraController
import com.alsalor.ioscontrolcenter.utils.DeviceUtils
import com.alsalor.ioscontrolcenter.utils.IntentUtils
import com.alsalor.ioscontrolcenter.utils.PermissionUtils
import com.alsalor.ioscontrolcenter.utils.PreferenceKeys
import com.alsalor.ioscontrolcenter.utils.PreferenceUtils
import com.alsalor.ioscontrolcenter.utils.Utils
import com.alsalor.ioscontrolcenter.view.activities.ChooseAppActivity
import com.alsalor.ioscontrolcenter.view.activities.MainActivity
import com.alsalor.ioscontrolcenter.widget.VerticalSeekbar

import de.hdodenhof.circleimageview.CircleImageView

import java.util.ArrayList

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as its own click, touch and seek-bar listener, so each handler below branches on the id of
 * the view that fired. It is only started, never bound, as onBind returns null.
 */
class OverlayService : Service(), View.OnTouchListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Holds up to three windows: touchView, swipeLine and, only while the panel is open, rootView.
     */
    private lateinit var wm: WindowManager
    /**
     * Floating round button window; once added, its layout params are WindowManager.LayoutParams,
     * which the drag code casts to and edits.
     */
    private lateinit var touchView: View
    /**
     * Panel content with the main settings panel, the timeout and volume sub-panels and the
     * background; every control is found inside it by id.
     */
    private lateinit var actionView: View
    /**
     * Edge line trigger, added as its own window in initViewSwipe.
     */
    private lateinit var swipeLine: View
    /**
     * Container window for actionView; attached from showHideActionView(true) until its slide-out
     * animation ends.
     */
    private lateinit var rootView: FrameLayout
    private lateinit var vBackground: View
    private lateinit var vSetting: View
    private lateinit var volumeControl: View
    /**
     * Screen-timeout sub-panel; hideShowViewTimeTimeout swaps it with vSetting.
     */
    private lateinit var vTimeTimeout: View
    private lateinit var tvMusicPlayerLabel: TextView
    private lateinit var imgBrightness: ImageView
    private lateinit var imgMusicPlay: ImageView
    /**
     * Apps saved for the six shortcut slots, reloaded each time initDataViewSetting runs; entry i
     * belongs to imgList[i].
     */
    private lateinit var listApp: List<AppInfo>

    /**
     * Set once a drag passes the 10 px threshold; on ACTION_UP it decides between snapping to an
     * edge and treating the gesture as a tap.
     */
    private var moving: Boolean = false
    /**
     * Button's screen position minus the finger's raw position at ACTION_DOWN, added back on each
     * move so the button keeps the same grip point under the finger.
     */
    private var offsetX: Float = 0f
    private var offsetY: Float = 0f
    /**
     * Button's screen location at ACTION_DOWN, the origin for the 10 px drag threshold.
     */
    private var originalXPos: Int = 0
    private var originalYPos: Int = 0
    /**
     * Shortcut image views in slot order imgApp3 to imgApp8, appended once in initViewSetting; the
     * index matches listApp.
     */
    private val imgList = mutableListOf<ImageView>()
    /**
     * Finger y at ACTION_DOWN on the volume slider, kept to cancel the long press once the finger
     * slides.
     */
    private var sbTouchY = 0f
    /**
     * Created on the thread running onCreate, which for a service is the main thread, so the
     * posted long-press runnable may touch views.
     */
    private val handler = Handler()
    /**
     * Edge the button last snapped to; starts at LEFT on each creation and only a drag-and-snap
     * changes it. It sets the slide direction when the panel opens from the button or closes from
     * a panel action.
     */
    private var touchViewPos = Position.LEFT
    /**
     * Edge of the swipe line, set in initViewSwipe from preferences; the panel slides in from this
     * edge when opened from the line.
     */
    private var swipeViewPos = Position.LEFT
    /**
     * Window type for every overlay window; onCreate replaces it with TYPE_APPLICATION_OVERLAY on
     * API 26 and later, where that is the overlay type apps must use.
     */
    private var type: Int = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR
    /**
     * Created lazily on the first flashlight toggle and kept for the service's life.
     */
    private var cameraController: CameraController? = null
    /**
     * Flash state as tracked by this service, not read from the camera; the toggle direction and
     * onDestroy's cleanup both follow it.
     */
    private var isFlashOn: Boolean = false

    /**
     * Posted 1500 ms after a press on the volume slider and cancelled by sliding or release.
     */
    private val runnableShowVolumeControl = Runnable { showVolumeControl() }

    /**
     * Edges for triggers and panel animations; i is the value stored in the swipe position
     * preference, 1 left, 2 top, 3 right and 4 bottom.
     */
    enum class Position(var i: Int) {
        LEFT(1), TOP(2), RIGHT(3), BOTTOM(4)
    }

    /**
     * Order matters here: views must be inflated before initWindow places actionView and
     * touchView, and initViewSwipe(true) must add swipeLine to the window manager before
     * initViewTouch, whose colour-and-size handler casts swipeLine's params to window params and
     * calls updateViewLayout on it. EventBus registration comes after all views exist, so no
     * subscriber can run against an unset lateinit field.
     */
    override fun onCreate() {
        super.onCreate()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        }
        inflateView()
        initWindow()
        initViewSetting()
        initViewCover()
        initViewSwipe(true)
        initViewTouch()
        initViewScreenTimeout()
        initViewVolumeControl()
        EventBus.getDefault().register(this)
        initAll()
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onRebind(intent: Intent?) {
        super.onRebind(intent)
    }

    override fun onUnbind(intent: Intent?): Boolean {
        return super.onUnbind(intent)
    }

    /**
     * Each start re-posts or clears the notification according to the preference. START_STICKY
     * asks the system to recreate the service after it is killed, in which case onCreate runs
     * again and re-adds the trigger windows.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        showNotification()
        return Service.START_STICKY
    }

    /**
     * Only the button window is added here; rootView receives actionView now but joins the window
     * manager only when the panel opens.
     */
    private fun initWindow() {
        wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        rootView = FrameLayout(this)
        // MATCH_PARENT frame params for actionView inside rootView; the two gravity constants use
        // separate bits, so adding them gives the same value as or-ing them.
        val layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER_HORIZONTAL + Gravity.BOTTOM)
        // FLAG_NOT_FOCUSABLE keeps key input with the app beneath, and FLAG_NOT_TOUCH_MODAL lets
        // touches outside the small button reach other windows.
        val params = WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, type,
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT)

        // Stored as offsets from the top-left to match the START|TOP gravity below; with nothing
        // saved the button starts in the top-left corner.
        val posX = PreferenceUtils.getInt(this, PreferenceKeys.getTouchViewPosXKey(), 0)
        val posY = PreferenceUtils.getInt(this, PreferenceKeys.getTouchViewPosYKey(), 0)
        params.gravity = Gravity.TOP or Gravity.START
        params.x = posX
        params.y = posY

        rootView.addView(actionView, layoutParams)
        wm.addView(touchView, params)
    }

    /**
     * Inflated with a null parent, so the root layout params from the XML are dropped and each
     * view gets its params when added to its container or window.
     */
    private fun inflateView() {
        val inflater = LayoutInflater.from(this)
        actionView = inflater.inflate(R.layout.overlay_view, null)
        touchView = inflater.inflate(R.layout.button_easy_touch, null)
        swipeLine = inflater.inflate(R.layout.swipe_line, null)
        // Both sub-panels start hidden so the main settings panel is what shows first.
        volumeControl = actionView.findViewById(R.id.vVolumeControl)
        vSetting = actionView.findViewById(R.id.vSetting)
        vTimeTimeout = actionView.findViewById(R.id.vTimeTimeout)
        volumeControl.visibility = View.GONE
        vTimeTimeout.visibility = View.GONE
    }

    /**
     * Background behind the panel; any swipe or tap on it goes through checkRemoveActionView,
     * which backs out of a sub-panel or closes the panel.
     */
    private fun initViewCover() {
        vBackground = actionView.findViewById(R.id.vBackground)
        // Applies the saved background style; the event instance only satisfies the subscriber's
        // signature.
        setBackground(ChangeBackgroundEvent())
        vBackground.setOnTouchListener(object : CusOntouchListener(this) {
            // Each swipe closes the panel with the slide-out animation matching the swipe's own
            // direction.
            override fun onSwipeBottom() {
                super.onSwipeBottom()
                checkRemoveActionView(Position.BOTTOM)
            }

            override fun onSwipeRight() {
                super.onSwipeRight()
                checkRemoveActionView(Position.RIGHT)
            }

            override fun onSwipeLeft() {
                super.onSwipeLeft()
                checkRemoveActionView(Position.LEFT)
            }

            override fun onSwipeTop() {
                super.onSwipeTop()
                checkRemoveActionView(Position.TOP)
            }

            override fun onTouchDown(event: MotionEvent?) {
                super.onTouchDown(event)
                // A tap closes the panel toward whichever trigger is showing, the button's snapped
                // edge or the swipe line's edge.
                val position = if (touchView.visibility == View.VISIBLE) touchViewPos else swipeViewPos
                initAll()
                checkRemoveActionView(position)
            }
        })
    }

    private fun initViewTouch() {
        // Default style 1 shows the swipe line and hides the button.
        val style = PreferenceUtils.getInt(this, PreferenceKeys.getQuickViewStylekey(), 1)
        changeQuickViewStyle(ChangeQuickViewStyleEvent(style))

        // Default size and colour of 0 leave the inflated size and colour in place, since
        // changeEasyTouchColorAndSize skips size 0 and setTouchViewColor skips colour 0.
        val size = PreferenceUtils.getInt(this, PreferenceKeys.getDefaultEasyTouchSizeKey(), 0)
        val color = PreferenceUtils.getInt(this, PreferenceKeys.getDefaultEasyTouchColorKey(), 0)
        val event = ChangeColorAndSizeEvent()
        event.size = size
        event.color = color
        changeEasyTouchColorAndSize(event)
        touchView.setOnTouchListener(this)
    }

    /**
     * Builds the swipe line's window params for the saved edge. With isAdd true it adds the window
     * and its gesture listener; otherwise it only moves the existing window, and the listener from
     * the first call stays attached.
     */
    private fun initViewSwipe(isAdd: Boolean) {
        val params = WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, type,
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT)

        val displayMetrics = resources.displayMetrics
        val width = displayMetrics.widthPixels
        val height = displayMetrics.heightPixels
        // Stored as Position.i; a value outside 1 to 4 matches no branch, leaving the new params
        // at their defaults and swipeViewPos unchanged.
        val position = PreferenceUtils.getInt(this, PreferenceKeys.getSwipeViewPosition(), Position.BOTTOM.i)
        val swipeView = swipeLine.findViewById<View>(R.id.swipeView)
        val lp = swipeView.layoutParams as FrameLayout.LayoutParams
        val size = PreferenceUtils.getInt(this, PreferenceKeys.getDefaultEasyTouchSizeKey(), 0)
        // Line length grows with the saved size setting, l = dp2px(75 + size).
        val l = Utils.dp2px(this, 75 + size)
        // Side edges use a 6 dp wide, l tall line centred vertically. For example, if l comes out
        // at 300 px on a 2000 px tall screen, y = (2000 - 300) / 2 = 850.
        if (position == Position.LEFT.i) {
            params.gravity = Gravity.TOP or Gravity.START
            params.x = 0
            params.y = (height - l) / 2
            lp.width = Utils.dp2px(this, 6f)
            lp.height = l
            // The 16 dp margin always sits on the line's inner side, so the wrap-content window,
            // and with it the touch area, extends toward the screen centre.
            lp.marginEnd = Utils.dp2px(this, 16f)
            lp.marginStart = 0
            lp.bottomMargin = 0
            lp.topMargin = 0
            swipeViewPos = Position.LEFT
        } else if (position == Position.RIGHT.i) {
            // With END gravity, x = 0 keeps the window flush with the right edge.
            params.gravity = Gravity.END or Gravity.TOP
            params.x = 0
            params.y = (height - l) / 2
            lp.width = Utils.dp2px(this, 6f)
            lp.height = l
            lp.marginStart = Utils.dp2px(this, 16f)
            lp.marginEnd = 0
            lp.bottomMargin = 0
            lp.topMargin = 0
            swipeViewPos = Position.RIGHT
        } else if (position == Position.TOP.i) {
            // Top and bottom edges use a 6 dp tall, l wide line centred horizontally.
            params.gravity = Gravity.TOP or Gravity.START
            params.x = (width - l) / 2
            params.y = 0
            lp.height = Utils.dp2px(this, 6f)
            lp.width = l
            lp.bottomMargin = Utils.dp2px(this, 16f)
            lp.topMargin = 0
            lp.marginStart = 0
            lp.marginEnd = 0
            swipeViewPos = Position.TOP
        } else if (position == Position.BOTTOM.i) {
            // With BOTTOM gravity, y = 0 keeps the window flush with the bottom edge.
            params.gravity = Gravity.BOTTOM or Gravity.START
            params.x = (width - l) / 2
            params.y = 0
            lp.height = Utils.dp2px(this, 6f)
            lp.width = l
            lp.bottomMargin = 0
            lp.topMargin = Utils.dp2px(this, 16f)
            lp.marginStart = 0
            lp.marginEnd = 0
            swipeViewPos = Position.BOTTOM
        }
        swipeView.layoutParams = lp
        if (isAdd) {
            wm.addView(swipeLine, params)
            // Every gesture on the line, a plain touch down included, opens the panel from
            // swipeViewPos and then fills it with current device state.
            swipeLine.setOnTouchListener(object : CusOntouchListener(this) {
                override fun onSwipeLeft() {
                    super.onSwipeLeft()
                    vibrate()
                    showHideActionView(true, swipeViewPos)
                    initDataViewSetting()
                }

                override fun onSwipeRight() {
                    super.onSwipeRight()
                    vibrate()
                    showHideActionView(true, swipeViewPos)
                    initDataViewSetting()
                }

                override fun onSwipeTop() {
                    super.onSwipeTop()
                    vibrate()
                    showHideActionView(true, swipeViewPos)
                    initDataViewSetting()
                }

                override fun onSwipeBottom() {
                    super.onSwipeBottom()
                    vibrate()
                    showHideActionView(true, swipeViewPos)
                    initDataViewSetting()
                }

                override fun onTouchDown(event: MotionEvent?) {
                    super.onTouchDown(event)
                    vibrate()
                    showHideActionView(true, swipeViewPos)
                    initDataViewSetting()
                }
            })
        } else {
            wm.updateViewLayout(swipeLine, params)
        }
    }

    /**
     * Colour 0 counts as no colour chosen and changes nothing; otherwise the button's fill, its
     * border and the swipe line all take the same colour.
     */
    private fun setTouchViewColor(color: Int) {
        if (color != 0) {
            val imgTouch = touchView.findViewById<CircleImageView>(R.id.imgTouchView)
            imgTouch.setCircleBackgroundColor(color)
            imgTouch.borderColor = color
            swipeLine.findViewById<View>(R.id.swipeView).setBackgroundColor(color)
        }
    }

    /**
     * Wires every panel control once, at creation; all of them report to this service's onClick,
     * onTouch or onProgressChanged.
     */
    private fun initViewSetting() {
        val imgAirPlaneMode: ImageView = actionView.findViewById(R.id.imgAirPlaneMode)
        val imgSync: ImageView = actionView.findViewById(R.id.imgSync)
        val imgWifi: ImageView = actionView.findViewById(R.id.imgWifi)
        val imgBluetooth: ImageView = actionView.findViewById(R.id.imgBluetooth)
        val imgMusicSetting: ImageView = actionView.findViewById(R.id.imgMusicSetting)
        val imgMusicPrev: ImageView = actionView.findViewById(R.id.imgMusicPrev)
        val imgMusicNext: ImageView = actionView.findViewById(R.id.imgMusicNext)
        val imgLockRotate: ImageView = actionView.findViewById(R.id.imgLockRotate)
        val imgSilentMode: ImageView = actionView.findViewById(R.id.imgSilentMode)
        val vScreenTimeout: TableRow = actionView.findViewById(R.id.vScreenTimeout)
        val imgFlashLight: ImageView = actionView.findViewById(R.id.imgFlashLight)
        val sbBrightness: VerticalSeekbar = actionView.findViewById(R.id.sbBrightness)
        val sbVolume: VerticalSeekbar = actionView.findViewById(R.id.sbVolume)
        val imgCamera: ImageView = actionView.findViewById(R.id.imgCamera)
        tvMusicPlayerLabel = actionView.findViewById(R.id.tvMusicPlayerLabel)
        imgBrightness = actionView.findViewById(R.id.imgBrightness)
        imgMusicPlay = actionView.findViewById(R.id.imgMusicPlay)
        // The tag records playback as of service creation: "play" means music is playing and the
        // pause icon shows; onClick flips tag and icon together afterwards.
        val audioService = AudioService(this)
        if (audioService.isMusicPlaying()) {
            imgMusicPlay.tag = "play"
            imgMusicPlay.setImageResource(R.drawable.ic_baseline_pause_24)
        } else {
            imgMusicPlay.tag = "pause"
            imgMusicPlay.setImageResource(R.drawable.ic_play_arrow_white_24dp)
        }
        val imgApp3: ImageView = actionView.findViewById(R.id.imgApp3)
        val imgApp4: ImageView = actionView.findViewById(R.id.imgApp4)
        val imgApp5: ImageView = actionView.findViewById(R.id.imgApp5)
        val imgApp6: ImageView = actionView.findViewById(R.id.imgApp6)
        val imgApp7: ImageView = actionView.findViewById(R.id.imgApp7)
        val imgApp8: ImageView = actionView.findViewById(R.id.imgApp8)
        // The order added here defines which listApp index each shortcut opens.
        imgList.add(imgApp3)
        imgList.add(imgApp4)
        imgList.add(imgApp5)
        imgList.add(imgApp6)
        imgList.add(imgApp7)
        imgList.add(imgApp8)
        imgAirPlaneMode.setOnClickListener(this)
        imgSync.setOnClickListener(this)
        imgWifi.setOnClickListener(this)
        imgBluetooth.setOnClickListener(this)
        imgMusicSetting.setOnClickListener(this)
        imgMusicPrev.setOnClickListener(this)
        imgMusicPlay.setOnClickListener(this)
        imgMusicNext.setOnClickListener(this)
        imgLockRotate.setOnClickListener(this)
        imgSilentMode.setOnClickListener(this)
        vScreenTimeout.setOnClickListener(this)
        imgFlashLight.setOnClickListener(this)
        imgCamera.setOnClickListener(this)
        imgApp3.setOnClickListener(this)
        imgApp4.setOnClickListener(this)
        imgApp5.setOnClickListener(this)
        imgApp6.setOnClickListener(this)
        imgApp7.setOnClickListener(this)
        imgApp8.setOnClickListener(this)
        tvMusicPlayerLabel.setOnClickListener(this)
        sbBrightness.setOnSeekBarChangeListener(this)
        sbVolume.setOnSeekBarChangeListener(this)
        // Also a touch listener so a long press can open the per-stream volume panel; onTouch
        // returns false for it, so the slider still moves.
        sbVolume.setOnTouchListener(this)
    }

    /**
     * Refreshes the panel from current device state; runs each time the panel opens and whenever a
     * sub-panel returns to the main panel.
     */
    private fun initDataViewSetting() {
        Log.d("TAG", "initDataViewSetting: check funtion")
        // Brightness goes straight into the slider, so the slider and changeBrightnessImageLevel
        // share one scale.
        val brightness = DeviceUtils.getBrightnessValue(applicationContext)
        val sbBrightness = vSetting.findViewById<VerticalSeekbar>(R.id.sbBrightness)
        sbBrightness.progress = brightness
        changeBrightnessImageLevel(brightness)

        val volume = DeviceUtils.getStreamVolume(applicationContext, AudioManager.STREAM_MUSIC)
        val sbVolume = vSetting.findViewById<VerticalSeekbar>(R.id.sbVolume)
        // Slider progress is ten times the stream index, and onProgressChanged divides by 10, so
        // volume 7 shows as 70 and any progress from 70 to 79 sets volume 7.
        sbVolume.progress = volume * 10
        val imgVolume = vSetting.findViewById<ImageView>(R.id.imgVolume)
        changeVolumeImageLevel(volume, imgVolume.background as LevelListDrawable)

        val imgAirPlaneMode: ImageView = actionView.findViewById(R.id.imgAirPlaneMode)
        // A fresh TransitionDrawable starts on its first layer, and reverseTransition(0) switches
        // it to the other layer at once when the feature is on. Replacing the drawable on each
        // refresh resets every icon to the device state, whatever earlier toggles did to it.
        imgAirPlaneMode.background = resources.getDrawable(R.drawable.bg_transition_airplane)
        val d = imgAirPlaneMode.background as TransitionDrawable
        if (DeviceUtils.isAirPlaneMode(applicationContext)) d.reverseTransition(0)

        val imgSilentMode: ImageView = actionView.findViewById(R.id.imgSilentMode)
        imgSilentMode.background = resources.getDrawable(R.drawable.nightmode)
        val transition = imgSilentMode.background as TransitionDrawable
        if (DeviceUtils.isSilentMode(applicationContext)) transition.reverseTransition(0)

        val imgWifi: ImageView = actionView.findViewById(R.id.imgWifi)
        imgWifi.background = resources.getDrawable(R.drawable.bg_transition_1)
        val wifiTransition = imgWifi.background as TransitionDrawable
        if (DeviceUtils.isWifiEnable(applicationContext)) wifiTransition.reverseTransition(0)

        val imgSync: ImageView = actionView.findViewById(R.id.imgSync)
        imgSync.background = resources.getDrawable(R.drawable.bg_transition_x)
        val syncTransition = imgSync.background as TransitionDrawable
        if (DeviceUtils.isSyncEnable()) syncTransition.reverseTransition(0)

        val imgBluetooth: ImageView = actionView.findViewById(R.id.imgBluetooth)
        imgBluetooth.background = resources.getDrawable(R.drawable.bg_transition_1)
        val bluetoothTransition = imgBluetooth.background as TransitionDrawable
        if (DeviceUtils.isBluetoothEnable()) bluetoothTransition.reverseTransition(0)

        val imgLockRotate: ImageView = actionView.findViewById(R.id.imgLockRotate)
        imgLockRotate.background = resources.getDrawable(R.drawable.bg_lock)
        val lock = imgLockRotate.background as TransitionDrawable
        // This icon switches layer when auto-rotate is off, that is when rotation is locked.
        if (!DeviceUtils.getCurrentAutoRotateState(applicationContext)) lock.reverseTransition(0)

        // An empty package name means no player is chosen and leaves the default icon and label; a
        // saved player that is no longer installed is caught and only logged.
        val packageName = PreferenceUtils.getString(this, PreferenceKeys.getDefaultMusicPlayerKey(), "")
        if (packageName.isNotEmpty()) {
            try {
                val applicationInfo = packageManager.getApplicationInfo(packageName, 0)
                val icon = applicationInfo.loadIcon(packageManager)
                val name = applicationInfo.loadLabel(packageManager)
                actionView.findViewById<ImageView>(R.id.imgMusicSetting).setImageDrawable(icon)
                tvMusicPlayerLabel.text = name
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
        }

        listApp = PreferenceUtils.getListApp(this)
        // Filled slots show their app icons. The slot right after the last app is made visible
        // with a "+" image, and any later slots also get "+" but keep their previous visibility.
        // For example, with 2 apps, slots 0 and 1 show icons and slot 2 shows "+". With no apps,
        // slots 0 and 1 keep their layout visibility and slots 2 to 5 are hidden. A saved app that
        // is no longer installed shows "+", as a tap on it chooses an app for the slot.
        if (listApp.isNotEmpty()) {
            for (i in listApp.indices) {
                try {
                    val icon = packageManager.getApplicationIcon(listApp[i].packageName)
                    imgList[i].setImageDrawable(icon)
                } catch (e: PackageManager.NameNotFoundException) {
                    imgList[i].setImageResource(R.drawable.ic_add_white_24dp)
                }
                imgList[i].visibility = View.VISIBLE
            }
            if (listApp.size < imgList.size) {
                imgList[listApp.size].visibility = View.VISIBLE
                for (i in listApp.size until imgList.size) {
                    imgList[i].setImageResource(R.drawable.ic_add_white_24dp)
                }
            }
        } else {
            for (i in 0 until imgList.size) {
                if (i > 1) imgList[i].visibility = View.GONE
            }
        }
    }

    /**
     * True once a default music player package has been saved; decides whether play/pause controls
     * audio or opens the chooser.
     */
    private fun checkPlayMusic(): Boolean {
        val packageName = PreferenceUtils.getString(this, PreferenceKeys.getDefaultMusicPlayerKey(), "")
        return packageName.isNotEmpty()
    }

    /**
     * Six preset buttons; onClick maps each to a duration in milliseconds.
     */
    private fun initViewScreenTimeout() {
        val tvFifteenSeconds: TextView = actionView.findViewById(R.id.tvFifteenSeconds)
        val tvThirtySeconds: TextView = actionView.findViewById(R.id.tvThirtySeconds)
        val tvOneMinute: TextView = actionView.findViewById(R.id.tvOneMinute)
        val tvTwoMinutes: TextView = actionView.findViewById(R.id.tvTwoMinutes)
        val tvFiveMinutes: TextView = actionView.findViewById(R.id.tvFiveMinutes)
        val tvTenMinutes: TextView = actionView.findViewById(R.id.tvTenMinutes)
        tvFifteenSeconds.setOnClickListener(this)
        tvThirtySeconds.setOnClickListener(this)
        tvOneMinute.setOnClickListener(this)
        tvTwoMinutes.setOnClickListener(this)
        tvFiveMinutes.setOnClickListener(this)
        tvTenMinutes.setOnClickListener(this)
    }

    /**
     * The four per-stream sliders share onProgressChanged, which tells them apart by id.
     */
    private fun initViewVolumeControl() {
        val sbSystem = volumeControl.findViewById<VerticalSeekbar>(R.id.sbVolumeSystem)
        val sbMedia = volumeControl.findViewById<VerticalSeekbar>(R.id.sbVolumeMedia)
        val sbNotification = volumeControl.findViewById<VerticalSeekbar>(R.id.sbVolumeNotification)
        val sbRingtone = volumeControl.findViewById<VerticalSeekbar>(R.id.sbVolumeRingtone)
        sbSystem.setOnSeekBarChangeListener(this)
        sbMedia.setOnSeekBarChangeListener(this)
        sbNotification.setOnSeekBarChangeListener(this)
        sbRingtone.setOnSeekBarChangeListener(this)
    }

    /**
     * Runs each time the volume sub-panel opens, so sliders and icons show current stream levels
     * on the same x10 progress scale, e.g. ring index 5 gives progress 50 and icon level 1.
     */
    private fun initDataVolumeControl() {
        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val volumeSystem = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM)
        val volumeMusic = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        val volumeNotification = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION)
        val volumeRingtone = audioManager.getStreamVolume(AudioManager.STREAM_RING)
        val imgVolumeSystem = volumeControl.findViewById<ImageView>(R.id.imgVolumeSystem)
        changeVolumeImageLevel(volumeSystem, imgVolumeSystem.background as LevelListDrawable)
        val imgVolumeMedia = volumeControl.findViewById<ImageView>(R.id.imgVolumeMedia)
        changeVolumeImageLevel(volumeMusic, imgVolumeMedia.background as LevelListDrawable)
        val imgVolumeNotification = volumeControl.findViewById<ImageView>(R.id.imgVolumeNotification)
        changeVolumeImageLevel(volumeNotification, imgVolumeNotification.background as LevelListDrawable)
        val imgVolumeRingtone = volumeControl.findViewById<ImageView>(R.id.imgVolumeRingtone)
        changeVolumeImageLevel(volumeRingtone, imgVolumeRingtone.background as LevelListDrawable)
        val sbSystem = volumeControl.findViewById<VerticalSeekbar>(R.id.sbVolumeSystem)
        sbSystem.progress = volumeSystem * 10
        val sbMedia = volumeControl.findViewById<VerticalSeekbar>(R.id.sbVolumeMedia)
        sbMedia.progress = volumeMusic * 10
        val sbNotification = volumeControl.findViewById<VerticalSeekbar>(R.id.sbVolumeNotification)
        sbNotification.progress = volumeNotification * 10
        val sbRingtone = volumeControl.findViewById<VerticalSeekbar>(R.id.sbVolumeRingtone)
        sbRingtone.progress = volumeRingtone * 10
    }

    /**
     * Turns the flash off only if a controller was ever created, then removes the windows.
     * rootView is removed last because it is attached only while the panel is open; removing it
     * while detached throws, which is caught after both trigger windows are already gone. All of
     * the app's notifications, the ongoing one included, are then cleared.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        if (cameraController != null) {
            cameraController?.offFlashLight()
            isFlashOn = false
        }

        try {
            wm.removeView(touchView)
            wm.removeView(swipeLine)
            rootView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            wm.removeView(rootView)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val mNotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        mNotificationManager.cancelAll()
    }

    /**
     * A null view or an unknown id matches no branch and does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.imgAirPlaneMode -> turnAirPlaneModeOnOff()
            R.id.imgSync -> turnSyncOnOff()
            R.id.imgWifi -> turnWifiOnOff()
            R.id.imgBluetooth -> turnBluetoothOnOff()
            R.id.imgMusicSetting -> openMusicSetting()
            R.id.imgMusicPrev -> AudioService(this).prevAudio()
            // With a player chosen, the tag decides between pausing and playing; with none, the
            // chooser opens instead.
            R.id.imgMusicPlay -> {
                if (checkPlayMusic()) {
                    val audioService = AudioService(this)
                    if (imgMusicPlay.tag == "play") {
                        imgMusicPlay.tag = "pause"
                        audioService.pauseAudio()
                        imgMusicPlay.setImageResource(R.drawable.ic_play_arrow_white_24dp)
                    } else {
                        audioService.playAudio()
                        imgMusicPlay.tag = "play"
                        imgMusicPlay.setImageResource(R.drawable.ic_baseline_pause_24)
                    }
                } else {
                    openMusicSetting()
                }
            }
            R.id.tvMusicPlayerLabel -> {
                playAudio()
            }
            R.id.imgMusicNext -> AudioService(this).nextAudio()
            R.id.imgLockRotate -> lockRotate()
            R.id.imgSilentMode -> turnOnOffSilentMode()
            R.id.vScreenTimeout -> hideShowViewTimeTimeout(true)
            R.id.imgFlashLight -> checkPermissionFlashLight()
            // Slots imgApp3 to imgApp8 open listApp[0] to listApp[5]. A slot with no saved app
            // looks up an empty package name; when no launch intent comes back, ChooseAppActivity
            // opens with the slot index and action 2 to pick an app for it. NEW_TASK is needed to
            // start an activity from a service context, and the panel closes afterwards.
            R.id.imgApp3 -> {
                val packageName = if (listApp.isNotEmpty()) listApp[0].packageName else ""
                var intentApp = packageManager.getLaunchIntentForPackage(packageName)
                if (intentApp == null) {
                    intentApp = Intent(this, ChooseAppActivity::class.java)
                    intentApp.putExtra(BundleKeys.getPositionKey(), 0)
                    intentApp.putExtra(BundleKeys.getActionChooseAppKey(), 2)
                }
                intentApp.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intentApp)
                showHideActionView(false, touchViewPos)
            }
            R.id.imgApp4 -> {
                val packageName = if (listApp.size > 1) listApp[1].packageName else ""
                var intentApp = packageManager.getLaunchIntentForPackage(packageName)
                if (intentApp == null) {
                    intentApp = Intent(this, ChooseAppActivity::class.java)
                    intentApp.putExtra(BundleKeys.getPositionKey(), 1)
                    intentApp.putExtra(BundleKeys.getActionChooseAppKey(), 2)
                }
                intentApp.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intentApp)
                showHideActionView(false, touchViewPos)
            }
            R.id.imgApp5 -> {
                val packageName = if (listApp.size > 2) listApp[2].packageName else ""
                var intentApp = packageManager.getLaunchIntentForPackage(packageName)
                if (intentApp == null) {
                    intentApp = Intent(this, ChooseAppActivity::class.java)
                    intentApp.putExtra(BundleKeys.getPositionKey(), 2)
                    intentApp.putExtra(BundleKeys.getActionChooseAppKey(), 2)
                }
                intentApp.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intentApp)
                showHideActionView(false, touchViewPos)
            }
            R.id.imgApp6 -> {
                val packageName = if (listApp.size > 3) listApp[3].packageName else ""
                var intentApp = packageManager.getLaunchIntentForPackage(packageName)
                if (intentApp == null) {
                    intentApp = Intent(this, ChooseAppActivity::class.java)
                    intentApp.putExtra(BundleKeys.getPositionKey(), 3)
                    intentApp.putExtra(BundleKeys.getActionChooseAppKey(), 2)
                }
                intentApp.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intentApp)
                showHideActionView(false, touchViewPos)
            }
            R.id.imgApp7 -> {
                val packageName = if (listApp.size > 4) listApp[4].packageName else ""
                var intentApp = packageManager.getLaunchIntentForPackage(packageName)
                if (intentApp == null) {
                    intentApp = Intent(this, ChooseAppActivity::class.java)
                    intentApp.putExtra(BundleKeys.getPositionKey(), 4)
                    intentApp.putExtra(BundleKeys.getActionChooseAppKey(), 2)
                }
                intentApp.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intentApp)
                showHideActionView(false, touchViewPos)
            }
            R.id.imgApp8 -> {
                val packageName = if (listApp.size > 5) listApp[5].packageName else ""
                var intentApp = packageManager.getLaunchIntentForPackage(packageName)
                if (intentApp == null) {
                    intentApp = Intent(this, ChooseAppActivity::class.java)
                    intentApp.putExtra(BundleKeys.getPositionKey(), 5)
                    intentApp.putExtra(BundleKeys.getActionChooseAppKey(), 2)
                }
                intentApp.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intentApp)
                showHideActionView(false, touchViewPos)
            }
            R.id.imgCamera -> {
                checkPermissionCamera()
            }
            // Presets in milliseconds: 15 s, 30 s and 1, 2, 5 and 10 minutes.
            R.id.tvFifteenSeconds -> setTimeScreenTimeout(15000)
            R.id.tvThirtySeconds -> setTimeScreenTimeout(30000)
            R.id.tvOneMinute -> setTimeScreenTimeout(60000)
            R.id.tvTwoMinutes -> setTimeScreenTimeout(120000)
            R.id.tvFiveMinutes -> setTimeScreenTimeout(300000)
            R.id.tvTenMinutes -> setTimeScreenTimeout(600000)
        }
    }

    /**
     * The label opens the chosen player app itself rather than controlling playback; with none
     * saved it opens the chooser.
     */
    private fun playAudio() {
        val packageName = PreferenceUtils.getString(this, PreferenceKeys.getDefaultMusicPlayerKey(), "")
        if (packageName.isEmpty()) {
            openMusicSetting()
        } else {
            IntentUtils.openAppFromPackageName(this, packageName)
            showHideActionView(false, touchViewPos)
        }
    }

    /**
     * Action 1 asks ChooseAppActivity to pick the music player, while shortcut slots use action 2.
     */
    private fun openMusicSetting() {
        val intentMusic = Intent(applicationContext, ChooseAppActivity::class.java)
        intentMusic.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        intentMusic.putExtra(BundleKeys.getActionChooseAppKey(), 1)
        startActivity(intentMusic)
        showHideActionView(false, touchViewPos)
    }

    /**
     * Flips between normal and silent ringer. The icon animates only when the change succeeded; on
     * failure the panel closes instead.
     */
    private fun turnOnOffSilentMode() {
        val mode = if (DeviceUtils.isSilentMode(applicationContext)) AudioManager.RINGER_MODE_NORMAL else AudioManager.RINGER_MODE_SILENT
        val isSuccess = DeviceUtils.setDeviceAudioMode(applicationContext, mode)
        if (isSuccess) {
            val imgSilentMode: ImageView = actionView.findViewById(R.id.imgSilentMode)
            val drawable = imgSilentMode.background as TransitionDrawable
            drawable.reverseTransition(500)
        } else {
            showHideActionView(false, touchViewPos)
        }
    }

    /**
     * Flips auto-rotate and animates the icon over 500 ms without reading the result; the next
     * initDataViewSetting rebuilds the icon from the device.
     */
    private fun lockRotate() {
        val isAutoRotate = DeviceUtils.getCurrentAutoRotateState(applicationContext)
        DeviceUtils.setAutoRotate(applicationContext, !isAutoRotate)

        val imgLockRotate: ImageView = actionView.findViewById(R.id.imgLockRotate)
        val lock = imgLockRotate.background as TransitionDrawable
        lock.reverseTransition(500)
    }

    /**
     * Hands airplane mode to IntentUtils and closes the panel, so the icon is not toggled here;
     * the next refresh sets it from device state.
     */
    private fun turnAirPlaneModeOnOff() {
        IntentUtils.openAirPlaneMode(applicationContext)
        showHideActionView(false, touchViewPos)
    }

    /**
     * Writes the opposite of the current Wi-Fi state through WifiManager, then animates the icon.
     */
    private fun turnWifiOnOff() {
        val wifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        wifiManager.isWifiEnabled = !wifiManager.isWifiEnabled

        val imgWifi: ImageView = actionView.findViewById(R.id.imgWifi)
        val wifiTransition = imgWifi.background as TransitionDrawable
        wifiTransition.reverseTransition(500)
    }

    /**
     * Toggles the default adapter and flips the icon at once; enable and disable return before the
     * change completes, so the adapter can still be switching when the icon flips.
     */
    private fun turnBluetoothOnOff() {
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        if (bluetoothAdapter.isEnabled) {
            bluetoothAdapter.disable()
        } else {
            bluetoothAdapter.enable()
        }

        val imgBluetooth: ImageView = actionView.findViewById(R.id.imgBluetooth)
        val bluetoothTransition = imgBluetooth.background as TransitionDrawable
        bluetoothTransition.reverseTransition(500)
    }

    /**
     * Writes the inverse of the global auto-sync flag, then animates the icon.
     */
    private fun turnSyncOnOff() {
        ContentResolver.setMasterSyncAutomatically(!DeviceUtils.isSyncEnable())

        val imgSync: ImageView = actionView.findViewById(R.id.imgSync)
        val transition = imgSync.background as TransitionDrawable
        transition.reverseTransition(500)
    }

    /**
     * The panel closes before the permission check, so the full-screen window is gone whether the
     * permission prompt or the camera comes next. A denied permission does nothing.
     */
    private fun checkPermissionCamera() {
        showHideActionView(false, touchViewPos)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                PermissionUtils.requestPermission(this, object : PermissionListener {
                    override fun onPermissionGranted() {
                        openCamera()
                    }

                    override fun onPermissionDenied(deniedPermissions: ArrayList<String>?) {

                    }
                }, Manifest.permission.CAMERA)
            } else {
                openCamera()
            }
        } else {
            openCamera()
        }
    }

    private fun openCamera() {
        IntentUtils.openCamera(this)
    }

    /**
     * Back action for the panel: from the main settings panel it closes toward pos, and from the
     * timeout or volume sub-panel it refreshes and returns to the main panel without closing.
     */
    private fun checkRemoveActionView(pos: Position) {
        if (vSetting.visibility == View.VISIBLE) {
            showHideActionView(false, pos)
        } else {
            initDataViewSetting()
            vSetting.visibility = View.VISIBLE
            vTimeTimeout.visibility = View.GONE
            volumeControl.visibility = View.GONE
        }
    }

    /**
     * Maps a stream index to one of four icon levels: 0 to 1 gives 0, 2 to 7 gives 1, 8 to 12
     * gives 2, and 13 or more gives 3. For example, volume 10 gives level 2.
     */
    private fun changeVolumeImageLevel(volume: Int, d: LevelListDrawable) {
        if (volume < 2) {
            d.level = 0
        } else if (volume < 8) {
            d.level = 1
        } else if (volume < 13) {
            d.level = 2
        } else {
            d.level = 3
        }
    }

    /**
     * Maps brightness to six icon levels in steps of 60 starting at 10: below 10 gives 0, 10 to 69
     * gives 1, 70 to 129 gives 2, 130 to 189 gives 3, 190 to 249 gives 4, and 250 or more gives 5.
     * For example, 128 gives level 2.
     */
    private fun changeBrightnessImageLevel(brightness: Int) {
        val d = imgBrightness.background as LevelListDrawable
        if (brightness < 10) {
            d.level = 0
        } else if (brightness < 70) {
            d.level = 1
        } else if (brightness < 130) {
            d.level = 2
        } else if (brightness < 190) {
            d.level = 3
        } else if (brightness < 250) {
            d.level = 4
        } else {
            d.level = 5
        }
    }

    /**
     * Same permission flow as the camera, but the panel stays open so the flash icon can animate.
     */
    private fun checkPermissionFlashLight() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                PermissionUtils.requestPermission(this, object : PermissionListener {
                    override fun onPermissionGranted() {
                        turnOnOffFlashLight()
                    }

                    override fun onPermissionDenied(deniedPermissions: ArrayList<String>?) {

                    }
                }, Manifest.permission.CAMERA)
            } else {
                turnOnOffFlashLight()
            }
        } else {
            turnOnOffFlashLight()
        }
    }

    /**
     * The controller is reused across toggles, and isFlashOn alone decides between on and off, so
     * the icon and onDestroy's cleanup rely on this flag rather than on the camera.
     */
    private fun turnOnOffFlashLight() {
        if (cameraController == null) {
            cameraController = CameraController(applicationContext)
        }
        if (isFlashOn) {
            cameraController?.offFlashLight()
            isFlashOn = false
        } else {
            cameraController?.onFlashLight()
            isFlashOn = true
        }

        val imgFlashLight: ImageView = actionView.findViewById(R.id.imgFlashLight)
        val transition = imgFlashLight.background as TransitionDrawable
        transition.reverseTransition(500)
    }

    /**
     * Writes the timeout and returns to the refreshed main panel.
     */
    private fun setTimeScreenTimeout(time: Int) {
        DeviceUtils.setScreenTimeout(applicationContext, time)
        hideShowViewTimeTimeout(false)
    }

    /**
     * true shows the preset list in place of the main panel; false refreshes and restores the main
     * panel.
     */
    private fun hideShowViewTimeTimeout(isShow: Boolean) {
        if (isShow) {
            vSetting.visibility = View.GONE
            vTimeTimeout.visibility = View.VISIBLE
        } else {
            initDataViewSetting()
            vSetting.visibility = View.VISIBLE
            vTimeTimeout.visibility = View.GONE
        }
    }

    /**
     * Every change is handled the same way whether or not it came from the user. Each volume
     * slider divides progress by 10 to get a stream index, e.g. 75 gives 7, and a failed write
     * closes the panel.
     */
    override fun onProgressChanged(seek: SeekBar?, progress: Int, p2: Boolean) {
        when (seek?.id) {
            R.id.sbBrightness -> {
                // A failed brightness write closes the panel, but the icon still follows the
                // slider value.
                val isSuccess = DeviceUtils.setSystemBrightness(applicationContext, progress)
                if (!isSuccess) {
                    showHideActionView(false, touchViewPos)
                }
                changeBrightnessImageLevel(progress)
            }
            R.id.sbVolume -> {
                val volume = progress / 10
                val isSuccess = DeviceUtils.setStreamVolume(this, AudioManager.STREAM_MUSIC, volume)
                if (isSuccess) {
                    val imgVolume = actionView.findViewById<ImageView>(R.id.imgVolume)
                    changeVolumeImageLevel(volume, imgVolume.background as LevelListDrawable)
                } else {
                    showHideActionView(false, touchViewPos)
                }
            }
            R.id.sbVolumeSystem -> {
                val volume = progress / 10
                val isSuccess = DeviceUtils.setStreamVolume(this, AudioManager.STREAM_SYSTEM, volume)
                if (isSuccess) {
                    val imgVolumeSystem = volumeControl.findViewById<ImageView>(R.id.imgVolumeSystem)
                    changeVolumeImageLevel(volume, imgVolumeSystem.background as LevelListDrawable)
                } else {
                    showHideActionView(false, touchViewPos)
                }
            }
            R.id.sbVolumeMedia -> {
                val volume = progress / 10
                val isSuccess = DeviceUtils.setStreamVolume(this, AudioManager.STREAM_MUSIC, volume)
                if (isSuccess) {
                    val imgVolumeMedia = volumeControl.findViewById<ImageView>(R.id.imgVolumeMedia)
                    changeVolumeImageLevel(volume, imgVolumeMedia.background as LevelListDrawable)
                } else {
                    showHideActionView(false, touchViewPos)
                }
            }

            R.id.sbVolumeNotification -> {
                val volume = progress / 10
                val isSuccess = DeviceUtils.setStreamVolume(this, AudioManager.STREAM_NOTIFICATION, volume)
                if (isSuccess) {
                    val imgVolumeNotification = volumeControl.findViewById<ImageView>(R.id.imgVolumeNotification)
                    changeVolumeImageLevel(volume, imgVolumeNotification.background as LevelListDrawable)
                } else {
                    showHideActionView(false, touchViewPos)
                }
            }

            R.id.sbVolumeRingtone -> {
                val volume = progress / 10
                val isSuccess = DeviceUtils.setStreamVolume(this, AudioManager.STREAM_RING, volume)
                if (isSuccess) {
                    val imgVolumeRingtone = volumeControl.findViewById<ImageView>(R.id.imgVolumeRingtone)
                    changeVolumeImageLevel(volume, imgVolumeRingtone.background as LevelListDrawable)
                } else {
                    showHideActionView(false, touchViewPos)
                }
            }
        }
    }

    /**
     * Start and stop of tracking need no handling, as all work happens per progress change.
     */
    override fun onStartTrackingTouch(p0: SeekBar?) {

    }

    override fun onStopTrackingTouch(p0: SeekBar?) {

    }

    /**
     * Handles two views: the main volume slider for a long press, and the floating button for
     * drag, snap and tap.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        when (v?.id) {
            R.id.sbVolume -> {
                // A long press on the volume slider opens the detailed volume controls
                when (event?.action) {
                    MotionEvent.ACTION_DOWN -> {
                        sbTouchY = event.y
                        // Holding for 1500 ms opens the volume sub-panel.
                        handler.postDelayed(runnableShowVolumeControl, 1500)
                    }
                    MotionEvent.ACTION_MOVE -> {
                        // More than 10 px of vertical movement counts as sliding rather than
                        // holding and cancels the pending open.
                        if (Math.abs(event.y - sbTouchY) > 10) {
                            handler.removeCallbacks(runnableShowVolumeControl)
                        }
                    }
                    MotionEvent.ACTION_UP -> {
                        sbTouchY = 0f
                        handler.removeCallbacks(runnableShowVolumeControl)
                    }
                }
            }
            // Returns true for the button so every later event of the gesture keeps arriving here.
            touchView.id -> {
                when (event?.action) {
                    MotionEvent.ACTION_DOWN -> {
                        moving = false
                        val x = event.rawX
                        val y = event.rawY

                        val location = IntArray(2)
                        v.getLocationOnScreen(location)
                        originalXPos = location[0]
                        originalYPos = location[1]
                        // For example, a button at x 100 and a finger at 130 give an offset of
                        // -30, so each move places the button 30 px left of the finger.
                        offsetX = originalXPos - x
                        offsetY = originalYPos - y
                    }
                    MotionEvent.ACTION_MOVE -> {
                        val location = IntArray(2)
                        val x = event.rawX
                        val y = event.rawY
                        val params = v.layoutParams as WindowManager.LayoutParams
                        // New top-left of the button if it followed the finger.
                        val x2 = (offsetX + x).toInt()
                        val y2 = (offsetY + y).toInt()

                        // Moves within 10 px on both axes count as a tap's jitter: the button
                        // stays put and moving stays false.
                        if (Math.abs(x2 - originalXPos) < 10 && Math.abs(y2 - originalYPos) < 10) {
                            return false
                        }

                        params.x = x2 - location[0]
                        params.y = y2 - location[1]
                        // Dragging always uses START|TOP gravity so x and y are plain offsets from
                        // the top-left, whatever edge the button was snapped to before.
                        params.gravity = Gravity.START or Gravity.TOP
                        wm.updateViewLayout(v, params)
                        moving = true
                    }
                    MotionEvent.ACTION_UP -> {
                        if (moving) {
                            // Snap the button to the nearest screen edge
                            val location = IntArray(2)
                            v.getLocationOnScreen(location)
                            val x = location[0]
                            val y = location[1]
                            val displayMetrics = resources.displayMetrics
                            val w = displayMetrics.widthPixels
                            val h = displayMetrics.heightPixels
                            val x1 = v.width / 2 + x
                            val y1 = v.width / 2 + y
                            val x2 = w - x1
                            val y2 = h - y1
                            // x1 and y1 measure from the button's centre to the left and top
                            // edges, x2 and y2 to the right and bottom; ties resolve in the order
                            // left, top, right, bottom. For example, a 100 px wide button at (100,
                            // 900) on a 1080 by 2000 screen gives x1 = 150, y1 = 950, x2 = 930, y2
                            // = 1050, so it snaps left with x = 0 and y = 900.
                            val distance = Math.min(Math.min(x1, x2), Math.min(y1, y2))

                            val params = v.layoutParams as WindowManager.LayoutParams
                            var posX = 0
                            var posY = y
                            // Left edge: x becomes 0 and the current y is kept.
                            if (distance == x1) {
                                params.gravity = Gravity.START or Gravity.TOP
                                touchViewPos = Position.LEFT
                            } else if (distance == y1) {
                                params.gravity = Gravity.START or Gravity.TOP
                                posX = x
                                posY = 0
                                touchViewPos = Position.TOP
                            } else if (distance == x2) {
                                // With END gravity, x = 0 is flush with the right edge, and the
                                // current y is kept.
                                params.gravity = Gravity.END or Gravity.TOP
                                touchViewPos = Position.RIGHT
                            } else {
                                // Bottom edge: BOTTOM gravity with y = 0 sits on the bottom edge,
                                // keeping the current x.
                                posX = x
                                posY = 0
                                params.gravity = Gravity.BOTTOM or Gravity.START
                                touchViewPos = Position.BOTTOM
                            }

                            params.x = posX
                            params.y = posY
                            wm.updateViewLayout(v, params)

                            // initWindow reads these back on the next start and applies them with
                            // START|TOP gravity, so the right and bottom edges are saved as
                            // distances from the left and top.
                            PreferenceUtils.putInt(this, PreferenceKeys.getTouchViewPosXKey(), if (touchViewPos == Position.RIGHT) w - v.width else posX)
                            PreferenceUtils.putInt(this, PreferenceKeys.getTouchViewPosYKey(), if (touchViewPos == Position.BOTTOM) h - v.height else posY)
                        } else {
                            // A release without a drag is a tap: open the panel toward the
                            // button's edge and fill it.
                            vibrate()
                            showHideActionView(true, touchViewPos)
                            initAll()
                            initDataViewSetting()
                        }
                    }
                }
                return true
            }
        }
        // Events from any other view are not consumed.
        return false
    }

    private fun initAll() {

    }

    /**
     * Reached through the long press on the volume slider; refreshes stream levels, then swaps the
     * main panel for the volume sub-panel.
     */
    private fun showVolumeControl() {
        initDataVolumeControl()
        volumeControl.visibility = View.VISIBLE
        vSetting.visibility = View.GONE
    }

    /**
     * Adds or removes the full-screen panel window with slide animations toward pos. Calls must
     * alternate: showing adds rootView, which must not already be attached, and hiding removes it
     * only when the slide-out ends.
     */
    private fun showHideActionView(isShow: Boolean, pos: Position) {
        if (isShow) {
            // Full-screen window without FLAG_NOT_FOCUSABLE, so the panel takes touches and focus
            // while it is open.
            val lp = WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT, type,
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                            WindowManager.LayoutParams.FLAG_FULLSCREEN or
                            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT)
            lp.gravity = Gravity.START or Gravity.TOP

            // Hides the status and navigation bars while open; hiding sets LAYOUT_STABLE again
            // before removal.
            rootView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION

            wm.addView(rootView, lp)

            val fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out)

            val slideAnimation = when (pos) {
                Position.LEFT -> AnimationUtils.loadAnimation(this, R.anim.slide_left_in)
                Position.TOP -> AnimationUtils.loadAnimation(this, R.anim.slide_top_in)
                Position.RIGHT -> AnimationUtils.loadAnimation(this, R.anim.slide_right_in)
                Position.BOTTOM -> AnimationUtils.loadAnimation(this, R.anim.slide_bottom_in)
            }

            // actionView is made visible here because the previous hide left it GONE.
            actionView.visibility = View.VISIBLE
            vSetting.startAnimation(slideAnimation)
            vBackground.startAnimation(fadeOutAnimation)
        } else {
            val fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in)

            val slideAnimation = when (pos) {
                Position.LEFT -> AnimationUtils.loadAnimation(this, R.anim.slide_left_out)
                Position.TOP -> AnimationUtils.loadAnimation(this, R.anim.slide_top_out)
                Position.RIGHT -> AnimationUtils.loadAnimation(this, R.anim.slide_right_out)
                Position.BOTTOM -> AnimationUtils.loadAnimation(this, R.anim.slide_bottom_out)
            }

            // Removal waits for the slide-out to finish so the animation can play; until then the
            // window stays attached.
            slideAnimation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(p0: Animation?) {

                }

                override fun onAnimationEnd(p0: Animation?) {
                    actionView.visibility = View.GONE
                    rootView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    wm.removeView(rootView)
                }

                override fun onAnimationStart(p0: Animation?) {

                }
            })

            vSetting.startAnimation(slideAnimation)
            vBackground.startAnimation(fadeInAnimation)
        }
    }

    /**
     * Posts one ongoing notification with id 0 that opens MainActivity, or clears the app's
     * notifications when the preference, true by default, is off. Reusing id 0 means repeated
     * calls replace the notification instead of adding more.
     */
    private fun showNotification() {
        val mNotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val isShow = PreferenceUtils.getBoolean(this, PreferenceKeys.getShowNotificationKey(), true)
        if (isShow) {
            val mBuilder = NotificationCompat.Builder(this).apply {
                setSmallIcon(R.mipmap.ic_launcher)
                setContentTitle(getString(R.string.app_name))
                setContentText(getString(R.string.ios_control_center_is_running))
                setOngoing(true)
            }
            val intent = Intent(this, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            val pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            mBuilder.setContentIntent(pendingIntent)
            mNotificationManager.notify(0, mBuilder.build())
        } else {
            mNotificationManager.cancelAll()
        }
    }

    /**
     * Vibrates for 300 ms only when the vibrate preference is on, off by default; API 26 and later
     * use a one-shot VibrationEffect.
     */
    private fun vibrate() {
        val isVibrate = PreferenceUtils.getBoolean(this, PreferenceKeys.getVibrateKey(), false)
        if (!isVibrate) return
        val v = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createOneShot(300, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            v.vibrate(300)
        }
    }

    /**
     * Also called directly from initViewTouch at creation with the saved values.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun changeEasyTouchColorAndSize(event: ChangeColorAndSizeEvent) {
        val size = event.size
        val color = event.color
        // Size 0 or less leaves sizes alone but still applies the colour. Button diameter is
        // dp2px(20 + size / 2) with integer division, e.g. size 25 gives 20 + 12 = 32 dp.
        if (size > 0) {
            val imgTouch = touchView.findViewById<CircleImageView>(R.id.imgTouchView)

            val lp = imgTouch.layoutParams as FrameLayout.LayoutParams
            val bigSize = Utils.dp2px(this, 20 + size / 2)
            lp.width = bigSize
            lp.height = bigSize

            // Re-lays out the button window so the new child size takes effect.
            wm.updateViewLayout(touchView, touchView.layoutParams)

            val swipeView = swipeLine.findViewById<View>(R.id.swipeView)
            val lpSwipe = swipeView.layoutParams as FrameLayout.LayoutParams
            // Line length here is dp2px(50 + size), e.g. size 25 gives 75 dp, re-centred along its
            // saved edge with a thickness of 4 dp.
            val swipeSize = Utils.dp2px(this, 50 + size)
            val position = PreferenceUtils.getInt(this, PreferenceKeys.getSwipeViewPosition(), Position.BOTTOM.i)
            // swipeLine must already be in the window manager for this cast to hold and for
            // updateViewLayout to succeed.
            val swipeParams = swipeLine.layoutParams as WindowManager.LayoutParams
            val displayMetrics = resources.displayMetrics
            val width = displayMetrics.widthPixels
            val height = displayMetrics.heightPixels
            if (position == Position.LEFT.i) {
                lpSwipe.height = swipeSize
                lpSwipe.width = Utils.dp2px(this, 4f)
                swipeParams.y = (height - swipeSize) / 2
            } else if (position == Position.TOP.i) {
                lpSwipe.width = swipeSize
                lpSwipe.height = Utils.dp2px(this, 4f)
                swipeParams.x = (width - swipeSize) / 2
            } else if (position == Position.RIGHT.i) {
                lpSwipe.height = swipeSize
                lpSwipe.width = Utils.dp2px(this, 4f)
                swipeParams.y = (height - swipeSize) / 2
            } else if (position == Position.BOTTOM.i) {
                lpSwipe.width = swipeSize
                lpSwipe.height = Utils.dp2px(this, 4f)
                swipeParams.x = (width - swipeSize) / 2
            }

            wm.updateViewLayout(swipeLine, swipeParams)
        }
        setTouchViewColor(color)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOffShowNotify(event: OnOffShowNotifyEvent) {
        // Re-reads the notification preference, so the event's contents are not needed.
        showNotification()
    }

    /**
     * The style is always read from preferences, and the event carries nothing that is used.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun setBackground(event: ChangeBackgroundEvent) {
        // Values other than the three known styles leave the background as it was.
        val background = PreferenceUtils.getInt(this, PreferenceKeys.getBackgroundPositionKey(), Background.DEFAULT_BACKGROUND.i)
        if (background == Background.TRANSPERENT.i) {
            vBackground.setBackgroundColor(Color.TRANSPARENT)
        } else if (background == Background.DEFAULT_BACKGROUND.i) {
            vBackground.background = resources.getDrawable(R.drawable.bg_overlay_view)
        } else if (background == Background.SCREEN_BLUR_BEHIND.i) {
            vBackground.setBackgroundColor(resources.getColor(R.color.black5_transperent))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun changeQuickViewStyle(event: ChangeQuickViewStyleEvent) {
        // Style 0 shows the button only and style 1 the swipe line only; any other value changes
        // nothing.
        val style = event.style
        when (style) {
            0 -> {
                touchView.visibility = View.VISIBLE
                swipeLine.visibility = View.GONE
            }
            1 -> {
                touchView.visibility = View.GONE
                swipeLine.visibility = View.VISIBLE
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun changeSwipeViewPosition(event: ChangeSwipeViewPositionEvent) {
        // Re-places the existing swipe line window for the newly saved edge without re-adding it
        // or its listener.
        initViewSwipe(false)
    }

    /**
     * When the app's task is swiped away, schedules a restart of this service one second later
     * through AlarmManager, waking the device if needed, then lets the base class run.
     */
    override fun onTaskRemoved(rootIntent: Intent?) {
        val restartServiceIntent = Intent(applicationContext, OverlayService::class.java)
        val restartServicePendingIntent = PendingIntent.getService(applicationContext, 0, restartServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        val alarmService = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmService.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1000, restartServicePendingIntent)
        super.onTaskRemoved(rootIntent)
    }
}
