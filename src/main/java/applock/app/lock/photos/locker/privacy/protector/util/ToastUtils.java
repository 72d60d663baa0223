/*
 * Shows short or long toasts through one Toast held in a static field, so each new message
 * replaces the text of the current toast rather than queueing another.
 */
package applock.app.lock.photos.locker.privacy.protector.util;

import android.content.Context;
import android.widget.Toast;

public final class ToastUtils {
    /**
     * Created once, on first use, with the application context, so it holds no activity. Its
     * duration is fixed at that point, so if showToast ran first, a later showToastLong reuses the
     * short toast, and the reverse holds too.
     */
    private static Toast toast;
    public static void showToast(Context context, int resId) {
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), resId, Toast.LENGTH_SHORT);
        } else {
            toast.setText(resId);
        }
        toast.show();
    }

    public static void showToast(Context context, CharSequence text) {
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
        }
        toast.show();
    }

    public static void showToast(Context context, String text) {
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
        }
        toast.show();
    }

    public static void showToastLong(Context context, int resId) {
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), resId, Toast.LENGTH_LONG);
        } else {
            toast.setText(resId);
        }
        toast.show();
    }

    public static void showToastLong(Context context, String text) {
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_LONG);
        } else {
            toast.setText(text);
        }
        toast.show();
    }
}
