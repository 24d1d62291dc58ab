// Stand-in for the jPCT-AE engine, which no registry serves: it draws nothing and keeps what the
// wallpaper hands it, so that a run or a test can read what the wallpaper computed.
package com.threed.jpct;

public class Camera {
	private final Matrix back = new Matrix();
	private SimpleVector position = new SimpleVector(0, 0, 0);
	private float fov;

	public void setFOV(float fov) {
		this.fov = fov;
	}

	public float getFOV() {
		return fov;
	}

	public Matrix getBack() {
		return back;
	}

	public void rotateX(float angle) {
		back.rotate(0, angle);
	}

	public void rotateCameraY(float angle) {
		back.rotate(1, angle);
	}

	public void setPosition(float x, float y, float z) {
		position = new SimpleVector(x, y, z);
	}

	public SimpleVector getPosition() {
		return new SimpleVector(position.x, position.y, position.z);
	}

	/** Mode 2, the only one called, moves back along the view axis, away from what it looks at. */
	public void moveCamera(int mode, float distance) {
		if (mode != 2)
			throw new UnsupportedOperationException("moveCamera mode " + mode);
		SimpleVector d = getDirection();
		setPosition(position.x - d.x * distance, position.y - d.y * distance, position.z - d.z * distance);
	}

	public SimpleVector getDirection() {
		return back.apply(0, 0, 1);
	}

	public SimpleVector getUpVector() {
		return back.apply(0, -1, 0);
	}
}
