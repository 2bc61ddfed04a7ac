/*
 * Names the two tag kinds, QR code and RFID.
 */
package com.tormerix.thinclusivo.core.thidatamanager.thidatamodel;

import java.io.Serializable;

public enum THITagType implements Serializable {
	QRCODE, RFID
}
