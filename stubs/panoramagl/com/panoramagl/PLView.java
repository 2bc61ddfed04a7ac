package com.panoramagl;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.panoramagl.hotspots.PLHotspot;
import com.panoramagl.ios.structs.CGPoint;
import com.panoramagl.structs.PLPosition;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for PanoramaGL's panorama activity (the library is not available here). It renders
 * nothing and has no OpenGL context: getCurrentGL() is always null. What it keeps:
 * <ul>
 * <li>onGLContextCreated(null) runs once, posted to the main thread after the first onResume,
 * unless the activity is finishing by then.</li>
 * <li>The camera is the panorama's. Its rotation (pitch, yaw) is the atv/ath seen at the view
 * centre; to the right of the centre ath grows, upward atv grows, by fov / view width degrees per
 * pixel.</li>
 * <li>A drag (touches no view consumed) turns the camera so the scene follows the finger: a drag
 * to the right lowers yaw, a drag up lowers pitch, by the same degrees per pixel at the default
 * sensitivity (10), scaled by 10 / sensitivity; pitch stays within -90..90.
 * PLCameraListener.didRotate follows each move.</li>
 * <li>A tap (up within touch slop of the down) on a hotspot calls
 * PLViewEventListener.onDidClickHotspot. The tapped direction is the nearest hotspot's if its
 * centre (atv, ath) lies within atan(hypot(width, height) / z) of it. The hotspot gets touchDown
 * on the down and touchOut on the up, or once the finger leaves the slop.</li>
 * </ul>
 */
public class PLView extends Activity implements PLIView {

	private PLIPanorama panorama;
	private PLViewEventListener listener;
	private boolean blocked;
	private boolean glContextCreated;
	private PLHotspot pressedHotspot;
	private float downX;
	private float downY;
	private float lastX;
	private float lastY;

	public PLCamera getCamera() {
		return panorama != null ? panorama.getCamera() : null;
	}

	/** There is no OpenGL context. */
	public GL10 getCurrentGL() {
		return null;
	}

	protected void onGLContextCreated(GL10 gl) {
	}

	public void setPanorama(PLIPanorama panorama) {
		this.panorama = panorama;
	}

	public void setListener(PLViewEventListener listener) {
		this.listener = listener;
	}

	/** While blocked, touches neither turn the camera nor touch hotspots. */
	public void setBlocked(boolean blocked) {
		this.blocked = blocked;
	}

	/** No sensors: the accelerometer, inertia, scrolling and shake settings are not used. */
	public void setAccelerometerEnabled(boolean enabled) {
	}

	public void setAccelerometerSensitivity(float sensitivity) {
	}

	public void setInertiaInterval(float interval) {
	}

	public void setScrollingEnabled(boolean enabled) {
	}

	public void setShakeResetEnabled(boolean enabled) {
	}

	/** Points the camera back at pitch 0, yaw 0. */
	public void reset() {
		if (getCamera() != null)
			getCamera().reset();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!glContextCreated) {
			glContextCreated = true;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if (!isFinishing())
						onGLContextCreated(getCurrentGL());
				}
			});
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		PLCamera camera = getCamera();
		if (blocked || camera == null)
			return super.onTouchEvent(event);
		float x = event.getX();
		float y = event.getY();
		boolean inSlop = Math.hypot(x - downX, y - downY) <= ViewConfiguration.get(this).getScaledTouchSlop();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = x;
			downY = y;
			pressedHotspot = hotspotAt(camera, x, y);
			if (pressedHotspot != null)
				pressedHotspot.touchDown(this);
			break;
		case MotionEvent.ACTION_MOVE:
			float step = degreesPerPixel(camera) * PLCamera.DEFAULT_ROTATE_SENSITIVITY / camera.getRotateSensitivity();
			float pitch = Math.max(-90.0f, Math.min(90.0f, camera.getPitch() + (y - lastY) * step));
			camera.rotate(pitch, camera.getYaw() - (x - lastX) * step);
			if (pressedHotspot != null && !inSlop) {
				pressedHotspot.touchOut(this);
				pressedHotspot = null;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			PLHotspot hotspot = pressedHotspot;
			pressedHotspot = null;
			if (hotspot != null) {
				hotspot.touchOut(this);
				if (event.getActionMasked() == MotionEvent.ACTION_UP && inSlop && listener != null)
					listener.onDidClickHotspot(this, hotspot, new CGPoint(x, y), direction(camera, x, y));
			}
			break;
		}
		lastX = x;
		lastY = y;
		return true;
	}

	private float degreesPerPixel(PLCamera camera) {
		return camera.getFov() / getResources().getDisplayMetrics().widthPixels;
	}

	/** The direction under view point x, y as a point on the unit sphere. */
	private PLPosition direction(PLCamera camera, float x, float y) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		float step = degreesPerPixel(camera);
		return unitVector(camera.getPitch() - (y - metrics.heightPixels / 2.0f) * step,
				camera.getYaw() + (x - metrics.widthPixels / 2.0f) * step);
	}

	private static PLPosition unitVector(float atv, float ath) {
		double pitch = Math.toRadians(atv);
		double yaw = Math.toRadians(ath);
		return PLPosition.PLPositionMake((float) (Math.cos(pitch) * Math.sin(yaw)), (float) Math.sin(pitch),
				(float) (Math.cos(pitch) * Math.cos(yaw)));
	}

	private PLHotspot hotspotAt(PLCamera camera, float x, float y) {
		PLPosition tap = direction(camera, x, y);
		PLHotspot nearest = null;
		double nearestAngle = Double.MAX_VALUE;
		for (PLHotspot hotspot : panorama.getHotspots()) {
			PLPosition centre = unitVector(hotspot.getAtv(), hotspot.getAth());
			double dot = tap.x * centre.x + tap.y * centre.y + tap.z * centre.z;
			double angle = Math.toDegrees(Math.acos(Math.max(-1.0, Math.min(1.0, dot))));
			double radius = Math.toDegrees(Math.atan2(Math.hypot(hotspot.getWidth(), hotspot.getHeight()), hotspot.getZ()));
			if (angle <= radius && angle < nearestAngle) {
				nearest = hotspot;
				nearestAngle = angle;
			}
		}
		return nearest;
	}
}
