/*
 * Two packet kinds, indoor and outdoor, held in THIPacket's type field.
 */
package com.tormerix.thinclusivo.core.thidatamanager.thidatamodel;

import java.io.Serializable;

public enum THIPacketType implements Serializable{
	INDOOR, OUTDOOR
}
