package com.panoramagl;

/**
 * Stand-in for PanoramaGL's scene object type (the library is not available here). Marker
 * interface of PLHotspot, the argument of PLHotspot.clonePropertiesOf.
 */
public interface PLIObject {
}
