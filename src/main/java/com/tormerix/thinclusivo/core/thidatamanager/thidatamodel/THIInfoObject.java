/*
 * Models one point of interest with text, media, feature, tag, coordinate and accessibility data,
 * plus a screen position and an AR visibility flag for each related object. Features are kept
 * twice: as the array and in a map keyed by feature id, which the full constructor and setFeatures
 * rebuild together, so setFeatures is the way to change them. addRelatedPOIPosition fills two maps
 * by related id, and getRelatedPOIPosition and getShowInAR read them back. Java serialization
 * writes the default fields and then the positions map by hand through writeObject and readObject,
 * which must keep the same order.
 */
package com.tormerix.thinclusivo.core.thidatamanager.thidatamodel;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.os.Parcel;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class THIInfoObject implements Serializable {

	private int id;
	private String type = null;
	private boolean isAR = false;
	private String title = null;
	private THIRoomMap map = null;
	private String resume = null;
	private String description = null;
	private String audioLocation = null;
	/**
	 * The map and fragment coordinates stay at -1 until their setters run; the full constructor
	 * sets only xCoord and yCoord.
	 */
	private int mapxCoord = -1;
	private int mapyCoord = -1;
	private int xCoord = -1;
	private int yCoord = -1;
	private int fragCoord = -1;
	private Integer[] relatedInfoObjects = null;
	private THIMultimediaItem[] multimediaItems = null;
	private THIFeature[] features = null;
	private THITag[] tags = null;
	private double lat = -1;
	private double lng = -1;
	private String secundaryName = null;
	private double altitude;
	private boolean featured;
	private String signLanguageLocation;
	private String audioResumeLocation;
	private String signLanguageResumeLocation;
	private String URIList;
	private boolean vocalizeWithTalkBack;

	/**
	 * Transient, so default serialization skips it; writeObject and readObject carry it as plain
	 * ints instead.
	 */
	private transient HashMap<Integer, Point> relatedInfoObjectsPositions = null;
	/**
	 * Not transient, so it travels with default serialization and needs no handling in readObject.
	 */
	private HashMap<Integer, Boolean> relatedInfoObjectsShowInAR = null;
	
	/**
	 * Mirror of features keyed by THIFeature id. Only the full constructor and setFeatures create
	 * it; after the no-arg constructor it stays null.
	 */
	private HashMap<Integer, THIFeature> hashMapFeatures;

	/**
	 * Creates the two related-object maps so addRelatedPOIPosition works, but leaves
	 * hashMapFeatures null and every other field at its declared default.
	 */
	public THIInfoObject() {
		relatedInfoObjectsPositions = new HashMap<Integer, Point>();
		relatedInfoObjectsShowInAR = new HashMap<Integer, Boolean>();

	}

	@SuppressLint("UseSparseArrays")
	public THIInfoObject(int id, String type, String title, String resume,
			String description, String audioLocation, int xCoord, int yCoord,
			Integer[] relatedInfoObjects,
			THIMultimediaItem[] multimediaItems,
			THIFeature[] features, THITag[] tags, double lat, double lng, double altitude, String secundaryName,
			String signLanguageLocation, String audioResumeLocation, String signLanguageResumeLocation, String URIList, boolean vocalizeWithTalkBack,
			boolean featured) {
		super();
		relatedInfoObjectsPositions = new HashMap<Integer, Point>();
		relatedInfoObjectsShowInAR = new HashMap<Integer, Boolean>();
		this.id = id;
		this.type = type;
		this.title = title;
		this.resume = resume;
		this.description = description;
		this.audioLocation = audioLocation;
		this.xCoord = xCoord;
		this.yCoord = yCoord;
		this.relatedInfoObjects = relatedInfoObjects;
		this.multimediaItems = multimediaItems;
		this.features = features;
		this.tags = tags;
		this.lat = lat;
		this.lng = lng;
		this.altitude = altitude;
		this.secundaryName = secundaryName;
		this.setSignLanguageLocation(signLanguageLocation);
		this.setAudioResumeLocation(audioResumeLocation);
		this.setSignLanguageResumeLocation(signLanguageResumeLocation);
		this.setURIList(URIList);
		this.setVocalizeWithTalkBack(vocalizeWithTalkBack);
		this.featured = featured;
			
		// Duplicate feature ids keep the last one in array order: ids 3, 5, 3 leave two entries,
		// and key 3 points to the third feature. Each element must be non-null because getId is
		// called on it.
		hashMapFeatures = new HashMap<Integer, THIFeature>();
		if (features != null)
			for (THIFeature feature : features) {
				hashMapFeatures.put(feature.getId(), feature);
			}
	}
	
	public boolean isFeatured() {
		return featured;
	}

	public void setFeatured(boolean featured) {
		this.featured = featured;
	}
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}
	
	/**
	 * isAR changes only through setIsAR; both constructors leave it false.
	 */
	public boolean getIsAR() {
		return isAR;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}
	
	public THIRoomMap getRoomMap() {
		return map;
	}

	public void setRoomMap(THIRoomMap map) {
		this.map = map;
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
	
	public int getMapxCoord() {
		return mapxCoord;
	}

	public void setMapxCoord(int mapxCoord) {
		this.mapxCoord = mapxCoord;
	}

	public int getMapyCoord() {
		return mapyCoord;
	}

	public void setMapyCoord(int mapyCoord) {
		this.mapyCoord = mapyCoord;
	}
	
	public int getxCoord() {
		return xCoord;
	}

	public void setxCoord(int xCoord) {
		this.xCoord = xCoord;
	}

	public int getyCoord() {
		return yCoord;
	}

	public void setyCoord(int yCoord) {
		this.yCoord = yCoord;
	}
	
	public int getFragCoord() {
		return fragCoord;
	}

	public void setFragCoord(int fragCoord) {
		this.fragCoord = fragCoord;
	}
	
	public void setIsAR(boolean isAR) {
		this.isAR = isAR;
	}

	public Integer[] getRelatedInfoObjects() {
		return relatedInfoObjects;
	}

	public void setRelatedInfoObjects(Integer[] relatedInfoObjects) {
		this.relatedInfoObjects = relatedInfoObjects;
	}



	public THIMultimediaItem[] getMultimediaItems() {
		return multimediaItems;
	}

	public void setMultimediaItems(THIMultimediaItem[] multimediaItems) {
		this.multimediaItems = multimediaItems;
	}
	
	public String getSecundaryName() {
		return secundaryName;
	}

	public void setSecundaryName(String secundaryName) {
		this.secundaryName = secundaryName;
	}
	
	public THIFeature[] getFeatures() {
		return features;
	}

	/**
	 * Replaces the map instead of updating it, so the array and the map stay in step; passing null
	 * leaves an empty map, not null.
	 */
	public void setFeatures(THIFeature[] features) {
		this.features = features;
		hashMapFeatures = new HashMap<Integer, THIFeature>();
		if (features != null)
			for (THIFeature feature : features) {
				hashMapFeatures.put(feature.getId(), feature);
			}
	}

	public THITag[] getTags() {
		return tags;
	}

	public void setTags(THITag[] tags) {
		this.tags = tags;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}
	
	public double getAltitude() {
		return altitude;
	}

	public void setAltitude(double altitude) {
		this.altitude = altitude;
	}

	/**
	 * Returns the live map, so changes made through it are not reflected in the features array.
	 */
	public HashMap<Integer, THIFeature> getHashMapTHIFeatures() {
		return hashMapFeatures;
	}

	@Override
	public String toString() {
		// Shows only the id, the related ids and the features, followed by a newline;
		// Arrays.toString prints null for missing arrays.
		return "TNInfoObject [id=" + id + "relatedInfoObjects="
				+ Arrays.toString(relatedInfoObjects) + " features="
				+ Arrays.toString(features) + "]\n";
	}

	@SuppressLint("UseValueOf")
	public void addRelatedPOIPosition(int id, int xPos, int yPos, int isShow) {
		relatedInfoObjectsPositions.put(new Integer(id), new Point(xPos, yPos));
		boolean show;
		if(isShow == 1)
			show = true;
		else
			show = false;
		relatedInfoObjectsShowInAR.put(new Integer(id), new Boolean(show));
	}

	public Point getRelatedPOIPosition(int id) {
		// Returns null for an id that was never added.
		return relatedInfoObjectsPositions.get(id);
	}
	
	/**
	 * The id must have been added; otherwise get returns null and unboxing it throws
	 * NullPointerException.
	 */
	public boolean getShowInAR(int id) {
		return relatedInfoObjectsShowInAR.get(id).booleanValue();
	}

	/**
	 * Writes the count, then key, x and y for each entry. For a map holding 7 -> (120,45), the
	 * stream gets 1, 7, 120, 45 after the default fields.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		out.writeInt(relatedInfoObjectsPositions.size());
		for (Map.Entry<Integer, Point> entry : relatedInfoObjectsPositions.entrySet()) {
			out.writeInt(entry.getKey());
			out.writeInt(entry.getValue().x);
			out.writeInt(entry.getValue().y);
		}
	}

	/**
	 * Reads back in exactly writeObject's order; changing one side without the other misaligns
	 * every later int. The map has to be rebuilt here because transient fields come back null.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		relatedInfoObjectsPositions = new HashMap<Integer, Point>();
		int size = in.readInt();
		for (int i = 0; i < size; i++) {
			int key = in.readInt();
			int x = in.readInt();
			int y = in.readInt();
			relatedInfoObjectsPositions.put(key, new Point(x, y));
		}
	}

	public String getSignLanguageLocation() {
		return signLanguageLocation;
	}

	public void setSignLanguageLocation(String signLanguageLocation) {
		this.signLanguageLocation = signLanguageLocation;
	}

	public String getAudioResumeLocation() {
		return audioResumeLocation;
	}

	public void setAudioResumeLocation(String audioResumeLocation) {
		this.audioResumeLocation = audioResumeLocation;
	}

	public String getSignLanguageResumeLocation() {
		return signLanguageResumeLocation;
	}

	public void setSignLanguageResumeLocation(String signLanguageResumeLocation) {
		this.signLanguageResumeLocation = signLanguageResumeLocation;
	}

	public String getURIList() {
		return URIList;
	}

	public void setURIList(String URIList) {
		this.URIList = URIList;
	}

	public boolean getVocalizeWithTalkBack() {
		return vocalizeWithTalkBack;
	}

	public void setVocalizeWithTalkBack(boolean vocalizeWithTalkBack) {
		this.vocalizeWithTalkBack = vocalizeWithTalkBack;
	}

	
	
	
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel parcel, int flags) {
		
	}

}
