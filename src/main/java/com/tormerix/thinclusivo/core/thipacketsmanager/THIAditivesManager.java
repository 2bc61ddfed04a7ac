/*
 * Keeps, for each packet ID string, the ordered list of additive type names recorded for that
 * packet, and answers which types can be installed, updated or removed. Adds and removes convert
 * types through THIDownloadPacketItemType names. The install checks combine that map with packet
 * lookups in THIDataProvider and the packet's content flags. The map round-trips through a text
 * form: toString writes "id,type,...;" groups, and initAditivesManagerFromString reads them back
 * and registers each ID with THIDataProvider. Candidate type lists come from one static list that
 * whichever getter runs first builds, and all instances share it.
 */
package com.tormerix.thinclusivo.core.thipacketsmanager;

import android.util.Log;

import com.tormerix.thinclusivo.core.thidatamanager.manager.THIDataProvider;
import com.tormerix.thinclusivo.core.thidatamanager.thidatamodel.THIPacket;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

public class THIAditivesManager
{
	private static final String TAG = "THIAditivesManager";

	private static ArrayList<String> resultPossibleAditivesToInstall;         //Resultado lista de aditivos para instalar
	/**
	 * Created on first use by the four getInstallable/getUpdatable methods, always with the
	 * Normal, SignLanguage and CreativeDescription names only.
	 */
	private static ArrayList<String> arrayAllPossibleAditivesToInstall;      //Lista de todos os possiveis aditivos a instalar

	/**
	 * Maps a packet ID as decimal text, such as "42", to its additive type names in insertion
	 * order. Keys are strings while THIDataProvider uses ints, so callers convert with "" + id.
	 */
	private HashMap<String, ArrayList<String>> dictAditivePackets;

	public THIAditivesManager() {
		dictAditivePackets = new HashMap<String, ArrayList<String>>();
	}

	//Adiciona aditivo a packetID
	public void addAditiveToPacket(THIDownloadPacketItemType type, String packetID) {
		// The first additive for a packet creates a one-element list, and later calls append only
		// names not yet present. Adding Audio twice to "42" therefore leaves
		// ["THIPacketAditiveAudioType"].
		if (this.dictAditivePackets.get(packetID) == null) {
			ArrayList<String> tmpAditiveArray = new ArrayList<String>();
			tmpAditiveArray.add(THIDownloadPacketItemType.toStringForAditiveType(type));

			this.dictAditivePackets.put(packetID,tmpAditiveArray);
			System.out.println("NEW DICT SIZE 1: " + this.dictAditivePackets.size());
		}
		else {
			ArrayList<String> tmpAditiveArray = this.dictAditivePackets.get(packetID);
			if (tmpAditiveArray != null)
				if (!tmpAditiveArray.contains(THIDownloadPacketItemType.toStringForAditiveType(type))) {
					tmpAditiveArray.add(THIDownloadPacketItemType.toStringForAditiveType(type));
					this.dictAditivePackets.put(packetID, tmpAditiveArray);
				}
		}
		System.out.println("NEW DICT SIZE 2: " + this.dictAditivePackets.size());
	}


	//Adiciona aditivos a packetID
	public void addAditiveToPacket(ArrayList<String> aditiveArray, String packetID) {
		// Each name is converted to its enum and back, so the stored text is the name produced by
		// toStringForAditiveType.
		for (String tmp : aditiveArray) {
			addAditiveToPacket(THIDownloadPacketItemType.fromStringToAditiveType(tmp), packetID);
		}
	}


	//Remove aditivo de packetID
	public void removeAditiveFromPacket(THIDownloadPacketItemType type, String packetID) {
		// A packet with no entry is only logged; nothing is thrown.
		if (this.dictAditivePackets.get(packetID) == null) {
			Log.i(TAG, "THIAditivesManager - Erro ao remover aditivo");
		}
		else {
			ArrayList<String> tmpAditiveArray = this.dictAditivePackets.get(packetID);

			for(String s : tmpAditiveArray) {
				System.out.println("TMP: " + s);
			}

			// When the only remaining additive is the type passed, the whole packet entry is
			// removed, so this path leaves no empty list behind.
			if (tmpAditiveArray.size() == 1 && tmpAditiveArray.contains(THIDownloadPacketItemType.toStringForAditiveType(type))) {
				this.dictAditivePackets.remove(packetID);
			}
			else {
				// indexOf finds the first matching name, and a type not recorded leaves the list
				// unchanged. Example: ["THIPacketNormalType","THIPacketAditiveAudioType"] minus
				// Audio becomes ["THIPacketNormalType"], and the key is kept.
				int pos = tmpAditiveArray.indexOf(THIDownloadPacketItemType.toStringForAditiveType(type));
				if (pos != -1) {
					tmpAditiveArray.remove(pos);

					for(String s : tmpAditiveArray) {
						System.out.println("TMPPOS: " + s);
					}
				}
			}
		}
	}


	//Remove aditivos de packetID
	public void removeAditiveToPacket(ArrayList<String> aditiveArray, String packetID) {
		// Each name goes through removeAditiveFromPacket, so removing every recorded name one by
		// one ends with the packet's key removed when the last one goes.
		for (String tmp : aditiveArray) {
			removeAditiveFromPacket(THIDownloadPacketItemType.fromStringToAditiveType(tmp), packetID);
		}
	}


	//Remove todos os aditivos de packetID
	public void removeAllAdictivesFromPacket(String packetID) {
		if (this.dictAditivePackets.get(packetID) == null) {
			Log.i(TAG, "THIAditivesManager - Erro ao remover aditivos");
		}
		else {
			this.dictAditivePackets.remove(packetID);
		}
	}


	@Override
	public String toString() {
		System.out.println("ADITIVE TOSTRING");
		// Returns an empty string when nothing is recorded, which initAditivesManagerFromString
		// reads back as a new empty manager.
		if(this.dictAditivePackets == null) {
			System.out.println("ADITIVE TOSTRING dictAditivePackets NULL");
			return "";
		}
		else if(this.dictAditivePackets.size() == 0) {
			System.out.println("ADITIVE TOSTRING dictAditivePackets SIZE == 0");
			return "";
		}
		else {
			System.out.println("ADITIVE TOSTRING dictAditivePackets ELSE");
			System.out.println("ADITIVE TOSTRING dictAditivePackets SIZE: " + this.dictAditivePackets.size());
			String result = "";
			for (Integer intPackageID : THIDataProvider.packets.keySet()) {
				System.out.println("PACKETS KEYS: " + intPackageID);
			}

			// Output follows the order of THIDataProvider.allPackets and includes only packets
			// listed there. Example: allPackets [3, 5] with map {"5": [Normal, Audio]} yields
			// "5,THIPacketNormalType,THIPacketAditiveAudioType;".
			for (int intPackageID : THIDataProvider.allPackets) {
				ArrayList<String> tmp = this.dictAditivePackets.get("" + intPackageID);
				if(tmp != null) {
					result = result + intPackageID + ",";
					// i counts the names written so far, so the last name of each packet ends with
					// ';' instead of ','.
					int i = 0;
					for (String tmpS : tmp) {
						i++;
						if (i < tmp.size())
							result = result + tmpS + ",";
						else
							result = result + tmpS + ";";
					}
				}
			}
			System.out.println("ADITIVE TOSTRING RESULT: " + result);
			return result;
		}
	}

	//Инициализация на основании строки
	public THIAditivesManager initAditivesManagerFromString(String packetsInfoStr) {
		// Null or empty input returns a new empty manager and leaves this instance's map as it
		// was. Other input replaces this map and returns this.
		if(packetsInfoStr == null) {
			System.out.println("ADITIVEMANAGER STR NULO");
			return  new THIAditivesManager();
		}
		if(packetsInfoStr.equals("")) {
			System.out.println("ADITIVEMANAGER STR EQUALS");
			return new THIAditivesManager();
		}
		else {
			this.dictAditivePackets = new HashMap<String, ArrayList<String>>();
			System.out.println("ADITIVEMANAGER STR ELSE");
			System.out.println("ADITIVEMANAGER STR: " + packetsInfoStr);
			// Groups are split on ';' and each group on ','. The first token is the packet ID, and
			// the rest are kept in order as type names without conversion to the enum.
			StringTokenizer stLine = new StringTokenizer(packetsInfoStr, ";");
			while (stLine.hasMoreTokens()) {
				String linePacketInfo = stLine.nextToken();
				System.out.println("LINEPACKETINFO: " + linePacketInfo);
				StringTokenizer stLinePacketInfo = new StringTokenizer(linePacketInfo, ",");
				String packetID = stLinePacketInfo.nextToken();
				StringTokenizer stTmpAditivesStr = stLinePacketInfo;
				System.out.println("arrayTmpAditivesStr: " + stTmpAditivesStr);

				System.out.println("pkID: " + packetID);

				// Integer.parseInt throws NumberFormatException for a non-numeric ID, which ends
				// parsing with the new map only partly filled.
				THIDataProvider.addAllPackets(Integer.parseInt(packetID));

				ArrayList<String> arrayAditiveTmp = new ArrayList<String>();
				while (stTmpAditivesStr.hasMoreTokens()) {
					String aditivesTmp = stTmpAditivesStr.nextToken();
					arrayAditiveTmp.add(aditivesTmp);
				}

				System.out.println("ADICIONA AO DICTADITIVEPACKETS");
				// A repeated ID replaces the list from the earlier group.
				this.dictAditivePackets.put(packetID, arrayAditiveTmp);
			}

			for (Map.Entry<String, ArrayList<String>> entry : this.dictAditivePackets.entrySet()) {
					System.out.println(entry.getKey() + " - " + entry.getValue());
			}

			return this;
		}
	}


	//Retorna o último aditivo adicionado a pacote
	public THIDownloadPacketItemType getLastAddedAditiveForPacket(String packetID) {
		// Returns THIPacketNullType when the packet has no entry. Otherwise it converts the list's
		// last name, which is the latest append from addAditiveToPacket or the last name parsed
		// from the string.
		if (this.dictAditivePackets.get(packetID) == null) {
			Log.i(TAG, "THIAditivesManager - Erro 1 ao obter \u009cltimo aditivo adicionado");
			return THIDownloadPacketItemType.THIPacketNullType;
		}
		else {
			ArrayList<String> arrayTmp = this.dictAditivePackets.get(packetID);
			if (arrayTmp == null) {
				Log.i(TAG, "THIAditivesManager - Erro 2 ao obter \u009cltimo aditivo adicionado");
				return THIDownloadPacketItemType.THIPacketNullType;
			}
			else
				return THIDownloadPacketItemType.fromStringToAditiveType(arrayTmp.get(arrayTmp.size()-1));
		}
	}

	
	//Verifica se está aditivo pode (deve) ser instalado para pacote packetID
	public boolean canInstallAditive(THIDownloadPacketItemType type, String packetID) {
		String aditiveToTest = THIDownloadPacketItemType.toStringForAditiveType(type);
		ArrayList<String> installedAdditives = this.dictAditivePackets.get(packetID);

		// With no recorded additives, the packet is looked up online first, then with
		// getPacketForId, then among featured packets; the result is false if none match.
		if (installedAdditives == null) {
			//Significa que ainda não possui qualquer aditivo instalado

			System.out.println("INSTALLED ADDITIVES NULOS");
			// packetID must parse as an int here, or NumberFormatException is thrown.
			THIPacket pk = THIDataProvider.getOnlinePacketForId(Integer.parseInt(packetID));
			if(pk == null) {
				System.out.println("CANINSTALLADDITIVE PACKET ID: " + packetID);
				System.out.println("PACkET NULO");
				pk = THIDataProvider.getPacketForId(Integer.parseInt(packetID));
				if(pk == null) {
					System.out.println("PACKET INSTALADO NULO");
					pk = THIDataProvider.getFeaturedPacketForId(Integer.parseInt(packetID));
					if(pk == null) {
						return false;
					}
				}
				else {
					System.out.println("PACkET INSTALADO NAO NULO");
				}
			}
			else {
				System.out.println("PACKET ONLINE N\u00ccO NULO: " + packetID);
			}

			// NormalType is allowed whenever a packet is found, and each additive type depends on
			// the matching content flag. THIPacketNullType falls through to false. Example: no
			// record for "7" and online packet 7 with hasSignLanguageVideos true gives true for
			// SignLanguage.
			switch (type) {
			case THIPacketNormalType:
				return true;
			case THIPacketAditiveAudioType:
				return pk.hasVocalizations();
			case THIPacketAditiveSignLanguageType:
				return pk.hasSignLanguageVideos();
			case THIPacketAditiveCreativeDescriptionType:
				return pk.hasCreativeDescriptions();
			default:
				break;
			}
		}
		else {
			// A name already in the list is refused, so NormalType becomes false once it is
			// recorded.
			if (installedAdditives.contains(aditiveToTest)) {
				//Este aditivo já está instalado, não pode ser instalado novamente
				System.out.println("JA EST\u00e7 INSTALADO");
				return false;
			}
			else {
				System.out.println("NAO EST\u00e7 INSTALADO");
				//Este aditivo ainda não está instalado, verificar se pode ser instalado
				THIPacket pk = THIDataProvider.getOnlinePacketForId(Integer.parseInt(packetID));
				if(pk == null) {
					pk = THIDataProvider.getPacketForId(Integer.parseInt(packetID));
					if(pk == null) return false;
				}

				switch (type) {
				case THIPacketNormalType:
					return true;
				case THIPacketAditiveAudioType:
					System.out.println("pk.hasVocalizations(): " + pk.hasVocalizations());
					return pk.hasVocalizations();
				case THIPacketAditiveSignLanguageType:
					System.out.println("pk.hasSignLanguageVideos(): " + pk.hasSignLanguageVideos());
					return pk.hasSignLanguageVideos();
				case THIPacketAditiveCreativeDescriptionType:
					System.out.println("pk.hasCreativeDescriptions(): " + pk.hasCreativeDescriptions());
					return pk.hasCreativeDescriptions();
				default:
					break;
				}
			}
		}

		return false;
	}


	//Verifica se aditivo "type" pode (deve) ser atualizado em packetID
	public boolean canUpdateAditive(String type, String packetID) {
		// True only when type equals a name already recorded for the packet, and an unrecorded
		// packet gives false. Example: {"5": [THIPacketNormalType]} gives true for
		// "THIPacketNormalType" and false for any other name.
		ArrayList<String> installedAttadives = this.dictAditivePackets.get(packetID);
		System.out.println("ADITIVETOUPDATE: " + type);
		System.out.println("PACKETID: " + packetID);
		System.out.println("--------");
		if (installedAttadives == null)
			return false;
		for (String s : installedAttadives) {
			if (s.equals(type))
				return true;
			else
				System.out.println("ADITIVE: " + s);
		}
		System.out.println("--------");

		return false;
	}


	//Verifica se está aditivo pode (deve) ser instalado para pacote packetID
	public boolean canInstallAditiveUsingPacket(THIDownloadPacketItemType type, THIPacket pk) {
		String aditiveToTest = THIDownloadPacketItemType.toStringForAditiveType(type);
		// A null packet skips the map lookup and gives false in every branch.
		ArrayList<String> installedAdditives = pk == null ? null : this.dictAditivePackets.get("" + pk.getId());

		if (installedAdditives == null) {
			//Significa que ainda não possui qualquer aditivo instalado
			if (pk == null) return false;

			switch (type) {
			case THIPacketNormalType:
				return true;
			case THIPacketAditiveAudioType:
				return pk.hasVocalizations();
			case THIPacketAditiveSignLanguageType:
				return pk.hasSignLanguageVideos();
			case THIPacketAditiveCreativeDescriptionType:
				return pk.hasCreativeDescriptions();
			default:
				break;
			}
		}
		else {
			if (installedAdditives.contains(aditiveToTest)) {
				//Este aditivo já está instalado, não pode ser instalado novamente
				return false;
			}
			else {
				if (pk == null) return false;

				switch (type) {
				case THIPacketNormalType:
					return true;
				case THIPacketAditiveAudioType:
					return pk.hasVocalizations();
				case THIPacketAditiveSignLanguageType:
					return pk.hasSignLanguageVideos();
				case THIPacketAditiveCreativeDescriptionType:
					return pk.hasCreativeDescriptions();
				default:
					break;
				}
			}
		}

		return false;
	}


	//Retorna todos os aditivos possíveis para serem instalados em packetID
	public ArrayList<String> getInstallableAditivesForPacket(String pk_id) {
		// Candidates are only the three names in the static list, so Audio is never returned here
		// even when the packet has vocalizations.
		if (arrayAllPossibleAditivesToInstall == null) {
			System.out.println("AQUI AQUI ARRAY NULO");
			arrayAllPossibleAditivesToInstall = new ArrayList<String>(Arrays.asList(
				"THIPacketNormalType",
				"THIPacketAditiveSignLanguageType",
				"THIPacketAditiveCreativeDescriptionType"));
		}

		ArrayList<String> result = new ArrayList<String>();
		// The result keeps the candidate order: Normal, SignLanguage, CreativeDescription.
		for (String type : arrayAllPossibleAditivesToInstall) {
			System.out.println("AQUI AQUI typeStr: " + type);
			if (canInstallAditive(THIDownloadPacketItemType.fromStringToAditiveType(type),pk_id)) {
				System.out.println("canInstallAditive: " + type);
				result.add(type);
			}
		}

		return result;
	}


	//Retorna todos os aditivos possíveis para serem instalados
	public ArrayList<String> getInstallableAditivesForPacket(THIPacket pk) {
		if (arrayAllPossibleAditivesToInstall == null) {
			arrayAllPossibleAditivesToInstall = new ArrayList<String>(Arrays.asList(
				"THIPacketNormalType",
				"THIPacketAditiveSignLanguageType",
				"THIPacketAditiveCreativeDescriptionType"));
		}

		ArrayList<String> result = new ArrayList<String>();
		for (String type : arrayAllPossibleAditivesToInstall)
			if (canInstallAditiveUsingPacket(THIDownloadPacketItemType.fromStringToAditiveType(type),pk))
				result.add(type);

		return result;
	}


	//Retorna aditivos atualizáveis para pacote packetID
	public ArrayList<String> getUpdatableAditivesForPacket(String pk_id) {
		if (arrayAllPossibleAditivesToInstall == null) {
			arrayAllPossibleAditivesToInstall = new ArrayList<String>(Arrays.asList(
				"THIPacketNormalType",
				"THIPacketAditiveSignLanguageType",
				"THIPacketAditiveCreativeDescriptionType"));
		}

		ArrayList<String> result = new ArrayList<String>();
		// Updatable types are candidates already recorded for the packet, so a recorded Audio
		// entry is not reported.
		for (String type : arrayAllPossibleAditivesToInstall)
			if (canUpdateAditive(type, pk_id))
				result.add(type);

		return result;
	}


	//Retorna aditivos atualizáveis
	public ArrayList<String> getUpdatableAditivesForPacket(THIPacket pk) {
		if (arrayAllPossibleAditivesToInstall == null) {
			arrayAllPossibleAditivesToInstall = new ArrayList<String>(Arrays.asList(
				"THIPacketNormalType",
				"THIPacketAditiveSignLanguageType",
				"THIPacketAditiveCreativeDescriptionType"));
		}

		ArrayList<String> result = new ArrayList<String>();
		// A null packet gives an empty list without any lookup.
		for (String type : arrayAllPossibleAditivesToInstall)
			if (pk != null && canUpdateAditive(type, "" + pk.getId()))
				result.add(type);

		return result;
	}


	//Retorna os aditivos removíveis
	public ArrayList<String> getRemovableAditivesForPacket(String pk_id) {
		// Returns the map's own list or null, so callers that modify it change the stored record
		// directly.
		return this.dictAditivePackets.get(pk_id);
	}


	//Retorna os aditivos removíveis
	public ArrayList<String> getRemovableAditivesForPacket(THIPacket pk) {
		return this.dictAditivePackets.get("" + pk.getId());
	}

	
	//Retorna TRUE se existem aditivos possíveis para pacote packetID
	public boolean hasAditivesForPacket(String packetID) {
		// True if any of the three candidate types passes canInstallAditive. For a packet with
		// nothing recorded, Normal passes whenever the packet is found.
		ArrayList<String> resultArray = this.getInstallableAditivesForPacket(packetID);
		return (resultArray.size() > 0);
	}

	
	//Retorna TRUE se existem aditivos possíveis
	public boolean hasAditivesForPacketUsingPacket(THIPacket pk) {
		ArrayList<String> resultArray = this.getInstallableAditivesForPacket(pk);
		return (resultArray.size() > 0);
	}

	
	/**
	 * Returns the stored list itself, or null when the packet has no entry.
	 */
	public ArrayList<String> getInstalledAditivesForPacket(String packetID) {
		System.out.println("PACKETID: " + packetID);
		System.out.println("dictAditivePackets size: " + this.dictAditivePackets.size());
		for(String key : this.dictAditivePackets.keySet()) {
			System.out.println("AQUI AQUI KEY: " + key );
		}
		return this.dictAditivePackets.get(packetID);
	}
}
