package com.caltelin.gpx.beans;

import java.util.HashMap;

/**
 * This object contains the data on the extension tags of gpx file as it is defined in the schema.
 * 
 * 
 */
public class Extension {

	/**
	 * We use a key/value storage to store the data on the different tags.
	 */
	protected HashMap<String, Object> extensionData;

	/**
	 * Return the whole data of the currently parsed extension tags.
	 * 
	 * @return
	 */
	public HashMap<String, Object> getExtensionData() {
		return extensionData;
	}

	/**
	 * Set the whole data storage.
	 * 
	 * @param extensionData
	 */
	public void setExtensionData(HashMap<String, Object> extensionData) {
		// The given map is kept as is, not copied; passing null brings back the empty state that
		// addExtensionData later fills.
		this.extensionData = extensionData;
	}

	/**
	 * Add a key/value pair to the extensionData map.
	 * 
	 * @param key
	 * @param value
	 */
	public void addExtensionData(String key, Object value) {
		// The map is created only on the first add, so it stays null until then and both readers
		// treat null as having no data.
		if (this.extensionData == null) {
			this.extensionData = new HashMap<String, Object>();
		}
		this.extensionData.put(key, value);
	}

	/**
	 * Return the data for the given key.
	 * 
	 * @param key
	 * @return
	 */
	public Object getExtensionData(String key) {
		if (this.extensionData != null) {
			return this.extensionData.get(key);
		}
		return null;
	}

	/**
	 * Return the number of extensions currenty parsed.
	 * 
	 * @return
	 */
	public int getExtensionsParsed() {
		// A map that was never created counts as zero extensions.
		if (this.extensionData != null) {
			return this.extensionData.size();
		}
		return 0;
	}
}
