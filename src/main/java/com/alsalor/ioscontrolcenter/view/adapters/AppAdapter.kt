package com.alsalor.ioscontrolcenter.view.adapters

import android.content.Context
import android.content.pm.PackageManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.alsalor.ioscontrolcenter.R
import com.alsalor.ioscontrolcenter.model.AppInfo

/**
 * One row per app, in list order. The list is the caller's own object, not a copy: the caller may
 * change it and then report the change with notifyItemInserted or notifyItemRemoved. Type 1 rows
 * (apps on the panel) offer remove, type 2 rows (the other apps) offer add.
 */
class AppAdapter(private val mContext: Context,
                 private var list: MutableList<AppInfo>,
                 private val type: Int,
                 private val listener: IAppListener) : RecyclerView.Adapter<AppAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.row_app_control, parent, false))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val appInfo = list[position]
        holder.tvAppName.text = appInfo.name
        // A saved app that is no longer installed gets the system's default icon.
        try {
            holder.imgIcon.setImageDrawable(mContext.packageManager.getApplicationIcon(appInfo.packageName))
        } catch (e: PackageManager.NameNotFoundException) {
            holder.imgIcon.setImageDrawable(mContext.packageManager.defaultActivityIcon)
        }
        // The row's current position is read at the tap, since earlier rows may have moved since.
        if (type == 1) {
            holder.btnAction.setText(R.string.remove)
            holder.btnAction.setOnClickListener { listener.onClickDelete(holder.adapterPosition) }
        } else {
            holder.btnAction.setText(R.string.add)
            holder.btnAction.setOnClickListener { listener.onClickAdd(holder.adapterPosition) }
        }
    }

    /**
     * Shows list from now on, keeping a reference to it as with the constructor's list.
     */
    fun resetList(list: MutableList<AppInfo>) {
        this.list = list
        notifyDataSetChanged()
    }

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val imgIcon: ImageView = v.findViewById(R.id.imgIcon)
        val tvAppName: TextView = v.findViewById(R.id.tvAppName)
        val btnAction: Button = v.findViewById(R.id.btnAction)
    }

    interface IAppListener {
        fun onClickDelete(position: Int)
        fun onClickAdd(position: Int)
    }
}
