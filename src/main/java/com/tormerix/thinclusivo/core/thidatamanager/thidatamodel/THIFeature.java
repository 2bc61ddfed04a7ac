/*
 * Serializable holder for one feature's text, audio reference, location flag and multimedia items.
 * THIInfoObject indexes features by getId in its feature map, so two features with the same id
 * collide there and the later one wins. The item array is stored and returned by reference, so
 * edits made through getMultimediaItems change the feature itself.
 */
package com.tormerix.thinclusivo.core.thidatamanager.thidatamodel;

import java.io.Serializable;
import java.util.Arrays;

public class THIFeature implements Serializable {

	private int id = -1;
	private String title = null;
	private String resume = null;
	private String description = null;
	private String audioLocation = null;
	private boolean locationAware = false;
	private THIMultimediaItem[] multimediaItems = null;

	/**
	 * Leaves id at -1, every string and the item array null, and locationAware false until setters
	 * run.
	 */
	public THIFeature() {

	}

	public THIFeature(int id, String title, String resume, String description,
			String audioLocation, boolean locationAware,
			THIMultimediaItem[] multimediaItems) {
		this.id = id;
		this.title = title;
		this.resume = resume;
		this.description = description;
		this.audioLocation = audioLocation;
		this.locationAware = locationAware;
		this.multimediaItems = multimediaItems;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getResume() {
		return resume;
	}

	public void setResume(String resume) {
		this.resume = resume;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getAudioLocation() {
		return audioLocation;
	}

	public void setAudioLocation(String audioLocation) {
		this.audioLocation = audioLocation;
	}

	public boolean isLocationAware() {
		return locationAware;
	}

	public void setLocationAware(boolean locationAware) {
		this.locationAware = locationAware;
	}

	public THIMultimediaItem[] getMultimediaItems() {
		return multimediaItems;
	}

	public void setMultimediaItems(THIMultimediaItem[] multimediaItems) {
		this.multimediaItems = multimediaItems;
	}

	@Override
	public String toString() {
		// Arrays.toString lists each item through its own toString and prints null when no array
		// is set.
		return "TNFeature [id=" + id + ", title=" + title + ", resume=" + resume
				+ ", description=" + description + ", audioLocation="
				+ audioLocation + ", locationAware=" + locationAware
				+ ", multimediaItems=" + Arrays.toString(multimediaItems) + "]";
	}

}
