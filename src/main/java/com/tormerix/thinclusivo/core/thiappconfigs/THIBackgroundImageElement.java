package com.tormerix.thinclusivo.core.thiappconfigs;

import java.util.ArrayList;

public class THIBackgroundImageElement {
	public  String url;
	public  String dateCreation;
	public  boolean hasCopyRights;
	public THIBackgroundImageElement(String url, String dateCreation, boolean hasCopyRights)
	{
		this.url=url;
		this.dateCreation=dateCreation;
		this.hasCopyRights=hasCopyRights;
	}
	/**
	 * The boolean prints as "true" or "false", which getActualImageURL parses back into the flag.
	 */
	public String toSplitedString()
	{
		return new String(this.url+";"+this.dateCreation+";"+this.hasCopyRights);
	}
	public ArrayList<String> toStrintSet()
	{
		ArrayList<String> res=new ArrayList<String>();
		res.add(this.url);
		res.add(this.dateCreation);
		res.add(this.hasCopyRights+"");
		return res;
	}

}
