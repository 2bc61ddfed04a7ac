/*
 * Enumerates three languages, each carrying a short code and a display name.
 */
package com.tormerix.thinclusivo.core.thidatamanager.thidatamodel;

import java.io.Serializable;

public enum THILanguage implements Serializable{
	PT ("pt", "portuguÃªs"),
	EN ("en", "english"),
	ES("es", "espaÃ±ol");
	
	private String abbr;
	private String fullname;
	
	private THILanguage (String abbr, String fullname){
		this.abbr = abbr;
		this.fullname = fullname;
	}

	public String getAbbr() {
		return abbr;
	}

	public String getFullname() {
		return fullname;
	}
	
	/**
	 * Matching is exact and case-sensitive against "PT", "EN" and "ES" only. Null, empty and any
	 * other string, such as "pt", return null rather than throwing.
	 */
	public static THILanguage getLanguageByAbbr(String abbr){
		if(abbr == null)
			return null;
		if(abbr.equals(""))
			return null;
		if (abbr.equals("PT"))
			return THILanguage.PT;
		if (abbr.equals("EN"))
			return THILanguage.EN;
		if (abbr.equals("ES"))
			return THILanguage.ES;

		return null;
	}
	
}
