/*
 * Serializable wrapper around an info-object array; the no-arg constructor stores an empty array,
 * and getArray returns the stored array itself.
 */
package com.tormerix.thinclusivo.core.thidatamanager.thidatamodel;

import java.io.Serializable;

public class THIInfoObjectArray implements Serializable {

	private THIInfoObject[] array;
	
	public THIInfoObjectArray(THIInfoObject[] array) {
		this.array = array;
	}

	public THIInfoObjectArray() {
		this.array = new THIInfoObject[0];
	}

	public THIInfoObject[] getArray() {
		return array;
	}
	
}
