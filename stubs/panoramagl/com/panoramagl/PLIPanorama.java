package com.panoramagl;

import com.panoramagl.hotspots.PLHotspot;

import java.util.List;

/**
 * Stand-in for PanoramaGL's panorama type (the library is not available here). A panorama owns the
 * camera that PLView hands out and the hotspots that PLView hit-tests.
 */
public interface PLIPanorama {

	PLCamera getCamera();

	void addHotspot(PLHotspot hotspot);

	/** The hotspots in the order they were added. */
	List<PLHotspot> getHotspots();
}
