package applock.app.lock.photos.locker.privacy.protector.view.LionImageView.shader;

import android.graphics.Path;
import android.graphics.RectF;

import applock.app.lock.photos.locker.privacy.protector.view.LionImageView.LionLockView;

/**
 * The LockShader the lock views use: outlines for the ShapeType ordinals (circle, rectangles,
 * triangle, prism, hexagon, back arrows; any other shape is drawn as a circle), with stroke and
 * fill colours set by the caller.
 */
public class LockShaderConfig extends LockShader {

    public LockShaderConfig(int shape, boolean square) {
        super(shape, square);
    }

    public void setStrokeColor(int color) {
        setBorderColor(color);
    }

    public void setStrokeWidth(int width) {
        setBorderWidth(width);
    }

    public void setFillColor(int color) {
        setFullColor(color);
    }

    @Override
    protected void buildPath(int shape, RectF b, Path path) {
        LionLockView.ShapeType[] types = LionLockView.ShapeType.values();
        LionLockView.ShapeType type = shape >= 0 && shape < types.length ? types[shape] : LionLockView.ShapeType.CIRCLE;
        float w = b.width();
        float h = b.height();
        switch (type) {
            case RECT01:
            case RECT03:
                path.addRect(b, Path.Direction.CW);
                break;
            case RECT02:
            case RECT04:
                path.addRoundRect(b, w / 5f, h / 5f, Path.Direction.CW);
                break;
            case TRIANGLE:
                path.moveTo(b.centerX(), b.top);
                path.lineTo(b.right, b.bottom);
                path.lineTo(b.left, b.bottom);
                path.close();
                break;
            case PRISM:
                path.moveTo(b.centerX(), b.top);
                path.lineTo(b.right, b.centerY());
                path.lineTo(b.centerX(), b.bottom);
                path.lineTo(b.left, b.centerY());
                path.close();
                break;
            case HEXAGON:
                path.moveTo(b.left + w / 4f, b.top);
                path.lineTo(b.right - w / 4f, b.top);
                path.lineTo(b.right, b.centerY());
                path.lineTo(b.right - w / 4f, b.bottom);
                path.lineTo(b.left + w / 4f, b.bottom);
                path.lineTo(b.left, b.centerY());
                path.close();
                break;
            case BACKARR:
            case MBACKARR:
                // A backspace key: a box with an arrow point on its left.
                path.moveTo(b.left, b.centerY());
                path.lineTo(b.left + w / 3f, b.top + h / 4f);
                path.lineTo(b.right, b.top + h / 4f);
                path.lineTo(b.right, b.bottom - h / 4f);
                path.lineTo(b.left + w / 3f, b.bottom - h / 4f);
                path.close();
                break;
            default:
                path.addOval(b, Path.Direction.CW);
                break;
        }
    }
}
