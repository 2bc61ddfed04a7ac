/*
 * Single-constant enum of profiles, each constant carrying a display name read by getName.
 */
package com.tormerix.thinclusivo.core.thidatamanager.thidatamodel;

import java.io.Serializable;

public enum THIProfile implements Serializable{
	BASIC("básico");
	
	private String name;
	
	private THIProfile(String name){
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
