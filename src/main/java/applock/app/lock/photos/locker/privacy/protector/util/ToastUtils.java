package applock.app.lock.photos.locker.privacy.protector.util;

import android.content.Context;
import android.widget.Toast;

public final class ToastUtils {
    /**
     * One shared Toast means a new message replaces the one on screen instead of queueing. It is
     * built from the application context so no Activity is retained.
     */
    private static Toast toast;
    public static void showToast(Context context, int i) {
        if (toast == null) {
            // Duration is fixed when the Toast is first made. Later calls, long or short, keep
            // that first duration.
            toast = Toast.makeText(context.getApplicationContext(), i, 0);
        } else {
            toast.setText(i);
        }
        toast.show();
    }

    public static void showToast(Context context, CharSequence charSequence) {
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), charSequence, 0);
        } else {
            toast.setText(charSequence);
        }
        toast.show();
    }

    public static void showToast(Context context, String str) {
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), str, 0);
        } else {
            toast.setText(str);
        }
        toast.show();
    }

    public static void showToastLong(Context context, int i) {
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), i, 1);
        } else {
            toast.setText(i);
        }
        toast.show();
    }

    public static void showToastLong(Context context, String str) {
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), str, 1);
        } else {
            toast.setText(str);
        }
        toast.show();
    }
}
