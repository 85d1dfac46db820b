package com.solraren.tibetandroid.frame.view.simplemap.attrs;

/**
 * Tracks a pointer. getDeltaX/Y cover only the last two positions; getTotalDeltaX/Y cover the
 * distance from the down position.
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
    public float getDownX(){
        return down.getX();
    }
    public float getDownY(){
        return down.getY();
    }
    public float getTotalDeltaX(){
        return current.getX()-down.getX();
    }
    public float getTotalDeltaY(){
        return current.getY()-down.getY();
    }
    /**
     * Puts every point at (0, 0): callers read a down point of 0 as "no gesture".
     */
    public void reset(){
        setDown(0,0);
    }
}
