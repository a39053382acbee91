/*
 * Deforms a bitmap by drawing it through a 101 by 101 vertex mesh that touch strokes reshape, and
 * logs every touch so the mesh can be rebuilt for undo and redo. setWarpBitmap copies the source
 * and lays out the grid; onTouchEvent maps each touch through the inverse of the last display
 * transform into bitmap pixels, logs it as an Action and applies the current mode's brush to
 * mVerts; onDraw shows the mesh fitted, centred and zoomed, with black bars over the margins and
 * an optional grid. recalc resets the grid and replays the log, and undo and redo call it after
 * moving whole strokes between the two lists. A pinch listener zooms the shared mMatrix between 1x
 * and 4x, and touches are dropped during a pinch and until the next finger-down after it.
 * recalcAndDraw renders the mesh into bitmapSave, which getWarpBitmap returns.
 */
package com.zentenia.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.zentenia.app_photoeditor.Action;

import java.util.ArrayList;
import java.util.List;

public class WarpView extends View {
    /**
     * These values select the brush that onTouchEvent and recalc apply; setMode stores any int
     * unchecked, and a value outside them logs touches that move nothing.
     */
    public static final int MODE_WARP_PULL = 0;
    public static final int MODE_WARP_PUSH = 1;
    public static final int MODE_WARP_MOVE = 2;
    public static final int MODE_WARP_ERASER = 3;
    private static final int WIDTH = 100;
    private static final int HEIGHT = 100;
    private static final int GRID = 100;
    /**
     * WIDTH and HEIGHT count mesh cells per side, so there are 101 * 101 = 10201 vertices, each
     * stored as an x,y float pair.
     */
    private static final int COUNT = (WIDTH + 1) * (HEIGHT + 1);
    /**
     * Upper zoom bound enforced in onScale; the lower bound there is 1.
     */
    private static final int MAX_SCALE_TIME = 4;
    protected ScaleGestureDetector.OnScaleGestureListener mScaleListener;
    protected ScaleGestureDetector mScaleDetector;
    private Matrix mMatrix;
    private Bitmap bitmap;
    private Bitmap bitmapSave;
    private int mode = MODE_WARP_MOVE;
    public boolean showGrid = false;
    /**
     * mVerts holds the warped vertex positions in bitmap pixels, x then y per vertex; mOrig keeps
     * the even grid that the eraser pulls vertices back toward.
     */
    private final float[] mVerts = new float[COUNT * 2];
    private final float[] mOrig = new float[COUNT * 2];
    private final Matrix mInverse = new Matrix();
    private float sc = 1f;
    private float mdx = 0.0f;
    private float mdy = 0.0f;
    RectF rectBlack = new RectF();
    /**
     * The last ten or fewer touch positions of the current stroke, from which warpMove averages
     * the drag direction.
     */
    private List<PointF> points = new ArrayList<>();
    /**
     * orders holds every touch event since the last restore, in order, for recalc to replay;
     * redoOrders holds undone events with the next stroke to redo on top.
     */
    private List<Action> orders = new ArrayList<>();
    private List<Action> redoOrders = new ArrayList<>();
    /**
     * Time of the last event seen during a pinch; touches within 100 ms after it are dropped.
     */
    private long time;
    private boolean scaleWaitStopped = false;
    /**
     * Bitmap-to-view transform from the last on-screen draw; it stays identity until the first
     * draw, so earlier touches map unchanged.
     */
    private Matrix canvasMatrix = new Matrix();
    private int mLastWarpX = -9999;
    private int mLastWarpY;
    private Paint paint;
    private Paint pointPaint;
    private Paint blackPaint;
    /**
     * Alias of mVerts set by initGrid; the brushes return early while it is null, before any
     * bitmap is set.
     */
    private float[] dst;
    private OnUndoRedoActiveChangesListener onUndoRedoActiveChangesListener;

    public void setOnUndoRedoActiveChangesListener(OnUndoRedoActiveChangesListener onUndoRedoActiveChangesListener) {
        this.onUndoRedoActiveChangesListener = onUndoRedoActiveChangesListener;
    }

    /**
     * Every constructor runs this so the zoom matrix and detector exist before any touch; the
     * bitmap-dependent state waits for setWarpBitmap.
     */
    private void initViews(){
        mMatrix = new Matrix();
        mScaleListener = new ScaleListener();
        mScaleDetector = new ScaleGestureDetector(getContext(), mScaleListener);
    }
    public WarpView(Context context) {
        super(context);
        initViews();
    }

    public WarpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public WarpView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * A mutable ARGB_8888 copy is kept so warping never writes to the caller's bitmap. This must
     * run before restore, recalc or recalcAndDraw, which all read the bitmap's size.
     */
    public void setWarpBitmap(Bitmap bitmap) {
        this.bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        this.bitmap.setHasAlpha(true);
        init();
    }

    /**
     * Null until recalcAndDraw has run, and the returned bitmap is recycled by the next
     * recalcAndDraw or disposeBitmaps.
     */
    public Bitmap getWarpBitmap() {
        return bitmapSave;
    }

    /**
     * draw checks paint as a sign that init has run.
     */
    private void init() {
        setFocusable(true);
        pointPaint = new Paint();
        pointPaint.setStrokeWidth(1.f);
        pointPaint.setColor(Color.BLACK);
        pointPaint.setStrokeCap(Paint.Cap.ROUND);
        pointPaint.setStrokeJoin(Paint.Join.ROUND);
        paint = new Paint();
        paint.setColor(Color.TRANSPARENT);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        blackPaint = new Paint();
        blackPaint.setColor(Color.BLACK);
        blackPaint.setStyle(Paint.Style.FILL);
        initGrid();
    }

    /**
     * Spaces vertices evenly over the bitmap: for a 1000x800 bitmap, vertex (3, 2) is index 2 *
     * 101 + 3 = 205, floats 410 and 411, at (30, 16). Writing both arrays drops every warp.
     */
    public void initGrid() {
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        int index = 0;
        for (int y = 0; y <= HEIGHT; y++) {
            float fy = h * y / HEIGHT;
            for (int x = 0; x <= WIDTH; x++) {
                float fx = w * x / WIDTH;
                setXY(mVerts, index, fx, fy);
                setXY(mOrig, index, fx, fy);
                index += 1;
                dst = mVerts;
            }
        }
    }
    public void toggleGrid() {
        showGrid = !showGrid;
        invalidate();
    }

    /**
     * Fresh lists replace the logs, so the listener is told undo and redo are both off.
     */
    public void restore() {
        init();
        orders = new ArrayList<>();
        redoOrders = new ArrayList<>();
        checkUndoRedoActive();
        invalidate();
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    private static void setXY(float[] array, int index, float x, float y) {
        array[index * 2 + 0] = x;
        array[index * 2 + 1] = y;
    }

    /**
     * Swaps in currentPhoto and scales the warped vertices by the size ratio so the warp keeps its
     * relative place: old width 1000 and new width 2000 give sx = 2, moving x = 30 to 60. The old
     * size is read before the old bitmaps are recycled.
     */
    public void recalcAndDraw(Bitmap currentPhoto) {
        float oldw = bitmap.getWidth(), oldh = bitmap.getHeight();
        disposeBitmaps();
        bitmap = currentPhoto.copy(Bitmap.Config.ARGB_8888, true);
        bitmap.setHasAlpha(true);
        bitmapSave = currentPhoto.copy(Bitmap.Config.ARGB_8888, true);
        bitmapSave.setHasAlpha(true);
        float neww = bitmapSave.getWidth(), newh = bitmapSave.getHeight();
        float sx = neww / oldw;
        float sy = newh / oldh;
        for (int i = 0; i < COUNT * 2; i+=2) {
            mVerts[i+0] *= sx;
            mVerts[i+1] *= sy;
        }
        // With saving set, draw ignores the canvas argument and renders into bitmapSave.
        draw(new Canvas(), true);
    }
    /**
     * After this, draw returns early until a new bitmap is set.
     */
    public void disposeBitmaps(){
        if (bitmap != null && !bitmap.isRecycled())
            bitmap.recycle();
        if (bitmapSave != null && !bitmapSave.isRecycled())
            bitmapSave.recycle();
    }

    /**
     * On screen the transform is fit scale, then centring offset, then zoom, so mMatrix works in
     * view pixels and pinch focus points apply directly; when saving, the mesh is drawn over
     * bitmapSave's copy of the photo, so pixels outside the mesh keep their original values.
     */
    public void draw(Canvas canvas, boolean saving) {
        if (bitmap == null || bitmap.isRecycled()
                || paint == null)
            return;
        if (!saving) {
            int w = getWidth(), h = getHeight();
            int bw = bitmap.getWidth(), bh = bitmap.getHeight();
            // Fits the bitmap by the smaller of the width and height ratios, then centres it. For
            // example, a 1080x1920 view and a 1000x2000 bitmap give sc = 0.96, mdx = (1080 - 960)
            // / 2 = 60 and mdy = 0.
            sc = Math.min((float) w / bw, (float) h / bh);
            mdx = (w - sc * bw) / 2.0f;
            mdy = (h - sc * bh) / 2.0f;
            Log.d("skia", "mdx = " + mdx + "mdy = " + mdy);
            canvasMatrix = new Matrix();
            canvasMatrix.postScale(sc, sc);
            canvasMatrix.postTranslate(mdx, mdy);
            canvasMatrix.postConcat(mMatrix);
            canvas.concat(canvasMatrix);
            canvas.drawBitmapMesh(bitmap, WIDTH, HEIGHT, mVerts, 0, null, 0, null);
            // The inverse maps the view's left, right, top and bottom margin strips into bitmap
            // space, so under the concatenated canvas transform they land back on the margins and
            // cover vertices pushed past the picture.
            Matrix w2current = new Matrix(canvasMatrix);
            w2current.invert(w2current);
            rectBlack.set(0, 0, mdx, h);
            w2current.mapRect(rectBlack);
            canvas.drawRect(rectBlack, blackPaint);
            rectBlack.set(w - mdx, 0, w, h);
            w2current.mapRect(rectBlack);
            canvas.drawRect(rectBlack, blackPaint);
            rectBlack.set(0, 0, w, mdy);
            w2current.mapRect(rectBlack);
            canvas.drawRect(rectBlack, blackPaint);
            rectBlack.set(0, h - mdy, w, h);
            w2current.mapRect(rectBlack);
            canvas.drawRect(rectBlack, blackPaint);

            // x runs one ahead of the vertex index, so x % 101 == 0 marks a last-column vertex,
            // whose line to the next row's first vertex is skipped; e.g. index 200, vertex 100,
            // gives x = 101.
            if (showGrid) {
                int index;
                int x;
                for(index = 0, x=1;index< mVerts.length-2;index+=2,x++){
                    if(x%(WIDTH+1)!=0) {
                        canvas.drawLine(mVerts[index],mVerts[index+1],mVerts[index+2],mVerts[index+3],pointPaint);
                    }
                }
                // Vertical grid lines link each vertex to the one 202 floats later, the same
                // column in the next row, in every column.
                for(index = 0;index<mVerts.length-203;index+=2){
                    canvas.drawLine(mVerts[index+0],mVerts[index+1],mVerts[index+202],mVerts[index+203],pointPaint);
                }
                // With stroke width 1 and round caps each vertex is drawn as a dot.
                canvas.drawPoints(mVerts, pointPaint);
            }
        } else {
            if (bitmapSave == null || bitmapSave.isRecycled())
                return;
            Canvas c = new Canvas(bitmapSave);
            c.drawBitmapMesh(bitmap, WIDTH, HEIGHT, mVerts, 0, null, 0, null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        draw(canvas,false);
    }

    /**
     * Draws vertices toward the touch within a 50 pixel radius in bitmap space. The weight is 1 -
     * len / 50, floored at 0, times 0.05: a vertex 10 pixels away gets 0.8 * 0.05 = 0.04 and moves
     * 0.4 pixels.
     */
    private void warpPull(float cx, float cy) {
        if(dst == null)return;
        int index;
        float radius = 50;
        // Starting at float 202 and stopping 202 before the end skips the first and last rows; the
        // remainder tests skip column 0 (remainder 0) and column 100 (remainder 200), so the mesh
        // border never moves.
        for (index = (WIDTH + 1) * 2; index < COUNT * 2 - 202; index += 2) {
            if((index%((WIDTH+1)*2))!=0 && (index%((WIDTH+1)*2))!= (WIDTH+1)*2-2) {
                float dstX = dst[index + 0];
                float dstY = dst[index + 1];
                float dx = cx - dstX;
                float dy = cy - dstY;
                float len = (float) Math.sqrt(dx * dx + dy * dy);
                float scale = 1 - len / radius;
                if (scale < 0) scale = 0;
                scale *= 0.05f;
                if (scale >= 1) {
                    dst[index + 0] = cx;
                    dst[index + 1] = cy;
                } else {
                    dst[index + 0] = dstX+dx * scale;
                    dst[index + 1] = dstY+dy * scale;
                }
            }
        }
    }
    /**
     * Same weighting as warpPull with the sign flipped: a vertex 10 pixels right of the touch has
     * dx = -10 and weight 0.04, so x grows by 0.4 and it moves away.
     */
    private void warpPush(float cx, float cy) {
        if(dst == null)return;
        int index;
        float radius = 50;
        for (index = (WIDTH + 1) * 2; index < COUNT * 2 - 202; index += 2) {
            if ((index % ((WIDTH + 1) * 2)) != 0 && (index % ((WIDTH + 1) * 2)) != (WIDTH + 1) * 2 - 2) {
                float dstX = dst[index + 0];
                float dstY = dst[index + 1];
                float dx = cx - dstX;
                float dy = cy - dstY;
                float len = (float) Math.sqrt(dx * dx + dy * dy);
                float scale = 1 - len / radius;
                if (scale < 0) scale = 0;
                scale *= 0.05f;
                dst[index + 0] = dstX - dx * scale;
                dst[index + 1] = dstY - dy * scale;
            }
        }
    }

    /**
     * Moves vertices toward their mOrig position by the unscaled weight 1 - len / 50, measured
     * from the warped position: at the touch a vertex is fully restored, at 25 pixels it closes
     * half the gap.
     */
    private void warpEraser(float cx, float cy) {
        if(dst == null)return;
        int index;
        float radius = 50;
        for (index = (WIDTH + 1) * 2; index < COUNT * 2 - 202; index += 2) {
            if ((index % ((WIDTH + 1) * 2)) != 0 && (index % ((WIDTH + 1) * 2)) != (WIDTH + 1) * 2 - 2) {
                float dstX = dst[index + 0];
                float dstY = dst[index + 1];
                float dx = cx - dstX;
                float dy = cy - dstY;
                float len = (float) Math.sqrt(dx * dx + dy * dy);
                float dx1 = mOrig[index + 0] - dstX;
                float dy1 = mOrig[index + 1] - dstY;
                float scale = 1 - len / radius;
                if (scale < 0) scale = 0;
                scale *= 1f;
                dst[index + 0] = dstX + dx1 * scale;
                dst[index + 1] = dstY + dy1 * scale;
            }
        }
    }
    /**
     * The first point of a stroke only records; later points shift vertices along the averaged
     * step. The summed deltas equal last minus first and are divided by the point count, so x
     * positions 0, 10, 20 give cdx = 20 / 3, about 6.67, and a vertex at the touch moves half of
     * that.
     */
    private void warpMove(float cx, float cy) {
        float radius = 50;
        float cdx = 0, cdy = 0;
        if(dst == null)return;
        points.add(new PointF(cx, cy));
        if(points.size()>10)points.remove(0);
        if(points.size()<2)return;
        float prevX = points.get(0).x;
        float prevY = points.get(0).y;
        for(int i=1;i<points.size();i++){
            float pointX = points.get(i).x;
            float pointY = points.get(i).y;
            cdx += (pointX-prevX);
            cdy += (pointY-prevY);
            prevX = pointX;
            prevY = pointY;
        }
        cdx = cdx/points.size();
        cdy = cdy/points.size();
        int index;
        for (index = (WIDTH + 1) * 2; index < COUNT * 2 - 202; index += 2) {
            if ((index % ((WIDTH + 1) * 2)) != 0 && (index % ((WIDTH + 1) * 2)) != (WIDTH + 1) * 2 - 2) {
                float dstX = dst[index + 0];
                float dstY = dst[index + 1];
                float dx = cx - dstX;
                float dy = cy - dstY;
                float len = (float) Math.sqrt(dx * dx + dy * dy);
                float scale = 1 - len / radius;
                if (scale < 0) scale = 0;
                scale *= 0.5f;
                dst[index + 0] = dstX + cdx * scale;
                dst[index + 1] = dstY + cdy * scale;
            }
        }
    }

    /**
     * The detector sees each event first so inScale is current. While pinching, events are dropped
     * and stamped; within 100 ms after, the flag is set, and then every event is dropped until a
     * new ACTION_DOWN, so fingers left over from a pinch do not warp.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(mScaleDetector != null) mScaleDetector.onTouchEvent(event);
        if(((ScaleListener)mScaleListener).inScale){
            time = System.currentTimeMillis();
            return false;
        }
        if( System.currentTimeMillis() - time < 100 ){
            scaleWaitStopped = true;
            return false;
        }
        if(scaleWaitStopped){
            if(event.getAction()!=MotionEvent.ACTION_DOWN){
                return false;
            }
            scaleWaitStopped = false;
        }
        // Resetting points at each stroke start keeps warpMove from averaging in the previous
        // stroke.
        if (event.getAction() == MotionEvent.ACTION_DOWN){
            points.clear();
        }
        // Inverting the last draw's transform turns view coordinates into the bitmap pixels that
        // mVerts uses. The logged Action stores them truncated to int, while the live brush gets
        // the floats.
        float[] mapPoint = new float[]{event.getX(), event.getY()};
        Matrix w2current = new Matrix(canvasMatrix);
        w2current.invert(w2current);
        w2current.mapPoints(mapPoint);
        int x = (int)mapPoint[0];
        int y = (int)mapPoint[1];
        mLastWarpX = x;
        mLastWarpY = y;
        orders.add(new Action(x, y, mode, event.getAction()));
        // Any new touch discards the redo history.
        redoOrders.clear();
        checkUndoRedoActive();
        if (mode == MODE_WARP_PUSH) {
            warpPush(mapPoint[0], mapPoint[1]);
        }
        if (mode == MODE_WARP_PULL) {
            warpPull(mapPoint[0], mapPoint[1]);
        }
        if (mode == MODE_WARP_MOVE) {
            warpMove(mapPoint[0], mapPoint[1]);
        }
        if (mode == MODE_WARP_ERASER) {
            warpEraser(mapPoint[0], mapPoint[1]);
        }
        invalidate();
        return true;
    }

    /**
     * Only uniform scales and translations reach mMatrix, so its x scale equals the zoom factor.
     */
    private float getScale() {
        float[] values = new float[9];
        mMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Rebuilds the mesh from the even grid by replaying every logged event in order, clearing
     * points at each ACTION_DOWN as onTouchEvent does so warpMove averages match. Each event walks
     * all 9801 inner vertices, so the cost grows with the log.
     */
    public void recalc() {
        initGrid();
        if (orders.size() > 0) {
            for (int i = 0; i < orders.size(); i++) {
                Action a = orders.get(i);
                if (a.touchAction == MotionEvent.ACTION_DOWN) {
                    points.clear();
                }
                if (a.mode == MODE_WARP_PUSH) {
                    warpPush(a.x, a.y);
                }
                if (a.mode == MODE_WARP_PULL) {
                    warpPull(a.x, a.y);
                }
                if (a.mode == MODE_WARP_MOVE) {
                    warpMove(a.x, a.y);
                }
                if (a.mode == MODE_WARP_ERASER) {
                    warpEraser(a.x, a.y);
                }
            }
        }
        invalidate();
    }

    /**
     * The listener gets whether each list is non-empty, after every change to them.
     */
    private void checkUndoRedoActive() {
        boolean undoActive = false;
        boolean redoActive = false;
        if (orders.size() > 0)
            undoActive = true;
        if (redoOrders.size() > 0)
            redoActive = true;
        if (onUndoRedoActiveChangesListener != null)
            onUndoRedoActiveChangesListener.onActiveChange(undoActive, redoActive);
    }

    /**
     * Pops the trailing non-down events, then the ACTION_DOWN that began that stroke, so one whole
     * stroke moves: orders ending D, M, M, U push U, M, M, D onto redoOrders, leaving D on top.
     */
    public void undo() {
        while (orders.size() > 0 && orders.get(orders.size() - 1).touchAction != MotionEvent.ACTION_DOWN) {
            redoOrders.add(orders.remove(orders.size() - 1));
        }
        if (orders.size() > 0 && orders.get(orders.size() - 1).touchAction == MotionEvent.ACTION_DOWN) {
            redoOrders.add(orders.remove(orders.size() - 1));
        }
        checkUndoRedoActive();
        recalc();
    }

    /**
     * Takes the ACTION_DOWN on top, then events until the next stroke's ACTION_DOWN, which
     * restores D, M, M, U in original order.
     */
    public void redo() {
        if (redoOrders.size() > 0 && redoOrders.get(redoOrders.size() - 1).touchAction == MotionEvent.ACTION_DOWN)
            orders.add(redoOrders.remove(redoOrders.size() - 1));
        while (redoOrders.size() > 0 && redoOrders.get(redoOrders.size() - 1).touchAction
                != MotionEvent.ACTION_DOWN) {
            orders.add(redoOrders.remove(redoOrders.size() - 1));
        }
        checkUndoRedoActive();
        recalc();
    }
    public interface OnUndoRedoActiveChangesListener{
        void onActiveChange(boolean undoActive,boolean redoActive);
    }
    /**
     * inScale is true from scale begin to scale end, and onTouchEvent reads it to drop events.
     */
    public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        public boolean inScale = false;
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if(gestureTolerance(detector)) {
                float scaleFactor = detector.getScaleFactor();
                scaleFactor = 1 + (scaleFactor - 1) * multiplierScaleFactor;
                float currScale = getScale();
                if (currScale < MAX_SCALE_TIME && scaleFactor > 1 ||
                        currScale > 1 && scaleFactor < 1) {
                    if (currScale * scaleFactor < 1) {
                        scaleFactor = 1 / currScale;
                    }
                    if (currScale * scaleFactor > MAX_SCALE_TIME) {
                        scaleFactor = MAX_SCALE_TIME
                                / currScale;
                    }
                    mMatrix.postScale(scaleFactor, scaleFactor,
                            detector.getFocusX(), detector.getFocusY());
                    borderAndCenterCheck();
                }
                invalidate();
                // Past the slop the step is used, so the next one is measured from this span.
                return true;
            }
            // Returning false keeps the detector's previous span, so small moves add up until they
            // pass the slop.
            return false;
        }


        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            inScale = true;
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            inScale = false;
        }

        /**
         * True when the pinch span changed by more than 7 pixels since the detector's last
         * accepted step.
         */
        private boolean gestureTolerance(ScaleGestureDetector detector) {
            if (Math.abs(detector.getCurrentSpan() - detector.getPreviousSpan()) > SPAN_SLOP) {
                return true;
            }
            return false;
        }

        private static final float multiplierScaleFactor = 0.25f;

        private static final int SPAN_SLOP = 7;
        /**
         * The view's bounds after zoom, in view pixels.
         */
        private RectF getMatrixRectF() {
            RectF rect = new RectF();
            rect.set(0, 0, getWidth(), getHeight());
            mMatrix.mapRect(rect);
            return rect;
        }

        /**
         * When the zoomed rectangle is at least the view's size, a gap at either edge is closed by
         * sliding it flush; when smaller, it is centred. For a 1000-pixel-wide view with the
         * rectangle at left 50, right 1550, deltaX = -50.
         */
        private void borderAndCenterCheck() {
            RectF rect = getMatrixRectF();

            float deltaX = 0, deltaY = 0;

            final int viewWidth = getWidth();
            final int viewHeight = getHeight();
            if (rect.width() >= viewWidth) {
                if (rect.left > 0) {
                    deltaX = -rect.left;
                }
                if (rect.right < viewWidth) {
                    deltaX = viewWidth - rect.right;
                }
            }
            if (rect.height() >= viewHeight) {
                if (rect.top > 0) {
                    deltaY = -rect.top;
                }
                if (rect.bottom < viewHeight) {
                    deltaY = viewHeight - rect.bottom;
                }
            }
            if (rect.width() < viewWidth) {
                deltaX = viewWidth / 2f - rect.right + rect.width()/2;
            }
            if (rect.height() < viewHeight) {
                deltaY = viewHeight / 2f - rect.bottom + rect.height()/2;
            }
            mMatrix.postTranslate(deltaX, deltaY);
        }
    }
}
