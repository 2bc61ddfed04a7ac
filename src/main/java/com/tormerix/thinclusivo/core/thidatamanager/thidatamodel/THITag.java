package com.tormerix.thinclusivo.core.thidatamanager.thidatamodel;

import java.io.Serializable;

/**
 * Tag that identifies an info object when read (a QR code or RFID id). Two tags are equal when
 * both id and type are equal, so a tag built from a scanned code finds the info object keyed by
 * the tag parsed from the packet.
 */
public class THITag implements Serializable {

	private String id = null;
	private THITagType type = null;

	public THITag(String id, THITagType type) {
		this.id = id;
		this.type = type;
	}

	public THITagType getType() {
		return type;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof THITag))
			return false;
		THITag other = (THITag) o;
		return (id == null ? other.id == null : id.equals(other.id)) && type == other.type;
	}

	@Override
	public int hashCode() {
		return 31 * (id == null ? 0 : id.hashCode()) + (type == null ? 0 : type.hashCode());
	}

}
