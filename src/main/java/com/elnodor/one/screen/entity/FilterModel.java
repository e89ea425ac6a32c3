/*
 * Pairs a preview icon and a title with a video filter type. getVideoModel builds the fixed list
 * of nine filters, with the no-filter entry first and the colour effects after it. Instances
 * cannot change after construction.
 */
package com.elnodor.one.screen.entity;

import com.elnodor.one.screen.R;
import com.marvhong.videoeffect.helper.MagicFilterType;

import java.util.ArrayList;
import java.util.List;

public class FilterModel {

    /**
     * A drawable resource id taken from R.mipmap.
     */
    private final int icon;
    private final String title;
    private final MagicFilterType type;

    public FilterModel(int icon, String title, MagicFilterType type) {
        this.icon = icon;
        this.title = title;
        this.type = type;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public MagicFilterType getType() {
        return type;
    }

    /**
     * Builds a new list on each call, so callers may change it freely; index 0 is always
     * MagicFilterType.NONE.
     */
    public static List<FilterModel> getVideoModel() {
        List<FilterModel> list = new ArrayList<>();
        list.add(new FilterModel(R.mipmap.ic_filter_none, "无滤镜", MagicFilterType.NONE));
        list.add(new FilterModel(R.mipmap.ic_filter_grayscale, "黑白", MagicFilterType.GRAYSCALE));
        list.add(new FilterModel(R.mipmap.ic_filter_sepia, "怀旧", MagicFilterType.SEPIA));
        list.add(new FilterModel(R.mipmap.ic_filter_negate, "反色", MagicFilterType.NEGATE));
        list.add(new FilterModel(R.mipmap.ic_filter_brighten, "明亮", MagicFilterType.BRIGHTEN));
        list.add(new FilterModel(R.mipmap.ic_filter_contrast, "对比", MagicFilterType.CONTRAST));
        list.add(new FilterModel(R.mipmap.ic_filter_saturate, "鲜艳", MagicFilterType.SATURATE));
        list.add(new FilterModel(R.mipmap.ic_filter_warm, "暖色", MagicFilterType.WARM));
        list.add(new FilterModel(R.mipmap.ic_filter_cool, "冷色", MagicFilterType.COOL));
        return list;
    }
}
