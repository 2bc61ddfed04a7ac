package com.tormerix.thinclusivo.core.thidatamanager.thidatamodel;

import java.io.Serializable;

/**
 * Media item of an info object or feature (a MediaItem element): its type as written in the XML
 * (for example "PHOTO", or a type containing "AUDIO" or "VIDEO"), its caption, whether it is
 * location aware, and the file name (URI) inside the packet's media folders.
 */
public class THIMultimediaItem implements Serializable {

	private String type = null;
	private String caption = null;
	private boolean locationAware = false;
	private String uri = null;

	public THIMultimediaItem(String type, String caption, boolean locationAware, String uri) {
		this.type = type;
		this.caption = caption;
		this.locationAware = locationAware;
		this.uri = uri;
	}

	public String getType() {
		return type;
	}

	public String getCaption() {
		return caption;
	}

	public String getUri() {
		return uri;
	}

	public String toString() {
		return "MultimediaItem = [ " + type + " , " + caption + " , " + locationAware + " , " + uri + " ]";
	}

}
