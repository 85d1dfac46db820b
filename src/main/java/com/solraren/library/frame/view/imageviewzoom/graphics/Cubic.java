/*
 * Cubic easing curves in which end is the change added to start. With start 0, end 100, duration 1
 * and time 0.5, easeIn gives 12.5 and easeOut gives 87.5.
 */
package com.solraren.library.frame.view.imageviewzoom.graphics;

/**
 * @className: Cubic 
 */
public class Cubic implements Easing{

	@Override
	public double easeOut(double time, double start, double end, double duration){
		return end * ((time = time / duration - 1) * time * time + 1) + start;
	}

	@Override
	public double easeIn(double time, double start, double end, double duration){
		return end * (time /= duration) * time * time + start;
	}

	@Override
	public double easeInOut(double time, double start, double end, double duration){
		// Time is rescaled to 0..2, and the accelerating half runs while it is below 1.
		if ((time /= duration / 2) < 1)
			return end / 2 * time * time * time + start;
		return end / 2 * ((time -= 2) * time * time + 2) + start;
	}

}
