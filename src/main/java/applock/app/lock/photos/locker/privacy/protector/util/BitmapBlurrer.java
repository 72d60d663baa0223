/*
 * Returns a blurred, smaller copy of a bitmap: the image is scaled to 40% per side without
 * filtering, then RenderScript's intrinsic blur runs over it into a second bitmap of the same
 * size.
 */
package applock.app.lock.photos.locker.privacy.protector.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class BitmapBlurrer {
    public static Bitmap blurBitmap(Context ctx, Bitmap image, float blurRadius){
        // Math.round keeps each side near 40%, so a 1001×501 input becomes 400×200. A side of 1
        // pixel rounds to 0, which createScaledBitmap rejects.
        int width = Math.round(image.getWidth() * 0.4f);
        int height = Math.round(image.getHeight() * 0.4f);

        Bitmap bitmap = Bitmap.createScaledBitmap(image, width, height, false);
        Bitmap blurredBitmap = Bitmap.createBitmap(bitmap);

        RenderScript renderScript = RenderScript.create(ctx);
        ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));

        Allocation input = Allocation.createFromBitmap(renderScript, bitmap);
        Allocation output = Allocation.createFromBitmap(renderScript, blurredBitmap);

        // The intrinsic accepts radii above 0 and up to 25; other values throw.
        blur.setRadius(blurRadius);
        blur.setInput(input);
        blur.forEach(output);

        output.copyTo(blurredBitmap);
        // The pixels are copied out, so the native context, script and buffers can go.
        input.destroy();
        output.destroy();
        blur.destroy();
        renderScript.destroy();

        return blurredBitmap;
    }

}
