// Stand-in for the panorama viewer library (a renderer that can't be had here): the viewer activity
// without OpenGL. A plain View is the surface, the camera keeps the view direction, touches on the
// surface become the listener's callbacks and transitions fade the surface.
package com.tortelio;

import android.app.Activity;
import android.os.Bundle;

import com.tortelio.transitions.PLITransition;

import javax.microedition.khronos.opengles.GL10;

public class PLViewBase extends Activity implements PLIView {

	/** Time between two frames of a transition, in ms. */
	private static final long FRAME_MS = 16;

	/**
	 * Told when the surface has done what it was asked to do.
	 */
	public interface ICallBck {
		void callBack();
	}

	private PLSurfaceView surfaceView;
	private PLCubicPanorama panorama;
	private PLViewEventListener listener;
	private PLITransition transition;

	private final Runnable transitionFrame = new Runnable() {
		@Override
		public void run() {
			if (transition == null) {
				return;
			}
			if (transition.process(surfaceView)) {
				surfaceView.postDelayed(this, FRAME_MS);
			} else {
				PLITransition ended = transition;
				transition = null;
				if (listener != null) {
					listener.onDidEndTransition(PLViewBase.this, ended);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		surfaceView = new PLSurfaceView(this);
		setContentView(surfaceView);
		// The surface is ready once the window shows it, the way a GL context comes after onCreate.
		surfaceView.post(new Runnable() {
			@Override
			public void run() {
				onGLContextCreated(getCurrentGL());
			}
		});
	}

	/**
	 * Called once, after onCreate, when the surface is ready.
	 */
	protected void onGLContextCreated(GL10 gl) {
	}

	/**
	 * Always null: this viewer draws without OpenGL.
	 */
	public GL10 getCurrentGL() {
		return null;
	}

	public PLSurfaceView getSurfaceView() {
		return surfaceView;
	}

	/**
	 * Null until setPanorama is first called.
	 */
	public PLCubicPanorama getPanorama() {
		return panorama;
	}

	public void setPanorama(PLCubicPanorama panorama) {
		this.panorama = panorama;
	}

	/**
	 * The camera of the current panorama, or null when there is none.
	 */
	public PLCamera getCamera() {
		return panorama == null ? null : panorama.getCurrentCamera();
	}

	public void setListener(PLViewEventListener listener) {
		this.listener = listener;
	}

	PLViewEventListener getListener() {
		return listener;
	}

	/**
	 * Stops a running transition without telling the listener, shows the surface fully again and
	 * turns the camera back to its initial look-at.
	 */
	public void reset() {
		surfaceView.removeCallbacks(transitionFrame);
		transition = null;
		surfaceView.setAlpha(1f);
		if (getCamera() != null) {
			getCamera().reset();
		}
	}

	/**
	 * Runs the transition frame by frame on the surface, replacing one still running; the listener's
	 * onDidEndTransition follows its last frame.
	 */
	public void executeTransition(PLITransition transition) {
		surfaceView.removeCallbacks(transitionFrame);
		this.transition = transition;
		surfaceView.post(transitionFrame);
	}

	/**
	 * Nothing to stop: this viewer never turns with the device's sensors.
	 */
	public void stopSensorialRotation() {
	}
}
