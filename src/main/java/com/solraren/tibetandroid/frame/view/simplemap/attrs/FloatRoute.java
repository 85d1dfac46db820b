package com.solraren.tibetandroid.frame.view.simplemap.attrs;

/**
 * Tracks a pointer. The deltas cover only the last two positions, not the total distance from the
 * down position.
 */
public class FloatRoute {
    private FloatPoint down = new FloatPoint();
    private FloatPoint current = new FloatPoint();
    private FloatPoint temp = new FloatPoint();
    /**
     * All three points start equal, so both deltas are 0 until the first setCurrent.
     */
    public void setDown(float x, float y){
        down.set(x,y);
        current.set(x,y);
        temp.set(x,y);
    }
    public void setCurrent(float x, float y){
        // Keep the previous position so the deltas cover only this one step.
        temp.set(current.getX(),current.getY());
        current.set(x,y);
    }
    public float getDeltaX(){
        return current.getX()-temp.getX();
    }
    public float getDeltaY(){
        return current.getY()-temp.getY();
    }
}
