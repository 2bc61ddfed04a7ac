/*
 * Holds a list of POI id strings together with an index, a single POI id and a room flag, and the
 * constructor routes every value through its setter. The list is kept by reference, and nothing
 * checks that indexAtual lies inside poiIDS. poiIDAtual is an int while the list holds strings, so
 * comparing them needs a conversion.
 */
package com.tormerix.thinclusivo.core.thidatamanager.thidatamodel;

import java.util.ArrayList;

public class THIPOISCacheItem {

	private ArrayList<String> poiIDS;
	private int indexAtual;
	private int poiIDAtual;
	private boolean fromRoom;
	
	public THIPOISCacheItem(ArrayList<String> poiIDS, int indexAtual,
			int poiIDAtual, boolean fromRoom) {
		super();
		this.setPoiIDS(poiIDS);
		this.setIndexAtual(indexAtual);
		this.setPoiIDAtual(poiIDAtual);
		this.setFromRoom(fromRoom);
	}
	
	public ArrayList<String> getPoiIDS() {
		return poiIDS;
	}
	
	public void setPoiIDS(ArrayList<String> poiIDS) {
		this.poiIDS = poiIDS;
	}
	
	public int getIndexAtual() {
		return indexAtual;
	}
	
	public void setIndexAtual(int indexAtual) {
		this.indexAtual = indexAtual;
	}
	
	public int getPoiIDAtual() {
		return poiIDAtual;
	}
	
	public void setPoiIDAtual(int poiIDAtual) {
		this.poiIDAtual = poiIDAtual;
	}

	public boolean isFromRoom() {
		return fromRoom;
	}

	public void setFromRoom(boolean fromRoom) {
		this.fromRoom = fromRoom;
	}
}
