/*
 * Callback contract delivering three-axis acceleration readings and detected shakes with their
 * force.
 */
package com.tormerix.thinclusivo.core.accellemometermanager;

public interface THIAccelerometerListener {

	public void onAccelerationChanged(float x, float y, float z);

    /**
     * onShake callback
     */
    public void onShake(float force);

}
