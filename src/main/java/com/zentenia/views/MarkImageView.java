/*
 * Draws a bitmap fitted inside the view with a border and overlays draggable marker lines, then
 * turns the marker positions into fractions of the view size. setWarpBitmap() copies the bitmap
 * and calls init(), which builds the paints and, through setMode(), places evenly spaced markers
 * and loads the anchor drawable for the chosen direction. onDraw() reads the points list and the
 * anchor. onTouchEvent() lets the user drag one marker along the active axis and rejects steps
 * that crowd another marker or an edge. getPercentPoints() reports the markers as fractions of the
 * width or height.
 */
package com.zentenia.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.bramerel.editor.games.rhinoplasty.nose.R;

import java.util.ArrayList;
import java.util.List;

public class MarkImageView extends View {

	/**
	 * In vertical mode the markers are horizontal lines spaced along the height; in horizontal
	 * mode they are vertical lines spaced along the width.
	 */
	public static final int DIRECTION_MODE_VERTICAL = 0;
	public static final int DIRECTION_MODE_HORIZONTAL = 1;

    private Bitmap bitmap;
    private Paint paint;
    
    private int mode = DIRECTION_MODE_HORIZONTAL;
    /**
     * Fit scale and centring offsets, recomputed on every draw and used only for drawing.
     */
    private float sc = 1.0f;
    private float mdx = 0f;
    private float mdy = 0f;
    private Paint pointPaint;
    private Paint blackPaint;
    
    RectF rectBlack = new RectF();
    
    /**
     * Drag state: whether a marker is held, its index in points, and the last touch coordinate
     * along the active axis.
     */
    private boolean catchDownEvent = false;
    private int catchPoint = 0;
    private float lastPoint = 0;
    
    private int strokeWidth = 4;
    
    /**
     * Marker positions in view pixels along the active axis.
     */
    private List<Float> points = new ArrayList<Float>();
    private Drawable mAnchor;
    /**
     * Half of the anchor drawable's intrinsic width and height, used to centre it on a marker line
     * and, for the width, as the minimum marker spacing.
     */
    private int mAnchorWidth;
    private int mAnchorHeight;
    
    

    public MarkImageView(Context context) {
        super(context);
    }

    public MarkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setWarpBitmap(Bitmap nbitmap) {
        // The view draws from a mutable ARGB_8888 copy, so the caller's bitmap is not changed by
        // this view.
        bitmap = nbitmap.copy(Bitmap.Config.ARGB_8888, true);
        bitmap.setHasAlpha(true);
        init();
    }

    
    private void init() {
        setFocusable(true);


        pointPaint = new Paint();
        pointPaint.setStrokeWidth(strokeWidth);
        pointPaint.setColor(Color.rgb(255, 211, 33));
        pointPaint.setStrokeCap(Paint.Cap.ROUND);
        pointPaint.setStrokeJoin(Paint.Join.ROUND);
       
        paint = new Paint();
        paint.setColor(Color.TRANSPARENT);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        
        blackPaint = new Paint();
        blackPaint.setColor(Color.BLACK);

        blackPaint.setStyle(Paint.Style.FILL);
        
        setMode(DIRECTION_MODE_HORIZONTAL);
        
    }

    
    
    private void setAnchor(int anchorRes) {
    		mAnchor=  getResources().getDrawable(anchorRes);
        if (mAnchor!= null){    	
        mAnchorWidth = mAnchor.getIntrinsicWidth()/2;
        mAnchorHeight = mAnchor.getIntrinsicHeight()/2;
        }
	}

	/**
	 * Divides each pixel position by the view extent: a width of 800 with markers at 200, 400 and
	 * 600 gives 0.25, 0.5 and 0.75. If the size is still 0, float division yields Infinity or NaN.
	 */
	public List<Float> getPercentPoints() {
        List<Float> percentPoints = new ArrayList<Float>();
        for (int i = 0; i < points.size(); i++) {
            if (mode == DIRECTION_MODE_HORIZONTAL)
                percentPoints.add(points.get(i) / getWidth());
            else
                percentPoints.add(points.get(i) / getHeight());
        }
        return percentPoints;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Replaces all markers from the current size: three at quarters of the width, or four at
     * fifths of the height, so a call made before layout puts every marker at 0. Integer division
     * rounds down, e.g. a width of 1001 gives 250, 500 and 750.
     */
    public void setMode(int mode) {
        this.mode = mode;

        points.clear();
        if (mode == DIRECTION_MODE_HORIZONTAL) {
            int width = getWidth();
            
            points.add((float)(width/4));
            points.add((float)(width*2/4));
            points.add((float)(width*3/4));
            setAnchor(R.drawable.thin);
        } else {
            int height = getHeight();
            points.add((float)(height/5));
            points.add((float)(height*2/5));
            points.add((float)(height*3/5));
            points.add((float)(height*4/5));
            setAnchor(R.drawable.tall);
        }

        invalidate();
    }

    public void restore() {
        init();
        invalidate();
    }

    /**
     * Recycles only the internal copy; onDraw() then draws nothing until setWarpBitmap() supplies
     * a new one.
     */
    public void disposeBitmaps() {
        if (bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null && !bitmap.isRecycled()) {
            if (paint != null) {
                int vwidth = getWidth();
                int vheight = getHeight();
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                // Scales by the smaller of the width and height ratios, so the whole bitmap is
                // centred in the view.
                sc = Math.min(vwidth/(float)width, vheight/(float)height);
                // Example: a 1000x800 view and a 500x500 bitmap give ratios 2.0 and 1.6, so sc is
                // 1.6, the bitmap is drawn at 800x800, mdx is 100 and mdy is 0.
                mdx = (vwidth-(width*sc))/2;
                mdy = (vheight - (height*sc))/2;
                
                Log.d("skia", "mdx = " + mdx + "mdy = " + mdy);
                
                Matrix mapMat = new Matrix();
                mapMat.postScale(sc, sc);
                mapMat.postTranslate(mdx, mdy);
                canvas.drawBitmap(bitmap, mapMat, pointPaint);
                  
                //border draw  
                     canvas.drawLine(strokeWidth/2, strokeWidth/2, strokeWidth/2, vheight-strokeWidth/2, pointPaint);  
                     // Each border edge is inset by half the stroke width, so the 4-pixel stroke
                     // stays fully inside the view.
                     canvas.drawLine(strokeWidth/2, vheight-strokeWidth/2, vwidth-strokeWidth/2, vheight-strokeWidth/2, pointPaint);  
                     canvas.drawLine(vwidth-strokeWidth/2, vheight-strokeWidth/2, vwidth-strokeWidth/2, strokeWidth/2, pointPaint);  
                     canvas.drawLine(vwidth-strokeWidth/2, strokeWidth/2, strokeWidth/2, strokeWidth/2, pointPaint);    
                
                for (int i = 0; i < points.size(); i++) {
                    if (mode == DIRECTION_MODE_HORIZONTAL) {
                        canvas.drawLine(points.get(i), 0, points.get(i), vheight, pointPaint);
                        if (mAnchor!= null){
                        // The anchor is centred on the marker line at half the view height.
                        mAnchor.setBounds((int)(points.get(i)-mAnchorWidth), vheight/2-mAnchorHeight, (int)(points.get(i)+mAnchorWidth), vheight/2+mAnchorHeight);
                        mAnchor.draw(canvas);
                        }
                    } else {
                        canvas.drawLine(0, points.get(i), vwidth, points.get(i), pointPaint);
                        if (mAnchor!= null){
                        // Here the bounds use the half height across the line and the half width
                        // along it, so the drawable is fitted to a box whose width and height are
                        // swapped.
                        mAnchor.setBounds(vwidth/2-mAnchorHeight, (int)(points.get(i)-mAnchorWidth), vwidth/2+mAnchorHeight, (int)(points.get(i)+mAnchorWidth));
                        mAnchor.draw(canvas);
                        
                        
                        }
                    }
                }
                
            }
        }
    }
    
 


	@Override  
     public boolean onTouchEvent(MotionEvent event) {
		
		// Works on one axis only: x against the width in horizontal mode, y against the height in
		// vertical mode.
		int border = getWidth();
		float position = event.getX();
		
		if (mode==MarkImageView.DIRECTION_MODE_VERTICAL){
		border = getHeight();
		 position = event.getY();
		}
		
		if (event.getAction()==MotionEvent.ACTION_DOWN) {
			// Grabs the first marker in list order that lies within 25 pixels of the touch; if
			// none is that close, no drag starts.
			for (int i=0;i<points.size();i++) {
				float d = Math.abs(points.get(i)-position);
				if (d < 25) {
					catchDownEvent = true;
					catchPoint = i;
					lastPoint = position;
					break;
				}
			}
		}
		
		if (event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL) {
			catchDownEvent = false;
		}
		
		// This block also runs on the ACTION_DOWN that grabbed the marker, where dx is 0, so the
		// marker does not jump to the finger; later moves shift it by the distance the finger
		// travels.
		if (catchDownEvent) {			
			float dx = (lastPoint-position);
			lastPoint = position;
			// Example: marker at 300, lastPoint 310, finger now at 330 gives dx = -20 and val =
			// 320.
			float val = points.get(catchPoint)- dx;
			
			// reject moves that bring the marker too close to another marker or the edges
			boolean rejected = false;
			// With mAnchorWidth 20 and strokeWidth 4, a marker may not come closer than 24 pixels
			// to any other.
			for (int i = 0; i < points.size(); i++) {
				if (i != catchPoint) {
					if (Math.abs(val- points.get(i)) < mAnchorWidth+strokeWidth) {
						rejected = true;
					}
				}
			}
									
			// With those values the first marker stops at (20 + 4) / 2 = 12 by integer division,
			// and the last stops at border minus mAnchorWidth.
			if (catchPoint == 0 && val < (mAnchorWidth+strokeWidth)/2)
				rejected = true;
			if (catchPoint == points.size() - 1 && val > border-mAnchorWidth)
				rejected = true;
				
			// A rejected step is dropped whole, but lastPoint has already moved, so the marker
			// keeps its place and later moves are measured from the new finger position.
			if (!rejected) 
				points.set(catchPoint, val);
		}
					
		invalidate();
		// Returning true for every event, ACTION_DOWN included, keeps the rest of the gesture
		// coming to this view.
		return true;
     }   
    
    
    
}
