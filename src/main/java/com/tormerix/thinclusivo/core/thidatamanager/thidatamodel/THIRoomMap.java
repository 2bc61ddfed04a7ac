/*
 * Holds a room map as an ordered list of image fragments, each with a path, width and height. It
 * also keeps a center point, the index of the center fragment and a thumbnail path. Index-based
 * getters and setters forward to the fragment at that position, so every index must lie within the
 * fragment count. The center fragment index picks the main image through a fixed lookup table.
 */
package com.tormerix.thinclusivo.core.thidatamanager.thidatamodel;

import java.io.Serializable;
import java.util.ArrayList;

public class THIRoomMap implements Serializable {

	private static final String VIRGULA = " , ";
	private static final String ASPA = "\"";
	private static final String PARRD = " ] ";
	private static final String PARRE = "[ ";
	private ArrayList<THIRoomMapFragment> mapFragments = new ArrayList<THIRoomMapFragment>();
	private int xCenter = 0;
	private int yCenter = 0;
	private int fragmentCenter = -1;

	private String mapThumbnail = null;
	private ArrayList<String> paths = new ArrayList<String>();
	private String pathsList = null;

	/**
	 * Lookup table for getMainImageIndex; fragmentCenter must stay within 0 to 6 or the lookup
	 * throws.
	 */
	int[] linkNumberFacePathIndex = new int[] { 0, 3, 2, 1, 4, 5, 6 };

	/**
	 * Expects width and height to hold at least as many entries as pathsList, matched by position;
	 * fragments keep the order of pathsList.
	 */
	public THIRoomMap(ArrayList<String> pathsList, ArrayList<Integer> width,
			ArrayList<Integer> height, int xCenter, int yCenter,
			int fragmentCenter, String mapThumbnail){
		int i = 0;
		for (String s : pathsList.toArray(new String[] {})) {
			THIRoomMapFragment rf;
			rf = new THIRoomMapFragment(s, width.get(i), height.get(i));

			mapFragments.add(rf);
			i++;
		}

		this.xCenter = xCenter;
		this.yCenter = yCenter;
		this.fragmentCenter = fragmentCenter;
		this.mapThumbnail = mapThumbnail;
	}

	public String getImgPath(int index) {
		// Returns null only when there are no fragments; otherwise an out-of-range index throws.
		return mapFragments.size() > 0 ? mapFragments.get(index).getImgPath() : null;
	}

	public ArrayList<String> getImgPaths() {
		ArrayList<String> imgpaths = new ArrayList<String>();
		for (int i = 0; i < mapFragments.size(); i++) {
			imgpaths.add(mapFragments.get(i).getImgPath());
		}
		return imgpaths;
	}

	/**
	 * With no center fragment (-1) the main image is index 1; otherwise it is the table value
	 * minus one, e.g. fragmentCenter 1 reads 3 and yields 2.
	 */
	public int getMainImageIndex() {
		if (getFragCenter() == -1)
			return 1;
		return linkNumberFacePathIndex[getFragCenter()] - 1;
	}
	
	public int getWidth(int id) {
		return mapFragments.get(id).getWidth();
	}

	public void setWidth(int id, short width) {
		mapFragments.get(id).setWidth(width);
	}

	public int getHeight(int id) {
		return mapFragments.get(id).getHeight();
	}

	public void setHeight(int id, short height) {
		mapFragments.get(id).setHeight(height);
	}

	public int getNumFragments() {
		return mapFragments.size();
	}

	public int getXCenter() {
		return xCenter;
	}

	public int getYCenter() {
		return yCenter;
	}

	public int getFragCenter() {
		return fragmentCenter;
	}

	/**
	 * Yields "MapRoom = [ " followed by the center values and each fragment's text, every one
	 * followed by a separator.
	 */
	public String toString() {
		String result = "MapRoom";
		result = result + " = " + PARRE;
		result = result + xCenter + VIRGULA + yCenter + VIRGULA + fragmentCenter + VIRGULA;
		for (THIRoomMapFragment rmf : mapFragments.toArray(new THIRoomMapFragment[] {})) {
			result = result + rmf.toString() + ", ";
		}
		return result;
	}

	public void setXCenter(int xCenter) {
		this.xCenter = xCenter;

	}

	public void setYCenter(int yCenter) {
		this.yCenter = yCenter;
	}

	public String getMapThumbnail() {
		return mapThumbnail;
	}

	public void setMapThumbnail(String mapThumbnail) {
		this.mapThumbnail = mapThumbnail;
	}

}
