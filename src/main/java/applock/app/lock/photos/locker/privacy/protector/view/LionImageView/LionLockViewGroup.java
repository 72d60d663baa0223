/*
 * A pattern-lock grid. On the first measure it builds gridSize by gridSize cells, each a
 * RelativeLayout holding a LockImageView, both with ids 1 to gridSize squared. Dragging over cells
 * records their ids in selectedIds, joins their centers in a Path and swaps in the selected image;
 * dispatchDraw strokes that path and a line to the finger before drawing the cells. On lift, a
 * GestureListener mode of 1 hands the gesture to that listener; otherwise the id string is
 * compared with PatternConfig.getPatternText, mismatches show error images and use up one of
 * unmatchLimit attempts, and both listeners are told. setPatternConfig must be called before the
 * first draw or touch.
 */
package applock.app.lock.photos.locker.privacy.protector.view.LionImageView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import applock.app.lock.photos.locker.privacy.protector.AppResources.StyleableAttrs;
import applock.app.lock.photos.locker.privacy.protector.R;
import applock.app.lock.photos.locker.privacy.protector.util.WallpaperUtils;
import applock.app.lock.photos.locker.privacy.protector.view.LionImageView.shader.LockImageView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LionLockViewGroup extends RelativeLayout {
    private int radius= 22;
    private int lastCenterX;
    private int lastCenterY;

    /**
     * Cell images, indexed by id minus 1; null until the first onMeasure, which uses that to build
     * the grid only once.
     */
    private LockImageView[] lockImages;
    private LionLockViewGroup.PatternListener patternListener;
    private Context context;

    private Paint paint;
    private Path path;

    private LionLockViewGroup.GestureListener gestureListener;

    private int gridSize= 4;

    private int[] answer= new int[]{1,2,5,8};
    /**
     * Mode read from the GestureListener on each lift; it keeps its old value when no listener is
     * set, and 1 skips the pattern check.
     */
    private int resultState= 0;

    /**
     * Ids of selected cells in selection order, each at most once; getPattern joins them.
     */
    private List<Integer> selectedIds= new ArrayList();
    /**
     * Every cell hit by a move event during the gesture, with repeats, so error images can be put
     * on them; created in onMeasure.
     */
    private List<ViewGroup> touchedGroups;

    private int gap= 16;
    private int idleColor= -7106416;
    private int fillColor= -2040869;
    private int pressedColor= -13135927;
    private int redColor= Color.RED;
    private int normalColor;
    private int errorColor;
    /**
     * The selected, error and default images are each either an Integer resource id or a Bitmap;
     * any other value, including null, leaves an image unchanged.
     */
    private Object selectedImage;
    private Object errorImage;
    private Object defaultImage;
    private RelativeLayout[] layouts;
    private Point touchPoint;
    private int measuredWidth;
    private int parentHeight;
    /**
     * Attempts left before locking: each mismatch lowers it by one while it is positive, and at 0
     * dispatchTouchEvent takes no more touches.
     */
    private int unmatchLimit;
    /**
     * Side of each cell in pixels, from 64 dp; it also sets the hit inset in isPointInside.
     */
    private int blockSize;
    /**
     * True from the first move until lift; clearPattern does nothing while it is set.
     */
    private boolean drawing;
    private LionLockViewGroup.PatternConfig patternConfig;
    private String unlockBtnType;
    private String shapeName;
    private int shapeColor;
    private int shapeBorderColor;
    private int borderWidth;

    public LionLockViewGroup(Context context, AttributeSet attrs) {

        this(context, attrs, 0);

    }


    public LionLockViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.touchPoint = new Point();
        this.unmatchLimit = 4;
        this.drawing = false;
        this.shapeName = "";
        this.shapeColor = Color.parseColor("#55ffffff");
        this.shapeBorderColor = Color.parseColor("#ffffff");
        this.borderWidth = 4;
        this.context = context;
        // Attribute values override the field defaults; errorColor and normalColor stay 0 unless
        // the layout sets them.
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, StyleableAttrs.LionLockViewGroup, defStyle, 0);
        int count = array.getIndexCount();


        for(int i = 0; i < count; ++i) {
            int attr = array.getIndex(i);
            switch(attr) {
                case R.styleable.LionLockViewGroup_lionlock_color_error:
                    this.errorColor = array.getColor(attr, this.errorColor);
                    break;
                case R.styleable.LionLockViewGroup_lionlock_color_normal:
                    this.normalColor = array.getColor(attr, this.normalColor);
                    break;
                case R.styleable.LionLockViewGroup_lionlock_grid_size:
                    this.gridSize = array.getInt(attr, 3);
                    break;
                case R.styleable.LionLockViewGroup_lionlock_unmatch_limit:
                    this.unmatchLimit = array.getInt(attr, 5);
                    break;
            }
        }

        array.recycle();
        // Round caps and joins keep the stroked path smooth at its corners.
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        this.paint.setStrokeJoin(Paint.Join.ROUND);
        this.paint.setColor(this.normalColor);
        this.path = new Path();

    }

    /**
     * Returns the first cell whose inset bounds contain the point, or null over gaps, margins and
     * cell edges.
     */
    private RelativeLayout findLayoutAt(int x, int y) {

        RelativeLayout[] layoutArray = this.layouts;
        int length = this.layouts.length;

        for(int index = 0; index < length; ++index) {
            RelativeLayout layout = layoutArray[index];
            if (this.isPointInside(layout, x, y)) {
                return layout;
            }
        }

        return null;
    }



    private void applyHighlight(ImageView image, float value) {
        // Only new selections pass 0.9, so the 30 ms vibration fires once per cell; other values
        // only reset the image's layout.
        if(value == 0.9F && this.patternConfig.isVibrateEnabled()) {
            ((Vibrator)image.getContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(new long[]{0L, 30L}, -1);
        }



        // Each call re-centers the image in its cell at blockSize by blockSize.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(this.blockSize, this.blockSize);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        image.setLayoutParams(params);

    }

    private boolean isPointInside(View view, int x, int y) {
        // Each side shrinks by 10% of blockSize: with blockSize 128 the padding is 12, leaving 104
        // of 128 pixels, so a drag brushing a cell's edge does not select it.
        int padding = (int)((double)this.blockSize * 0.1D);
        return x >= view.getLeft() + padding && x <= view.getRight() - padding && y >= view.getTop() + padding && y <= view.getBottom() - padding;
    }

    @SuppressLint({"ResourceType"})
    private void updateSelectedImages() {
        RelativeLayout[] layoutArray = this.layouts;
        int length = this.layouts.length;

        for(int index = 0; index < length; ++index) {
            RelativeLayout layout = layoutArray[index];
            // Cell ids start at 1, hence the minus 1 when indexing lockImages.
            if(this.selectedIds.contains(layout.getId())) {
                this.applyHighlight(this.lockImages[layout.getId() - 1], 0.8F);
            }
        }

    }

    private boolean applyResultImages() {
        // A match leaves the images as they are; a mismatch puts the error image on the first
        // child, the LockImageView, of each touched cell.
        if(this.matchesPattern()) {
            return true;
        } else {
            Iterator iterator = this.touchedGroups.iterator();

            while(iterator.hasNext()) {
                ViewGroup item = (ViewGroup)iterator.next();
                if(this.errorImage instanceof Integer) {
                    ((ImageView)item.getChildAt(0)).setImageResource(((Integer)this.errorImage).intValue());
                } else if(this.errorImage instanceof Bitmap && this.errorImage != null) {
                    ((ImageView)item.getChildAt(0)).setImageBitmap((Bitmap)this.errorImage);
                }
            }

            return false;
        }
    }

    private boolean matchesPattern() {
        // The expected text must not be null, since its length is read below.
        String expected = this.patternConfig.getPatternText();    //答案

        // Compares lengths in characters, as ids 10 and above add two characters each to
        // getPattern().
        if(this.getPattern().length() != expected.length()) {
            // A length mismatch and a content mismatch are handled alike: error colour for the
            // path, highlights reapplied and onError sent.
            this.paint.setColor(this.errorColor);
            this.updateSelectedImages();
            if(this.gestureListener != null) {
                this.gestureListener.onError();
            }

            return false;
        } else if(!this.getPattern().equals(expected)) {
            this.paint.setColor(this.errorColor);
            this.updateSelectedImages();
            if(this.gestureListener != null) {
                this.gestureListener.onError();
            }

            return false;
        } else {
            // Only a match restores the normal colour here.
            this.paint.setColor(this.normalColor);
            return true;
        }
    }

    public void clearPattern() {
        // Ignored during a drag, so only ACTION_DOWN or a caller between gestures resets the grid.
        if(!this.drawing) {
            this.selectedIds.clear();
            this.path.reset();
            if(this.touchedGroups != null) {
                this.touchedGroups.clear();
            }


            // lockImages is null until the first onMeasure, so an earlier call clears only the
            // selection and path.
            if(lockImages != null) {
                LockImageView[] images = this.lockImages;
                int length = this.lockImages.length;

                for(int index = 0; index < length; ++index) {
                    ImageView imageView = images[index];
                    applyHighlight(imageView, 0.8F);
                    if(this.defaultImage instanceof Integer) {
                        imageView.setImageResource(((Integer)this.defaultImage).intValue());
                    } else if(this.defaultImage instanceof Bitmap && this.defaultImage != null) {
                        imageView.setImageBitmap((Bitmap)this.defaultImage);
                    }
                }

            }
        }
    }

    public String getPattern() {
        if(this.selectedIds == null) {
            return "";
        } else {
            int size = this.selectedIds.size();
            // Ids are appended with no separator: selections 1, 2, 5 and 8 give "1258".
            StringBuilder builder = new StringBuilder(size);

            for(int i = 0; i < size; ++i) {
                builder.append(String.valueOf(this.selectedIds.get(i).intValue()));
            }

            return builder.toString();
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // patternConfig must be set through setPatternConfig before the first draw.
        if(!this.patternConfig.isPathHidden()) {
            if(this.path != null) {
                canvas.drawPath(this.path, this.paint);
            }

            // The line from the last selected center to the finger is skipped until a cell is
            // selected, and while either center coordinate is 0.
            if(this.selectedIds.size() > 0 && this.lastCenterX != 0 && this.lastCenterY != 0) {
                canvas.drawLine((float)this.lastCenterX, (float)this.lastCenterY, (float)this.touchPoint.x, (float)this.touchPoint.y, this.paint);
            }
        }

        // Children draw after the path, so the cell images appear on top of it.
        super.dispatchDraw(canvas);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean ret = false;
        // No touches are taken once no attempts are left
        if(this.unmatchLimit != 0) {
            // Stops the parent from intercepting the drag, so a scrolling container cannot take
            // move events mid-pattern.
            this.getParent().requestDisallowInterceptTouchEvent(true);
            ret = super.dispatchTouchEvent(ev);
        }
        // Returns false when locked, so the down event is not consumed and the rest of that
        // gesture is not delivered here.
        return ret;
    }

    public String getPatternToString() {
        return this.getPattern();
    }

    public int getUnMatchExceedBoundary() {
        return this.unmatchLimit;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Reads the parent's declared layout height, not its measured height; the grid fits the
        // smaller of that and the width.
        this.parentHeight = ((View)this.getParent()).getLayoutParams().height;
        int size = this.measuredWidth < this.parentHeight?this.measuredWidth:this.parentHeight;
        // The grid is built only once; later measures keep the first gap and margins.
        if(this.lockImages == null)
        {
            this.lockImages = new LockImageView[this.gridSize * this.gridSize];
            this.touchedGroups = new ArrayList();
            this.layouts = new RelativeLayout[this.gridSize * this.gridSize];
            this.blockSize = WallpaperUtils.dipToPixels(64.0F, this.context.getResources());
            // Allows for gridSize cells and gridSize + 1 gaps per row. With size 720, blockSize 128
            // and gridSize 4: (720 - 512) / 5 = 41.
            this.gap = (size - this.blockSize * this.gridSize) / (this.gridSize + 1);     //几个间距
            int nLeft = 0;
            if(size < this.measuredWidth) {
                // Centers the grid horizontally: width 1080 and size 720 give an offset of 180.
                nLeft = (this.measuredWidth - size) / 2;
            }

            this.paint.setStrokeWidth((float)WallpaperUtils.dipToPixels(6.0F, this.context.getResources()));
            int i=0;
            for(int count = this.lockImages.length; i < count; ++i) {
                this.layouts[i] = new RelativeLayout(this.getContext());
                this.lockImages[i] = new LockImageView(this.getContext());
                if(this.defaultImage instanceof Integer) {
                    this.lockImages[i].setImageResource(((Integer)this.defaultImage).intValue());
                } else if(this.defaultImage instanceof Bitmap && this.defaultImage != null) {
                    this.lockImages[i].setImageBitmap((Bitmap)this.defaultImage);
                }

                // Ids start at 1 so that id minus 1 indexes lockImages and layouts; getPattern is
                // built from these ids.
                this.layouts[i].setId(i + 1);
                this.lockImages[i].setId(i + 1);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(this.blockSize, this.blockSize);
                // Every cell except a row's first sits after its left neighbour.
                if(i % this.gridSize != 0) {
                    params.addRule(RelativeLayout.END_OF, this.layouts[i - 1].getId());
                    // The previous cell is emptied and given back its own image, so it holds only
                    // that image once this cell is placed after it.
                    this.layouts[i - 1].removeAllViews();
                    this.lockImages[i].getLayoutParams();
                    this.layouts[i - 1].addView(this.lockImages[i - 1]);
                }

                // Rows after the first sit under the cell one row up.
                if(i > this.gridSize - 1) {
                    params.addRule(RelativeLayout.BELOW, this.layouts[i - this.gridSize].getId());
                    this.layouts[i - this.gridSize].removeAllViews();
                    this.layouts[i - this.gridSize].addView(this.lockImages[i - this.gridSize]);
                }

                int marginEnd = this.gap;
                int marginBottom = this.gap / 2;
                // The first row gets a full gap on top and later rows half a gap, which with each
                // row's half-gap bottom margin spaces rows about one gap apart: with gap 41, 41
                // above the first row and 20 + 20 between rows.
                int marginTop = (i < 0 || i >= this.gridSize) ? this.gap / 2 : this.gap;
                // Only the first column gets a start margin, gap plus the centering offset; each
                // cell's end margin adds one gap, so a row spans gridSize cells and gridSize + 1
                // gaps.
                params.setMarginStart(i % this.gridSize == 0 ? this.gap + nLeft : 0);
                params.setMarginEnd(marginEnd);
                params.topMargin = marginTop;
                params.bottomMargin = marginBottom;
                this.applyHighlight(this.lockImages[i], 0.8F);
                this.addView(this.layouts[i], params);
                this.layouts[i].addView(this.lockImages[i]);
            }


        }


    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        int action = event.getAction();
        int x = (int)event.getX();
        int y = (int)event.getY();
        switch(action)
        {
            case MotionEvent.ACTION_DOWN:
                // Starts a fresh gesture; drawing is false at this point, so clearPattern does
                // reset.
                this.clearPattern();
                break;
            case MotionEvent.ACTION_MOVE:
                this.drawing = true;
                // Replaces the error colour left by a failed attempt.
                this.paint.setColor(this.normalColor);
                RelativeLayout layout = this.findLayoutAt(x, y);
                if(layout != null) {
                    // A cell is recorded on every move event over it, so one cell can appear many
                    // times.
                    this.touchedGroups.add(layout);};//记录美化触碰过的盒子

                if(layout != null)
                {
                    int childViewId = layout.getId();
                    // Each cell is selected at most once; passing over it again only adds to
                    // touchedGroups and calls onSelect.
                    if (!this.selectedIds.contains(Integer.valueOf(childViewId)))
                    {
                        this.selectedIds.add(Integer.valueOf(childViewId));
                        this.applyHighlight(this.lockImages[childViewId - 1], 0.9F);
                        if(this.selectedImage instanceof Integer) {
                            this.lockImages[childViewId - 1].setImageResource((Integer)this.selectedImage);
                        } else if(this.selectedImage instanceof Bitmap && this.selectedImage != null ) {
                            this.lockImages[childViewId - 1].setImageBitmap((Bitmap)this.selectedImage);
                        }

                        if(this.patternListener != null) {
                            this.patternListener.onDotSelected(childViewId);
                        }

                        // Each edge is halved before adding, so odd values can lose a pixel: left
                        // 41 and right 169 give 104.
                        this.lastCenterX = layout.getLeft() / 2 + layout.getRight() / 2;
                        this.lastCenterY = layout.getTop() / 2 + layout.getBottom() / 2;
                        // The first cell starts the path; later cells extend it with straight
                        // segments.
                        if(this.selectedIds.size() == 1) {
                            this.path.moveTo((float)this.lastCenterX, (float)this.lastCenterY);
                        } else {
                            this.path.lineTo((float)this.lastCenterX, (float)this.lastCenterY);
                        }
                    }

                    // onSelect fires on every move over any cell once something is selected, not
                    // only on new cells.
                    if(this.selectedIds.size() > 0 && this.gestureListener != null) {
                        this.gestureListener.onSelect();
                    }
                }

                // The finger position is the far end of the line drawn in dispatchDraw.
                this.touchPoint.x = x;
                this.touchPoint.y = y;
                break;
            case MotionEvent.ACTION_UP:
                this.drawing = false;
                if(this.gestureListener != null) {
                    this.resultState = this.gestureListener.getMode();
                }

                // Mode 1 hands the gesture to the listener without comparing; highlights are
                // reapplied unless it reports isDone.
                if(this.resultState == 1) {
                    if(this.gestureListener != null) {
                        this.gestureListener.onFinish();
                        if(!this.gestureListener.isDone()) {
                            this.updateSelectedImages();
                        }
                    }
                } else {
                    boolean matched = this.applyResultImages();
                    // Listeners hear a result only when at least one cell was chosen; a lift with
                    // nothing selected still runs the comparison above.
                    if(this.patternListener != null && this.selectedIds.size() > 0) {
                        this.patternListener.onPatternChecked(matched);
                        // With unmatchLimit 4, four wrong patterns bring it to 3, 2, 1 and 0, and
                        // onLocked fires on the fourth; a limit of 0 or below is never lowered.
                        if(!matched && this.getUnMatchExceedBoundary() > 0) {
                            this.unmatchLimit = this.getUnMatchExceedBoundary() - 1;
                            if(this.unmatchLimit == 0) {
                                this.patternListener.onLocked();
                            }
                        }
                    }

                    // Only matches reach onResult; mismatches were already reported through
                    // onError in matchesPattern.
                    if(matched && this.gestureListener != null) {
                        this.gestureListener.onResult(true);
                    }
                }

                // Collapses the finger line onto the last center so no loose line is drawn after
                // lift.
                this.touchPoint.x = this.lastCenterX;
                this.touchPoint.y = this.lastCenterY;
                this.updateSelectedImages();
        }
        this.invalidate();
        // Consuming every event keeps the move and up events of the gesture coming to this view.
        return true;



    }

    public void setAnswer(int[] answer) {
        this.answer = answer;
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
    }

    public void setOnGestureSetListenner(LionLockViewGroup.GestureListener listener) {
        this.gestureListener = listener;
    }

    public void setOnLionLockViewListener(LionLockViewGroup.PatternListener listener) {
        this.patternListener = listener;
    }

    /**
     * Must be set before the first draw or touch, since dispatchDraw and applyHighlight read it
     * directly.
     */
    public void setPatternConfig(LionLockViewGroup.PatternConfig config) {
        this.patternConfig = config;
    }

    public void setShapeBorderColor(int shapeBorderColor) {
        this.shapeBorderColor = shapeBorderColor;
    }

    public void setShapeByName(String shapeName) {
        this.shapeName = shapeName;
    }

    public void setShapeColor(int shapeColor) {
        this.shapeColor = shapeColor;
    }

    /**
     * A positive value lets touches through again after locking.
     */
    public void setUnMatchExceedBoundary(int boundary) {
        this.unmatchLimit = boundary;
    }

    public void setUnlockBtnTYpe(String type) {
        this.unlockBtnType = type;
    }

    /**
     * Supplies the expected id string, such as "1258", and switches for vibration on selection and
     * for drawing the path.
     */
    public interface PatternConfig {
        String getPatternText();

        boolean isVibrateEnabled();

        boolean isPathHidden();
    }

    /**
     * A getMode of 1 makes lift call onFinish and isDone instead of comparing the pattern.
     */
    public interface GestureListener {
        void onFinish();

        void onResult(boolean matched);

        boolean isDone();

        void onError();

        void onSelect();

        int getMode();
    }

    /**
     * Ids passed to onDotSelected start at 1 and run row by row: in a 4 by 4 grid the second row
     * starts at 5.
     */
    public interface PatternListener {
        void onLocked();

        void onDotSelected(int id);

        void onPatternChecked(boolean matched);
    }
}
