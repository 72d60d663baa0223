// Stand-in for Magic Surface View's com.gplibs.magicsurfaceview.MagicMultiSurface: the image of a
// view cut into rows x cols tiles that a MagicMultiSurfaceUpdater moves. The stand-in keeps the model
// (each tile's offset, scale, rotation and alpha) but draws nothing.
package com.gplibs.magicsurfaceview;

import android.view.View;

public class MagicMultiSurface extends MagicSceneComponent {

    private final View view;
    private final int rows;
    private final int cols;
    private final Tile[] tiles;
    private MagicMultiSurfaceUpdater updater;

    public MagicMultiSurface(View view, int rows, int cols) {
        this.view = view;
        this.rows = Math.max(1, rows);
        this.cols = Math.max(1, cols);
        tiles = new Tile[this.rows * this.cols];
        for (int row = 0; row < this.rows; row++) {
            for (int col = 0; col < this.cols; col++) {
                tiles[row * this.cols + col] = new Tile(row, col,
                        (col + 0.5f) / this.cols, (row + 0.5f) / this.rows);
            }
        }
    }

    public MagicMultiSurface setUpdater(MagicMultiSurfaceUpdater updater) {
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

    public Tile getTile(int row, int col) {
        return tiles[row * cols + col];
    }

    @Override
    MagicUpdater getUpdater() {
        return updater;
    }

    @Override
    void begin() {
        for (Tile tile : tiles) {
            tile.reset();
        }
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

    /** One tile: where it rests (its centre, in view widths and heights) and how it is moved. */
    public static class Tile {

        private final int row;
        private final int col;
        private final float centerX;
        private final float centerY;
        private float offsetX;
        private float offsetY;
        private float offsetZ;
        private float scale;
        private float rotation;
        private float alpha;

        Tile(int row, int col, float centerX, float centerY) {
            this.row = row;
            this.col = col;
            this.centerX = centerX;
            this.centerY = centerY;
            reset();
        }

        void reset() {
            offsetX = 0f;
            offsetY = 0f;
            offsetZ = 0f;
            scale = 1f;
            rotation = 0f;
            alpha = 1f;
        }

        public float getCenterX() {
            return centerX;
        }

        public float getCenterY() {
            return centerY;
        }

        public void setOffset(float x, float y, float z) {
            offsetX = x;
            offsetY = y;
            offsetZ = z;
        }

        public void setScale(float scale) {
            this.scale = scale;
        }

        /** Rotation about the tile's vertical axis, in degrees. */
        public void setRotation(float degrees) {
            rotation = degrees;
        }

        public void setAlpha(float alpha) {
            this.alpha = alpha;
        }

        public float getAlpha() {
            return alpha;
        }
    }
}
