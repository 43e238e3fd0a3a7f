/*
 * Custom View that draws a palette as a grid of equal cells and lets the user pick one by tapping
 * or dragging, telling every registered Listener. onDraw derives columns, rows and cell size from
 * the canvas, and onTouch maps touches back to a cell with those values, so touch mapping depends
 * on a prior draw. selectedIndex -1 means nothing is selected. selectIndex, selectColor and
 * setColors change it, request a redraw and notify the listeners.
 */
package com.bravotec.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bravotec.util.Colors;

import java.util.HashSet;

public class SelectableColorGrid extends View implements View.OnTouchListener {
    private static final String TAG = SelectableColorGrid.class.toString();
    /**
     * Starts as Colors.getEvenColors(4, 4, 4) in init; setColors replaces it.
     */
    protected int[] colors;
    protected Paint paint;
    protected HashSet<Listener> listeners;
    protected int selectedIndex;
    protected float cellWidth;
    protected float cellHeight;
    protected int columns;
    protected int rows;
    /**
     * In pixels; init overrides it with 0.05 cm converted to pixels.
     */
    protected float borderThickness = 3;

    public SelectableColorGrid(Context context) {
        super(context);
        paint = new Paint();
        listeners = new HashSet<Listener>();
        selectedIndex = -1;
        init(context);
    }

    public SelectableColorGrid(Context context, AttributeSet attr) {
        super(context, attr);
        paint = new Paint();
        listeners = new HashSet<Listener>();
        selectedIndex = -1;
        init(context);
    }

    public SelectableColorGrid(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        paint = new Paint();
        listeners = new HashSet<Listener>();
        selectedIndex = -1;
        init(context);
    }

    public void addListener(Listener l) {
        listeners.add(l);
    }

    public void fireColorChanged(int color) {
        for (Listener l : listeners)
            l.colorChanged(color);
    }

    public void fireColorUnselected() {
        for (Listener l : listeners)
            l.colorUnselected();
    }

    public void init(Context context) {
        borderThickness = AndroidUtils.cmToPixels(context, 0.05f);
        colors = Colors.getEvenColors(4, 4, 4);
        setOnTouchListener(this);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (colors == null || colors.length == 0)
            return;
        paint.setAntiAlias(true);
        int n = colors.length;
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        // d is the side of a square cell if n cells tiled the area. For a 400x300 canvas with 64
        // colours: d = sqrt(1875) ≈ 43.3, giving 9 columns and 7 rows. Since 63 < 64, rows grows
        // to 8, and cells are 44.4 by 37.5.
        float d = (float) Math.sqrt(width * height / n);
        columns = Math.max(1, Math.round((float) width / d));
        rows = Math.max(1, Math.round((float) height / d));
        while (columns * rows < n)
            ++rows;
        // Removes rows that would be left entirely empty.
        while ((rows - 1) * columns >= n)
            --rows;
        cellWidth = (float) width / (float) columns;
        cellHeight = (float) height / (float) rows;
        paint.setStyle(Paint.Style.FILL);
        int k = 0;
        for (int row = 0; row < rows; ++row) {
            for (int col = 0; col < columns; ++col, ++k) {
                // Only the last row can be partly filled; once k reaches n, every remaining cell
                // is skipped.
                if (k >= n)
                    break;
                paint.setColor(colors[k]);
                canvas.drawRect(
                        col * cellWidth,
                        row * cellHeight,
                        (col + 1) * cellWidth,
                        (row + 1) * cellHeight,
                        paint);
                if (k == selectedIndex) {
                    paint.setColor(Color.BLACK);
                    paint.setStrokeWidth(borderThickness);
                    paint.setStyle(Paint.Style.STROKE);
                    // Inset by half the stroke so the outline, which is centred on the rectangle
                    // edge, stays inside the cell.
                    float bt = borderThickness / 2f;
                    canvas.drawRect(
                            bt + col * cellWidth,
                            bt + row * cellHeight,
                            -bt + (col + 1) * cellWidth,
                            -bt + (row + 1) * cellHeight,
                            paint);
                    paint.setStyle(Paint.Style.FILL);
                }
            }
        }
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(borderThickness);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final int action = event.getAction();
        // Masking with 0xFF drops the pointer-index bits of the action. Handling MOVE as well as
        // DOWN lets a drag keep changing the selection.
        if ((action & 0xFF) == MotionEvent.ACTION_DOWN || (action & 0xFF) == MotionEvent.ACTION_MOVE) {
            float x = event.getX();
            float y = event.getY();
            // Only x is clamped. A touch below the grid or in the empty part of the last row gives
            // an index outside colors and is ignored. Returning true consumes the whole gesture.
            int cx = Math.max(0, Math.min(columns - 1, (int) (x / cellWidth)));
            int cy = (int) (y / cellHeight);
            int index = cx + cy * columns;
            if (index >= 0 && index < colors.length)
                selectIndex(index);
        }
        return true;
    }

    public void removeListener(Listener l) {
        listeners.remove(l);
    }

    /**
     * Returns early if the colour is already selected. A colour not in the array clears the
     * selection and fires colorUnselected, even if nothing was selected before.
     */
    public void selectColor(int color) {
        if (colors == null || (selectedIndex >= 0 && colors[selectedIndex] == color))
            return;
        for (int k = 0; k < colors.length; ++k) {
            if (colors[k] == color) {
                selectIndex(k);
                return;
            }
        }
        selectedIndex = -1;
        postInvalidate();
        fireColorUnselected();
    }

    /**
     * The caller must pass a valid index. Listeners are notified even when the index does not
     * change.
     */
    public void selectIndex(int index) {
        selectedIndex = index;
        postInvalidate();
        fireColorChanged(colors[selectedIndex]);
    }

    public void setColors(int[] c) {
        // Keeps the selected colour by value and looks it up in the new array: red at index 2 that
        // moves to index 5 becomes selectedIndex 5, and a colour that is missing clears the
        // selection.
        int color = (selectedIndex >= 0 ? colors[selectedIndex] : 0);
        colors = c;
        postInvalidate();
        if (selectedIndex >= 0)
            selectColor(color);
    }

    static public interface Listener {
        public void colorChanged(int newColor);

        public void colorUnselected();
    }

    /**
     * Empty Listener so a subclass can override just one callback.
     */
    static public class DefaultListener implements Listener {
        public void colorChanged(int newColor) {
            // BLANK
        }

        public void colorUnselected() {
            // BLANK
        }
    }
}
