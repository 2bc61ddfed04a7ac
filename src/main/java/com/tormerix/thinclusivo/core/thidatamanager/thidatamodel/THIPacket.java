/*
 * Groups a package of info objects with its metadata, media flags, map references and date range.
 * Info objects live in the array and in two lookup maps, one by id and one by QR-code tag. Only
 * constructHashMaps fills both maps, and addPOI adds to the id map; neither constructor nor
 * setInfoObjects populates them. A third map holds externally supplied objects by id and
 * constructHashMaps never touches it. After setting the array, call constructHashMaps before any
 * lookup, and call addPOI only after that, since a rebuild discards its entries.
 */
package com.tormerix.thinclusivo.core.thidatamanager.thidatamodel;

import java.io.Serializable;
import java.util.Calendar;
import java.util.HashMap;

public class THIPacket implements Serializable {

	private int id;
	private String name = null;
	private String title = null;
	private String description = null;
	private String imgPath = null;
	private THIMap map = null;
	private THILanguage language = null;
	private THIProfile profile = null;
	private THIInfoObject[] infoObjects = null;
	private HashMap<Integer, THIInfoObject> infoObjectsHashMap = null;
	private HashMap<THITag, THIInfoObject> infoObjectsHashMapQRCode = null;
	private Calendar publishDate = null;
	/**
	 * Created at declaration, so addExternalInfoObject works even after the no-arg constructor,
	 * unlike the other two maps.
	 */
	private HashMap<Integer, THIInfoObject> externalInfoObjectsHashMap = new HashMap<Integer, THIInfoObject>();
	private boolean RFID;
	private boolean featured;

	private THIPacketType type;

	private String audioLocation;
	private boolean hasVocalizations;
	private String videoLocation;
	private boolean hasSignLanguageVideos;
	private String mapMBTiles;
	private String imgList;
	/**
	 * Both dates are null unless passed to the full constructor or set later; nothing here checks
	 * that dateStart comes before dateEnd.
	 */
	private Calendar dateStart = null; 
	private Calendar dateEnd = null; 
	private boolean vocalizeWithTalkBack;
	private boolean hasCreativeDescriptions;
	private String gpxFileName;
	
	/**
	 * Leaves both lookup maps null; constructHashMaps must run before addPOI or the map getters
	 * are used.
	 */
	public THIPacket() {

	}

	public THIPacket(int id, String name, String title, String description,
			String imgPath, THIMap map, THILanguage language,
			THIProfile profile, THIInfoObject[] infoObjects,
			Calendar publishDate, boolean RFID, boolean hasVocalizations,
			String audioLocation, boolean hasSignLanguageVideos, String videoLocation,
			String mapMBTiles, String imgList, boolean vocalizeWithTalkBack,
			boolean hasCreativeDescriptions, boolean featured, Calendar dateStart, 
			Calendar dateEnd) {
		// type and gpxFileName are not constructor parameters and stay null until setType and
		// setGpxFileName run.
		super();
		this.id = id;
		this.name = name;
		this.title = title;
		this.description = description;
		this.imgPath = imgPath;
		this.map = map;
		this.language = language;
		this.profile = profile;
		this.infoObjects = infoObjects;
		this.publishDate = publishDate;
		// The maps start empty even when infoObjects is not; constructHashMaps fills them.
		infoObjectsHashMap = new HashMap<Integer, THIInfoObject>();
		infoObjectsHashMapQRCode = new HashMap<THITag, THIInfoObject>();
		this.RFID = RFID;
		this.setHasVocalizations(hasVocalizations);
		this.setAudioLocation(audioLocation);
		this.setHasSignLanguageVideos(hasSignLanguageVideos);
		this.setVideoLocation(videoLocation);
		this.setMapMBTiles(mapMBTiles);
		this.setImgList(imgList);
		this.setVocalizeWithTalkBack(vocalizeWithTalkBack);
		this.setHasCreativeDescriptions(hasCreativeDescriptions);
		this.featured = featured;
		this.dateStart = dateStart;
		this.dateEnd = dateEnd;
	}

	public Calendar getDateStart() {
		return dateStart;
	}

	public void setDateStart(Calendar dateStart) {
		this.dateStart = dateStart;
	}

	public Calendar getDateEnd() {
		return dateEnd;
	}

	public void setDateEnd(Calendar dateEnd) {
		this.dateEnd = dateEnd;
	}

	/**
	 * Rebuilds both maps from infoObjects, replacing the old ones. infoObjects and each object's
	 * tags array must be non-null, or a NullPointerException stops the build. Duplicate ids keep
	 * the later object. Only tags whose type equals THITagType.QRCODE are indexed: for an object
	 * with tags [QRCODE a, other b], only a maps to it.
	 */
	public void constructHashMaps() {
		infoObjectsHashMap = new HashMap<Integer, THIInfoObject>();
		infoObjectsHashMapQRCode = new HashMap<THITag, THIInfoObject>();
		for (THIInfoObject object : infoObjects) {
			infoObjectsHashMap.put(object.getId(), object);
			for (THITag tag : object.getTags()) {
				if (tag.getType().equals(THITagType.QRCODE))
					infoObjectsHashMapQRCode.put(tag, object);
			}
		}
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getImgPath() {
		return imgPath;
	}

	public THIPacketType getType() {
		return type;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

	public THIMap getMap() {
		return map;
	}

	public void setMap(THIMap map) {
		this.map = map;
	}

	public void setType(THIPacketType type) {
		this.type = type;
	}

	public THILanguage getLanguage() {
		return language;
	}

	public void setLanguage(THILanguage language) {
		this.language = language;
	}

	public THIProfile getProfile() {
		return profile;
	}

	public void setProfile(THIProfile profile) {
		this.profile = profile;
	}

	public THIInfoObject[] getInfoObjects() {
		return infoObjects;
	}

	/**
	 * Returns the live map, which is null after the no-arg constructor until constructHashMaps
	 * runs.
	 */
	public HashMap<Integer, THIInfoObject> getInfoObjectsHashMap() {
		return infoObjectsHashMap;
	}

	public HashMap<THITag, THIInfoObject> getInfoObjectsHashMapQRCode() {
		return infoObjectsHashMapQRCode;
	}

	/**
	 * Does not refresh the lookup maps; call constructHashMaps afterwards, or they keep describing
	 * the old array.
	 */
	public void setInfoObjects(THIInfoObject[] infoObjects) {
		this.infoObjects = infoObjects;
	}
	
	/**
	 * Keyed by getId, so a second object with the same id replaces the first.
	 */
	public void addExternalInfoObject(THIInfoObject infoObject){
		externalInfoObjectsHashMap.put(infoObject.getId(), infoObject);
	}

	public Calendar getPublishDate() {
		return publishDate;
	}

	public void setPublishDate(Calendar publishDate) {
		this.publishDate = publishDate;
	}
	
	/**
	 * Adds to the id map only, not to the array or the QR-code map. The map must already exist,
	 * and a later constructHashMaps drops the entry.
	 */
	public void addPOI(THIInfoObject info){
		infoObjectsHashMap.put(info.getId(), info);
	}

	public HashMap<Integer, THIInfoObject> getExternalInfoObjectsHashMap() {
		return externalInfoObjectsHashMap;
	}

	public void setHasRFID(boolean RFID) {
		this.RFID = RFID;
	}
	
	public boolean hasRFID() {
		return RFID;
	}
	
	public void setIsFeatured(boolean featured) {
		this.featured = featured;
	}
	
	public boolean isFeatured() {
		return featured;
	}

	@Override
	public String toString() {
		// Renders only the id: id 12 gives "12".
		return "" + id;
	}

	public boolean hasVocalizations() {
		return hasVocalizations;
	}

	public void setHasVocalizations(boolean hasVocalizations) {
		this.hasVocalizations = hasVocalizations;
	}

	public String getAudioLocation() {
		return audioLocation;
	}

	public void setAudioLocation(String audioLocation) {
		this.audioLocation = audioLocation;
	}

	public boolean hasSignLanguageVideos() {
		return hasSignLanguageVideos;
	}

	public void setHasSignLanguageVideos(boolean hasSignLanguageVideos) {
		this.hasSignLanguageVideos = hasSignLanguageVideos;
	}

	public boolean hasCreativeDescriptions() {
		return hasCreativeDescriptions;
	}

	public void setHasCreativeDescriptions(boolean hasCreativeDescriptions) {
		this.hasCreativeDescriptions = hasCreativeDescriptions;
	}

	public String getVideoLocation() {
		return videoLocation;
	}

	public void setVideoLocation(String videoLocation) {
		this.videoLocation = videoLocation;
	}

	public String getMapMBTiles() {
		return mapMBTiles;
	}

	public void setMapMBTiles(String mapMBTiles) {
		this.mapMBTiles = mapMBTiles;
	}

	public String getImgList() {
		return imgList;
	}

	public void setImgList(String imgList) {
		this.imgList = imgList;
	}

	public String getGpxFileName() {
		return gpxFileName;
	}

	public void setGpxFileName(String gpxFileName) {
		this.gpxFileName = gpxFileName;
	}

	public boolean getVocalizeWithTalkBack() {
		return vocalizeWithTalkBack;
	}

	public void setVocalizeWithTalkBack(boolean vocalizeWithTalkBack) {
		this.vocalizeWithTalkBack = vocalizeWithTalkBack;
	}

}
