/*
 * Lets the user choose which installed apps go in an included list of at most six, with every
 * other app in a second list. On creation both RecyclerViews get empty lists. A background task
 * then reads the saved included list and builds the second list from the installed apps. When it
 * finishes, both adapters are reset and the loading view is hidden. The adapters call back
 * onClickAdd and onClickDelete, which move one app between the lists, notify both adapters of the
 * exact positions and save the included list after each move.
 */
package com.alsalor.ioscontrolcenter.view.activities

import android.os.AsyncTask
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.chstudio.controlcenter.R
import com.alsalor.ioscontrolcenter.custom.CusLinearLayoutManager
import com.alsalor.ioscontrolcenter.model.AppInfo
import com.alsalor.ioscontrolcenter.utils.DeviceUtils
import com.alsalor.ioscontrolcenter.utils.PreferenceUtils
import com.alsalor.ioscontrolcenter.view.adapters.AppAdapter
import com.alsalor.ioscontrolcenter.view.base.BaseActivity

import kotlinx.android.synthetic.main.activity_custom_control.*

class CustomControlActivity : BaseActivity(), View.OnClickListener, AppAdapter.IAppListener {
    // LoadListMore replaces this whole field, so the adapters were built with the earlier empty
    // list and only see the loaded one through resetList.
    private var listInclude = mutableListOf<AppInfo>()
    private var listMore = mutableListOf<AppInfo>()

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.imgBack -> onBackPressed()
        }
    }

    private lateinit var includeAppAdapter: AppAdapter
    private lateinit var moreAppAdapter: AppAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.alsalor.ioscontrolcenter.R.layout.activity_custom_control)
        initView()
        loadData()
    }

    private fun initView() {
        tvTitle.setText(com.alsalor.ioscontrolcenter.R.string.custom_control)
        rvAppsInclude.layoutManager = CusLinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false)
        rvAppsMore.layoutManager = CusLinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false)
        // adapter type 1 lists the included apps, type 2 the remaining ones
        includeAppAdapter = AppAdapter(mActivity, listInclude, 1, this)
        moreAppAdapter = AppAdapter(mActivity, listMore, 2, this)
        rvAppsInclude.adapter = includeAppAdapter
        rvAppsMore.adapter = moreAppAdapter
        imgBack.setOnClickListener(this)
    }

    private fun loadData() {
        LoadListMore().execute()
    }

    // The app is read before it is removed, then put at the head of the other list, so it shows at
    // position 0 there.
    override fun onClickDelete(position: Int) {
        val appInfo = listInclude[position]
        listInclude.removeAt(position)
        includeAppAdapter.notifyItemRemoved(position)
        listMore.add(0, appInfo)
        moreAppAdapter.notifyItemInserted(0)
        updateCurrentListApp()
    }

    override fun onClickAdd(position: Int) {
        // With six apps already included, a tap does nothing: there is no move and no save.
        if (listInclude.size >= 6) {
            return
        }
        val appInfo = listMore[position]
        listInclude.add(appInfo)
        // The new app's index is size - 1, for example 5 when the list grows from 5 to 6 items.
        includeAppAdapter.notifyItemInserted(listInclude.size - 1)
        listMore.removeAt(position)
        moreAppAdapter.notifyItemRemoved(position)
        updateCurrentListApp()
    }

    private fun updateCurrentListApp() {
        PreferenceUtils.saveListApp(mActivity, listInclude)
    }


    inner class LoadListMore : AsyncTask<Void, Void, List<AppInfo>>() {
        override fun doInBackground(vararg params: Void?): List<AppInfo> {
            // This assigns the field itself, off the main thread, so the included list comes from
            // preferences rather than the empty initial one.
            listInclude = PreferenceUtils.getListApp(mActivity)
            val listPackageNameInclude = mutableListOf<String>()
            for (item in listInclude) {
                listPackageNameInclude.add(item.packageName)
            }
            val listMore = mutableListOf<AppInfo>()
            val listApplicationInfo = DeviceUtils.getListApplicationInfo(mActivity)
            for (item in listApplicationInfo) {
                // Apps are matched by package name, so included apps are left out; for example,
                // with 3 of 40 installed apps included, 37 go to the more list.
                if (!listPackageNameInclude.contains(item.packageName)) {
                    listMore.add(
                        AppInfo(
                            item.loadLabel(packageManager).toString(), item.packageName
                        )
                    )
                }
            }
            return listMore
        }

        override fun onPostExecute(result: List<AppInfo>?) {
            super.onPostExecute(result)
            // This runs on the main thread, so the field swap and the adapter resets happen where
            // the views may be touched.
            listMore = result as MutableList<AppInfo>
            includeAppAdapter.resetList(listInclude)
            moreAppAdapter.resetList(listMore)
            loadingView.visibility = View.GONE
        }
    }
}
