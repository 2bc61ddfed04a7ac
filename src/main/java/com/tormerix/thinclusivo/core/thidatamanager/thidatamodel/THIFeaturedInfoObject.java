/*
 * Info object that also carries an author. Both constructors run THIInfoObject's no-arg
 * constructor, so the feature map stays null until setFeatures runs.
 */
package com.tormerix.thinclusivo.core.thidatamanager.thidatamodel;

import java.io.Serializable;

public class THIFeaturedInfoObject extends THIInfoObject implements Serializable{
	private THIAuthor author;
	
	public THIFeaturedInfoObject() {
		
	}

	public THIFeaturedInfoObject(THIAuthor author) {
		this.author = author;
	}

	public THIAuthor getAuthor() {
		return author;
	}

	public void setAuthor(THIAuthor author) {
		this.author = author;
	}
	
}
