/*
 * Shows a bitmap centred at its natural size and builds stretched versions of it. setBitmap()
 * keeps two copies: bitmap, the unchanged source, and mBitmap, the one that is drawn; before that
 * call mBitmap holds a placeholder decoded from resources. setStretchFactor() cuts the source into
 * bands at fractional stretch points, scales the inner bands along one axis and joins them into a
 * new bitmap. It stores that bitmap as mBitmap and redraws. Each call starts again from the
 * source, so repeated calls do not compound. onMeasure() and onSizeChanged() cache the view size
 * that is used for centring.
 */
package com.zentenia.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.bramerel.editor.games.rhinoplasty.nose.R;

import java.util.List;

public class StretchView extends View {

    /**
     * The displayed bitmap: the placeholder, a copy from setBitmap(), or the latest stretched
     * result.
     */
    private Bitmap mBitmap;
    /**
     * The unstretched source that every setStretchFactor() call works from; null until setBitmap()
     * is called.
     */
    private Bitmap bitmap;
    private RectF picRect;
    private Paint paintRect;

    private float stretchFactor;
    private int stretchType;

    private RectF[] parts;
    private Matrix mapMat;
    private Paint bmpPaint;
    private int viewWidth;
    private int viewHeight;
    private boolean markerAllowed;

    public StretchView(Context context) {
        super(context);
        init(context);
    }


    public StretchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StretchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.stretch_placeholder);

        paintRect = new Paint();
        paintRect.setColor(Color.RED);
        paintRect.setStrokeWidth(5);
        paintRect.setStyle(Paint.Style.STROKE);

        bmpPaint = new Paint();
    }

    public void drawMarkers(boolean allowed) {
        markerAllowed = allowed;
        invalidate();
    }

    /**
     * setBitmap() must come first, because the unstretched source field is what gets stretched.
     * stretchPoints are ascending fractions of the source size, the form
     * MarkImageView.getPercentPoints() produces.
     */
    public void setStretchFactor(List<Float> stretchPoints, boolean isStretchTypeHorizontal, float stretchFactor) {
        if (isStretchTypeHorizontal) {
            mBitmap = getHorizontalStretchedPicture(bitmap, stretchPoints, stretchFactor);
        } else {
            mBitmap = getVerticalStretchedPicture(bitmap, stretchPoints, stretchFactor);
        }
        invalidate();
    }

    /**
     * Returns the displayed bitmap itself, not a copy.
     */
    public Bitmap getStretchBitmap() {
        return  mBitmap;
    }

    /**
     * With n points there are n+1 bands; the last runs from the last point, or from 0 with no
     * points, to the far edge.
     */
    public Bitmap getHorizontalStretchedPicture(Bitmap bitmap, List<Float> stretchPoints, float stretchFactor) {
        // Example: a 400-pixel-wide source with points 0.25, 0.5 and 0.75 and a factor of 1.5
        // gives bands spanning 0-100, 100-200, 200-300 and 300-400.
        int height = bitmap.getHeight();

        RectF[] rects = new RectF[stretchPoints.size() + 1];
        for (int i = 0; i < stretchPoints.size(); i++) {
            if (i == 0) {
                rects[i] = new RectF();
                rects[i].left = 0;
                rects[i].top = 0;
                rects[i].right = stretchPoints.get(i) * bitmap.getWidth();
                rects[i].bottom = bitmap.getHeight();
            } else {
                rects[i] = new RectF();
                rects[i].left = stretchPoints.get(i - 1) * bitmap.getWidth();
                rects[i].top = 0;
                rects[i].right = stretchPoints.get(i) * bitmap.getWidth();
                rects[i].bottom = bitmap.getHeight();
            }
        }
        int last = stretchPoints.size();
        rects[last] = new RectF();
        // With an empty list this band is the only one and covers the whole bitmap.
        rects[last].left = last > 0 ? stretchPoints.get(last - 1) * bitmap.getWidth() : 0;
        rects[last].top = 0;
        rects[last].right = bitmap.getWidth();
        rects[last].bottom = bitmap.getHeight();

        // inner parts are scaled, the first and last keep their size
        float width = 0;
        for (int i=0; i<rects.length; i++) {
            // Outer bands count at their own width, so the example's output is 100 + 150 + 150 +
            // 100 = 500 pixels, truncated to an int below. With a single point both bands are
            // outer, and nothing is scaled.
            width += rects[i].width()* ((i!=0 && i<rects.length-1)?stretchFactor:1);
        }

        Bitmap map = Bitmap.createBitmap((int)width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(map);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        float dx = 0;

        RectF rectf = null;
        Bitmap bmp = null;

        for (int i = 0; i < rects.length; i++) {
            Matrix matrix = new Matrix();
            // This is the same outer-band rule as the width sum, so the canvas size and the drawn
            // bands agree up to rounding.
            if (i == 0 || i >= rects.length - 1) {
                matrix.setScale(1, 1);
            } else {
                matrix.setScale(stretchFactor, 1);
            }
            rectf = rects[i];
            bmp = scaleBand(bitmap, rectf, matrix);
            canvas.drawBitmap(bmp, dx, 0, null);
            // Advances by the band bitmap's actual pixel width, which createBitmap rounds from the
            // scaled float width.
            dx += bmp.getWidth();
        }

        if (rectf != null && !bmp.isRecycled()) bmp.recycle();

        return map;
    }

    /**
     * Same banding as the horizontal version with top and bottom in place of left and right: bands
     * stack downward, and only the inner ones are scaled by stretchFactor, in height only, so the
     * source width is kept.
     */
    public Bitmap getVerticalStretchedPicture(Bitmap bitmap, List<Float> stretchPoints, float stretchFactor) {
        int width = bitmap.getWidth();

        RectF[] rects = new RectF[stretchPoints.size() + 1];
        for (int i = 0; i < stretchPoints.size(); i++) {
            if (i == 0) {
                rects[i] = new RectF();
                rects[i].left = 0;
                rects[i].top = 0;
                rects[i].right = bitmap.getWidth();
                rects[i].bottom = stretchPoints.get(i) * bitmap.getHeight();
            } else {
                rects[i] = new RectF();
                rects[i].left = 0;
                rects[i].top = stretchPoints.get(i - 1) * bitmap.getHeight();
                rects[i].right = bitmap.getWidth();
                rects[i].bottom = stretchPoints.get(i) * bitmap.getHeight();
            }
        }
        int last = stretchPoints.size();
        rects[last] = new RectF();
        rects[last].left = 0;
        rects[last].top = last > 0 ? stretchPoints.get(last - 1) * bitmap.getHeight() : 0;
        rects[last].right = bitmap.getWidth();
        rects[last].bottom = bitmap.getHeight();

        // inner parts are scaled, the first and last keep their size
        float height = 0;
        for (int i=0; i<rects.length; i++) {
            height += rects[i].height() * ((i!=0 && i<rects.length-1)?stretchFactor:1);
        }


        Bitmap map = Bitmap.createBitmap(width, (int) height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(map);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        float dy = 0;

        RectF rectf = null;
        Bitmap bmp = null;

        for (int i = 0; i < rects.length; i++) {
            Matrix matrix = new Matrix();
            if (i == 0 || i >= rects.length - 1) {
                matrix.setScale(1, 1);
            } else {
                matrix.setScale(1, stretchFactor);
            }
            rectf = rects[i];
            bmp = scaleBand(bitmap, rectf, matrix);
            canvas.drawBitmap(bmp, 0, dy, null);
            dy += bmp.getHeight();
        }

        if (rectf != null && !bmp.isRecycled()) bmp.recycle();

        return map;

    }

    /**
     * Copies one band region through the matrix with filtering. The int casts truncate the edges,
     * and createBitmap throws if a band's width or height truncates to 0, so neighbouring points
     * must lie at least a pixel apart.
     */
    private Bitmap scaleBand(Bitmap src, RectF rectf, Matrix matrix) {
        return Bitmap.createBitmap(src, (int)rectf.left, (int)rectf.top, (int)rectf.width(), (int)rectf.height(), matrix, true);
    }

    public int getViewHeight() {
        return viewHeight;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap != null) {
            // Drawn at natural size, not scaled: a bitmap wider than the view overhangs both edges
            // equally, e.g. 500 wide in a 400-wide view gives left = -50.
            int left = viewWidth/2 - mBitmap.getWidth()/2;
            int top = viewHeight/2 - mBitmap.getHeight()/2;
            canvas.drawBitmap(mBitmap, left, top, null);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Keeps the size the superclass measured; setMeasuredDimension stores the same values
        // again.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        setMeasuredDimension(viewWidth, viewHeight);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
    }

    /**
     * Both copies are mutable ARGB_8888 bitmaps made from the argument, which shadows the field of
     * the same name; that is why the assignments need this.
     */
    public void setBitmap(Bitmap mBitmap) {
        this.mBitmap = mBitmap.copy(Bitmap.Config.ARGB_8888, true);
        this.bitmap = mBitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

}
