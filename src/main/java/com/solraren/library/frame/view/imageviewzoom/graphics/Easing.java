/*
 * Contract for easing curves: each method turns an elapsed time within a duration, plus start and
 * end values, into an interpolated value.
 */
package com.solraren.library.frame.view.imageviewzoom.graphics;

/**
 * @className: Easing 
 */
public interface Easing {
	public double easeIn(double time, double start, double end, double duration);

	public double easeOut(double time, double start, double end, double duration);

	public double easeInOut(double time, double start, double end, double duration);
}
