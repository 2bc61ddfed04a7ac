package com.panoramagl.enumeration;

/**
 * Stand-in for PanoramaGL's scene element kinds (the library is not available here).
 */
public enum PLSceneElementType {
	PLSceneElementTypeHotspot
}
