/*
 * Enumerates packet item kinds: a null kind, normal content and three additives, each with a name
 * and an integer. Static helpers convert between the enum, its name string and a separate numeric
 * string code used by the list converters. Unrecognized input maps to THIPacketNullType or null.
 */
package com.tormerix.thinclusivo.core.thipacketsmanager;

import java.util.ArrayList;

public enum THIDownloadPacketItemType
{
	THIPacketNullType("THIPacketNullType",								-1),
	THIPacketNormalType("THIPacketNormalType",							0),
	THIPacketAditiveAudioType("THIPacketAditiveAudioType",				1),
	THIPacketAditiveSignLanguageType("THIPacketAditiveSignLanguageType",		2),
	THIPacketAditiveCreativeDescriptionType("THIPacketAditiveCreativeDescriptionType",	3);

	private String strName;
	/**
	 * integerType differs from the numeric string codes below: SignLanguage is 2 here but "1" as a
	 * code, and Audio is 1 here but "9999".
	 */
	private int integerType;

	//Construtor
	THIDownloadPacketItemType(String strName, int value) {
		this.strName = strName;
		this.integerType = value;
	}

	public String getStrName() {
		return this.strName;
	}

	public int getIntegerType() {
		return this.integerType;
	}


	/**
	 * Null, empty and unknown names all give THIPacketNullType, so the result is never null.
	 */
	public static THIDownloadPacketItemType fromStringToAditiveType(String stringTypeAditive) {
		if (stringTypeAditive == null) return THIDownloadPacketItemType.THIPacketNullType;
		else if (stringTypeAditive.equals("")) return THIDownloadPacketItemType.THIPacketNullType;
		else if (stringTypeAditive.equals("THIPacketNormalType")) return THIDownloadPacketItemType.THIPacketNormalType;
		else if (stringTypeAditive.equals("THIPacketAditiveAudioType")) return THIDownloadPacketItemType.THIPacketAditiveAudioType;
		else if (stringTypeAditive.equals("THIPacketAditiveSignLanguageType")) return THIDownloadPacketItemType.THIPacketAditiveSignLanguageType;
		else if (stringTypeAditive.equals("THIPacketAditiveCreativeDescriptionType")) return THIDownloadPacketItemType.THIPacketAditiveCreativeDescriptionType;
		else return THIDownloadPacketItemType.THIPacketNullType;
	}

	public static String toStringForAditiveType(THIDownloadPacketItemType typeAditive) {
		// THIPacketNullType has no name here and yields null, and a null argument throws
		// NullPointerException from the enum switch.
		switch (typeAditive) {
			case THIPacketNormalType:                       return "THIPacketNormalType";
			case THIPacketAditiveAudioType:                 return "THIPacketAditiveAudioType";
			case THIPacketAditiveSignLanguageType:          return "THIPacketAditiveSignLanguageType";
			case THIPacketAditiveCreativeDescriptionType:    return "THIPacketAditiveCreativeDescriptionType";
			default:                                        break;
		}

		return null;
	}

	public static String toStringNumberForAditiveType(THIDownloadPacketItemType typeAditive) {
		// Uses the same codes as fromStringAditiveToStringNumber, which works on names instead of
		// enum values; THIPacketNullType gives null.
		switch (typeAditive) {
			case THIPacketNormalType:                       return "0";
			case THIPacketAditiveAudioType:                 return "9999";
			case THIPacketAditiveSignLanguageType:          return "1";
			case THIPacketAditiveCreativeDescriptionType:    return "2";
			default:                                        break;
		}

		return null;
	}


	public static String fromStringNumberToStringAditive(String stringNumberAditive) {
		// Inverts the code mapping, so "1" gives the SignLanguage name. Other codes give null, and
		// a null argument throws NullPointerException from equals.
		if (stringNumberAditive.equals("0")) return "THIPacketNormalType";
		else if (stringNumberAditive.equals("9999")) return "THIPacketAditiveAudioType";
		else if (stringNumberAditive.equals("1")) return "THIPacketAditiveSignLanguageType";
		else if (stringNumberAditive.equals("2")) return "THIPacketAditiveCreativeDescriptionType";
		else return null;
	}


	public static String fromStringAditiveToStringNumber(String stringAditive) {
		if (stringAditive.equals("THIPacketNormalType")) return "0";
		else if (stringAditive.equals("THIPacketAditiveAudioType")) return "9999";
		else if (stringAditive.equals("THIPacketAditiveSignLanguageType")) return "1";
		else if (stringAditive.equals("THIPacketAditiveCreativeDescriptionType")) return "2";
		else return null;
	}


	/**
	 * Elements are type names, each replaced by its code at the same position, so
	 * ["THIPacketNormalType","THIPacketAditiveAudioType"] becomes ["0","9999"]. An unknown name
	 * leaves a null at its position.
	 */
	public static ArrayList<String> listOfStringTypesToListOfStringNumbers(ArrayList<String> listStringNumbers) {
		ArrayList<String> result = new ArrayList<String>();

		for(String s : listStringNumbers)
			result.add(fromStringAditiveToStringNumber(s));

		return result;
	}


	/**
	 * Maps each code back to its name by position, for example ["2","0"] to the
	 * CreativeDescription and Normal names, and the size is preserved.
	 */
	public static ArrayList<String> listOfStringNumbersToListOfStringTypes(ArrayList<String> listStringNumbers) {
		ArrayList<String> result = new ArrayList<String>();

		for(String s : listStringNumbers)
			result.add(fromStringNumberToStringAditive(s));

		return result;
	}
}
