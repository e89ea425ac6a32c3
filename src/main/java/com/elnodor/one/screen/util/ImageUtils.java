/*
 * Bitmap helpers: draw a view into a bitmap, lay one bitmap over another, and save a bitmap at
 * full quality into App's pictures directory under a random name, returning the absolute path.
 */
package com.elnodor.one.screen.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import com.elnodor.one.screen.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

    public static Bitmap getViewBitmap(View view) {
        // Math.max keeps the size at least 1 x 1, since createBitmap rejects a zero width or
        // height, as with a view that has not been laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    // Draws fg over bg, fg stretched to bg's size.
    public static Bitmap combineBitmap(Bitmap bg, Bitmap fg) {
        Bitmap result = Bitmap.createBitmap(bg.getWidth(), bg.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(bg, 0, 0, null);
        // A null source rect takes all of fg, and the destination rect scales it to bg, so a 100 x
        // 100 fg over a 400 x 300 bg is stretched to 400 x 300.
        canvas.drawBitmap(fg, null, new Rect(0, 0, bg.getWidth(), bg.getHeight()), null);
        return result;
    }

    public static String saveBitmapPNG(Context context, Bitmap bitmap) {
        return save(bitmap, Bitmap.CompressFormat.PNG, ".png");
    }

    public static String saveBitmapJPG(Context context, Bitmap bitmap) {
        return save(bitmap, Bitmap.CompressFormat.JPEG, ".jpg");
    }

    /**
     * Quality 100 affects only JPEG, since PNG is lossless. Names look like
     * "img_20240101120000_4821.jpg". An IOException is rethrown unchecked, so callers such as
     * DrawActivity get an exception, not a path.
     */
    private static String save(Bitmap bitmap, Bitmap.CompressFormat format, String ext) {
        File dir = new File(App.getContext().getImgPath());
        dir.mkdirs();
        File file = new File(dir, "img_" + FileUtils.getRandomFileName() + ext);
        // try-with-resources closes the stream even when compress or the write throws.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 100, out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return file.getAbsolutePath();
    }
}
