package com.panoramagl;

import com.panoramagl.hotspots.PLHotspot;
import com.panoramagl.ios.structs.CGPoint;
import com.panoramagl.structs.PLPosition;

/**
 * Stand-in for PanoramaGL's view listener (the library is not available here).
 */
public interface PLViewEventListener {

	/**
	 * A tap on hotspot: point is the tap in view pixels, position the tapped direction as a point
	 * on the unit sphere.
	 */
	void onDidClickHotspot(PLIView view, PLHotspot hotspot, CGPoint point, PLPosition position);
}
