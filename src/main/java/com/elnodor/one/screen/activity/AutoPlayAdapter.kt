/*
 * Binds each string into a row's title and marks only the row at the checked position as selected.
 */
package com.elnodor.one.screen.activity

import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.elnodor.one.screen.R
import com.elnodor.one.screen.adapter.BaseCheckPositionAdapter

class AutoPlayAdapter(
    layoutResId: Int,
    data: List<String>
) : BaseCheckPositionAdapter<String, BaseViewHolder>(layoutResId, data) {

    override fun convert(holder: BaseViewHolder, item: String) {
        holder.getView<TextView>(R.id.tv_title).apply {
            text = item
            // The comparison uses the holder's position at bind time, so a rebound row loses its
            // selection once the check moves elsewhere.
            isSelected = baseCheckPosition == holder.adapterPosition
        }
    }
}
