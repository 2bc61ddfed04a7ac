package com.tormerix.thinclusivo.core.thidatamanager.thidatamodel;

import java.io.Serializable;

/**
 * Image map of a packet (the Map element of Packet.xml): the image file in media/maps, its size in
 * pixels and the point of the image the map view starts centred on. The coordinates stay 0 until
 * set.
 */
public class THIMap implements Serializable {

	private String imgPath = null;
	private int width;
	private int height;
	private int xCoord = 0;
	private int yCoord = 0;

	public THIMap(String imgPath, int width, int height) {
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

	public int getHeight() {
		return height;
	}

	public int getXCoord() {
		return xCoord;
	}

	public void setXCoord(int xCoord) {
		this.xCoord = xCoord;
	}

	public int getYCoord() {
		return yCoord;
	}

	public void setYCoord(int yCoord) {
		this.yCoord = yCoord;
	}

	public String toString() {
		return "Map = [ " + imgPath + " , " + width + " , " + height + " , " + xCoord + " , " + yCoord + " ]";
	}

}
