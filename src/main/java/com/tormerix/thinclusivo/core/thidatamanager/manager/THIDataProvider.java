/*
 * Holds the app's route ("packet") and POI state in static maps shared by every caller, with no
 * instances and no synchronization. Loaders read a packet-list XML from external storage or an
 * online XML string, parse it through THIXMLParser, and filter the parsed packets into the
 * installed map (packets), the featured map or the online map. Most lookups assume their packet id
 * is already in packets, so a getRoutes-style loader must run before them. Separate tables stage
 * POI screen coordinates, and a proximity search picks the nearest GPS-tagged POI of a packet
 * inside a configurable radius.
 */
package com.tormerix.thinclusivo.core.thidatamanager.manager;

import android.annotation.SuppressLint;
import android.location.Location;

import com.tormerix.thinclusivo.core.thiappconfigs.THIUserDefaults;
import com.tormerix.thinclusivo.core.thidatamanager.thidatamodel.THIAuthor;
import com.tormerix.thinclusivo.core.thidatamanager.thidatamodel.THIFeature;
import com.tormerix.thinclusivo.core.thidatamanager.thidatamodel.THIFeaturedInfoObject;
import com.tormerix.thinclusivo.core.thidatamanager.thidatamodel.THIGenericPair;
import com.tormerix.thinclusivo.core.thidatamanager.thidatamodel.THIInfoObject;
import com.tormerix.thinclusivo.core.thidatamanager.thidatamodel.THILanguage;
import com.tormerix.thinclusivo.core.thidatamanager.thidatamodel.THIPacket;
import com.tormerix.thinclusivo.core.thidatamanager.thidatamodel.THITag;
import com.tormerix.thinclusivo.core.thidatamanager.thidatamodel.THITagType;
import com.tormerix.thinclusivo.core.utils.THIFileUtils;
import com.tormerix.thinclusivo.ui.THIApplication;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class THIDataProvider {

	/**
	 * Installed routes keyed by packet id; packetIsInstalled, every info-object lookup and the QR
	 * code searches read this map, and several loaders clear or refill it.
	 */
	public static HashMap<Integer, THIPacket> packets = new HashMap<Integer, THIPacket>();
	
	/**
	 * Featured routes keyed by id, filled by getFeaturedRoutes and getFeaturedRoutesForLanguage
	 * from the local packet-list file.
	 */
	public static HashMap<Integer, THIPacket> featuredPackets = new HashMap<Integer, THIPacket>();
	/**
	 * Online routes keyed by id that are shown for download or update; entries leave it when
	 * addAllPackets takes their id or when it is cleared.
	 */
	private static HashMap<Integer, THIPacket> onlinePackets = new HashMap<Integer, THIPacket>();
	/**
	 * Coordinate triples {x, y, frag} keyed by the first argument of AddPoiCoords and read back by
	 * VerifyPoiCoords using a POI id.
	 */
	private static Hashtable<Integer, int[]> poisCoord = new Hashtable<Integer, int[]>();
	/**
	 * Map coordinates keyed by packet id; GetPoiMapCoords removes an entry when it reads it, so
	 * each stored value is handed out once.
	 */
	private static Hashtable<Integer, int[]> poisMapCoord = new Hashtable<Integer, int[]>();
	/**
	 * POIs of the current route keyed by POI id; constructActualPOIS adds to it without clearing,
	 * so call clearActualPOIS first when switching routes.
	 */
	public static HashMap<Integer, THIInfoObject> actualPOIS = new HashMap<Integer, THIInfoObject>();
	
	// Lista de todos os roteiros
	public static ArrayList<Integer> allPackets = new ArrayList<Integer>();
	
	
	/**
	 * Controla se a app vai mostrar ou nao os percursos em destaque  independentimente do seu intervalo de exibicao
	 *
	 */
	 
	private static boolean isShowingFeaturedAlways = true;
	
	/**
	 * A global flag with no reader in this class.
	 */
	public static boolean autoVocalization = false;
	
	/**
	 * Replaces any packet already stored under the same id.
	 */
	public static void addPacket(THIPacket packet){
		packets.put(packet.getId(), packet);
		
	}
	
	
	public static void addOnlinePacket(THIPacket packet){
		onlinePackets.put(packet.getId(), packet);
	}
	
	/**
	 * Adiciona o percurso com id packetId a lista
	 */
	public static void addAllPackets(int packetId){
		// The contains check keeps allPackets free of duplicate ids.
		if(!allPackets.contains(packetId))
			allPackets.add(packetId);
		
		// An id that is being tracked in allPackets no longer counts as an online offer.
		onlinePackets.remove(packetId);
		
		System.out.println("ONLINE PACKET NO ADDALL SIZE: "+onlinePackets.size());
	}
	
	
	/**
	 * Remove o percurso com id packetId da lista allPackets
	 */
	public static void removeAllPackets(int packetId){
		// Only the first matching entry is removed; the get(index) == packetId comparison unboxes
		// the Integer, so values are compared, not references.
		if(allPackets.contains(packetId)){
			for(int index = 0; index < allPackets.size(); index++){
				if(allPackets.get(index) == packetId){
					allPackets.remove(index);
					break;
				}
			}
		}

	}
	
	
	/**
	 * Remove todos os percursos da lista onlineList
	 */
	public static void clearOnlinePackets(){
		onlinePackets.clear();;
	}
	
	/**
	 * Remove todos os percursos da lista installedList
	 */
	public static void clearInstalledPackets(){
		packets.clear();
	}
	
	/**
	 * Remove todos os percursos da lista de percursos em destaque
	 */
	public static void clearFeaturedPackets(){
		featuredPackets.clear();
	}
	
	/**
	 * Reconstroi as POIS atuais a partir do id de um percurso
	 * 
	 * @param packetId
	 */
	public static void constructActualPOIS(int packetId) {
		// getInfoObjectsForPacket throws NullPointerException when packetId is not in packets, so
		// the route must be loaded before this call.
		THIInfoObject[] pois = getInfoObjectsForPacket(packetId);
		if(pois == null)
			return;
		// A POI already present under the same id is overwritten.
		for(THIInfoObject poi : pois)
			actualPOIS.put(poi.getId(), poi);
	}
	
	/**
	 * Remove todos os pois da lista atual
	 * 
	 */
	public static void clearActualPOIS() {
		actualPOIS.clear();
	}
	
	
	/**
	 * Builds a new map of installed packets in the given language; non-featured packets always
	 * pass, featured ones only when packetIsInstalled confirms their id.
	 */
	public static HashMap<Integer, THIPacket> packetsForLanguage(THILanguage language){
		HashMap<Integer, THIPacket> result = new HashMap<Integer, THIPacket>();
		
		for(THIPacket packet : packets.values()){
			if(packet.getLanguage().equals(language)){
				if(packet.isFeatured()) {//percurso em destaque
					
					if(packetIsInstalled(packet.getId()))//só coloca na lista se estiver instalado
						result.put(packet.getId(), packet);
				} else {
					result.put(packet.getId(), packet);	
				}
			}
		}
		return result;
	}
	
	/**
	 * Reads packets, not featuredPackets, so it returns only featured routes that are also
	 * installed.
	 */
	public static HashMap<Integer, THIPacket> featuredPacketsForLanguage(THILanguage language){
		HashMap<Integer, THIPacket> result = new HashMap<Integer, THIPacket>();
		
		for(THIPacket packet : packets.values()){
			if((packet.getLanguage().equals(language)) && (packet.isFeatured())){
				result.put(packet.getId(), packet);
			}
		}
		return result;
	}
	
	
	/**
	 * Throws NullPointerException when packetId is not installed.
	 */
	public static THIInfoObject[] getInfoObjectsForPacket(int packetId){
		return packets.get(packetId).getInfoObjects();
	}
	
	/**
	 * Returns the same array as getInfoObjectsForPacket; getPOISNearly calls this one.
	 */
	public static THIInfoObject[] getAllInfoObjectsForPacket(int packetId){
		return packets.get(packetId).getInfoObjects();
		
	}
	
	
	/**
	 * Returns installed packets in the order of the aditives string saved in user defaults,
	 * leaving out ids that are not in packets.
	 */
	public static THIPacket[] getPackets(){
		THIPacket[] result = new THIPacket[packets.size()];

		System.out.println("");
		// aqui esta sendo pego somente os roteiros que estao instalados e guardados no arquivo do userdefauts
		String packetsListAditives = THIUserDefaults.reloadAditivesManager(THIApplication.getContext());
		// Entries are separated by ";" and fields by ","; only the first field, the packet id, is
		// used.
		String[] packetListAditives = packetsListAditives.split(";");
		
		// An empty saved string yields an empty array before any parsing; otherwise
		// Integer.parseInt would fail on the empty field.
		if(packetsListAditives.equals(""))
			return new THIPacket[0];
		
		int i = 0;
		for(String s : packetListAditives){
			String aux[] = s.split(",");
			
			// se existir na lista de roteiros, colocar no resultado
			if(packets.containsKey(Integer.parseInt(aux[0]))){
				result[i] = packets.get(Integer.parseInt(aux[0]));
				i++;
			}
		}
		// The array was sized to packets.size(); copyOf trims it to the i entries that matched.
		return Arrays.copyOf(result, i);
	}
	
	public static THIPacket[] getFeaturedPackets(){
		THIPacket[] result = new THIPacket[0];
		// toArray with a zero-length array allocates a correctly sized THIPacket array; order
		// follows the HashMap and is unspecified.
		result = featuredPackets.values().toArray(result);
		return result;
	}
	
	
	public static ArrayList<THIPacket> getFeaturedPacketsToList(){
		System.out.println("THIDATAPROVIDER GETPACKETS SIZE: "+packets.size());
		ArrayList<THIPacket> myPackets = new ArrayList<THIPacket>();
		
		// Copies into a new list, so callers can change it without touching featuredPackets.
		for(THIPacket p : featuredPackets.values()){
			myPackets.add(p);
		}
		
		System.out.println("THIDATAPROVIDER MYPACKETS SIZE: "+myPackets.size());
		return myPackets;
	}
	
	
	
	/**
	 * Unlike getPackets this ignores the saved aditives list and returns every entry of packets in
	 * HashMap order.
	 */
	public static ArrayList<THIPacket> getPacketsToList(){
		System.out.println("THIDATAPROVIDER GETPACKETS SIZE: "+packets.size());
		ArrayList<THIPacket> myPackets = new ArrayList<THIPacket>();
		
		for(THIPacket p : packets.values()){
			myPackets.add(p);
		}
		
		System.out.println("THIDATAPROVIDER MYPACKETS SIZE: "+myPackets.size());
		return myPackets;
	}
	
	
	public static THIPacket[] getOnlinePackets(){
		THIPacket[] result = new THIPacket[0];
		result = onlinePackets.values().toArray(result);
		return result;
	}
	
	/**
	 * Returns a new list; editing it leaves onlinePackets unchanged.
	 */
	public static ArrayList<THIPacket> getOnlinePacketToList(){
		System.out.println("THIDATAPROVIDER GETONLINEPACKETS SIZE: "+onlinePackets.size());
		ArrayList<THIPacket> myOnlinePackets = new ArrayList<THIPacket>();
		
		for(THIPacket p : onlinePackets.values()){
			myOnlinePackets.add(p);
		}
		
		System.out.println("THIDATAPROVIDER MYONLINEPACKETS SIZE: "+myOnlinePackets.size());
		return myOnlinePackets;
	}
	
	
	
	public static THIPacket getFeaturedPacketForId(int packetId){
		return featuredPackets.get(packetId);
	}
	
	
	public static THIPacket getPacketForId(int packetId){
		return packets.get(packetId);
	}
	
	public static THIPacket getOnlinePacketForId(int packetId){
		return onlinePackets.get(packetId);
	}
	
	/**
	 * Looks in the packet's own info objects first and falls back to the external ones added by
	 * addRelatedPOI; returns null when neither has the id.
	 */
	public static THIInfoObject getInfoObjectForPacket(int packetId, int infoObjectId){
		THIInfoObject result = packets.get(packetId).getInfoObjectsHashMap().get(infoObjectId);
		if(result == null)
			result = packets.get(packetId).getExternalInfoObjectsHashMap().get(infoObjectId);
		return result;
	}
	
	/**
	 * Uses the same two-map lookup as getInfoObjectForPacket.
	 */
	public static THIAuthor getAuthorForInfoObject(int packetId, int infoObjectId)
	{
		THIInfoObject result = packets.get(packetId).getInfoObjectsHashMap().get(infoObjectId);
		if(result == null)
			result = packets.get(packetId).getExternalInfoObjectsHashMap().get(infoObjectId);
		
		THIAuthor author = null;
		try 
		{
			// The cast only succeeds for featured info objects; any failure, including a missing
			// object, is printed and the method returns null.
			author = ((THIFeaturedInfoObject)result).getAuthor();
		} 
		catch (Exception e) 
		{	
			e.printStackTrace();
		}
		
		return author;
		
	}
	
	/**
	 * Any exception from the first chain, such as a NullPointerException when the info object is
	 * only in the external map, sends the lookup to the external map.
	 */
	public static THIFeature getFeatureForInfoObjectForPacket(int packetId, int infoObjectId, int featureId){
		try {
			return packets.get(packetId).getInfoObjectsHashMap().get(infoObjectId).getHashMapTHIFeatures().get(featureId);
		}catch(Exception e){
			return packets.get(packetId).getExternalInfoObjectsHashMap().get(infoObjectId).getHashMapTHIFeatures().get(featureId);
		}
	}
	
	/**
	 * Parses one related POI from storage, attaches it to the packet as an external info object
	 * and indexes each of its tags in the packet's QR code map, so later QR searches can find it.
	 */
	public static void addRelatedPOI(int packet, int poiId) throws Exception{
		THIInfoObject poi = THIXMLParser.parseRelatedPOI(packet,poiId);
		if(poi != null){
			getPacketForId(packet).addExternalInfoObject(poi);

			for(THITag codigo : poi.getTags())
				packets.get(packet).getInfoObjectsHashMapQRCode().put(codigo,poi);	
		} else {
			// A null parse result is reported as an exception; addRelatedPOIUntilFoundQRCode
			// relies on this to stop its loop.
			throw new Exception("poi n\u008bo encontrado");
		}
	}
	
	/**
	 * Adiciona os POIs relacionados do percurso ate encontrar o poi com o QRCode
	 * @return varia um true/false detectando se encontrou o poi.
	 * **/
	public static boolean addRelatedPOIUntilFoundQRCode(int pacote, String QRCode){
		
		// Ids of zero or below are refused before any directory listing.
		if(pacote <= 0) return false;
		
		int poiId = 0;
		String[] filesListPOIs = THIFileUtils.getDirListPacketPOIs(pacote);
		
		for(String filePath : filesListPOIs){
			try{
				// The POI id is the text between the last "j" and the last "." of the file path;
				// for example a path ending in "j12.xml" gives 12.
				poiId = Integer.parseInt(filePath.substring(filePath.lastIndexOf("j") + 1, filePath.lastIndexOf(".")));
				
				// Files whose POI is already loaded are skipped, so each call only parses new POIs
				// and re-checks the QR code after each one.
				if(THIDataProvider.getInfoObjectForPacket(pacote, poiId) == null){
					THIDataProvider.addRelatedPOI(pacote,poiId);
					
					THIInfoObject poi;
					
					poi = THIDataProvider.getInfoObjectForPacketForQRCode(pacote, QRCode);
					
					if(poi != null){
						return true;
					}
				}
			}catch(Exception e){
				// Any failure, from a bad file name to a missing POI, stops the whole search with
				// false and leaves the POIs loaded so far attached.
				return false;
			}

		}
		

		return false;
	}
	
	/**
	 * Scans the tag keys one by one and relies on THITag.equals to match a tag built from the code
	 * and the QRCODE type; a missing packet or map exception is swallowed, giving null.
	 */
	public static THIInfoObject getInfoObjectForPacketForQRCode(int packetId, String QRCode){
		THIInfoObject result = null;
		try
		{
			Set QRCodes = packets.get(packetId).getInfoObjectsHashMapQRCode().keySet();
			
			THITag[] tags = (THITag[])QRCodes.toArray(new THITag[0]);
			
			for( THITag tag : tags)
			{
				if(tag.equals(new THITag(QRCode, THITagType.QRCODE)))
				{
					result = packets.get(packetId).getInfoObjectsHashMapQRCode().get(tag);
					break;
				}	
			}		
		}catch(Exception e) {}
		
		return result;
	}
	
	public static THIGenericPair<Integer,THIInfoObject> getInfoObjectForPacketForQRCodeAllPackets(String QRCode)
	{
		THIInfoObject result = null;
		
		Set keys = packets.keySet();
		int id = 0;
		Object[] aux = keys.toArray();
		
		// Iterates installed packets in HashMap order, so when several packets share a QR code the
		// one returned is not defined.
		for(Object i : aux)
		{
			id = (Integer)i;	
			result = getInfoObjectForPacketForQRCode(packets.get(id).getId(), QRCode);
			if(result != null)
				return new THIGenericPair<Integer, THIInfoObject>(packets.get(id).getId(), result);
				
		}
		
		return null;	
	}
	
	
	public static String getMapForPacketForInfoObject(int packetId, int infoObjectId){
		
		// Only -1 means "the packet's whole map"; any other id returns null.
		if(infoObjectId == -1) {
			return packets.get(packetId).getMap().getImgPath();
		}
		
		return null;
		
	}

	
	
	public static boolean packetIsInstalled(int packetId){	
		return (packets.get(packetId) != null);
	}
	
	/**
	 * An online packet counts as uninstalled when its id has no entry in packets.
	 */
	public static THIPacket[] getUninstalledPackets(){
		ArrayList<THIPacket> uninstalledsList = new ArrayList<THIPacket>();
		
		for(THIPacket p : onlinePackets.values()){
			if((packets.get(p.getId()) == null)){
				uninstalledsList.add(p);
			}
		}
		return uninstalledsList.toArray(new THIPacket[0]);
	}
	
	/**
	 * Compares the first comma field of each ";" entry as text; for example "12,x;5,y" contains 5
	 * but not 1.
	 */
	private static boolean aditivesContainId(String packetsListAditives, int packetId){
		for(String s : packetsListAditives.split(";")){
			String aux[] = s.split(",");
			if(aux[0].equals(""+packetId))
				return true;
		}
		return false;
	}
	
	
	/**
	 * Adds featured packets from the local list without clearing featuredPackets first, so entries
	 * from earlier loads remain.
	 */
	public static void getFeaturedRoutes() {
		byte[] packetsListData = THIFileUtils.readFileFromExternalStorageDir(THIFileUtils.getPacketsListFileName());
		if(packetsListData == null) {
			// When the list file is missing it is generated from an empty set of packets and read
			// again.
			THIFileUtils.compilePackets(new String[0]);
			packetsListData = THIFileUtils.readFileFromExternalStorageDir(THIFileUtils.getPacketsListFileName());
		}

		THIPacket[] packetsList = null;
		try {
			// Parse errors are ignored and leave packetsList null, so nothing is added.
			packetsList = THIXMLParser.parsePacketListXml(new String(packetsListData));
		} catch (ParserConfigurationException e) {
		} catch (SAXException e) {
		} catch (IOException e) {
		}
		if(packetsList != null) {
			for(THIPacket p : packetsList) {
				System.out.println("P IN FEATURED PACKET ARRAY: "+p.getId());
                /////percurso da lista percursos em destaque//////
				if(p.isFeatured())
					featuredPackets.put(p.getId(), p);

			}
		}
		System.out.println("GET FEATURED ROUTES PACKETS SIZE: "+packets.size());
	}
	
	/**
	 * Adds parsed packets whose ids appear in the saved aditives string; packets is not cleared
	 * beforehand, so it only grows or replaces entries.
	 */
	public static void getRoutes() {
		byte[] packetsListData = THIFileUtils.readFileFromExternalStorageDir(THIFileUtils.getPacketsListFileName());
		if(packetsListData == null) {
			THIFileUtils.compilePackets(new String[0]);
			packetsListData = THIFileUtils.readFileFromExternalStorageDir(THIFileUtils.getPacketsListFileName());
		}

		THIPacket[] packetsList = null;
		try {
			packetsList = THIXMLParser.parsePacketListXml(new String(packetsListData));
		} catch (ParserConfigurationException e) {
		} catch (SAXException e) {
		} catch (IOException e) {
		}
		if(packetsList != null) {
			for(THIPacket p : packetsList) {
				System.out.println("P IN PACKET ARRAY: "+p.getId());
				// The saved string is read again on every pass of the loop.
				String packetsListAditives = THIUserDefaults.reloadAditivesManager(THIApplication.getContext());
				if(aditivesContainId(packetsListAditives, p.getId()))
					packets.put(p.getId(), p);
				
			}
		}
		System.out.println("GET ROUTES PACKETS SIZE: "+packets.size());
	}
	
	/**
	 * Clears featuredPackets and refills it with featured packets of the given language; unlike
	 * getFeaturedRoutes it does not regenerate a missing list file.
	 */
	public static void getFeaturedRoutesForLanguage(THILanguage language) {
		byte[] packetsListData = THIFileUtils.readFileFromExternalStorageDir(THIFileUtils.getPacketsListFileName());
		THIPacket[] packetsList = null;
		try {
			packetsList = THIXMLParser.parsePacketListXml(new String(packetsListData));
		} catch (ParserConfigurationException e) {
		} catch (SAXException e) {
		} catch (IOException e) {
		}
		
		featuredPackets.clear();
		if(packetsList != null) {
			for(THIPacket p : packetsList) {
				if(p.isFeatured())
					System.out.println("O PERCURSO "+p.getName()+" EST\u00e7 EM DESTAQUE");
				else
					System.out.println("O PERCURSO "+p.getName()+" NAO EST\u00e7 EM DESTAQUE");
                /////percurso da lista percursos em destaque//////
				if((p.getLanguage().equals(language)) && (p.isFeatured())) 
					featuredPackets.put(p.getId(), p);

			}
		}

		
		
		System.out.println("GETROUTESFORLANGUAGE PACKETS SIZE: "+packets.size());		
	}
	
	/**
	 * Clears packets and refills it with packets that match the language and are in the saved
	 * aditives string; a missing list file leaves packets empty.
	 */
	public static void getRoutesForLanguage(THILanguage language) {
		byte[] packetsListData = THIFileUtils.readFileFromExternalStorageDir(THIFileUtils.getPacketsListFileName());
		THIPacket[] packetsList = null;
		try {
			if(packetsListData != null)
				packetsList = THIXMLParser.parsePacketListXml(new String(packetsListData));
		} catch (ParserConfigurationException e) {
		} catch (SAXException e) {
		} catch (IOException e) { 
		}
		
		// The clear happens even when parsing failed, so an unreadable file empties packets.
		packets.clear();
		if(packetsList != null) {
			for(THIPacket p : packetsList) {
				if(p.isFeatured())
					System.out.println("O PERCURSO "+p.getName()+" EST\u00e7 EM DESTAQUE");
				else
					System.out.println("O PERCURSO "+p.getName()+" NAO EST\u00e7 EM DESTAQUE");
				String packetsListAditives = THIUserDefaults.reloadAditivesManager(THIApplication.getContext());
				if((p.getLanguage().equals(language)))	
					if(aditivesContainId(packetsListAditives, p.getId()))
						packets.put(p.getId(), p);
			}
		}
		
		System.out.println("GETROUTESFORLANGUAGE PACKETS SIZE: "+packets.size());
	}
	
	/**
	 * Clears packets, deletes the route folder under /sdcard, rebuilds the list file and reloads
	 * routes for the user's language.
	 */
	public static void removeRoute(int packetId) {
		try{
			packets.clear();
			
			THIFileUtils.DeleteRecursive(
					new File("/sdcard" + File.separator +
							THIFileUtils.getBaseFolder() + File.separator + 
							"Packet" + packetId));
			
			THIFileUtils.updatePacketList();
			getRoutesForLanguage(THIUserDefaults.getUserLanguage(THIApplication.getContext()));
		}catch(Exception e) {}
	}
	
	/**
	 * Adds online routes that are neither installed nor featured; onlinePackets is not cleared, so
	 * earlier online entries are kept.
	 */
	public static void getRoutesByXML(String xml){

		byte[] packetsListData = xml.getBytes();

		THIPacket[] packetsList = null;
		try {
			packetsList = THIXMLParser.parsePacketListXml2(new String(packetsListData));
		} catch (ParserConfigurationException e) {
		} catch (SAXException e) {
		} catch (IOException e) {
		}
		
		if(packetsList != null) {
			for(THIPacket p : packetsList) {

                // percursos para a lista "percurso"
				if((!packets.containsKey(p.getId())) && (!p.isFeatured())){
					onlinePackets.put(p.getId(), p);
				}
			}
		}
	}
	
	/*
	 * Adiciona aos percursos os percursos em destaque do XML online que ainda nao estao na lista.
	 * **/
	public static void getFeaturedRoutesByXML(String xml){
		byte[] packetsListData = xml.getBytes();

		THIPacket[] packetsList = null;
		try {
			packetsList = THIXMLParser.parsePacketListXml3(new String(packetsListData));
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		if(packetsList != null) {
			for(THIPacket p : packetsList) {
				if(!packets.containsKey(p.getId())){
					System.out.println("FEATUERD PACKET ID: "+p.getId());
					System.out.println("FEATUERD PACKET NAME: "+p.getName());
					System.out.println("FEATUERD PACKET TITLE: "+p.getTitle());
					System.out.println("CALENDAR NOW; "+Calendar.getInstance());
					System.out.println("CALENDAR DATESTART; "+p.getDateStart());
					System.out.println("CALENDAR DATEEND; "+p.getDateEnd());
					
					// With the flag true a route is added only when now is strictly after its
					// start and strictly before its end date; with it false every route is added.
					if(isShowingFeaturedAlways){
						// verifica se a data atual está no intervalo de exibicao do percurso
						if((Calendar.getInstance().after(p.getDateStart())) && (Calendar.getInstance().before(p.getDateEnd())))
						{
							System.out.println("FEATURED PACKETS AQUI 3");
							packets.put(p.getId(), p);
						}
					} else{
						packets.put(p.getId(), p);
					}
					
				}
			}
		} else{
			System.out.println("FEATURED PACKETS NULL");
		}
	}
	
	

	
	
	
	/**
	 * Rebuilds onlinePackets as the set of updates: installed packets whose online publish date is
	 * later.
	 */
	public static void getRoutesByXMLToUpdate(String xml){
		byte[] packetsListData = xml.getBytes();
		
		THIPacket[] packetsList = null;
		try {
			packetsList = THIXMLParser.parsePacketListXml2(new String(packetsListData));
		} catch (ParserConfigurationException e) {
		} catch (SAXException e) {
		} catch (IOException e) {
		}
		
		// Cleared before the null check, so a parse failure leaves no pending updates.
		onlinePackets.clear();
		if(packetsList == null)
			return;
		for(THIPacket p : packetsList) {
			// Example: installed publish time 1000 ms and online 2000 ms puts the online copy in
			// onlinePackets; equal times do not.
			if((packets.containsKey(p.getId())) && (packets.get(p.getId()).getPublishDate().getTimeInMillis() < p.getPublishDate().getTimeInMillis())){	
				onlinePackets.put(p.getId(), p);
			}
		}	
	}
	

	public static THIPacket[] updateOnlinePackets()
	{
		return null;
	}
	
	
	/**
	 * Adiciona um POI coordenadas, porem somente  se ainda nao foi adicionado
	 * @param packetId - id do POI
	 */
	public static void AddPoiCoords(int packetId, int[] coords){
		// The first coordinates stored for a key win; later calls with the same key are ignored.
		if(!poisCoord.containsKey(packetId))
			poisCoord.put(packetId, coords);
	}
	
	/**
	 * Verifica a existência de coordenadas para o poi de id 'poiId', se sim adiciona-as ao poi.
	 * 
	 * @param poiId - id do poi
	 */
	public static void VerifyPoiCoords(int packetId, int poiId){
		
		THIInfoObject poi = THIDataProvider.getInfoObjectForPacket(packetId, poiId);
		
		// Coordinates are only applied to a loaded POI whose y is still -1, so POIs that already
		// have coordinates keep them.
		if(poi != null && poi.getyCoord() == -1 && poisCoord.containsKey(poiId)){
			int[] coords = poisCoord.get(poiId);
			// The triple is read as x, y and fragment, in that order.
			poi.setxCoord(coords[0]);
			poi.setyCoord(coords[1]);
			poi.setFragCoord(coords[2]);
			System.gc();
		}
		
	}
	
	/**
	 * Adiciona um POI coordenadas, porem somente  se ainda nao foi adicionado
	 * @param packetId - id do pacote
	 * @param coords
	 */
	public static void AddPoiMapCoords(int packetId, int[] coords){
		// As with AddPoiCoords, only the first value per packet id is kept until GetPoiMapCoords
		// consumes it.
		if(!poisMapCoord.containsKey(packetId))
			poisMapCoord.put(packetId, coords);
	}
	
	/**
	 * Verifica a existência de coordenadas para o id 'packetId', se sim retorna-as e remove-as, caso contrario, retorna [-1,-1].
	 * 
	 * @param packetId - id do pacote
	 */
	public static int[] GetPoiMapCoords(int packetId){
		// Returns and removes the stored pair, or a fresh {-1, -1} when nothing is stored.
		int[] i;
		if(poisMapCoord.containsKey(packetId)){
			i = poisMapCoord.get(packetId);
			poisMapCoord.remove(packetId);
			System.gc();
			return i;
		}else 
			return new int[]{-1, -1};
			
	}
	
	/**
	 * -1 means no current POI; clearActualPOIId restores this value.
	 */
	private static int actualPOIId = -1;
	
	
    /********************************************METODOS PARA LOCALIZACAO PROXIMIDADE DE CONTEUDOS*******************************************************/
	
	private static double detectionRadius = 50; //50 metros
	
	/*
	 * Retorna um hashmap com o poi mais proximo
	 **/
	
	@SuppressLint("UseSparseArrays")
	public static HashMap<Integer, Double> getPOISNearly(int packetId, Location userLocation){
		
		// Throws NullPointerException if the packet is not installed.
		THIInfoObject[] infos = THIDataProvider.getAllInfoObjectsForPacket(packetId);
		System.out.println("DETECTIONRADIUS: "+getDetectionRadius());
		
		// Starts far above any usable radius, so the first POI inside the radius always becomes
		// the nearest.
		double minDistance = 99999;
		double poiDistance;
		int minId = -1;
		
		Location poiLocation;
		
		for(THIInfoObject poi : infos){
			// TODO: VERIFICAR SE POI TEM LATITUDE E LONGITUDE
			if(poi.getLat() != 0){
				poiLocation = new Location("");
				poiLocation.setLatitude(poi.getLat());
				poiLocation.setLongitude(poi.getLng());
					
                // so considera pois dentro do raio de deteccao
				if(poiLocation.distanceTo(userLocation) <= getDetectionRadius())
					if(poiLocation.distanceTo(userLocation) < minDistance){
						minDistance = poiLocation.distanceTo(userLocation);
						minId = poi.getId();
					}
			}
		}
		
		// Example: radius 50 with POIs 10 at 30 m and 11 at 20 m gives {11=20.0}; with none inside
		// the radius the result is null rather than an empty map.
		if(minId == -1)
			return null;
		else {
			HashMap<Integer, Double> response = new HashMap<Integer, Double>();
			response.put(minId, minDistance);
			
			return response;
		}
		
	}

	/**
	 * Stores the current POI id globally; getActualPOIId returns it until clearActualPOIId or the
	 * next set.
	 */
	public static void setActualPOIId(int actualPOIId) {
		THIDataProvider.actualPOIId = actualPOIId;
	}
	
	public static void clearActualPOIId() {
		THIDataProvider.actualPOIId = -1;
	}

	
	public static int getActualPOIId() {
		return actualPOIId;
	}
	public static double getDetectionRadius() {
		return detectionRadius;
	}

	/**
	 * Changes the radius for every later getPOISNearly call; the value is in metres, as returned
	 * by distanceTo.
	 */
	public static void setDetectionRadius(double detectionRadius) {
		THIDataProvider.detectionRadius = detectionRadius;
	}
	
	
}
