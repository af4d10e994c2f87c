/*
 * Settings screen for the quick view's color, size and style, and for the swipe view position.
 * initView first copies the saved values into the widgets and only then attaches the listeners.
 * Because of that order, restoring the values fires no callbacks, so it neither posts events nor
 * rewrites preferences. After that, every change from the widgets is posted on the default
 * EventBus and also saved through PreferenceUtils, so the value is restored on the next visit.
 */
package com.alsalor.ioscontrolcenter.view.activities

import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.SeekBar

import com.rtugeek.android.colorseekbar.ColorSeekBar
import com.alsalor.ioscontrolcenter.R
import com.alsalor.ioscontrolcenter.events.ChangeColorAndSizeEvent
import com.alsalor.ioscontrolcenter.events.ChangeQuickViewStyleEvent
import com.alsalor.ioscontrolcenter.events.ChangeSwipeViewPositionEvent
import com.alsalor.ioscontrolcenter.services.OverlayService
import com.alsalor.ioscontrolcenter.utils.PreferenceKeys
import com.alsalor.ioscontrolcenter.utils.PreferenceUtils
import com.alsalor.ioscontrolcenter.view.base.BaseActivity

import kotlinx.android.synthetic.main.activity_setting.*

import org.greenrobot.eventbus.EventBus

class SettingActivity : BaseActivity(),
        View.OnClickListener,
        SeekBar.OnSeekBarChangeListener,
        ColorSeekBar.OnColorChangeListener,
        CompoundButton.OnCheckedChangeListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        initView()
    }

    private fun initView() {
        tvTitle.setText(R.string.setting)
        // When nothing is saved, the defaults are 50 for the color bar, 127 for the alpha bar and
        // 50 for size. The bar positions are restored rather than the color, which is why
        // onColorChangeListener stores them as well.
        sbColor.setColorBarPosition(PreferenceUtils.getInt(mActivity, PreferenceKeys.getColorBarPositionKey(), 50))
        sbColor.setAlphaBarPosition(PreferenceUtils.getInt(mActivity, PreferenceKeys.getAlphaBarPositionKey(), 127))
        sbSize.progress = PreferenceUtils.getInt(mActivity, PreferenceKeys.getDefaultEasyTouchSizeKey(), 50)
        // quick view style: 0 = easy touch, 1 = line swipe
        val style = PreferenceUtils.getInt(mActivity, PreferenceKeys.getQuickViewStylekey(), 1)
        // A saved value other than 0 or 1 checks neither button. The position row is made visible
        // only for style 1; for style 0 it keeps whatever visibility the layout gives it.
        when (style) {
            0 -> {
                rbStyleEasyTouch.isChecked = true
            }
            1 -> {
                rbStyleLineSwipe.isChecked = true
                vPosition.visibility = View.VISIBLE
            }
        }
        // The default is BOTTOM, and positions are compared by their i field, the same numbers the
        // radio handlers below save.
        val position = PreferenceUtils.getInt(mActivity, PreferenceKeys.getSwipeViewPosition(), OverlayService.Position.BOTTOM.i)
        when (position) {
            OverlayService.Position.LEFT.i -> {
                rbLeft.isChecked = true
            }
            OverlayService.Position.RIGHT.i -> {
                rbRight.isChecked = true
            }
            OverlayService.Position.BOTTOM.i -> {
                rbBottom.isChecked = true
            }
        }
        // Listeners go on only after every widget holds its saved value; attached earlier, the
        // handlers below would fire while restoring, posting events and writing the same
        // preferences again.
        imgBack.setOnClickListener(this)
        sbSize.setOnSeekBarChangeListener(this)
        sbColor.setOnColorChangeListener(this)
        rbStyleEasyTouch.setOnCheckedChangeListener(this)
        rbStyleLineSwipe.setOnCheckedChangeListener(this)
        rbLeft.setOnCheckedChangeListener(this)
        rbRight.setOnCheckedChangeListener(this)
        rbBottom.setOnCheckedChangeListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            com.chstudio.controlcenter.R.id.imgBack -> {
                onBackPressed()
            }
        }
    }

    /**
     * fromUser is not checked, so a progress change made from code also posts and saves. Only the
     * size bar is handled here, and the event carries only the size.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (seekBar == sbSize) {
            val changeColorAndSizeEvent = ChangeColorAndSizeEvent()
            changeColorAndSizeEvent.setSize(progress)
            EventBus.getDefault().post(changeColorAndSizeEvent)
            PreferenceUtils.putInt(mActivity, PreferenceKeys.getDefaultEasyTouchSizeKey(), progress)
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
    }

    /**
     * Called when either the color bar or the alpha bar moves. The event carries the combined
     * color, while the two bar positions are saved so initView can put the bars back where they
     * were.
     */
    override fun onColorChangeListener(colorBarPos: Int, alphaBarPos: Int, color: Int) {
        val changeColorAndSizeEvent = ChangeColorAndSizeEvent()
        changeColorAndSizeEvent.setColor(color)
        EventBus.getDefault().post(changeColorAndSizeEvent)
        PreferenceUtils.putInt(mActivity, PreferenceKeys.getDefaultEasyTouchColorKey(), color)
        PreferenceUtils.putInt(mActivity, PreferenceKeys.getColorBarPositionKey(), colorBarPos)
        PreferenceUtils.putInt(mActivity, PreferenceKeys.getAlphaBarPositionKey(), alphaBarPos)
    }

    /**
     * A radio switch reports both the newly checked and the unchecked button; the isChecked guards
     * let only the newly selected one act, so one switch posts one event.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        when (buttonView?.id) {
            com.chstudio.controlcenter.R.id.rbStyleEasyTouch -> {
                if (isChecked) {
                    EventBus.getDefault().post(ChangeQuickViewStyleEvent(0))
                    PreferenceUtils.putInt(mActivity, PreferenceKeys.getQuickViewStylekey(), 0)
                    // The position row is shown only for style 1, here and in initView.
                    vPosition.visibility = View.GONE
                }
            }
            com.chstudio.controlcenter.R.id.rbStyleLineSwipe -> {
                if (isChecked) {
                    EventBus.getDefault().post(ChangeQuickViewStyleEvent(1))
                    PreferenceUtils.putInt(mActivity, PreferenceKeys.getQuickViewStylekey(), 1)
                    vPosition.visibility = View.VISIBLE
                }
            }
            com.chstudio.controlcenter.R.id.rbLeft -> {
                if (isChecked) {
                    // The position is written to preferences before the event is posted, and the
                    // event itself carries no data.
                    PreferenceUtils.putInt(mActivity, PreferenceKeys.getSwipeViewPosition(), OverlayService.Position.LEFT.i)
                    EventBus.getDefault().post(ChangeSwipeViewPositionEvent())
                }
            }
            com.chstudio.controlcenter.R.id.rbRight -> {
                if (isChecked) {
                    PreferenceUtils.putInt(mActivity, PreferenceKeys.getSwipeViewPosition(), OverlayService.Position.RIGHT.i)
                    EventBus.getDefault().post(ChangeSwipeViewPositionEvent())
                }
            }
            com.chstudio.controlcenter.R.id.rbBottom -> {
                if (isChecked) {
                    PreferenceUtils.putInt(mActivity, PreferenceKeys.getSwipeViewPosition(), OverlayService.Position.BOTTOM.i)
                    EventBus.getDefault().post(ChangeSwipeViewPositionEvent())
                }
            }
        }
    }
}
