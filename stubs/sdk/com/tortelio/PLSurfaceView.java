// Stand-in for the panorama viewer library (a renderer that can't be had here): the surface, a
// plain View that draws nothing and turns touches into camera moves and listener callbacks.
package com.tortelio;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.tortelio.hotspots.PLHotspot;
import com.tortelio.ios.UITouch;
import com.tortelio.ios.structs.CGPoint;
import com.tortelio.structs.PLPosition;

import java.util.ArrayList;
import java.util.List;

public class PLSurfaceView extends View {

	private final PLViewBase owner;
	private final int touchSlop;
	private float downX, downY, lastX, lastY;
	private boolean moved;
	private boolean zooming;
	private float zoomStartDistance, zoomStartFov;

	PLSurfaceView(PLViewBase owner) {
		super(owner);
		this.owner = owner;
		touchSlop = ViewConfiguration.get(owner).getScaledTouchSlop();
		setBackgroundColor(Color.BLACK);
	}

	/**
	 * Releases the current panorama's textures and drops its hotspots.
	 */
	public void clearPanorama() {
		if (owner.getPanorama() != null) {
			owner.getPanorama().clear();
		}
	}

	/**
	 * Clears as clearPanorama() does, then calls back from the UI thread's queue.
	 */
	public void clearPanorama(final PLViewBase.ICallBck callBck) {
		clearPanorama();
		post(new Runnable() {
			@Override
			public void run() {
				callBck.callBack();
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		PLViewEventListener listener = owner.getListener();
		PLCamera camera = owner.getCamera();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = event.getX();
			downY = lastY = event.getY();
			moved = false;
			zooming = false;
			if (listener != null) {
				listener.onTouchesBegan(owner, touches(event), event);
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// A second finger makes a pinch, never a tap; the listener may refuse the zoom.
			moved = true;
			zooming = camera != null && (listener == null || listener.onShouldBeginZooming(owner));
			if (zooming) {
				zoomStartDistance = distance(event);
				zoomStartFov = camera.getFov();
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			int stays = event.getActionIndex() == 0 ? 1 : 0;
			lastX = event.getX(stays);
			lastY = event.getY(stays);
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() > 1) {
				if (zooming && camera != null) {
					camera.setFov(zoomStartFov * zoomStartDistance / Math.max(1f, distance(event)));
				}
				break;
			}
			float x = event.getX();
			float y = event.getY();
			if (!moved && Math.hypot(x - downX, y - downY) < touchSlop) {
				break;
			}
			moved = true;
			if (camera != null) {
				// The scene follows the finger: dragging right turns the view left.
				float k = degreesPerPixel(camera);
				camera.lookAt(camera.getPitch() + (y - lastY) * k, camera.getYaw() - (x - lastX) * k);
				if (listener != null) {
					listener.onDidCameraRotate(camera, camera.getPitch(), camera.getYaw(), 0f);
				}
			}
			lastX = x;
			lastY = y;
			break;
		case MotionEvent.ACTION_UP:
			if (listener != null) {
				listener.onDidEndTouching(owner, touches(event), event);
				if (!moved) {
					click(listener, camera, event.getX(), event.getY());
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (listener != null) {
				listener.onDidEndTouching(owner, touches(event), event);
			}
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * A tap: on a hotspot of the current panorama if one lies under the finger, else a plain click.
	 */
	private void click(PLViewEventListener listener, PLCamera camera, float x, float y) {
		if (camera != null) {
			float k = degreesPerPixel(camera);
			float pitch = camera.getPitch() - (y - getHeight() / 2f) * k;
			float yaw = camera.getYaw() + (x - getWidth() / 2f) * k;
			for (PLHotspot hotspot : owner.getPanorama().getHotspots()) {
				if (hotspot.contains(pitch, yaw)) {
					double p = Math.toRadians(pitch);
					double w = Math.toRadians(yaw);
					PLPosition position = new PLPosition((float) (Math.cos(p) * Math.sin(w)),
							(float) Math.sin(p), (float) (Math.cos(p) * Math.cos(w)));
					listener.onDidClickHotspot(owner, hotspot, new CGPoint(x, y), position);
					return;
				}
			}
		}
		listener.onDidClick(owner, new CGPoint(downX, downY), new CGPoint(x, y));
	}

	private float degreesPerPixel(PLCamera camera) {
		return camera.getFov() / Math.max(1, getWidth());
	}

	private static float distance(MotionEvent event) {
		return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
	}

	private static List<UITouch> touches(MotionEvent event) {
		List<UITouch> touches = new ArrayList<UITouch>();
		for (int i = 0; i < event.getPointerCount(); i++) {
			touches.add(new UITouch(new CGPoint(event.getX(i), event.getY(i))));
		}
		return touches;
	}
}
