/*
 * Displays a list of ApplicationInfo entries as rows showing each app's icon and label, and passes
 * a tapped row's entry to the IAppAdapterListenr given at construction. Rows follow the passed
 * list directly, since the adapter never changes it.
 */
package com.alsalor.ioscontrolcenter.view.adapters

import android.content.Context
import android.content.pm.ApplicationInfo
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.alsalor.ioscontrolcenter.R

class MusicPlayerAdapter(private val mContext: Context, private val ais: List<ApplicationInfo>, private val listener: IAppAdapterListenr) : RecyclerView.Adapter<MusicPlayerAdapter.ViewHolder>() {
    override fun getItemCount() = ais.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.row_app, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val ai: ApplicationInfo = ais[position]
        // Icon and label are loaded through the PackageManager on every bind, so this work repeats
        // each time a row scrolls into view.
        holder.imgIcon.setImageDrawable(ai.loadIcon(mContext.packageManager))
        holder.tvAppName.text = ai.loadLabel(mContext.packageManager)
        // The lambda captures this row's ApplicationInfo, so a recycled view reports the entry it
        // was last bound to.
        holder.itemView.setOnClickListener {
            listener.onClickApp(ai)
        }
    }

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        /**
         * The !! makes a missing id in row_app fail with a NullPointerException as soon as the
         * holder is created.
         */
        val imgIcon = v.findViewById<ImageView>(R.id.imgIcon)!!
        val tvAppName = v.findViewById<TextView>(R.id.cbMusicPlayer)!!
    }

    interface IAppAdapterListenr {
        fun onClickApp(ai: ApplicationInfo)
    }
}
