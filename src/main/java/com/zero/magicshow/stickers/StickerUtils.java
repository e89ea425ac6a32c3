// The app's own MagicShow sticker helpers (com.zero.magicshow).
package com.zero.magicshow.stickers;

import android.graphics.Typeface;
import android.util.TypedValue;

public class StickerUtils {

    /**
     * Font size for text stickers in sp, converted to pixels per device, so at a scaledDensity of
     * 2.0 it becomes 48 px.
     */
    private static final float TEXT_SIZE_SP = 24;

    public static void addSticker(StickerView view, int drawableRes) {
        view.addSticker(new StickerView.DrawableSticker(view.getContext().getDrawable(drawableRes)));
    }

    public static void addTextSticker(StickerView view, String text, int color, Typeface tf, float alpha) {
        float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
                view.getResources().getDisplayMetrics());
        // TextSticker multiplies the colour's own alpha by this factor, so 0.5 on an opaque colour
        // draws at 127.
        view.addSticker(new StickerView.TextSticker(text, color, tf, alpha, size));
    }
}
