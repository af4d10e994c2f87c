/*
 * A dialog that lists either languages or backgrounds, depending on the action code, with the
 * saved index shown as checked. Tapping a row saves that index under the matching preference key.
 * For languages it then calls the ChooseLanguageListenr, and for backgrounds it posts a
 * ChangeBackgroundEvent on the default EventBus; in both cases the dialog closes. The views come
 * from synthetic layout accessors, so initView can run only after setContentView.
 */
package com.alsalor.ioscontrolcenter.view.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window

import androidx.recyclerview.widget.LinearLayoutManager

import com.alsalor.ioscontrolcenter.R
import com.alsalor.ioscontrolcenter.events.ChangeBackgroundEvent
import com.alsalor.ioscontrolcenter.utils.PreferenceKeys
import com.alsalor.ioscontrolcenter.utils.PreferenceUtils
import com.alsalor.ioscontrolcenter.view.adapters.SettingAdapter

import kotlinx.android.synthetic.main.dialog_choose_language.*

import org.greenrobot.eventbus.EventBus

/**
 * action is expected to be CHOOSE_LANGUAGE or CHOOSE_BACKGROUND. Any other value shows the
 * language list, and this code sets no title for it.
 */
class ChooseSettingDialog(context: Context, private val listener: ChooseLanguageListenr,
                          private val action: Int) : Dialog(context, R.style.CusDialogStyle), View.OnClickListener, SettingAdapter.ISettingAdapterListener {

    private val mContext: Context = context

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestFeature must be called before setContentView, otherwise the window throws.
        this.window?.requestFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_choose_language)
        initView()
    }

    private fun initView() {
        val adapter: SettingAdapter
        // Each branch pairs a string array with its own saved-position key. The default of 0
        // checks the first entry when nothing has been stored.
        when (action) {
            CHOOSE_LANGUAGE -> {
                tvTitle.text = context.getString(R.string.languages)
                adapter = SettingAdapter(mContext, context.resources.getStringArray(R.array.languages), this,
                        PreferenceUtils.getInt(mContext, PreferenceKeys.getLanguageCodePositionKey(), 0))
            }
            CHOOSE_BACKGROUND -> {
                tvTitle.text = context.getString(R.string.background)
                adapter = SettingAdapter(mContext, context.resources.getStringArray(R.array.background), this,
                        PreferenceUtils.getInt(mContext, PreferenceKeys.getBackgroundPositionKey(), 0))
            }
            else -> {
                adapter = SettingAdapter(mContext, context.resources.getStringArray(R.array.languages), this,
                        PreferenceUtils.getInt(mContext, PreferenceKeys.getLanguageCodePositionKey(), 0))
            }
        }
        rvItems.layoutManager = LinearLayoutManager(mContext)
        rvItems.adapter = adapter
        tvExit.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            com.chstudio.controlcenter.R.id.tvExit -> dismiss()
        }
    }

    /**
     * position indexes the array that is shown. The value is saved before the listener is called
     * or the event is posted, so whoever handles the choice can read it back from preferences. For
     * any other action nothing is saved or sent, but the dialog still closes.
     */
    override fun onItemClicked(position: Int) {
        when (action) {
            CHOOSE_LANGUAGE -> {
                PreferenceUtils.putInt(mContext, PreferenceKeys.getLanguageCodePositionKey(), position)
                this.listener.onLanguageChosen(position)
            }
            CHOOSE_BACKGROUND -> {
                PreferenceUtils.putInt(mContext, PreferenceKeys.getBackgroundPositionKey(), position)
                EventBus.getDefault().post(ChangeBackgroundEvent())
            }
        }
        dismiss()
    }

    interface ChooseLanguageListenr {
        fun onLanguageChosen(position: Int)
    }

    /**
     * Action codes passed to the constructor to choose which list the dialog shows.
     */
    companion object {
        const val CHOOSE_LANGUAGE = 1
        const val CHOOSE_BACKGROUND = 2
    }
}
