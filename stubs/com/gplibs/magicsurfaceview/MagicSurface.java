// Stand-in for Magic Surface View's com.gplibs.magicsurfaceview.MagicSurface: the image of a view laid
// on a grid of vertices that a MagicSurfaceModelUpdater moves. The stand-in keeps the model (each
// vertex's position and alpha) but draws nothing.
package com.gplibs.magicsurfaceview;

import android.view.View;

public class MagicSurface extends MagicSceneComponent {

    private final View view;
    private int rows = 1;
    private int cols = 1;
    private boolean drawGrid;
    private MagicSurfaceModelUpdater updater;

    // One entry per vertex, (rows + 1) * (cols + 1) of them, row by row. x and y are in view widths
    // and heights (0..1 at rest), z is the depth towards the viewer.
    private float[] x;
    private float[] y;
    private float[] z;
    private float[] alpha;

    public MagicSurface(View view) {
        this.view = view;
        allocate();
    }

    /** Splits the surface into rows x cols cells. */
    public MagicSurface setGrid(int rows, int cols) {
        this.rows = Math.max(1, rows);
        this.cols = Math.max(1, cols);
        allocate();
        return this;
    }

    /** Whether the grid lines are drawn over the image (a debugging aid). */
    public MagicSurface drawGrid(boolean drawGrid) {
        this.drawGrid = drawGrid;
        return this;
    }

    public MagicSurface setModelUpdater(MagicSurfaceModelUpdater updater) {
        this.updater = updater;
        return this;
    }

    public View getView() {
        return view;
    }

    public int getRows() {
        return rows;
    }

    public int getCols() {
        return cols;
    }

    /** Horizontal rest position of the vertex in column col, 0 at the left edge, 1 at the right. */
    public float getRestX(int col) {
        return col / (float) cols;
    }

    /** Vertical rest position of the vertex in row row, 0 at the top edge, 1 at the bottom. */
    public float getRestY(int row) {
        return row / (float) rows;
    }

    public float getX(int row, int col) {
        return x[index(row, col)];
    }

    public float getY(int row, int col) {
        return y[index(row, col)];
    }

    public float getAlpha(int row, int col) {
        return alpha[index(row, col)];
    }

    public void setPosition(int row, int col, float x, float y, float z) {
        int i = index(row, col);
        this.x[i] = x;
        this.y[i] = y;
        this.z[i] = z;
    }

    public void setAlpha(int row, int col, float alpha) {
        this.alpha[index(row, col)] = alpha;
    }

    private int index(int row, int col) {
        return row * (cols + 1) + col;
    }

    private void allocate() {
        int count = (rows + 1) * (cols + 1);
        x = new float[count];
        y = new float[count];
        z = new float[count];
        alpha = new float[count];
        reset();
    }

    private void reset() {
        for (int row = 0; row <= rows; row++) {
            for (int col = 0; col <= cols; col++) {
                setPosition(row, col, getRestX(col), getRestY(row), 0f);
                setAlpha(row, col, 1f);
            }
        }
    }

    @Override
    MagicUpdater getUpdater() {
        return updater;
    }

    @Override
    void begin() {
        reset();
        if (updater != null) {
            updater.onBegin(this);
        }
    }

    @Override
    boolean update(long elapsed) {
        return updater != null && updater.onUpdate(this, elapsed);
    }

    @Override
    void end() {
        if (updater != null) {
            updater.onEnd(this);
        }
    }
}
