/*
 * Shows an array of strings as a single-choice list of checkboxes and reports the tapped index to
 * an ISettingAdapterListener. Only the row whose index equals checkedPosition is checked. That
 * index is fixed at construction and clicks do not move it, so showing a different checked row
 * needs a new adapter.
 */
package com.alsalor.ioscontrolcenter.view.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox

import androidx.recyclerview.widget.RecyclerView

import com.alsalor.ioscontrolcenter.R

class SettingAdapter(private val mContext: Context,
                     private val languages: Array<String>,
                     private val listener: ISettingAdapterListener,
                     private val checkedPosition: Int) : RecyclerView.Adapter<SettingAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup,
                                    viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.row_language, parent, false))
    }

    override fun getItemCount(): Int {
        return languages.size
    }

    override fun onBindViewHolder(holder: ViewHolder,
                                  position: Int) {
        val language = languages[position]
        // With checkedPosition 1 and three entries, row 1 is checked and rows 0 and 2 are not.
        // Setting this on every bind clears state left on a recycled view. An index outside the
        // array leaves no row checked.
        holder.cbLanguage.isChecked = checkedPosition == position
        holder.cbLanguage.text = language
        // The position captured at bind time is passed as-is, as an index into languages.
        holder.cbLanguage.setOnClickListener {
            listener.onItemClicked(position)
        }
    }

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val cbLanguage: CheckBox = v.findViewById(R.id.cbLanguage)
    }

    interface ISettingAdapterListener {
        fun onItemClicked(position: Int)
    }
}
