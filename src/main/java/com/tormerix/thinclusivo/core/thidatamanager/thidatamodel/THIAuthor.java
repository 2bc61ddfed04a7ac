/*
 * Serializable holder for an author's name, biography, photo reference, sign-language and audio
 * locations and a TalkBack vocalization flag, attached to info objects through
 * THIFeaturedInfoObject. Values are stored exactly as passed, and nothing checks for null or empty
 * strings.
 */
package com.tormerix.thinclusivo.core.thidatamanager.thidatamodel;

import java.io.Serializable;

public class THIAuthor implements Serializable {

	private String name;
	private String biography;
	private String photo;
	private String signLanguageLocation;
	private String audioLocation;
	private boolean vocalizeWithTalkBack;
	
	
	
	
	
	/**
	 * Three values are assigned directly and three through setters. Each setter is a plain
	 * assignment, so the result is the same, but a subclass that overrides those setters would
	 * have them called during construction.
	 */
	public THIAuthor(String name, String biography, String photo,String signLanguageLocation,
			String audioLocation, boolean vocalizeWithTalkBack) {
		this.name = name;
		this.biography = biography;
		this.photo = photo;
		this.setSignLanguageLocation(signLanguageLocation);
		this.setAudioLocation(audioLocation);
		this.setVocalizeWithTalkBack(vocalizeWithTalkBack);
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getBiography() {
		return biography;
	}
	public void setBiography(String biography) {
		this.biography = biography;
	}
	public String getPhoto() {
		return photo;
	}
	public void setPhoto(String photo) {
		this.photo = photo;
	}
	public String getSignLanguageLocation() {
		return signLanguageLocation;
	}
	public void setSignLanguageLocation(String signLanguageLocation) {
		this.signLanguageLocation = signLanguageLocation;
	}
	public String getAudioLocation() {
		return audioLocation;
	}
	public void setAudioLocation(String audioLocation) {
		this.audioLocation = audioLocation;
	}
	public boolean isVocalizeWithTalkBack() {
		return vocalizeWithTalkBack;
	}
	public void setVocalizeWithTalkBack(boolean vocalizeWithTalkBack) {
		this.vocalizeWithTalkBack = vocalizeWithTalkBack;
	}
	
	
}
