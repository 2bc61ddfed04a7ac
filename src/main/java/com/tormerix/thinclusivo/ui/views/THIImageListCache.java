package com.tormerix.thinclusivo.ui.views;

/**
 * <b>THIImageListCache</b>
 * 
 * Cache of the list images. THIApplication creates one when it starts
 * (THIApplication.cacheListImages); nothing is stored in it yet.
 *
 */
public class THIImageListCache {

	public THIImageListCache() {
	}

}
