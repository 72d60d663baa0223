/*
 * Supplies the outline that LockShader.onDraw asks for on every draw, so the fill, the clipped
 * drawable and the border all follow one path, while the three setters only forward to the base
 * class's border and fill fields. The bounds arrive already inset by half the border width and are
 * always square, because onDraw takes the centred square in both of its branches.
 */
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
    protected void buildPath(int shape, RectF bounds, Path path) {
        LionLockView.ShapeType[] types = LionLockView.ShapeType.values();
        // Any index outside the enum's range, a negative one included, falls back to CIRCLE
        // instead of throwing, so shape -1 draws a circle.
        LionLockView.ShapeType type = shape >= 0 && shape < types.length ? types[shape] : LionLockView.ShapeType.CIRCLE;
        float w = bounds.width();
        float h = bounds.height();
        switch (type) {
            case RECT01:
            case RECT03:
                path.addRect(bounds, Path.Direction.CW);
                break;
            case RECT02:
            case RECT04:
                // Corner radii are a fifth of each side, so 100 x 100 bounds get corners of radius
                // 20.
                path.addRoundRect(bounds, w / 5f, h / 5f, Path.Direction.CW);
                break;
            case TRIANGLE:
                path.moveTo(bounds.centerX(), bounds.top);
                path.lineTo(bounds.right, bounds.bottom);
                path.lineTo(bounds.left, bounds.bottom);
                path.close();
                break;
            case PRISM:
                path.moveTo(bounds.centerX(), bounds.top);
                path.lineTo(bounds.right, bounds.centerY());
                path.lineTo(bounds.centerX(), bounds.bottom);
                path.lineTo(bounds.left, bounds.centerY());
                path.close();
                break;
            case HEXAGON:
                // The top and bottom edges span the middle half of the width and the side points
                // sit at mid height; for bounds 0..100 wide, the top edge runs from 25 to 75.
                path.moveTo(bounds.left + w / 4f, bounds.top);
                path.lineTo(bounds.right - w / 4f, bounds.top);
                path.lineTo(bounds.right, bounds.centerY());
                path.lineTo(bounds.right - w / 4f, bounds.bottom);
                path.lineTo(bounds.left + w / 4f, bounds.bottom);
                path.lineTo(bounds.left, bounds.centerY());
                path.close();
                break;
            case BACKARR:
            case MBACKARR:
                // A backspace key: a box with an arrow point on its left.
                path.moveTo(bounds.left, bounds.centerY());
                // For bounds 0..90 by 0..80, the tip is at (0, 40) and the box spans x 30..90 and
                // y 20..60, which is the middle half of the height.
                path.lineTo(bounds.left + w / 3f, bounds.top + h / 4f);
                path.lineTo(bounds.right, bounds.top + h / 4f);
                path.lineTo(bounds.right, bounds.bottom - h / 4f);
                path.lineTo(bounds.left + w / 3f, bounds.bottom - h / 4f);
                path.close();
                break;
            default:
                // CIRCLE and every type not listed above end here, and with the square bounds the
                // oval is a circle.
                path.addOval(bounds, Path.Direction.CW);
                break;
        }
    }
}
