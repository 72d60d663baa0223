package applock.app.lock.photos.locker.privacy.protector.util.locker.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import applock.app.lock.photos.locker.privacy.protector.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Pattern lock: a size x size grid of cells (3 x 3 in every caller) joined by dragging a finger.
 * A touch that comes within the hit radius of a cell selects it; each cell is taken once, and a
 * straight stroke over a cell between two selected ones takes that cell too. Untouched and
 * touched cells are drawn with the icon resources set by setmUntouchedIconRes/setmTouchedIconRes
 * (plain circles when unset), the path with the colour of setmLineColorRes (a transparent colour
 * hides the path). The layout attributes pattern_cell_color and pattern_line_color replace the
 * default colours (white, for dark pages). getPatternString() gives one character per selected cell, in order: the
 * cell's index (row * size + column) added to '0', so the top row of a 3 x 3 grid reads "012".
 * A disabled view refuses touches and only shows the grid.
 */
public class PatternView extends View {

    public interface PatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded();

        void onPatternDetected();
    }

    private static final int DEFAULT_SIZE_DP = 280;
    private static final int DEFAULT_CELL_COLOR = 0xCCFFFFFF;
    private static final int DEFAULT_LINE_COLOR = 0x99FFFFFF;

    private int size = 3;
    private int prefType = 1;
    private boolean tactileFeedbackEnabled = true;
    private int defaultLineColor = DEFAULT_LINE_COLOR;
    private PatternListener listener;

    private final List<Integer> selectedCells = new ArrayList<>();
    private boolean[] selected = new boolean[size * size];
    private boolean inProgress = false;
    private float touchX = -1;
    private float touchY = -1;

    private Drawable untouchedIcon;
    private Drawable touchedIcon;
    private final Paint cellPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float gridLeft;
    private float gridTop;
    private float cellSize;

    private final Runnable clearRunnable = new Runnable() {
        @Override
        public void run() {
            clearPattern();
        }
    };

    public PatternView(Context context) {
        super(context);
        init();
    }

    public PatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.PatternView);
        cellPaint.setColor(attributes.getColor(R.styleable.PatternView_pattern_cell_color, DEFAULT_CELL_COLOR));
        defaultLineColor = attributes.getColor(R.styleable.PatternView_pattern_line_color, DEFAULT_LINE_COLOR);
        linePaint.setColor(defaultLineColor);
        attributes.recycle();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        cellPaint.setColor(DEFAULT_CELL_COLOR);
        cellPaint.setStrokeWidth(2 * density);
        linePaint.setColor(DEFAULT_LINE_COLOR);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(6 * density);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setOnPatternListener(PatternListener listener) {
        this.listener = listener;
    }

    /** Grid size: 3 gives a 3 x 3 grid. Clears the pattern. */
    public void setSize(int size) {
        if (size < 2 || size == this.size) {
            return;
        }
        this.size = size;
        this.selected = new boolean[size * size];
        clearPattern();
        requestLayout();
    }

    /** The preference type the caller works in (1 in every caller); the grid looks the same for all. */
    public void setPrefType(int prefType) {
        this.prefType = prefType;
    }

    /** When on, each added cell gives a haptic tick. */
    public void setTactileFeedbackEnabled(boolean enabled) {
        this.tactileFeedbackEnabled = enabled;
    }

    public void setmUntouchedIconRes(int resId) {
        untouchedIcon = resId != 0 ? getResources().getDrawable(resId) : null;
        invalidate();
    }

    public void setmTouchedIconRes(int resId) {
        touchedIcon = resId != 0 ? getResources().getDrawable(resId) : null;
        invalidate();
    }

    public void setmLineColorRes(int colorRes) {
        linePaint.setColor(colorRes != 0 ? getResources().getColor(colorRes) : defaultLineColor);
        invalidate();
    }

    /** One character per selected cell, in order ('0' + cell index); "" when nothing is drawn. */
    public String getPatternString() {
        StringBuilder sb = new StringBuilder();
        for (int cell : selectedCells) {
            sb.append((char) ('0' + cell));
        }
        return sb.toString();
    }

    /** Clears the drawn pattern at once (and cancels a pending delayed clear). */
    public void clearPattern() {
        removeCallbacks(clearRunnable);
        selectedCells.clear();
        for (int i = 0; i < selected.length; i++) {
            selected[i] = false;
        }
        inProgress = false;
        invalidate();
    }

    /** Leaves the pattern on screen for delayMillis, then clears it. */
    public void clearPatternDelayed(long delayMillis) {
        removeCallbacks(clearRunnable);
        postDelayed(clearRunnable, delayMillis);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(clearRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defaultSize = (int) (DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
        int width = resolveSize(defaultSize, widthMeasureSpec);
        int height = resolveSize(defaultSize, heightMeasureSpec);
        // A dimension left to wrap_content follows the other one, so the grid stays square.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            height = Math.min(height, width);
        }
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            width = Math.min(width, height);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        computeGrid(w, h);
    }

    private void computeGrid(int w, int h) {
        float width = w - getPaddingLeft() - getPaddingRight();
        float height = h - getPaddingTop() - getPaddingBottom();
        float side = Math.max(0, Math.min(width, height));
        cellSize = side / size;
        gridLeft = getPaddingLeft() + (width - side) / 2;
        gridTop = getPaddingTop() + (height - side) / 2;
    }

    private float centerX(int cell) {
        return gridLeft + (cell % size + 0.5f) * cellSize;
    }

    private float centerY(int cell) {
        return gridTop + (cell / size + 0.5f) * cellSize;
    }

    /** The cell whose centre lies within the hit radius of (x, y), or -1. */
    private int cellAt(float x, float y) {
        float radius = cellSize * 0.4f;
        for (int cell = 0; cell < size * size; cell++) {
            float dx = x - centerX(cell);
            float dy = y - centerY(cell);
            if (dx * dx + dy * dy <= radius * radius) {
                return cell;
            }
        }
        return -1;
    }

    private static int gcd(int a, int b) {
        return b == 0 ? a : gcd(b, a % b);
    }

    private void addCell(int cell) {
        if (!selectedCells.isEmpty()) {
            // Take the unselected cells lying exactly on the straight stroke, e.g. 0 -> 2 takes 1.
            int last = selectedCells.get(selectedCells.size() - 1);
            int dRow = cell / size - last / size;
            int dCol = cell % size - last % size;
            int steps = gcd(Math.abs(dRow), Math.abs(dCol));
            for (int i = 1; i < steps; i++) {
                int between = (last / size + dRow / steps * i) * size + last % size + dCol / steps * i;
                if (!selected[between]) {
                    selectCell(between);
                }
            }
        }
        selectCell(cell);
    }

    private void selectCell(int cell) {
        selected[cell] = true;
        selectedCells.add(cell);
        if (tactileFeedbackEnabled) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                    HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
        }
        if (listener != null) {
            listener.onPatternCellAdded();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                boolean hadPattern = !selectedCells.isEmpty();
                clearPattern();
                if (hadPattern && listener != null) {
                    listener.onPatternCleared();
                }
                touchX = x;
                touchY = y;
                int cell = cellAt(x, y);
                if (cell >= 0) {
                    // Keep a scrolling parent from taking the stroke.
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    inProgress = true;
                    if (listener != null) {
                        listener.onPatternStart();
                    }
                    addCell(cell);
                }
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                touchX = x;
                touchY = y;
                int cell = cellAt(x, y);
                if (cell >= 0 && !selected[cell]) {
                    if (!inProgress) {
                        inProgress = true;
                        if (listener != null) {
                            listener.onPatternStart();
                        }
                    }
                    addCell(cell);
                }
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_UP: {
                boolean detected = inProgress && !selectedCells.isEmpty();
                inProgress = false;
                invalidate();
                if (detected && listener != null) {
                    listener.onPatternDetected();
                }
                return true;
            }
            case MotionEvent.ACTION_CANCEL: {
                boolean hadPattern = !selectedCells.isEmpty();
                clearPattern();
                if (hadPattern && listener != null) {
                    listener.onPatternCleared();
                }
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cellSize <= 0) {
            computeGrid(getWidth(), getHeight());
        }
        // The path first, so the cells are drawn over it.
        if (!selectedCells.isEmpty() && Color.alpha(linePaint.getColor()) != 0) {
            for (int i = 1; i < selectedCells.size(); i++) {
                int from = selectedCells.get(i - 1);
                int to = selectedCells.get(i);
                canvas.drawLine(centerX(from), centerY(from), centerX(to), centerY(to), linePaint);
            }
            if (inProgress) {
                int last = selectedCells.get(selectedCells.size() - 1);
                canvas.drawLine(centerX(last), centerY(last), touchX, touchY, linePaint);
            }
        }
        float iconRadius = cellSize * 0.3f;
        for (int cell = 0; cell < size * size; cell++) {
            float cx = centerX(cell);
            float cy = centerY(cell);
            Drawable icon = selected[cell] ? touchedIcon : untouchedIcon;
            if (icon != null) {
                icon.setBounds((int) (cx - iconRadius), (int) (cy - iconRadius),
                        (int) (cx + iconRadius), (int) (cy + iconRadius));
                icon.draw(canvas);
            } else if (selected[cell]) {
                cellPaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(cx, cy, iconRadius * 0.6f, cellPaint);
                cellPaint.setStyle(Paint.Style.STROKE);
                canvas.drawCircle(cx, cy, iconRadius, cellPaint);
            } else {
                cellPaint.setStyle(Paint.Style.STROKE);
                canvas.drawCircle(cx, cy, iconRadius * 0.6f, cellPaint);
            }
        }
    }
}
