package com.panoramagl.enumeration;

/**
 * Stand-in for PanoramaGL's hotspot touch states (the library is not available here).
 */
public enum PLHotspotTouchStatus {
	PLHotspotTouchStatusOut,
	PLHotspotTouchStatusOver,
	PLHotspotTouchStatusDown,
	PLHotspotTouchStatusMove
}
