/*
 * Draws polylines built from PathOptions, scaling every point by a ratio. Each returned Path is a
 * key in two maps: one maps it to the Paint used in onDraw, the other to the options resizePath
 * uses to rebuild that same Path object at a new ratio. Because the object is rebuilt rather than
 * replaced, the handle stays valid across resizes. removePath and removeAllPath reset paths, drop
 * them from both maps and redraw.
 */
package com.solraren.tibetandroid.frame.view.simplemap.path;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

import com.solraren.tibetandroid.frame.view.simplemap.attrs.FloatPoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class PathView extends View {
    /**
     * Maps each path to its stroke paint; several paths may share mDefaultPaint.
     */
    private HashMap<Path, Paint> mPathHashMap = new HashMap<Path, Paint>();
    private HashMap<Path, PathOptions> mPathOptionsHashMap = new HashMap<Path, PathOptions>();
    private Paint mDefaultPaint;

    public PathView(Context context) {
        super(context);
        init();
    }

    public PathView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public PathView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Rounded-corner stroke of width 7 with a drop shadow. A fresh one is made whenever a path
     * overrides width or colour, so the shared default paint is never changed.
     */
    private Paint createDefaultPaint(){
        Paint defaultPaint = new Paint();
        defaultPaint.setStyle(Paint.Style.STROKE);
        defaultPaint.setAntiAlias(true);
        defaultPaint.setColor(0xbb489fff);
        defaultPaint.setStrokeWidth(7);
        defaultPaint.setShadowLayer(4,2,2, 0x66000000);
        PathEffect effect = new CornerPathEffect(5);
        defaultPaint.setPathEffect(effect);
        return defaultPaint;
    }
    private void init() {
        mDefaultPaint = createDefaultPaint();
    }

    public Path addPath(PathOptions pathOptions, float ratio) {
        // Null options, an empty point list or a non-positive ratio add nothing and return null.
        if(pathOptions==null||pathOptions.getPoints()==null||pathOptions.getPoints().size()==0||ratio<=0){
            return null;
        }
        Path path = null;
        Paint paint = null;
        boolean isPaintExist = false;
        if(pathOptions!=null){
            // A positive width or a nonzero colour gets its own paint; otherwise the path shares
            // mDefaultPaint, so colour 0 cannot be chosen explicitly.
            if(pathOptions.getWidth()>0){
                if(!isPaintExist){
                    paint = createDefaultPaint();
                }
                paint.setStrokeWidth(pathOptions.getWidth());
            }
            if(pathOptions.getColor()!=0){
                if(paint==null){
                    paint = createDefaultPaint();
                }
                paint.setColor(pathOptions.getColor());
            }

            if(paint==null){
                paint = mDefaultPaint;
            }

        }

        path = new Path();
        // Points are scaled by ratio, so (10, 20) at ratio 2 becomes (20, 40). The loop also
        // repeats the first point as a zero-length lineTo.
        path.moveTo(pathOptions.getPoints().get(0).getX()*ratio,pathOptions.getPoints().get(0).getY()*ratio);
        for(FloatPoint point : pathOptions.getPoints()){
            path.lineTo(point.getX()*ratio, point.getY()*ratio);

        }
        mPathHashMap.put(path, paint);
        mPathOptionsHashMap.put(path,pathOptions);
        invalidate();
        return path;
    }

    public void removePath(Path path) {
        // Only paths added by addPath and not yet removed are reset; any other path is left
        // untouched.
        if(mPathHashMap.containsKey(path)){
            path.reset();
            mPathHashMap.remove(path);
            mPathOptionsHashMap.remove(path);
            invalidate();
        }
    }

    public void removeAllPath(){
        if(mPathHashMap.size()==0){
            return;
        }
        Iterator<Path> pathIterator = mPathHashMap.keySet().iterator();
        while(pathIterator.hasNext()){
            Path path = pathIterator.next();
            // Resets each path, so Path handles that callers still hold become empty too.
            if(path!=null){
                path.reset();
            }
        }
        mPathHashMap.clear();
        mPathOptionsHashMap.clear();
        invalidate();
    }

    public void resizePath(float ratio){
        // The ratio is absolute against the stored options, not relative to the last resize:
        // resizing to 2 and then to 3 gives 3 times the stored points.
        if(mPathOptionsHashMap.size()==0||ratio<=0){
            return;
        }
        Iterator<Path> pathIterator = mPathOptionsHashMap.keySet().iterator();
        while(pathIterator.hasNext()) {
            Path path = pathIterator.next();
            if (path != null) {
                // Rebuilt in place because the Path is the map key; a new object would lose its
                // paint and options mappings.
                path.reset();
                PathOptions pathOptions = mPathOptionsHashMap.get(path);
                ArrayList<FloatPoint> points = pathOptions.getPoints();
                path.moveTo(points.get(0).getX()*ratio,points.get(0).getY()*ratio);
                for(FloatPoint point : points){
                    path.lineTo(point.getX()*ratio,point.getY()*ratio);
                }
            }
        }
        invalidate();
    }
    @Override
    protected void onDraw(Canvas canvas) {
        // HashMap order is unspecified, so overlapping paths may not be drawn in the order they
        // were added.
        Iterator<Path> pathIterator = mPathHashMap.keySet().iterator();
        while(pathIterator.hasNext()){
            Path path = pathIterator.next();
            Paint paint = mPathHashMap.get(path);
            if(path!=null){
                canvas.drawPath(path, paint);
            }
        }
    }
}
