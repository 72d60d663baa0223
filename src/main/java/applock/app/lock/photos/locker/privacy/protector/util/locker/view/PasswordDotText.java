package applock.app.lock.photos.locker.privacy.protector.util.locker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows the PIN entered so far: each character given to setText is shown as a dot, so "123"
 * reads "●●●". With setPrefType(0) the digits themselves are shown; 1 (what every caller sets,
 * and the default) shows dots.
 */
public class PasswordDotText extends TextView {

    private static final String DOT = "\u25CF";

    // No initializers: TextView's constructor calls setText before they would run.
    private int prefType;
    private CharSequence rawText;

    public PasswordDotText(Context context) {
        super(context);
        init();
    }

    public PasswordDotText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        prefType = 1;
        setText(rawText);
    }

    public void setPrefType(int prefType) {
        this.prefType = prefType;
        setText(rawText);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        rawText = text;
        if (prefType == 0 || text == null) {
            super.setText(text, type);
            return;
        }
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            dots.append(DOT);
        }
        super.setText(dots, type);
    }
}
