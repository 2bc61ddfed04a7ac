package com.tormerix.thinclusivo.core.thidatamanager.thidatamodel;

import java.io.Serializable;

/**
 * One image of a room map (a cube face of a 360 room, or the single image of a flat room): the
 * image file in media/maps and its size in pixels.
 */
public class THIRoomMapFragment implements Serializable {

	private String imgPath = null;
	private int width;
	private int height;

	public THIRoomMapFragment(String imgPath, int width, int height) {
		this.imgPath = imgPath;
		this.width = width;
		this.height = height;
	}

	public String getImgPath() {
		return imgPath;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public String toString() {
		return "[ " + imgPath + " , " + width + " , " + height + " ]";
	}

}
