package com.panoramagl;

/**
 * Stand-in for PanoramaGL's view type (the library is not available here). Marker interface of
 * PLView, passed to PLViewEventListener.
 */
public interface PLIView {
}
