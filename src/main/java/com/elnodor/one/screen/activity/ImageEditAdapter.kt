/*
 * Shows one tool entry per drawable resource id. The id itself is used as the icon, and the label
 * is chosen by comparing the id against two known icons.
 */
package com.elnodor.one.screen.activity

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.elnodor.one.screen.R

class ImageEditAdapter(
    layoutResId: Int,
    data: MutableList<Int>?
) : BaseQuickAdapter<Int, BaseViewHolder>(layoutResId, data) {

    override fun convert(holder: BaseViewHolder, item: Int) {
        holder.setImageResource(
            R.id.color_view,
            item
        )
        holder.setText(
            R.id.tv_name,
            when (item) {
                // Any id other than the add or sticker icon gets the text label.
                R.mipmap.ic_image_icon_add -> "添加"
                R.mipmap.ic_image_icon_stickers -> "贴纸"
                else -> "文字"
            }
        )
    }
}
