package com.panoramagl.computation;

/**
 * Stand-in for PanoramaGL's 3D vector (the library is not available here). sub and crossProduct
 * return new vectors; normalize changes this one.
 */
public class PLVector3 {

	public float x;
	public float y;
	public float z;

	public PLVector3() {
	}

	public PLVector3(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public PLVector3 sub(PLVector3 v) {
		return new PLVector3(x - v.x, y - v.y, z - v.z);
	}

	public PLVector3 crossProduct(PLVector3 v) {
		return new PLVector3(y * v.z - z * v.y, z * v.x - x * v.z, x * v.y - y * v.x);
	}

	/** Scales this vector to length 1; a zero vector stays zero. */
	public PLVector3 normalize() {
		float length = (float) Math.sqrt(x * x + y * y + z * z);
		if (length != 0.0f) {
			x /= length;
			y /= length;
			z /= length;
		}
		return this;
	}
}
