/*
 * Holds a polyline's stroke width, colour and points for PathView, with chained setters. A width
 * of 0 or a colour of 0 makes PathView keep its default stroke for that value.
 */
package com.solraren.tibetandroid.frame.view.simplemap.path;

import com.solraren.tibetandroid.frame.view.simplemap.attrs.FloatPoint;

import java.util.ArrayList;

public class PathOptions {
    private int width;
    private int color;
    /**
     * Kept by reference. PathView reads this list again on resize, so edits to it appear after
     * resizePath.
     */
    private ArrayList<FloatPoint> points;

    public PathOptions width(int width){
        this.width = width;
        return this;
    }
    public int getWidth(){
        return this.width;
    }
    public PathOptions color(int color){
        this.color = color;
        return this;
    }
    public int getColor(){
        return this.color;
    }
    public PathOptions points(ArrayList<FloatPoint> points){
        this.points = points;
        return this;
    }
    public ArrayList<FloatPoint> getPoints(){
        return this.points;
    }
}
