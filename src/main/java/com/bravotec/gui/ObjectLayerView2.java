/*
 * Draws a list of Shape overlays on top of other content and lets touches select, drag, scale,
 * rotate or pinch-scale the selected shape. Shapes keep their own coordinates, and the shared
 * matrix maps them to the screen; touch input is mapped back through its inverse. A tap goes to
 * the gesture detector, which picks the topmost shape under the finger. onTouchEvent then tracks
 * DRAG or ZOOM mode and applies each move to the current selection. The shape list is guarded by
 * synchronizing on itself, and onDraw iterates a copy. setSelection keeps each shape's selected
 * flag in step and notifies listeners.
 */
package com.bravotec.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import androidx.core.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.bravotec.paplib.R;
import com.bravotec.util.Log;
import com.bravotec.util.MathUtils;
import com.bravotec.util.Pair;

import java.util.ArrayList;
import java.util.HashSet;

public class ObjectLayerView2 extends View {
    private static final String TAG = ObjectLayerView2.class.toString();

    // Touch modes
    static protected final int NONE = 0;
    static protected final int DRAG = 1;
    static protected final int ZOOM = 2;
    static protected final int ZOOM_INTERRUPED = 3;
    protected int mode = NONE;
    /**
     * The effect a touch on a shape would have, as reported by Shape.getInteraction; NONE means
     * the point misses the shape and its handles.
     */
    public enum Interactor {
        NONE,
        SELECTION,
        SCALING,
        ROTATION
    }
    /**
     * Called from fireSelectionChanged each time setSelection actually changes the selected shape,
     * with null when the selection is cleared.
     */
    public interface Listener {
        public void onSelectionChanged(Shape selection);
    }

    // Remember some things for zooming
    protected float lastTouchX = 0;
    protected float lastTouchY = 0;
    /**
     * Distance between the first two fingers at the last zoom step; the pinch factor is the new
     * distance divided by this one.
     */
    protected float lastSpacing = 0;
    /**
     * On ACTION_DOWN over a shape, start holds that shape's center on screen and mid the
     * touch-down point. Scaling and rotation compare the finger's position relative to start with
     * mid. ACTION_POINTER_DOWN may also overwrite mid with the two-finger midpoint.
     */
    protected PointF start = new PointF();
    protected PointF mid = new PointF();
    /**
     * When true, onDraw paints nothing and onTouchEvent returns false at once.
     */
    protected boolean disabled;
    protected boolean initialized = false;
    /**
     * Stroke width in whole pixels, used by every shape's draw; init replaces the default of 3.
     */
    protected int thickness = 3;

    /**
     * All three constructors end in init, so the gesture detector and handle bitmaps exist before
     * the first touch or draw.
     */
    public ObjectLayerView2(Context context) {
        super(context);
        init(context);
    }

    public ObjectLayerView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ObjectLayerView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Width of the scale handle bitmap in pixels and half of it. Box places and hit-tests both of
     * its handles with the radius.
     */
    protected int handleButtonSize;
    protected int handleButtonRadius;
    protected BitmapDrawable scaleBmp, rotateBmp;
    protected GestureDetectorCompat gestureDetector;

    /**
     * The handle size comes from the scale bitmap only and is used for the rotate handle too.
     */
    public void init(Context context) {
        // The int cast truncates, so a result below 1 gives a stroke width of 0.
        this.thickness = (int) (AndroidUtils.cmToPixels(context,0.025f));

        // A single tap selects the topmost shape containing the tap point, or clears the
        // selection. It returns whether anything ended up selected.
        gestureDetector = new GestureDetectorCompat(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override public boolean onSingleTapUp(MotionEvent event) {
                findSelection(event.getX(), event.getY());
                invalidate();
                return (selection != null);
            }
        });

        // The casts require both drawables to be bitmap drawables; any other drawable type throws
        // ClassCastException here.
        scaleBmp = (BitmapDrawable)getResources().getDrawable(R.drawable.scale_round);
        rotateBmp = (BitmapDrawable)getResources().getDrawable(R.drawable.rotate_round);
        handleButtonSize = scaleBmp.getBitmap().getWidth();
        handleButtonRadius = handleButtonSize / 2;
    }

    /**
     * Nothing is cached per size: shapes map through matrix and read the canvas size each time
     * they draw.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh){
    }

    /**
     * Shapes are drawn in list order, so later-added shapes paint over earlier ones. This matches
     * hit-testing, which scans from the end.
     */
    @Override
    public void onDraw(Canvas canvas) {
        if (disabled) return;

        for (Shape shape: getShapes())  {
            shape.draw(canvas, this.matrix);
        }
    }

    /**
     * Shape under the finger at the latest ACTION_DOWN. onTouchEvent clears it at the top of every
     * event and only a hit on ACTION_DOWN sets it again, so it is non-null only until the next
     * touch event.
     */
    protected Shape preselection = null;
    protected HashSet<Listener> listeners = new HashSet<>();
    /**
     * When true, a preselection alone does not make onTouchEvent claim the gesture, and mouseUp
     * promotes the preselection to the selection.
     */
    protected boolean delegateMouseUp = false;

    /**
     * The only shape that drags and pinches change. ACTION_DOWN on another shape sets preselection
     * but not this field.
     */
    protected Shape selection = null;
    /**
     * What a DRAG move does to the selection. It is set from findShape on ACTION_DOWN and set back
     * to SELECTION or NONE on ACTION_UP.
     */
    protected Interactor interaction = null;
    /**
     * Factor already applied during the current scale drag. Each move applies only the ratio to
     * it: if r/r0 goes 1.2 then 1.5, the moves scale by 1.2 and then 1.25, for a total of 1.5.
     */
    protected float currentScale = 1.0f;
    /**
     * Maps shape coordinates to screen pixels. setMatrix stores the caller's object itself, so
     * later changes made to it show on the next draw.
     */
    protected Matrix matrix = new Matrix();

    /**
     * Returns true while there is a selection, or when a preselection exists and is not delegated.
     * That keeps the rest of the gesture coming to this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (disabled) return false;
        // The detector runs first, so on a tap's ACTION_UP onSingleTapUp can set the selection
        // before the ACTION_UP branch below picks the interaction from it.
        gestureDetector.onTouchEvent(event);
        this.preselection = null;
        Log.d(TAG, "finger at " + event.getX() + " " + event.getY());
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                float x = event.getX(), y = event.getY();
                // findShape checks the handles of the current selection before any shape's body,
                // so a handle drawn over another shape still wins.
                Pair<Shape, Interactor> sel = findShape(x, y);
                if (sel != null) {
                    preselection = sel.left;
                    interaction = sel.right;
                    // Center of the touched shape in screen pixels; the pivot for the scale and
                    // rotation arithmetic in ACTION_MOVE.
                    start = preselection.getCenterOnScreen(this.matrix);
                    mid = new PointF(x, y);
                    // A new scale drag starts from factor 1, so the first move applies its full
                    // ratio.
                    currentScale = 1.0f;
                }
                else
                    preselection = null;
                lastTouchX = x;
                lastTouchY = y;
                // DRAG is set even on a miss; ACTION_MOVE still does nothing unless a selection
                // exists.
                mode = DRAG;
                break;
            }
            // Resetting interaction to SELECTION lets the next plain drag translate the selected
            // shape, even if the last drag used a handle.
            case MotionEvent.ACTION_UP:
                Log.d(TAG, "finger up");
                float x = event.getX(), y = event.getY();
                // ACTION_DOWN always sets mode to DRAG, so this lookup runs only when an ACTION_UP
                // arrives with mode still NONE.
                if (mode == NONE)
                    findSelection(x, y);
                if (selection == null)
                    interaction = Interactor.NONE;
                else
                    interaction = Interactor.SELECTION;
                mode = NONE;
                break;
            // Lifting one of several fingers stops both zoom and drag. The finger left on the
            // screen moves nothing until all fingers lift and a new ACTION_DOWN arrives.
            case MotionEvent.ACTION_POINTER_UP:
                mode = ZOOM_INTERRUPED;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Spacing of 5 pixels or less leaves mode as it was, which guards the later
                // division by lastSpacing.
                lastSpacing = spacing(event);
                // If the spacing exceeds a certain fixed pixel value, we go into zoom mode
                if(lastSpacing > 5f){
                    midPoint(mid, event);
                    mode = ZOOM;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Without a selection, moves change nothing. A shape must be selected by a tap,
                // setSelection or mouseUp before it can be dragged.
                if (selection == null) break;
                if (mode == DRAG) {
                    // Screen-pixel movement since the last handled move event.
                    float dx= event.getX()-lastTouchX, dy = event.getY() - lastTouchY;
                    if (interaction == Interactor.SELECTION) {
                        // mapVectors ignores translation, so only scale and rotation are undone.
                        // Under a matrix that scales by 2, a 10 pixel finger move becomes 5 units
                        // in shape coordinates.
                        Matrix invertedMatrix = new Matrix();
                        matrix.invert(invertedMatrix);
                        float[] deltaVec = new float[]{dx, dy};
                        invertedMatrix.mapVectors(deltaVec);
                        selection.translate(deltaVec[0], deltaVec[1]);
                        invalidate();
                    }
                    else if (interaction == Interactor.SCALING) {
                        // The ratio of the finger's distance from the center now to its distance
                        // at touch-down is the total factor for this drag. For example, r0 = 100
                        // and r = 150 give 1.5.
                        float r0 = MathUtils.distance(start, mid);
                        float r = MathUtils.distance(start, event.getX(), event.getY());
                        // A move exactly onto the center is skipped rather than scaling the shape
                        // to zero.
                        if (r != 0) {
                            selection.scale(r / r0 / currentScale);
                            currentScale = r / r0;
                        }
                    }
                    else if (interaction == Interactor.ROTATION) {
                        float r0 = MathUtils.distance(start, mid);
                        float r = MathUtils.distance(start, event.getX(), event.getY());

                        if (r0 == 0 || r == 0)
                            break;
                        // acos of the x component over the radius gives an angle in 0..π. When the
                        // point lies above the center (smaller y), it becomes 2π minus that, which
                        // covers the full circle. A point straight above the center has cos 0,
                        // acos π/2, and so angle 3π/2.
                        float cosA0 = (mid.x - start.x) / r0;
                        float origAngle = (float) Math.acos(cosA0);
                        if (start.y > mid.y) origAngle = (float) (Math.PI * 2 - origAngle);

                        float cosA = (event.getX() - start.x) / r;
                        float curAngle = (float) Math.acos(cosA);
                        if (start.y > event.getY()) curAngle = (float) (Math.PI * 2 - curAngle);

                        Log.d(TAG, "origAngle=" + origAngle + "(cos:" + cosA0 + ") curAngle=" + curAngle + " (cos: " + cosA + ")");
                        // The angle passed is measured from the touch-down point, not from the
                        // previous move, so it is an absolute rotation and not an increment.
                        selection.setRotation(curAngle - origAngle);
                    }
                    // Updated only in DRAG mode; zoom steps track lastSpacing instead.
                    lastTouchX = event.getX();
                    lastTouchY = event.getY();
                } else if (mode == ZOOM) {
                    //pinch zooming
                    float newDist = spacing(event);
                    if (newDist > 5f) {
                        float scale = newDist / lastSpacing;
                        selection.scale(scale);
                        invalidate();
                        lastSpacing = newDist;
                    }
                }
                break;
        }
        return ((selection != null) || (!delegateMouseUp && (preselection != null)));
    }

    // Determine the space between the first two fingers
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    // Calculate the mid point of the first two fingers
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Object layer public interface
     */

    protected ArrayList<Shape> shapes = new ArrayList<>();

    /**
     * postInvalidate, not invalidate, so add, remove and clear may be called off the UI thread.
     */
    public void add(Shape shape) {
        synchronized (shapes) {
            this.shapes.add(shape);
        }
        this.postInvalidate();
    }

    public void remove(Shape shape) {
        synchronized (shapes) {
            this.shapes.remove(shape);
        }
        this.postInvalidate();
    }

    public void clear() {
        synchronized (shapes) {
            this.shapes.clear();
        }
        this.postInvalidate();
    }

    /**
     * Removes the shape, then setSelection(null) clears its flag and notifies listeners with null.
     */
    public void deleteCurrentSelection() {
        if (selection != null) {
            synchronized (shapes) {
                this.shapes.remove(selection);
            }
            setSelection(null);
            this.postInvalidate();
        }
    }

    /**
     * Returns early when the shape is already selected, so listeners hear only real changes. The
     * old shape is deselected before the new one is flagged.
     */
    public void setSelection(Shape selection) {
        if (this.selection == selection) return;
        if (this.selection != null)
            this.selection.setSelected(false);
        this.selection = selection;
        if (this.selection != null)
            this.selection.setSelected(true);
        fireSelectionChanged(this.selection);
        this.postInvalidate();
    }

    public Shape getSelection() {
        return this.selection;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
        this.postInvalidate();
    }

    /**
     * Shapes use the new matrix at the next draw and touch mapping; shape coordinates are not
     * changed.
     */
    public void setMatrix(Matrix matrix) {
        this.matrix = matrix;
        this.postInvalidate();
    }

    /**
     * Returns a copy made under the lock. Callers such as onDraw can iterate it while other
     * threads add or remove shapes.
     */
    public ArrayList<Shape> getShapes() {
        synchronized (shapes) {
            return new ArrayList<>(shapes);
        }
    }
    /**
     * Internal funcs (shape oriented)
     */

    public void findSelection(float x, float y) {
        Log.d(TAG, "findSelection: " + x + ", " + y);
        Matrix invertedMatrix = new Matrix();
        matrix.invert(invertedMatrix);
        float[]dummy = new float[]{x,y};
        invertedMatrix.mapPoints(dummy);
        synchronized (shapes) {
            for (int i = shapes.size() - 1; i >= 0; --i) {
                Shape shape = shapes.get(i);
                if (shape.contains(dummy[0], dummy[1])) {
                    setSelection(shape);
                    Log.d(TAG, "selection: " + shape);
                    shape.setSelected(true);
                    return;
                } else shape.setSelected(false);
            }
        }
        setSelection(null);
    }

    /**
     * Returns the shape and what touching it would do, or null when nothing is hit. The current
     * selection's handles are tested first, then each shape from topmost down, stopping at the
     * first interaction other than NONE.
     */
    public Pair<Shape, Interactor> findShape(float x, float y) {
        Matrix invertedMatrix = new Matrix();
        matrix.invert(invertedMatrix);
        float[]dummy = new float[]{x,y};
        invertedMatrix.mapPoints(dummy);
        if (selection != null) {
            Interactor i = selection.getInteraction(dummy[0],dummy[1]);
            // A null from getInteraction is treated like NONE here, and the scan of all shapes
            // follows.
            if ((i != null) && (i != Interactor.NONE))
                return new Pair<>(selection, i);
        }
        synchronized (shapes) {
            for (int i = shapes.size() - 1; i >= 0; --i) {
                Shape shape = shapes.get(i);
                Interactor interactor = shape.getInteraction(dummy[0], dummy[1]);
                if (interactor != Interactor.NONE)
                    return new Pair<>(shape, interactor);
            }
        }
        return null;
    }

    public void setDelegateMouseUp(boolean b) {
        delegateMouseUp = b;
    }

    /**
     * Works only if called after an ACTION_DOWN on a shape and before the next touch event.
     * onTouchEvent clears preselection at the start of every event, including ACTION_UP.
     */
    public void mouseUp() {
        if (delegateMouseUp && (preselection != null)) {
            setSelection(preselection);
            preselection = null;
        }
    }

    /**
     * Inner, not static, so each shape uses the view's resources, paints, thickness and
     * postInvalidate. Subclasses store shape-space coordinates and map them to the screen when
     * drawing.
     */
    public abstract class Shape {
        float alpha = 1.0f;
        protected boolean selected = false;
        /**
         * Value changes it reports go to setAlpha, which stores the alpha and redraws the view.
         */
        TimeInterpolatedVariable varAlpha = new TimeInterpolatedVariable() {
            @Override
            public void onValueChange(float v) {
                Shape.this.setAlpha(v);
            }
        };

        public abstract PointF getCenterOnScreen(Matrix matrix);
        public abstract void draw(Canvas canvas, Matrix matrix);
        public abstract void scale(float factor);
        public abstract void translate(float dx, float dy);
        public abstract boolean contains(float x, float y);

        /**
         * Rotation is ignored unless a subclass overrides this; Box and EllipticalArea store it in
         * radians.
         */
        public void setRotation(float angle) {
        }
        /**
         * Default hit test: the body selects, and there are no handles.
         */
        public Interactor getInteraction(float x, float y) {
            return contains(x,y)? Interactor.SELECTION: Interactor.NONE;
        }
        public void setSelected(boolean selected) {
            this.selected = selected;
        }
        /**
         * Alpha is a 0..1 fraction. The draw methods scale it to 0..255 for the paint and draw
         * nothing when it is 0 or below.
         */
        public void setAlpha(float alpha) {
            this.alpha = alpha;
            postInvalidate();
        }

        /**
         * fadeIn asks varAlpha for 1, with the time argument moved 200 ms past the given time and
         * 200 as the last argument. fadeOut asks for 0 from the given time with 1000.
         */
        public void fadeIn(long currentTimeMillis) {
            varAlpha.setValueTransition(1,currentTimeMillis+200,200);
        }
        public void fadeOut(long currentTimeMillis) {
            varAlpha.setValueTransition(0,currentTimeMillis,1000);
        }
    }

    /**
     * Shared by the area shapes. Each draw sets its style, color and alpha before use and puts
     * alpha back to 255 at the end. Box declares its own paint field, which hides this one inside
     * Box.
     */
    protected Paint paint = new Paint();
    protected Paint paint2 = new Paint();

    /**
     * A fixed-size dot at the center plus a thin circle whose on-screen radius follows the mapped
     * radius. Its hit tests always miss, so touches never select or move it.
     */
    public class CircularArea extends Shape {
        float x, y, radius;
        boolean visible = true;

        public CircularArea(float x, float y, float radius) {
            this.x = x;
            this.y = y;
            this.radius = radius;
        }

        @Override
        public PointF getCenterOnScreen(Matrix matrix) {
            // Returns the stored x and y as they are; the matrix argument is not applied.
            return new PointF(this.x, this.y);
        }

        @Override
        public void draw(Canvas canvas, Matrix matrix) {
            if (alpha <= 0)
                return;
            if (!this.visible) return;
            // Mapping the bounding square gives the on-screen center and size. With radius 10
            // under a 3x matrix, rf is 60 wide and r.right is 30, the screen radius drawn below.
            RectF rf = new RectF (x-radius, y-radius, x+radius, y+radius);
            matrix.mapRect(rf);
            float w2 = rf.width()/2, h2 = rf.height()/2;
            RectF r = new RectF(-w2, -h2, w2, h2);
            canvas.save();
            canvas.translate(rf.centerX(),(rf.centerY()));
            // The dot's radius comes from a dimension resource, so the dot keeps its size at any
            // zoom.
            float c = getResources().getDimension(R.dimen.object_layer_point_size)/2;
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(getResources().getColor(R.color.manipulator));
            paint.setAlpha(Math.round(alpha * 255));
            canvas.drawCircle(0,0,c,paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(thickness);
            paint.setColor(0xFFFFFFFF);
            paint.setAlpha(Math.round(alpha * 255));
            canvas.drawCircle(0,0,c,paint);
            paint.setStrokeWidth(thickness * 0.65f);
            canvas.drawCircle(0,0,r.right,paint);
            // Restored so the next shape using the shared paint starts opaque.
            paint.setAlpha(255);
            canvas.restore();
        }

        @Override
        public Interactor getInteraction(float x, float y) {
            return Interactor.NONE;
        }

        @Override
        public boolean contains(float x, float y) {
            return false;
        }

        @Override
        public void translate(float dx, float dy) {
            this.x += dx;
            this.y += dy;
        }

        @Override
        public void scale(float factor) {
            this.radius *= factor;
        }

        public void setCenter(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public void setRadius(float radius) {
            this.radius = radius;
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
        }
    }

    /**
     * A dashed outline drawn only while selected, with optional scale and rotate handles at its
     * right corners. contains assumes x1 <= x2 and y1 <= y2.
     */
    public class Box extends Shape {
        /**
         * scale is the total factor applied so far, kept inside minScale..maxScale; angle is in
         * radians.
         */
        protected float minScale = 1.0f;
        protected float maxScale = 40.0f;
        protected float scale = 1.0f;
        protected float angle = 0.0f;

        public float x1 = 0, y1 = 0;
        public float x2 = 0, y2 = 0;
        /**
         * Shifted by one each draw to move the dash phase. Together with the postInvalidate at the
         * end of draw, this keeps redrawing the view while the box is selected.
         */
        public float selectionOffset;
        protected Paint paint = new Paint();
        protected boolean scaleHandle = false;
        protected boolean rotateHandle = false;

        public Box(float x1, float y1, float x2, float y2) {
            this.x1 = x1;
            this.y1 = y1;
            this.x2 = x2;
            this.y2 = y2;
        }
        public Box(float x1, float y1, float x2, float y2, float minScale, float maxScale) {
            this.x1 = x1;
            this.y1 = y1;
            this.x2 = x2;
            this.y2 = y2;
            this.minScale = minScale;
            this.maxScale = maxScale;
        }
        public Box(float x1, float y1, float x2, float y2, float minScale, float maxScale, boolean scaleHandle, boolean rotateHandle) {
            this.x1 = x1;
            this.y1 = y1;
            this.x2 = x2;
            this.y2 = y2;
            this.minScale = minScale;
            this.maxScale = maxScale;
            this.scaleHandle = scaleHandle;
            this.rotateHandle = rotateHandle;
        }

        @Override
        public PointF getCenterOnScreen(Matrix matrix) {
            RectF rf = new RectF(x1, y1, x2, y2);
            matrix.mapRect(rf);
            return new PointF(rf.centerX(), rf.centerY());
        }

        @Override
        public void draw(Canvas canvas, Matrix matrix) {
            if (!selected) return;
            RectF rf = new RectF (x1, y1, x2, y2);
            matrix.mapRect(rf);

            paint.setStyle(Paint.Style.STROKE);
            // draw has already returned unless selected, so the selected branches apply: double
            // thickness and 20 pixel dashes.
            paint.setStrokeWidth(selected ? thickness*2: thickness);
            float d = (selected ? 20 : 8);
            selectionOffset += 1;

            float w2 = rf.width()/2, h2 = rf.height()/2;
            RectF r = new RectF(-w2, -h2, w2, h2);
            canvas.save();
            canvas.translate(rf.centerX(),(rf.centerY()));
            // Converts radians to degrees for Canvas.rotate, turning the outline about its own
            // center.
            canvas.rotate(angle * 180 / 3.1415926535f);
            paint.setColor(0xFF000000);
            // Black dashes, then white dashes shifted by one dash length, so the two colors
            // alternate along the outline.
            paint.setPathEffect(new DashPathEffect(new float[]{d, d}, 0 + selectionOffset));
            canvas.drawRect(r, paint);
            paint.setColor(0xFFFFFFFF);
            paint.setPathEffect(new DashPathEffect(new float[]{d, d}, d + selectionOffset));
            canvas.drawRect(r, paint);
            canvas.restore();
            // Handles are placed at the corners of the unrotated mapped rectangle: the scale
            // handle at bottom right, the rotate handle above top right.
            if (scaleHandle) {
                canvas.save();
                canvas.translate(rf.right-handleButtonRadius*0.3f, rf.bottom-handleButtonRadius*0.3f);
                canvas.drawBitmap(scaleBmp.getBitmap(), 0,0,paint);
                canvas.restore();
            }
            if (rotateHandle) {
                canvas.save();
                canvas.translate(rf.right-handleButtonRadius*0.3f, rf.top-handleButtonRadius*1.7f);
                canvas.drawBitmap(rotateBmp.getBitmap(), 0,0,paint);
                canvas.restore();
            }
            postInvalidate();
        }

        /**
         * Tests only the axis-aligned, unrotated bounds in shape coordinates.
         */
        @Override
        public boolean contains(float x, float y) {
            Log.d(TAG, "############### contains " + x + "," + y + " in " + x1 + "," + y1 + ", " + x2 + "," + y2);
            return x1 <= x && x <= x2 && y1 <= y && y <= y2;
        }

        /**
         * The handle radius in screen pixels is turned into shape units with the view's inverted
         * matrix, and its x component is used. A point hits a handle within 1.2 radii of a spot
         * 0.7 radii beyond the corner. With a 24 pixel radius under a 2x matrix, r = 12, and the
         * scale handle hit circle sits at (x2+8.4, y2+8.4) with radius 14.4. Scale is tested
         * before rotation, so it wins where the two overlap.
         */
        @Override
        public Interactor getInteraction(float x, float y) {
            if (scaleHandle) {
                float data[] = new float[]{handleButtonRadius, handleButtonRadius};
                Matrix invertedMatrix = new Matrix();
                matrix.invert(invertedMatrix);
                invertedMatrix.mapVectors(data);
                float r = data[0];
                float dx = x2+r*0.7f, dy = y2+r*0.7f;
                if (MathUtils.distance(dx,dy,x,y) < r * 1.2f) {
                    Log.d(TAG, "$$$$$$$$$$$$$$$$$$$$$ SCALING!!!");
                    return Interactor.SCALING;
                }
            }
            if (rotateHandle) {
                float data[] = new float[]{handleButtonRadius, handleButtonRadius};
                Matrix invertedMatrix = new Matrix();
                matrix.invert(invertedMatrix);
                invertedMatrix.mapVectors(data);
                float r = data[0];
                float dx = x2+r*0.7f, dy = y1-r*0.7f;
                if (MathUtils.distance(dx,dy,x,y) < r * 1.2f) {
                    return Interactor.ROTATION;
                }
            }
            return contains(x,y) ? Interactor.SELECTION: Interactor.NONE;
        }

        @Override
        public void translate(float dx, float dy) {
            this.x1 += dx;
            this.y1 += dy;
            this.x2 += dx;
            this.y2 += dy;
        }

        /**
         * Clamps the total scale, then resizes about the center by the factor actually allowed.
         * With scale 30, maxScale 40 and factor 2, the total 60 is clamped to 40, so the factor
         * becomes about 1.333 and scale becomes 40.
         */
        @Override
        public void scale(float factor) {
            factor = this.scale * factor;
            factor = Math.max(this.minScale, Math.min(this.maxScale, factor));
            factor = factor / this.scale;
            this.scale *= factor;
            // compute new points
            float cx = (this.x1 + this.x2) / 2, cy = (this.y1 + this.y2) / 2;
            // New half-extents are the old ones times the factor, mirrored about the center. For
            // x1 = 0, x2 = 10 and factor 2: cx = 5, újcx = 15, x1 = -5, so the width becomes 20.
            float újcx =  cx + ((this.x2 - this.x1) / 2) * factor;
            float újcy = cy + ((this.y2 - this.y1) / 2) * factor;
            this.x1 = cx - (újcx - cx);
            this.y1 = cy - (újcy - cy);
            this.x2 = újcx;
            this.y2 = újcy;
        }

        /**
         * Stored angle is used only by draw; contains and the handle tests ignore it.
         */
        public void setRotation(float angle) {
            this.angle = angle;
        }
    }

    /**
     * A fixed-size center dot plus an oval rotated by angle (radians). scale sets the oval's size
     * and aspectRatio its width-to-height ratio. Its hit tests always miss.
     */
    public class EllipticalArea extends Shape {
        float x, y, scale, angle, aspectRatio;
        boolean visible = true;

        public EllipticalArea(float x, float y, float radius, float angle, float aspect) {
            this.x = x;
            this.y = y;
            this.scale = radius;
            this.angle = angle;
            this.aspectRatio = aspect;
        }

        @Override
        public PointF getCenterOnScreen(Matrix matrix) {
            return new PointF(this.x, this.y);
        }

        @Override
        public void draw(Canvas canvas, Matrix matrix) {
            if (alpha <= 0)
                return;
            if (!this.visible) return;
            RectF rf = new RectF (x-scale, y-scale, x+scale, y+scale);
            matrix.mapRect(rf);
            float w2 = rf.width(), h2 = rf.height();
            canvas.save();
            canvas.translate(rf.centerX(),(rf.centerY()));
            float c = getResources().getDimension(R.dimen.object_layer_point_size)/2;
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(getResources().getColor(R.color.manipulator));
            paint.setAlpha(Math.round(alpha * 255));
            canvas.drawCircle(0,0,c,paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(thickness);
            paint.setColor(0xFFFFFFFF);
            paint.setAlpha(Math.round(alpha * 255));
            canvas.drawCircle(0,0,c,paint);
            canvas.restore();

            canvas.save();
            paint.setStrokeWidth(thickness*0.65f);

            Matrix tMatrix = new Matrix();
            // Half-axes chosen so that w + h = 2 * scale while w / h = aspectRatio. For scale 10
            // and aspect 3, w is 15 and h is 5.
            final float w = 2 * this.scale * aspectRatio / (aspectRatio+1), h = w / aspectRatio;
            // The canvas matrix is replaced outright: rotate by the negated angle in degrees, then
            // move to the mapped center.
            tMatrix.postRotate((float)(-angle*180/Math.PI));
            tMatrix.postTranslate(rf.centerX(), rf.centerY());
            canvas.setMatrix(tMatrix);
            RectF newrf = new RectF(-w, -h, w, h);
            // Mapping through the view matrix only sizes the oval; the r rectangle centers that
            // size on the origin, which tMatrix has moved to the shape's center.
            matrix.mapRect(newrf);
            RectF r = new RectF(-newrf.width() /2, -newrf.height() /2, newrf.width() /2, newrf.height() /2);
            canvas.drawOval(r, paint);
            paint.setAlpha(255);
            canvas.restore();
        }

        @Override
        public Interactor getInteraction(float x, float y) {
            return Interactor.NONE;
        }

        @Override
        public boolean contains(float x, float y) {
            return false;
        }

        @Override
        public void translate(float dx, float dy) {
            this.x += dx;
            this.y += dy;
        }

        @Override
        public void scale(float factor) {
            this.scale *= factor;
        }

        public void setRotation(float angle) {
            this.angle = angle;
        }

        public void setAspectRatio(float aspectRatio) {
            this.aspectRatio = aspectRatio;
        }

        public void setCenter(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public void setScale(float scale) {
            this.scale = scale;
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
        }
    }

    /**
     * Like CircularArea, but the outline is a square sized from the mapped radius; its hit tests
     * always miss.
     */
    public class BoxArea extends Shape {
        float x, y, radius;
        boolean visible = true;

        public BoxArea(float x, float y, float radius) {
            this.x = x;
            this.y = y;
            this.radius = radius;
        }

        @Override
        public PointF getCenterOnScreen(Matrix matrix) {
            return new PointF(this.x, this.y);
        }

        @Override
        public void draw(Canvas canvas, Matrix matrix) {
            if (alpha <= 0)
                return;
            if (!this.visible) return;
            RectF rf = new RectF (x-radius, y-radius, x+radius, y+radius);
            matrix.mapRect(rf);
            float w2 = rf.width()/2, h2 = rf.height()/2;
            RectF r = new RectF(-w2, -h2, w2, h2);
            canvas.save();
            canvas.translate(rf.centerX(),(rf.centerY()));
            float c = getResources().getDimension(R.dimen.object_layer_point_size)/2;
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(getResources().getColor(R.color.manipulator));
            paint.setAlpha(Math.round(alpha * 255));
            canvas.drawCircle(0,0,c,paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(thickness);
            paint.setColor(0xFFFFFFFF);
            paint.setAlpha(Math.round(alpha * 255));
            canvas.drawCircle(0,0,c,paint);
            paint.setStrokeWidth(thickness*0.65f);
            // square sized by the mapped width
            canvas.drawRect(r.left, r.left, r.right, r.right, paint);
            paint.setAlpha(255);
            canvas.restore();
        }

        @Override
        public Interactor getInteraction(float x, float y) {
            return Interactor.NONE;
        }

        @Override
        public boolean contains(float x, float y) {
            return false;
        }

        @Override
        public void translate(float dx, float dy) {
            this.x += dx;
            this.y += dy;
        }

        @Override
        public void scale(float factor) {
            this.radius *= factor;
        }

        public void setCenter(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public void setRadius(float radius) {
            this.radius = radius;
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
        }
    }

    /**
     * Shows a hue bar across the view's upper middle. A 360 by 1 bitmap holds one pixel per hue
     * degree: hues near the center hue are bright and the others dimmed. Position and radius
     * choose the center hue and the band width, not a place on screen.
     */
    public class HueSelection extends Shape {
        float x, y, radius;
        Bitmap bkg;
        boolean visible = true;

        public HueSelection(float x, float y, float radius) {
            this.x = x;
            this.y = y;
            this.radius = radius;
            // The bitmap starts as the full spectrum; every draw rewrites all 360 pixels.
            this.bkg = Bitmap.createBitmap(360, 1, Bitmap.Config.ARGB_8888);
            float[]hsl = new float[]{0,1,0.5f};
            for (int i=0;i<360;++i) {
                hsl[0] = i;
                this.bkg.setPixel(i,0, AndroidUtils.hslToRgb(hsl));
            }
        }

        @Override
        public PointF getCenterOnScreen(Matrix matrix) {
            return new PointF(this.x, this.y);
        }

        @Override
        public void draw(Canvas canvas, Matrix matrix) {
            if (alpha <= 0)
                return;
            if (!this.visible) return;
            // For x = 0.5, the center hue is 90. Java's remainder keeps the sign, so x = -0.5
            // gives -90, which the distance fold below still handles.
            float hueCenter = ((x*180) % 360);
            // Half-width of the bright band in degrees: radius 4 gives 90 degrees on each side.
            // Radius 0 gives infinity, so every hue is bright.
            float hueRange = 360f/radius;

            float[]hsl = new float[]{0,1,0.5f};
            for (int i=0;i<360;++i) {
                hsl[0] = i;
                // Circular distance between hues: for hue 350 and center 10, the raw difference
                // 340 folds to 360 - 340 = 20.
                float dh = hsl[0] - hueCenter;
                if (dh < 0) dh = -dh;
                while (dh > 180) {
                    dh = 360 - dh;
                    if (dh < 0) dh = -dh;
                }
                if (dh <= hueRange) {
                    hsl[1] = 1;
                    hsl[2] = 0.5f;
                } else {
                    hsl[1] = 0.35f;
                    hsl[2] = 0.25f;
                }
                this.bkg.setPixel(i,0, AndroidUtils.hslToRgb(hsl));
            }

            canvas.save();
            // The bar is built around half the canvas height, and this shift puts it at a quarter.
            // It spans 10% to 90% of the width and is 30 strokes tall.
            canvas.translate(0, -canvas.getHeight()/4f);
            float c = getResources().getDimension(R.dimen.object_layer_point_size)/2;
            paint.setAlpha(Math.round(alpha * 255));
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            final float th = thickness * 15;
            RectF r = new RectF(canvas.getWidth()*0.1f, canvas.getHeight()*0.5f-th,
                    canvas.getWidth()*0.9f, canvas.getHeight()*0.5f+th);
            canvas.drawBitmap(this.bkg, new Rect(0,0,this.bkg.getWidth(),this.bkg.getHeight()), r, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(thickness);
            paint.setColor(0xFFFFFFFF);
            paint.setAlpha(Math.round(alpha * 255));
            canvas.drawRect(r,paint);
            paint.setColor(getResources().getColor(R.color.manipulator));
            paint.setAlpha(255);
            canvas.restore();
        }

        @Override
        public Interactor getInteraction(float x, float y) {
            return Interactor.NONE;
        }

        @Override
        public boolean contains(float x, float y) {
            return false;
        }

        @Override
        public void translate(float dx, float dy) {
            this.x += dx;
            this.y += dy;
        }

        @Override
        public void scale(float factor) {
            this.radius *= factor;
        }

        public void setCenter(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public void setRadius(float radius) {
            this.radius = radius;
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
        }
    }

    /**
     * Shows a bar of 25 pixel pairs that brighten and darken in opposite directions along its
     * length. Radius picks which part of the bar shows; the pairs outside that part are black. It
     * is drawn in the same place and size as the hue bar.
     */
    public class ColorChangeSelection extends Shape {
        float x, y, radius;
        Bitmap bkg;
        boolean visible = true;

        public ColorChangeSelection(float x, float y, float radius) {
            this.x = x;
            this.y = y;
            this.radius = radius;
            this.bkg = Bitmap.createBitmap(50, 1, Bitmap.Config.ARGB_8888);
        }

        @Override
        public PointF getCenterOnScreen(Matrix matrix) {
            return new PointF(this.x, this.y);
        }

        @Override
        public void draw(Canvas canvas, Matrix matrix) {
            if (alpha <= 0)
                return;
            if (!this.visible) return;
            // Radius below 1 keeps the end from 1 - radius to 1; radius 1 or more keeps 0 to 1 /
            // radius. So radius 0.25 shows the last quarter, radius 4 the first quarter, and
            // radius 1 the whole bar.
            float from = radius < 1 ? (1 - radius) : 0, to = radius < 1 ? 1 : (1/radius);
            for (int i=0;i<25;++i) {
                float p = (float)i/24;
                // Across the bar, cl1 runs from 128 up to 255 and cl2 from 128 down to 0. Both
                // start at 128 because Math.round rounds 127.5 up.
                int cl1 = (int) Math.round(127.5 + 127.5f * p);
                int cl2 = (int) Math.round(127.5 - 127.5f * p);
                if ((p < from) || (p > to)) {
                    this.bkg.setPixel(i*2,0, 0xFF000000);
                    this.bkg.setPixel(i*2+1,0, 0xFF000000);
                } else {
                    this.bkg.setPixel(i * 2, 0, Color.rgb(cl1, cl1, cl1));
                    this.bkg.setPixel(i * 2 + 1, 0, Color.rgb(cl2, cl2, cl2));
                }
            }

            canvas.save();
            canvas.translate(0, -canvas.getHeight()/4f);
            float c = getResources().getDimension(R.dimen.object_layer_point_size)/2;
            paint.setAlpha(Math.round(alpha * 255));
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            final float th = thickness * 15;
            RectF r = new RectF(canvas.getWidth()*0.1f, canvas.getHeight()*0.5f-th,
                    canvas.getWidth()*0.9f, canvas.getHeight()*0.5f+th);
            canvas.drawBitmap(this.bkg, new Rect(0,0,this.bkg.getWidth(),this.bkg.getHeight()), r, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(thickness);
            paint.setColor(0xFFFFFFFF);
            paint.setAlpha(Math.round(alpha * 255));
            canvas.drawRect(r,paint);
            paint.setColor(getResources().getColor(R.color.manipulator));
            paint.setAlpha(255);
            canvas.restore();
        }

        @Override
        public Interactor getInteraction(float x, float y) {
            return Interactor.NONE;
        }

        @Override
        public boolean contains(float x, float y) {
            return false;
        }

        @Override
        public void translate(float dx, float dy) {
            this.x += dx;
            this.y += dy;
        }

        @Override
        public void scale(float factor) {
            this.radius *= factor;
        }

        public void setCenter(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public void setRadius(float radius) {
            this.radius = radius;
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
        }
    }

    /**
     * Feedback of a scanlines effect: lines at angle (radians) across the middle of the view,
     * as many as lines, darker with intensity (0..1).
     */
    public class ScanlinesFeedback extends Shape {
        public float angle = 0;
        public boolean visible = true;
        float lines = 10, intensity = 0.5f;

        public void setLines(float lines) {
            this.lines = lines;
        }

        public void setIntensity(float intensity) {
            this.intensity = intensity;
        }

        /**
         * Always the view's center, whatever the matrix, since the feedback is drawn relative to
         * the canvas.
         */
        @Override
        public PointF getCenterOnScreen(Matrix matrix) {
            return new PointF(getWidth() / 2f, getHeight() / 2f);
        }

        @Override
        public void draw(Canvas canvas, Matrix matrix) {
            if (alpha <= 0)
                return;
            if (!this.visible) return;
            // Lines are clipped to a square 40% of the smaller canvas side, centered. They start
            // at -0.75 size and are spaced so the last lands at +0.75 size, each running ±size
            // long. The rotated square's corners lie about 0.71 size from the center, so the lines
            // cover it at any angle.
            float size = Math.min(canvas.getWidth(), canvas.getHeight()) * 0.4f;
            canvas.save();
            canvas.translate(canvas.getWidth() / 2f, canvas.getHeight() / 2f);
            canvas.clipRect(-size / 2, -size / 2, size / 2, size / 2);
            canvas.rotate((float) Math.toDegrees(angle));
            // The line count is kept in 1..200; lines = 10 gives a spacing of 0.15 size.
            int n = Math.max(1, Math.min(200, Math.round(lines)));
            float spacing = size * 1.5f / n;
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            // Stroke is half the spacing times intensity, with intensity clamped to 0.1..1 and the
            // width held at 1 pixel or more. Spacing 30 with intensity 0.5 gives 7.5 pixels.
            paint.setStrokeWidth(Math.max(1f, spacing * Math.max(0.1f, Math.min(1f, intensity)) / 2));
            paint.setColor(0xFFFFFFFF);
            paint.setAlpha(Math.round(alpha * 255));
            for (int i = 0; i <= n; i++) {
                float y = -size * 0.75f + i * spacing;
                canvas.drawLine(-size, y, size, y, paint);
            }
            paint.setAlpha(255);
            canvas.restore();
        }

        @Override
        public Interactor getInteraction(float x, float y) {
            return Interactor.NONE;
        }

        @Override
        public boolean contains(float x, float y) {
            return false;
        }

        /**
         * Position and size follow only the canvas, so moves and scales are ignored.
         */
        @Override
        public void translate(float dx, float dy) {
        }

        @Override
        public void scale(float factor) {
        }
    }

    /**
     * A horizontal gauge across the middle of the view with a mark at value (-1..1, 0 in the
     * middle).
     */
    public class ValueScale extends Shape {
        public boolean visible = true;
        float value = 0;

        public void setValue(float value) {
            this.value = value;
        }

        @Override
        public PointF getCenterOnScreen(Matrix matrix) {
            return new PointF(getWidth() / 2f, getHeight() / 2f);
        }

        @Override
        public void draw(Canvas canvas, Matrix matrix) {
            if (alpha <= 0)
                return;
            if (!this.visible) return;
            canvas.save();
            // Centers the gauge at a quarter of the canvas height, the same place as the hue and
            // gray bars.
            canvas.translate(0, -canvas.getHeight()/4f);
            final float th = thickness * 5;
            float left = canvas.getWidth() * 0.1f, right = canvas.getWidth() * 0.9f, cy = canvas.getHeight() * 0.5f;
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(thickness);
            paint.setColor(0xFFFFFFFF);
            paint.setAlpha(Math.round(alpha * 255));
            canvas.drawRect(left, cy - th, right, cy + th, paint);
            canvas.drawLine((left + right) / 2, cy - 2 * th, (left + right) / 2, cy + 2 * th, paint);
            // Value is clamped to -1..1 and mapped onto the half-width. On a 1000 pixel canvas,
            // left is 100 and right is 900, so value 0.5 puts the mark at 700, and the filled bar
            // runs from the center at 500 to 700.
            float x = (left + right) / 2 + Math.max(-1f, Math.min(1f, value)) * (right - left) / 2;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(getResources().getColor(R.color.manipulator));
            paint.setAlpha(Math.round(alpha * 255));
            canvas.drawRect(Math.min(x, (left + right) / 2), cy - th, Math.max(x, (left + right) / 2), cy + th, paint);
            canvas.drawCircle(x, cy, 2 * th, paint);
            paint.setAlpha(255);
            canvas.restore();
        }

        @Override
        public Interactor getInteraction(float x, float y) {
            return Interactor.NONE;
        }

        @Override
        public boolean contains(float x, float y) {
            return false;
        }

        /**
         * Position follows only the canvas, so moves and scales are ignored.
         */
        @Override
        public void translate(float dx, float dy) {
        }

        @Override
        public void scale(float factor) {
        }
    }

    /**
     * HashSet iteration order is unspecified. Adding or removing listeners from inside a callback
     * makes the iterator throw ConcurrentModificationException.
     */
    protected void fireSelectionChanged(Shape selection) {
        for (Listener l: this.listeners) l.onSelectionChanged(selection);
    }

    /**
     * The set holds each listener once, so adding one again has no effect.
     */
    public void addListener(Listener l) {
        this.listeners.add(l);
    }

    public void removeListener(Listener l) {
        this.listeners.remove(l);
    }
}
