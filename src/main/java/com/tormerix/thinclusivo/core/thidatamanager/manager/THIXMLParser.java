/*
 * Builds THIPacket objects, with their info objects, features, media items, tags, authors and
 * maps, from XML parsed into DOM trees. parsePacketListXml reads a list document, loads each
 * listed packet's Packet.xml from storage, and parseInfoObjectsNode then loads one InfoObj file
 * per info object. parsePacketListXml2 and parsePacketListXml3 build packets from the list
 * document alone, the latter parsing info objects inline. Most element parsers gather child text
 * into a TreeMap keyed by tag name and read it back by position in a static key array, so the
 * order of those arrays is part of the logic. Coordinates pass through THIDataProvider's static
 * store: parseInfoObjectsNode registers each object's XCoord and YCoord with AddPoiMapCoords
 * before parseInfoObjectNode reads them back with GetPoiMapCoords, and related objects are
 * registered with AddPoiCoords.
 */
package com.tormerix.thinclusivo.core.thidatamanager.manager;

import android.util.Log;

import com.tormerix.thinclusivo.core.thidatamanager.thidatamodel.THIAuthor;
import com.tormerix.thinclusivo.core.thidatamanager.thidatamodel.THIFeature;
import com.tormerix.thinclusivo.core.thidatamanager.thidatamodel.THIFeaturedInfoObject;
import com.tormerix.thinclusivo.core.thidatamanager.thidatamodel.THIInfoObject;
import com.tormerix.thinclusivo.core.thidatamanager.thidatamodel.THILanguage;
import com.tormerix.thinclusivo.core.thidatamanager.thidatamodel.THIMap;
import com.tormerix.thinclusivo.core.thidatamanager.thidatamodel.THIMultimediaItem;
import com.tormerix.thinclusivo.core.thidatamanager.thidatamodel.THIPacket;
import com.tormerix.thinclusivo.core.thidatamanager.thidatamodel.THIPacketType;
import com.tormerix.thinclusivo.core.thidatamanager.thidatamodel.THIProfile;
import com.tormerix.thinclusivo.core.thidatamanager.thidatamodel.THIRoomMap;
import com.tormerix.thinclusivo.core.thidatamanager.thidatamodel.THITag;
import com.tormerix.thinclusivo.core.thidatamanager.thidatamodel.THITagType;
import com.tormerix.thinclusivo.core.utils.THIFileUtils;
import com.tormerix.thinclusivo.core.utils.THIUtils;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class THIXMLParser implements Serializable {

	private static final String TAG_LOG = "THIXMLParser";

	/**
	 * Separator searched for when stripping the first line from each file read from storage,
	 * before the rest is handed to xmlFromString.
	 */
	private static final String NL = "\n";

	/**
	 * With PACKET_STR, DATA, INFO_OBJ and POINT_XML these build the relative paths given to
	 * THIFileUtils.readFileFromExternalStorageDir, e.g. packet 7 gives Packet7/Packet.xml and its
	 * object 12 gives Packet7/data/InfoObj12.xml.
	 */
	private static final String PACKET_XML_STR = "Packet.xml";
	private static final String POINT_XML = ".xml";
	private static final String PACKET_STR = "Packet";
	private static final String DATA = "data";
	private static final String INFO_OBJECT_FEATURES = "InfoObjectFeatures";
	private static final String INFO_OBJECT = "InfoObject";
	private static final String FEATURE = "Feature";
	private static final String MEDIA_ITEM = "MediaItem";
	private static final String AUTHOR = "Author";
	private static final String TAG = "Tag";
	private static final String ZONE = "Zone";
	private static final String RELATED_INFO_OBJECTS = "RelatedInfoObjects";
	private static final String MAP_CENTER_X = "MapCenterX";
	private static final String MAP_CENTER_Y = "MapCenterY";
	private static final String MAP_THUMBNAIL = "MapThumbnail";
	private static final String  WIDTH= "Width";
	private static final String  HEIGHT= "Height";
	private static final String  IMG_PATH= "ImgPath";
	private static final String X_COORD = "XCoord";
	private static final String Y_COORD = "YCoord";
	/**
	 * MAP holds the MapMBTiles tag name; the Map element read by parseMapNode and parseRoomMapNode
	 * is ROOM_MAP below.
	 */
	private static final String MAP = "MapMBTiles";
	private static final String ROOM_MAP = "Map";
	private static final String INFO_OBJ = "InfoObj";
	/**
	 * Only this exact Type text yields THITagType.QRCODE in parseTagsNode; every other value
	 * becomes RFID.
	 */
	private static final String QR_CODE = "QRCODE";
	/**
	 * Not a tag name: parseRelatedInfoObjectsNode stores the Zone text under this map key.
	 */
	private static final String FRAG_COORD = "fragCoord";
	private static final String SHOW_IN_AR = "ShownInAr";

	/**
	 * Flag text that means true for the RFID and LocationAware checks.
	 */
	private static final String ONE = "1";
	/**
	 * Used together to turn a decimal comma into a dot before Double.parseDouble, so 41,5 parses
	 * as 41.5.
	 */
	private static final String VIRGULA = ",";
	private static final String PONTO = ".";

    /**
     * parsePacketNode and parsePacketNode3 read values by index into this array (0 Id, 10
     * PackageType, 20 HasCreativeDescription, 22 DateStart, 23 DateEnd), so inserting or
     * reordering entries shifts every lookup. MapMBTiles appears twice; the TreeMap keeps one
     * entry under that name, so indices 6 and 15 return the same value.
     */
    private static final String [] packetNodeKeyList = {"Id", "PublishDate", "Name", "Title","Description", "Img", "MapMBTiles", "Language", "Profile","InfoObjects",
			"PackageType", "RFID", "HasVocalizations", "GPX", "HasSignLanguageVideos", "MapMBTiles", "ImgList", "PackageAudioLocation", "PackageSignLanguageLocation", "PackageAutovocalization", "HasCreativeDescription", "Featured", "DateStart", "DateEnd"};
	/**
	 * parseMapNode reads these by index: 0 image path, 1 width, 2 height, 3 x, 4 y.
	 */
	private static final String [] mapNodeKeyList = {IMG_PATH, WIDTH, HEIGHT, X_COORD, Y_COORD};
    /**
     * Order matches the THIMultimediaItem constructor arguments in parseMultimediaItemsNode; each
     * tag must be present in every MediaItem.
     */
    private static final String [] multimediaKeysItemsNodeKeyList = {"MediaType", "Caption", "LocationAware", "URI"};
    private static final String [] tagKeyList = {"Id", "Type"};
    /**
     * Indices 15 to 17 feed latitude, longitude and altitude, 18 the secondary name, 19 to 22 the
     * media location setters and 23 Autovocalization; Featured is the only key that gets a default
     * when its tag is missing.
     */
    private static final String [] infoObjectNodeKeyList = {"Id", "Type", "Title", "Resume", "Description", "AudioLocation", "XCoord", "YCoord", "Tags", "RelatedInfoObjects", "MultimediaItems", "Features", "ISAR", "Map", ZONE,
        "Lat", "Lng", "Altitude", "SecondaryName", "SignLanguageLocation","URIList", "AudioResumeLocation", "SignLanguageResumeLocation", "Autovocalization", "Featured"};
    private final static String[] featureNodeKeyList = {"Id", "Title", "Description", "LocationAware", "MultimediaItems"};
    /**
     * parseAuthorNode reads all six tags without a null check, so each Author element must contain
     * every one of them.
     */
    private final static String[] authorNodeKeyList = {"Name", "Biography", "Autovocalization", "Photo", "AudioLocation", "SignLanguageLocation"};
    /**
     * parseRelatedInfoObjectsNode uses only the first entry as a map key; the other tags are
     * looked up through their own constants.
     */
    private final static String[] relatedInfoObjectsNodeKeyList = {"Id", X_COORD, Y_COORD, SHOW_IN_AR};

	/**
	 * Read by parsePacketNode2 as names into a map filled from packetNodeKeyList; every name here
	 * also appears there, and the index order here (7 PublishDate, 9 sign videos, 10 creative
	 * descriptions) is what that method relies on.
	 */
	private final static String []packetNodeKeyList2 = {"Id", "Name", "Title","Description", "Img", "Language","Profile",
			"PublishDate","HasVocalizations", "HasSignLanguageVideos", "HasCreativeDescription"};


	/**
	 * Parses a whole XML string held in memory through a StringReader; a new factory and builder
	 * are made on each call, so no parser state carries over between calls.
	 */
	protected static Document xmlFromString(String xml) throws ParserConfigurationException, SAXException, IOException {

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Do not resolve external entities where the parser supports it
		try {
			// If the factory rejects either feature name, the exception is swallowed and parsing
			// goes on with the parser's default entity handling.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {}
		
		try {

			// The catch blocks below only rethrow, so ParserConfigurationException, SAXException
			// and IOException reach the caller unchanged, and malformed XML surfaces as
			// SAXException.
			DocumentBuilder builder = factory.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(xml));
			return builder.parse(is);
			
		} catch (ParserConfigurationException e) {
			throw e;
		} catch (SAXException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		}
	}

	
	/**
	 * Returns null for a null or empty string and an empty array when the list holds no Packet
	 * elements. For each Packet only the Id is taken from the list; everything else comes from
	 * that packet's own Packet.xml, and a read or parse failure there is not caught and ends the
	 * whole call.
	 */
	public static THIPacket[] parsePacketListXml(String xmlString) throws ParserConfigurationException, SAXException, IOException {
		
		THIPacket[] packets = null;
		if (xmlString != null && xmlString.length() > 0) {
			Document doc = xmlFromString(xmlString);
			
			// getElementsByTagName searches the whole tree, so Packet elements at any depth are
			// listed, in document order.
			NodeList nl = doc.getElementsByTagName(PACKET_STR);
			
			List<THIPacket> packetList = new ArrayList<THIPacket>();
			for (int ix = 0; ix < nl.getLength(); ix++) {
				Node packetNode = nl.item(ix);

				// Text and other non-element nodes are skipped; an Id that is not an integer
				// throws NumberFormatException out of the method.
				if (packetNode != null && packetNode.getNodeType() == Node.ELEMENT_NODE) {

					// item(1) is the second child node: in indented XML item(0) is the whitespace
					// before the first element, so this expects Id to be the first child element
					// and the list to be indented.
					int packetId = Integer.parseInt(packetNode.getChildNodes().item(1).getTextContent());
					byte[] packetXmlByte;
					Document packetDoc = null;
					// The folder name is Packet plus the id from the list, e.g. id 7 reads
					// Packet7/Packet.xml.
					packetXmlByte = THIFileUtils.readFileFromExternalStorageDir(PACKET_STR + packetId + File.separator + PACKET_XML_STR);
					// Drop everything before the first line break
					String s = new String(packetXmlByte).substring(new String(packetXmlByte).indexOf(NL), new String(packetXmlByte).length());
					packetDoc = xmlFromString(s);
					
					// The document's first child is taken as the packet root; packetId is passed
					// on only to name the folder of the per-object files.
					THIPacket p = parsePacketNode(packetDoc.getFirstChild(),packetId);
					packetList.add(p);
				}
			}
			
			// toArray fills the presized array in list order, which is document order.
			packets = new THIPacket[packetList.size()];
			packetList.toArray(packets);
		}
		
		return packets;
	}


	/**
	 * Parse Packet element
	 * @param n Packet node
	 * @return the packet
	 */
	public static THIPacket parsePacketNode(Node n, int packetId) {
		
		Element e = (Element)n;
		// Values are typed Object because Featured may be stored as an Integer while the other
		// keys hold a String or null.
		Map<String, Object> packetItemMap = new TreeMap<String, Object>();
        // Each key takes the first descendant with that tag name in document order, at any depth,
        // and stores its first child's node value; an element with no children throws inside the
        // try and leaves the key absent.
        for (String key : packetNodeKeyList) {
            NodeList nodeList = e.getElementsByTagName(key);
            if (nodeList != null) {
                Element element = (Element) nodeList.item(0);
                if (element != null) {
                    NodeList elementList = element.getChildNodes();
                    try {
                        packetItemMap.put(key,
                                elementList.item(0).getNodeValue());
                    } catch (Exception excep)
                    {
                    }
                } else {
                    // Fall back to the plural tag name "HasCreativeDescriptions"
                    if(key.equals("HasCreativeDescription"))
                    {
                        // Tag names match exactly, so the singular search above never finds
                        // HasCreativeDescriptions; this second lookup covers files that use the
                        // plural.
                        element = (Element) e.getElementsByTagName("HasCreativeDescriptions").item(0);
                        if(element != null)
                        {
                            NodeList elementList = element.getChildNodes();
                            try {
                                packetItemMap.put(key,
                                        elementList.item(0).getNodeValue());
                            } catch (Exception excep) {}
                        }
                    }
                    if(key.equals("Featured"))
                    {
                        element = (Element) e.getElementsByTagName("Featured").item(0);
                        if(element != null)
                        {
                            NodeList elementList = element.getChildNodes();
                            try {
                                if(elementList.item(0).getNodeValue().equals("0")){
                                    packetItemMap.put(key,0);
                                }else {
                                    packetItemMap.put(key,1);
                                }
                            } catch (Exception excep) {}
                        }
                        else {
                            // With no Featured tag present the key is set to Integer 0, which
                            // later reads as not featured.
                            packetItemMap.put(key, 0);
                        }

                    }
                    if(key.equals("DateStart"))
                    {
                        element = (Element) e.getElementsByTagName("DateStart").item(0);
                        if(element != null)
                        {
                            NodeList elementList = element.getChildNodes();
                            try {
                                packetItemMap.put(key,
                                        elementList.item(0).getNodeValue());
                            } catch (Exception excep) {}
                        }
                        else
                        {

                            // A missing DateStart tag stores an explicit null, which later leaves
                            // the packet's start date null; DateEnd below follows the same rule.
                            packetItemMap.put(key,null);
                        }
                    }
                    if(key.equals("DateEnd"))
                    {
                        element = (Element) e.getElementsByTagName("DateEnd").item(0);
                        if(element != null)
                        {
                            NodeList elementList = element.getChildNodes();
                            try {
                                packetItemMap.put(key,
                                        elementList.item(0).getNodeValue());
                            } catch (Exception excep)
                            {
                            }
                        }
                        else
                            packetItemMap.put(key,null);
                    }

                }
            }
        }

        THIMap map = null;
		
		// ROOM_MAP is the tag Map; if there is none, item(0) is null, parseMapNode throws on its
		// first lookup and the catch leaves map null.
		NodeList mapNl = e.getElementsByTagName(ROOM_MAP);
		try {
			map = parseMapNode(mapNl.item(0));
		} catch (Exception exc) {}
		
		// InfoObject elements are matched at any depth; each one is resolved by its id to its own
		// data file in parseInfoObjectsNode.
		NodeList nl = e.getElementsByTagName(INFO_OBJECT);
		THIInfoObject[] infoObjs = parseInfoObjectsNode(nl,packetId);
		
        // A missing or non-numeric Id throws NumberFormatException here, so Id is required. This
        // Id from Packet.xml is the one the packet receives; packetId only chose the folder.
        int packetItemId = Integer.parseInt((String)packetItemMap.get(packetNodeKeyList[0]));
        String publishDate = (String)packetItemMap.get(packetNodeKeyList[1]);
        String name = (String)packetItemMap.get(packetNodeKeyList[2]);
        String title = (String)packetItemMap.get(packetNodeKeyList[3]);
        String description = (String)packetItemMap.get(packetNodeKeyList[4]);
        String imgPath = (String)packetItemMap.get(packetNodeKeyList[5]);
		String language = (String)packetItemMap.get(packetNodeKeyList[7]);
		String profile = (String)packetItemMap.get(packetNodeKeyList[8]);
        THIPacketType type;
		// Only the exact text Indoor gives INDOOR; any other value, such as indoor, gives OUTDOOR,
		// and a missing key causes a NullPointerException that the catch also maps to OUTDOOR.
		try {
			String packageTypeString =(String)packetItemMap.get(packetNodeKeyList[10]);
			if (packageTypeString.equals("Indoor")) {
				type = THIPacketType.INDOOR;
			}
			else {
				type = THIPacketType.OUTDOOR;
			}
		}catch (Exception ex) {
			type = THIPacketType.OUTDOOR;
		}
		String hasRFIDString = (String)packetItemMap.get(packetNodeKeyList[11]);
        // RFID is true only for the text 1; absent or any other text gives false.
        boolean hasRFID = (hasRFIDString != null ? hasRFIDString.equals(ONE) : false);
        int hasVocalizations = 0;
        // A missing flag makes parseInt(null) throw NumberFormatException; the stack trace is
        // printed and the count stays 0. Only the value 1 later counts as true, so 2 gives false.
        // The sign video and creative description counts below follow the same rule.
        try {
            hasVocalizations = Integer
                    .parseInt((String) packetItemMap.get(packetNodeKeyList[12]));
        }catch(Exception e1)
        {
            e1.printStackTrace();
        }
        String vocalizationsFile = (String) packetItemMap.get(packetNodeKeyList[13]);
        int hasSignVideos = 0;
        try {
            hasSignVideos = Integer.parseInt((String) packetItemMap.get(packetNodeKeyList[14]));
        }catch(Exception e2)
        {
            e2.printStackTrace();
        }
        int hasCDs = 0;
        try {
            hasCDs = Integer.parseInt((String) packetItemMap.get(packetNodeKeyList[20]));
        }catch(Exception e3)
        {
            e3.printStackTrace();
        }

        String mapMBTiles = (String) packetItemMap.get(packetNodeKeyList[15]);
        String imgList = (String) packetItemMap.get(packetNodeKeyList[16]);
        String audioLocation = (String) packetItemMap.get(packetNodeKeyList[17]);
        String videoLocation = (String) packetItemMap.get(packetNodeKeyList[18]);
        boolean vocalizeWithTalkBack = false;

        try {
            // True only for exactly 1; null, empty and any other text give false.
            String vocalizeWithTalkBackString = (String) packetItemMap.get(packetNodeKeyList[19]);
            if(vocalizeWithTalkBackString != null)
            {
                if(!vocalizeWithTalkBackString.equals(""))
                {
                    if(vocalizeWithTalkBackString.equals("1"))
                        vocalizeWithTalkBack = true;
                    else
                        vocalizeWithTalkBack = false;
                }
                else
                    vocalizeWithTalkBack = false;
            }else
                vocalizeWithTalkBack = false;
        }catch(Exception ex){
            vocalizeWithTalkBack = false;
        }
        // Concatenation covers both stored forms: the Integer 0 default becomes "0" and a text
        // value passes through. If a Featured element exists but has no text, the key is absent,
        // the text becomes null and parseInt throws out of the method.
        String isFeaturedString =""+packetItemMap.get("Featured");
        int isFeaturedInt  = Integer.parseInt(isFeaturedString);

        boolean isFeatured =false;
        // Any nonzero number counts as featured, so 2 gives true here, unlike the == 1 checks
        // above.
        if(isFeaturedInt != 0)
            isFeatured = true;
        else
            isFeatured=false;

		THIPacket item = new THIPacket();
		item.setId(packetItemId);
		item.setPublishDate(THIUtils.stringToCalendar(publishDate));
		item.setName(name);
		item.setTitle(title);
		item.setDescription(description);
		item.setImgPath(imgPath);
		// The Language text is upper-cased and looked up with valueOf, so en and EN both resolve
		// to a constant named EN; a missing value throws NullPointerException and an unknown one
		// IllegalArgumentException, both out of the method.
		item.setLanguage(THILanguage.valueOf(language.toUpperCase()));
		item.setProfile(THIProfile.BASIC);
		item.setMapMBTiles(mapMBTiles);

		item.setGpxFileName(vocalizationsFile);
		item.setInfoObjects(infoObjs);
        item.setHasRFID(hasRFID);

		// constructHashMaps runs after the info objects and the RFID flag are set; moving it above
		// those setters would change the state it sees.
		item.constructHashMaps();

        item.setType(type);
        item.setHasVocalizations(hasVocalizations == 1);
        item.setGpxFileName(vocalizationsFile);
        item.setHasSignLanguageVideos(hasSignVideos == 1);
        item.setImgList(imgList);
        item.setAudioLocation(audioLocation);
        item.setVideoLocation(videoLocation);
        item.setMap(map);
        item.setVocalizeWithTalkBack(vocalizeWithTalkBack);
        item.setHasCreativeDescriptions(hasCDs==1);
        item.setIsFeatured(isFeatured);

        // A missing DateStart tag, or one with no text, leaves the value null, so the date stays
        // null; otherwise the text goes to THIUtils.stringToCalendar.
        if(packetItemMap.get(packetNodeKeyList[22]) == null ){
            item.setDateStart(null);
        }else
        {
            System.out.println("DATESTART CONTENT: "+packetItemMap.get(packetNodeKeyList[22]));
            item.setDateStart(THIUtils.stringToCalendar(""+packetItemMap.get(packetNodeKeyList[22])));
        }

        if(packetItemMap.get(packetNodeKeyList[23]) == null){
            item.setDateEnd(null);
        }else
        {
            System.out.println("DATEEND CONTENT: "+packetItemMap.get(packetNodeKeyList[23]));
            item.setDateEnd(THIUtils.stringToCalendar(""+packetItemMap.get(packetNodeKeyList[23])));
        }

		return item;
	}


	/**
	 * Parse Map element
	 * @param node Map node
	 * @return the map
	 */
	private static THIMap parseMapNode(Node node) {
			
		// A null node fails on the first getElementsByTagName call; parsePacketNode catches that
		// and keeps a null map.
		Element e = (Element)node;
		Map<String, Object> mapItemMap = new TreeMap<String, Object>();
        // Each key uses its first descendant in document order; a tag that exists but has no text
        // is stored as an empty string, and an absent tag leaves the key missing.
        for (String key : mapNodeKeyList) {
            NodeList nodeList = e.getElementsByTagName(key);
            if (nodeList != null) {
                Element element = (Element) nodeList.item(0);
                if (element != null) {
                    NodeList elementList = element.getChildNodes();
                    try {
                        mapItemMap.put(key, elementList.item(0).getNodeValue());
                    } catch (Exception excep)
                    {
                        //This key isn't filled
                        mapItemMap.put(key, "");
                    }
                }
            }
        }
		
        THIMap mapItem = null;
        try {
            // Name, width and height must all be present: a missing width or height makes
            // parseInt(null) throw, the catch runs and null is returned.
            String name = (String)mapItemMap.get(mapNodeKeyList[0]);
            int wFloat = Integer.parseInt((String)mapItemMap.get(mapNodeKeyList[1]));
            int hFloat = Integer.parseInt((String)mapItemMap.get(mapNodeKeyList[2]));
            
            mapItem = new THIMap(name,wFloat,hFloat);
			// X and Y are skipped when present but empty. If the XCoord tag is absent, the null
			// cast makes equals throw after mapItem exists, so the map is returned with neither
			// coordinate; an absent YCoord likewise leaves only X set.
			if (!((String)mapItemMap.get(mapNodeKeyList[3])).equals("")){
				mapItem.setXCoord(Integer.parseInt((String)mapItemMap.get(mapNodeKeyList[3])));
			}
			if (!((String)mapItemMap.get(mapNodeKeyList[4])).equals("")) {
				mapItem.setYCoord(Integer.parseInt((String)mapItemMap.get(mapNodeKeyList[4])));
			}
        } catch (Exception exc) {}
        
        return mapItem;	
	}

    /**
     * Parse info objects node
     * @param nl NodeList of info objects
     * @return the array of info objects
     */ 
    private static THIInfoObject[] parseInfoObjectsNode(NodeList nl,int packetId) {
    	
        THIInfoObject infoObjects = null;
        List<THIInfoObject> infoObjectList = new ArrayList<THIInfoObject>();
        
    	// Builds one THIInfoObject per element in nl, in list order; an element whose data file
    	// cannot be read or parsed is dropped, so the result may be shorter than nl.
    	for(int ix = 0; ix < nl.getLength(); ix++) {
            
    		Node item = nl.item(ix); 
    		if(item != null && item.getNodeType() == Node.ELEMENT_NODE) {
    			
    			// Same layout expectation as the packet Id: item(1) is taken as the Id element
    			// behind leading whitespace.
    			int infoObjId = Integer.parseInt(item.getChildNodes().item(1).getTextContent());

                // Coordinates are registered before the data file is parsed, because
                // parseInfoObjectNode reads them back by id through
                // THIDataProvider.GetPoiMapCoords; a missing or non-integer XCoord or YCoord skips
                // registration for that id.
                try{
                    Node xCoordItem = ((Element)item).getElementsByTagName(X_COORD).item(0);
                    Node yCoordItem = ((Element)item).getElementsByTagName(Y_COORD).item(0);

                    int xCoordItemValue = Integer.parseInt(xCoordItem.getTextContent());
                    int yCoordItemValue = Integer.parseInt(yCoordItem.getTextContent());
                    int[] coords = {xCoordItemValue,yCoordItemValue};
                    THIDataProvider.AddPoiMapCoords(infoObjId,coords);
                }catch(Exception e)
                {

                }
    			byte[] infoObjXmlByte = null;
    			// Example: packet 7 and object 12 read Packet7/data/InfoObj12.xml.
    			infoObjXmlByte = THIFileUtils.readFileFromExternalStorageDir(PACKET_STR + packetId +
                        File.separator + DATA + File.separator + INFO_OBJ + infoObjId + POINT_XML);
    			Document doc = null;
                try {
                    // Throwable is caught so that any read or parse failure, including the
                    // substring failure on a file without a newline, leaves doc null and the
                    // object is skipped.
                    doc = xmlFromString(new String(infoObjXmlByte).substring(new String(infoObjXmlByte).indexOf(NL), new String(infoObjXmlByte).length()));
                } catch (Throwable exc) {}

                if (doc != null) {
                    // The id passed on comes from the packet document; parseInfoObjectNode uses it
                    // to name the features file, while the object's own id is read from its data
                    // file.
                    infoObjects = parseInfoObjectNode(doc.getFirstChild(),packetId,infoObjId);
                    infoObjectList.add(infoObjects);
                }
    		} 
    	}    
    	
    	THIInfoObject[] infoObjectsArray = new THIInfoObject[infoObjectList.size()];  
        infoObjectList.toArray(infoObjectsArray);
        
        return infoObjectsArray;
        
    }

	/**
	 * Loads one info object by packet folder and id, outside any packet parse. Any failure
	 * building the Document leaves doc null, the NullPointerException from getFirstChild is caught
	 * and null is returned; exceptions thrown inside parseInfoObjectNode still reach the caller.
	 * Map coordinates are read from whatever THIDataProvider holds for that id.
	 */
	public static THIInfoObject parseRelatedPOI(int packetId, int id)
	{
		THIInfoObject aux = null;
		byte[] infoObjXmlByte = null;
		infoObjXmlByte = THIFileUtils.readFileFromExternalStorageDir(PACKET_STR + packetId +
				File.separator + DATA + File.separator + INFO_OBJ + id + POINT_XML);
		Document doc = null;
		try {
			doc = xmlFromString(new String(infoObjXmlByte).substring(new String(infoObjXmlByte).indexOf(NL), new String(infoObjXmlByte).length()));
		} catch (Exception exc) {}

		Node n;

		try{ n = doc.getFirstChild();}catch(Exception e){return aux;}


		aux = parseInfoObjectNode(n,packetId,id);

		return aux;
	}
    
    /**
     * Parse Feature elements
     * @param nl Feature nodes
     * @return the features
     */
    private static THIFeature[] parseFeaturesNode(NodeList nl,int packetId) {
        THIFeature features = null;
        List<THIFeature> featureList = new ArrayList<THIFeature>();

    	// Keeps element nodes only, in list order; a Feature that fails inside parseFeatureNode,
    	// such as one without a numeric Id, throws out of this method rather than being skipped.
    	for(int ix = 0; ix < nl.getLength(); ix++) {
    		
    		Node item = nl.item(ix);
    		if(item != null && item.getNodeType() == Node.ELEMENT_NODE) {
    			features = parseFeatureNode(item,packetId);
    			featureList.add(features);
    		}
    	}

    	THIFeature[] featuresArray = new THIFeature[featureList.size()];  
        featureList.toArray(featuresArray);
        
        return featuresArray;
    }
  
    /**
     * Parse MediaItem elements
     * @param nl MediaItem nodes
     * @return the multimedia items
     */
    private static THIMultimediaItem[] parseMultimediaItemsNode(NodeList nl,int packetId) {
        
        List<THIMultimediaItem> multimediaItemsList = new ArrayList<THIMultimediaItem>();
        
        // Each MediaItem yields one THIMultimediaItem, with child tags searched at any depth
        // inside the item and the first match taken.
        for(int ik = 0; ik < nl.getLength(); ik++) {
			
			Node item = nl.item(ik);
			if(item != null && item.getNodeType() == Node.ELEMENT_NODE) {
	
			    Map<String, Object> multimediaItemMap = new TreeMap<String, Object>();
	            
	            Element element = (Element)item;
	            for (String key : multimediaKeysItemsNodeKeyList) {
	                // For a missing tag item(0) is null and getTextContent throws
	                // NullPointerException, ending the parse of the whole enclosing info object.
	                String nodeItem = ((Element)element).getElementsByTagName(key).item(0).getTextContent();
	                if (element != null) {
	                    multimediaItemMap.put(key, nodeItem);
	                }
	            }
	            
	            // Arguments follow the key array order; LocationAware is true only for the text 1.
	            multimediaItemsList.add(new THIMultimediaItem(
	            		((String)multimediaItemMap.get(multimediaKeysItemsNodeKeyList[0])),
	            		((String)multimediaItemMap.get(multimediaKeysItemsNodeKeyList[1])),
	            		(((String)multimediaItemMap.get(multimediaKeysItemsNodeKeyList[2])).equals(ONE)),
	            		((String)multimediaItemMap.get(multimediaKeysItemsNodeKeyList[3]))));
			}
    	} 
    	
    	// An empty nl gives an empty array, never null.
    	return (THIMultimediaItem[])multimediaItemsList.toArray(new THIMultimediaItem[0]);    	
    }
     
    /**
     * Parse Author element
     * @param nl Author nodes, the first one is used
     * @return the author
     */ 
    private static THIAuthor parseAuthorNode(NodeList nl) {

        // Only the first Author node is used; with none, item(0) is null and the method returns
        // null.
        Node item = nl.item(0); 
		if(item != null && item.getNodeType() == Node.ELEMENT_NODE) {

            Map<String, Object> authorMap = new TreeMap<String, Object>();
    		 
            Element element = (Element)item;
            for (String key : authorNodeKeyList) {
                // A missing tag throws NullPointerException here, out of the method and the info
                // object parse.
                String nodeItem = ((Element)element).getElementsByTagName(key).item(0).getTextContent();
                if (element != null) {
                    authorMap.put(key, nodeItem);
                }
            }

			// True only when Autovocalization is exactly 1.
			boolean autoeVocalise = false;
            try {
    			String isAutovocalize = (String)authorMap.get(authorNodeKeyList[2]);
    			if(isAutovocalize != null) {
    				if(!isAutovocalize.equals("")) {
    					if(isAutovocalize.equals("1"))
    						autoeVocalise = true;
    					else
    						autoeVocalise = false;
    				}else
    					autoeVocalise = false;
    			}else
    				autoeVocalise = false;

            }catch(Exception e)
            {
            }

            String name = (String)authorMap.get(authorNodeKeyList[0]);
            String bio = (String)authorMap.get(authorNodeKeyList[1]);
            String photo = (String)authorMap.get(authorNodeKeyList[3]);
            String signLanguage = (String)authorMap.get(authorNodeKeyList[5]);
            String audio = (String)authorMap.get(authorNodeKeyList[4]);

            // Empty sign language and audio paths become null, so callers test for null rather
            // than an empty string; name, biography and photo keep empty strings as they are.
            if(signLanguage.equals(""))
                signLanguage = null;

            if(audio.equals(""))
                audio = null;
            
            return new THIAuthor(name,bio,photo,signLanguage,audio, autoeVocalise);
            
		} 	
    	
    	return null;
    }
   
    /**
     * Parse Tag elements
     * @param nl Tag nodes
     * @return the tags
     */ 
    private static THITag[] parseTagsNode(NodeList nl) {
    	
        List<THITag> tagList = new ArrayList<THITag>();
        
		// One THITag per Tag element, in list order; each needs both Id and Type or the lookup
		// throws. Type QRCODE gives QRCODE and any other text, including empty, gives RFID.
		for(int ix = 0; ix < nl.getLength(); ix++) {
			Node item = nl.item(ix); 
			if(item != null && item.getNodeType() == Node.ELEMENT_NODE) {
	
	            Map<String, Object> tagMap = new TreeMap<String, Object>();
	            Element element = (Element)item;
	            for (String key : tagKeyList) {
	                String nodeItem = ((Element)element).getElementsByTagName(key).item(0).getTextContent();
	                if (element != null) {
	                    tagMap.put(key, nodeItem);
	                }
	            }
	            tagList.add(new THITag(((String)tagMap.get(tagKeyList[0])),
	            		(((String)tagMap.get(tagKeyList[1])).equals(QR_CODE) ? THITagType.QRCODE : THITagType.RFID)));
			} 
		} 	
    	
    	return (THITag[])tagList.toArray(new THITag[0]);
    }
    
    
    /**
     * Parse a related InfoObject element
     * @param node related InfoObject node
     * @return {id, xCoord, yCoord, shownInAr, zone}
     */ 
    private static int[] parseRelatedInfoObjectsNode(Node node) {
        // Collects text under Id, XCoord, YCoord, fragCoord and ShownInAr, then parses the five
        // ints returned in the documented order.
        Map<String, Object> relatedInfoObjectsMap = new TreeMap<String, Object>();
        
        Element element = (Element)node;
        // The body reads the same tags on every pass, so each of the four passes stores the same
        // values.
        for (String key : relatedInfoObjectsNodeKeyList) {

        	Node nodeItem2 = null;
        	if(((Element)element).getElementsByTagName(key) != null)
        	{
                try {
                	nodeItem2 = ((Element)node).getElementsByTagName("Id").item(0);
					if(nodeItem2 != null)
						relatedInfoObjectsMap.put(relatedInfoObjectsNodeKeyList[0], nodeItem2.getTextContent());
				}catch(Exception e) {
					relatedInfoObjectsMap.put(key, new String());
				}

                // XCoord, YCoord and Zone are read in one try in that order: a missing Zone still
                // leaves X and Y stored, a missing YCoord leaves only X, and a missing XCoord
                // stores none of the three.
                try{
                    Node xCoordItem = ((Element)node).getElementsByTagName(X_COORD).item(0);
                    Node yCoordItem = ((Element)node).getElementsByTagName(Y_COORD).item(0);
                    Node zoneNode = ((Element)node).getElementsByTagName(ZONE).item(0);

                    relatedInfoObjectsMap.put("XCoord",xCoordItem.getTextContent());
                    relatedInfoObjectsMap.put("YCoord",yCoordItem.getTextContent());
                    relatedInfoObjectsMap.put("fragCoord",zoneNode.getTextContent());

                }catch(Exception e)
                {

                }
                try{
                    Node isArItem = ((Element)node).getElementsByTagName(SHOW_IN_AR).item(0);

					relatedInfoObjectsMap.put(SHOW_IN_AR,isArItem.getTextContent());

                }catch(Exception e)
                {
                }

        	}
        }
        
		// Defaults for missing values: id, x, y and zone -1, ShownInAr 0.
		int id = -1;
		int x = -1;
		int y = -1;
		int z = 0, frag = -1;
		// Parsing stops at the first failure and the rest keep their defaults. Example: Id 5,
		// XCoord 10, YCoord 20, no ShownInAr and Zone 3 give {5, 10, 20, 0, -1}, because the Zone
		// parse is never reached.
		try {
			id = Integer.parseInt((String)relatedInfoObjectsMap.get(relatedInfoObjectsNodeKeyList[0]));
			x = Integer.parseInt((String)relatedInfoObjectsMap.get(X_COORD));
			y = Integer.parseInt((String)relatedInfoObjectsMap.get(Y_COORD));
			z = Integer.parseInt((String)relatedInfoObjectsMap.get(SHOW_IN_AR));
			frag = Integer.parseInt((String)relatedInfoObjectsMap.get(FRAG_COORD));
		} catch (Exception exc) {}
		
		int[] result = {id, x, y, z, frag};
		return result;
    }

	/**
	 * Parse InfoObject element
	 * @param node InfoObject node
	 * @return the info object
	 */
	private static THIInfoObject parseInfoObjectNode(Node node, int packetId, int infoObjId) {

		Element element = (Element)node;
        Map<String, Object> infoObjItemMap = new TreeMap<String, Object>();
        // Each key takes its first descendant in document order and is kept only if that element's
        // parent is named InfoObject; a first match under any other parent, such as a Map child,
        // leaves the key absent. Text comes from the element's first child node.
        for (String key : infoObjectNodeKeyList) {
            NodeList nodeList = element.getElementsByTagName(key);
            if (nodeList != null) {
                Element element2 = (Element)nodeList.item(0);
                if (element2 != null) {
                    NodeList elementList = element2.getChildNodes();
                    try {
                        if(element2.getParentNode().getNodeName().equals(INFO_OBJECT))
                        {
                            infoObjItemMap.put(key, elementList.item(0).getTextContent());
                        }
                    } catch (Exception exc){}

                }else
                {
                	// Only Featured gets a default when its tag is missing, stored as Integer 0.
                	if(key.equals("Featured")) {
                		try {
							infoObjItemMap.put(key, 0);
						}catch(Exception e) {

						}
					}

				}
            }
        }
        
		// Id is required: a missing or non-numeric value throws NumberFormatException out of the
		// method.
		int id = Integer.parseInt((String)infoObjItemMap.get(infoObjectNodeKeyList[0]));
		String type = (String)infoObjItemMap.get(infoObjectNodeKeyList[1]);
		String title = (String)infoObjItemMap.get(infoObjectNodeKeyList[2]);
		String resume =	(String)infoObjItemMap.get(infoObjectNodeKeyList[3]);
        String description = (String)infoObjItemMap.get(infoObjectNodeKeyList[4]);
		String audioLocation = (String)infoObjItemMap.get(infoObjectNodeKeyList[5]);

		// Map-space coordinates come from THIDataProvider by this id, index 0 as x and 1 as y, so
		// they must have been registered with AddPoiMapCoords beforehand, as parseInfoObjectsNode
		// does.
		int[] mapCoords = THIDataProvider.GetPoiMapCoords(id);
		int mapXCoord = mapCoords[0];
		int mapYCoord = mapCoords[1];

		double lat = 0;
		double lng = 0;
		double alt = 0;
		try {
            // A decimal comma is accepted, e.g. 38,72 becomes 38.72; a missing or unparsable
            // latitude leaves latitude, longitude and altitude all at 0.
            lat = Double.parseDouble(((String)infoObjItemMap.get(infoObjectNodeKeyList[15])).replace(VIRGULA, PONTO));
            // Longitude and altitude are only read when the latitude is valid
            try {
                lng = Double.parseDouble(((String)infoObjItemMap.get(infoObjectNodeKeyList[16])).replace(VIRGULA, PONTO));
                // Altitude is parsed as a decimal, like latitude. If it fails, alt stays 0 and the
                // longitude already assigned is kept.
                alt = Double.parseDouble(((String)infoObjItemMap.get(infoObjectNodeKeyList[17])).replace(VIRGULA, PONTO));
            }catch(Exception e2) {}
        }catch(Exception e3) {}

		String secundaryName = (String)infoObjItemMap.get(infoObjectNodeKeyList[18]);

		boolean vocalizeWithTalkBack = false;
		try {
			// Same rule as the packet flag: true only for exactly 1.
			String vocalizeWithTalkBackString = (String)infoObjItemMap.get(infoObjectNodeKeyList[23]);
			if(vocalizeWithTalkBackString != null) {
				if(!vocalizeWithTalkBackString.equals("")) {
					if(vocalizeWithTalkBackString.equals("1"))
						vocalizeWithTalkBack = true;
					else
						vocalizeWithTalkBack = false;
				}else
					vocalizeWithTalkBack = false;
			}else
				vocalizeWithTalkBack = false;
		}catch(Exception e)
		{
			vocalizeWithTalkBack = false;
		}


		// MediaItem and Tag are matched at any depth under this InfoObject, so items nested inside
		// other children are collected too.
		NodeList list = element.getElementsByTagName(MEDIA_ITEM);
		THIMultimediaItem[] multimediaItems = parseMultimediaItemsNode(list,packetId);

		list = element.getElementsByTagName(TAG);
		THITag[] tagsObject = parseTagsNode(list);

        THIInfoObject infoObject = null;
        // Featured is either the tag's text or the Integer 0 default; concatenation turns both
        // into text for parseInt. Zero builds a plain THIInfoObject, any other number a
        // THIFeaturedInfoObject carrying the first Author, which may be null.
        String isFeaturedInfoObject = ""+infoObjItemMap.get("Featured");
		int isFeaturedInt  = Integer.parseInt(isFeaturedInfoObject);

		if(isFeaturedInt == 0)
		{
			infoObject = new THIInfoObject();
			infoObject.setFeatured(false);
		}else {

			NodeList nl = element.getElementsByTagName(AUTHOR);
			THIAuthor authorObject = parseAuthorNode(nl);

			infoObject = new THIFeaturedInfoObject(authorObject);
			infoObject.setFeatured(true);
		}

		// Only the first RelatedInfoObjects element is used; without one, relatedInfoObjectsIds
		// stays null and no related list is set.
		Element element2 = (Element)element.getElementsByTagName(RELATED_INFO_OBJECTS).item(0);
		ArrayList<Integer>relatedInfoObjectsIds = null;
		if (element2 != null) {
			
			NodeList relatedInfoObjectsList = element2.getElementsByTagName(INFO_OBJECT);
			int[] relatedInfoObjectItemArray; 
			
			relatedInfoObjectsIds = new ArrayList<Integer>();
			
			for(int ix = 0; ix < relatedInfoObjectsList.getLength(); ix++) {
				
				// Each entry is {id, x, y, shownInAr, zone}; the id is kept even when it is the -1
				// default.
				relatedInfoObjectItemArray = parseRelatedInfoObjectsNode(relatedInfoObjectsList.item(ix));
				int formerId = relatedInfoObjectItemArray[0];
				relatedInfoObjectsIds.add(Integer.valueOf(formerId));

				// The shared store gets x, y and zone (index 4), while the info object itself gets
				// x, y and the ShownInAr flag (index 3).
				int[] xyz = {relatedInfoObjectItemArray[1], relatedInfoObjectItemArray[2], relatedInfoObjectItemArray[4]};
				THIDataProvider.AddPoiCoords(relatedInfoObjectItemArray[0],xyz);
				if(relatedInfoObjectItemArray[0] == 601)
				{
					Log.i("TESTE","TESTE");
				}
				infoObject.addRelatedPOIPosition
						(relatedInfoObjectItemArray[0],relatedInfoObjectItemArray[1],relatedInfoObjectItemArray[2],relatedInfoObjectItemArray[3]);
			}
		}	
		
		try {
			((String)infoObjItemMap.get(infoObjectNodeKeyList[12])).equals(ONE);
		}catch(Exception e3){}

		String secondDescription = "";
		String secondResume = "";


		// Resume and description are rebalanced so a resume is shown whenever any text exists.
		// Example: empty resume with description Hello gives resume Hello and empty description;
		// both filled keeps them as they are; a null description keeps both unchanged.
		if(resume != null && description != null) {
            if (resume.equals("") && !description.equals("")) {
				secondDescription = "";
				secondResume = description;
			}
            else {
				secondDescription = description;
				secondResume = resume;
			}
        }else if(resume == null && description != null) {
			// No resume: the description is shown as resume
			secondDescription = "";
			secondResume = description;
		}else {
		    secondDescription = description;
			secondResume = resume;
        }

		// The id set here is the one parsed from the data file, not the infoObjId parameter.
		infoObject.setId(id);
		infoObject.setType(type);
        infoObject.setTitle(title);
		infoObject.setResume(secondResume);
		infoObject.setDescription(secondDescription);
		infoObject.setAudioLocation(audioLocation);

		infoObject.setMapxCoord(mapXCoord);
		infoObject.setMapyCoord(mapYCoord);

        // Fixed -1 for these; the position on the map is carried by mapxCoord and mapyCoord set
        // above.
        infoObject.setxCoord(-1);
        infoObject.setyCoord(-1);

        infoObject.setMultimediaItems(multimediaItems);
		infoObject.setTags(tagsObject);
		if(relatedInfoObjectsIds != null)
	        infoObject.setRelatedInfoObjects((Integer[])relatedInfoObjectsIds.toArray(new Integer[0]));        

        infoObject.setIsAR(false);
        infoObject.setLat(lat);
        infoObject.setLng(lng);
        infoObject.setAltitude(alt);
		infoObject.setSecundaryName(secundaryName);
		infoObject.setFragCoord(-1);

		// check if InfoObjFeatures.xml is not void
		byte[] infoObjFeaturesXmlByte = null;
		// Features live in a separate file per object, named with the infoObjId parameter, e.g.
		// packet 7 and object 12 read Packet7/data/InfoObjFeatures12.xml.
		infoObjFeaturesXmlByte = THIFileUtils.readFileFromExternalStorageDir(PACKET_STR + packetId +
                 File.separator + DATA + File.separator + "InfoObjFeatures" + infoObjId + POINT_XML);

		THIFeature[] infoObjectFeatures = null;
		// An empty features file leaves features null; otherwise Feature elements are collected at
		// any depth under the file's first node.
		if(infoObjFeaturesXmlByte.length != 0 && infoObjFeaturesXmlByte != null) {

			Document doc = null;
			try {
				doc = xmlFromString(new String(infoObjFeaturesXmlByte).substring(new String(infoObjFeaturesXmlByte).indexOf(NL), new String(infoObjFeaturesXmlByte).length()));
			} catch (ParserConfigurationException exc) {

			} catch (SAXException e) {

			} catch (IOException e) {

			}
			Element infoObjVar = (Element)doc.getFirstChild();
	        list = infoObjVar.getElementsByTagName(FEATURE);
	        infoObjectFeatures = parseFeaturesNode(list,packetId);
		}
			       
        infoObject.setFeatures(infoObjectFeatures);

		try {
			// The room map comes from the first Map descendant; if there is none, or any of its
			// parsing throws, the room map is not set.
			infoObject.setRoomMap(parseRoomMapNode(element.getElementsByTagName(ROOM_MAP).item(0)));
		} catch (Exception e)
		{
		}

		// Indices 19 to 22 are SignLanguageLocation, URIList, AudioResumeLocation and
		// SignLanguageResumeLocation; absent keys pass null.
		infoObject.setSignLanguageLocation((String)infoObjItemMap.get(infoObjectNodeKeyList[19]));
		infoObject.setURIList((String)infoObjItemMap.get(infoObjectNodeKeyList[20]));
		infoObject.setAudioResumeLocation((String)infoObjItemMap.get(infoObjectNodeKeyList[21]));
		infoObject.setSignLanguageResumeLocation((String)infoObjItemMap.get(infoObjectNodeKeyList[22]));

		infoObject.setVocalizeWithTalkBack(vocalizeWithTalkBack);

        return infoObject;
	}
    
    /**
     * Parse Feature element
     * @param node Feature node
     * @return the feature
     */
    private static THIFeature parseFeatureNode(Node node, int packetId) {
        Map<String, Object> featureMap = new TreeMap<String, Object>();
 
        Element element = (Element)node;
        // Each key takes the first matching descendant's first child text; absent tags leave the
        // key missing.
        for (String key : featureNodeKeyList) {
            NodeList nodeList = element.getElementsByTagName(key);
            if (nodeList != null) {
                Element element2 = (Element)nodeList.item(0);
                if (element2 != null) {
                    NodeList elementList = element2.getChildNodes();
                    try {
                        featureMap.put(key, elementList.item(0).getTextContent());
                    } catch (Exception exc){}
                }
            }
        }
        
		// Id must parse as an integer or the exception ends the whole info object parse.
		int id = Integer.parseInt((String)featureMap.get(featureNodeKeyList[0]));
		String title = (String)featureMap.get(featureNodeKeyList[1]);
		String description = (String)featureMap.get(featureNodeKeyList[2]);
    	
		// MediaItem elements are collected at any depth in the feature, each needing all four
		// child tags.
		NodeList list = element.getElementsByTagName(MEDIA_ITEM);
		THIMultimediaItem[] multimediaItems = parseMultimediaItemsNode(list,packetId);
		
		THIFeature feature = new THIFeature();
		feature.setId(id);
		feature.setTitle(title);
		feature.setDescription(description);
		feature.setLocationAware(false);
		feature.setMultimediaItems(multimediaItems);
		                
        return feature;	
    }

    /**
     * Builds a THIRoomMap from one Map element: parallel lists of image path, width and height,
     * plus an optional centre, zone and thumbnail.
     */
    private static THIRoomMap parseRoomMapNode(Node node) {
		ArrayList<Integer> widthFloatList = new ArrayList<Integer>();
		ArrayList<Integer> heightFloatList = new ArrayList<Integer>();
		ArrayList<String> nameList = new ArrayList<String>();

		Element e = (Element)node;
		NodeList mapCenterXList = null;
		NodeList mapCenterYList = null;

		// A null node throws here and is swallowed, then throws again at the Zone lookup below,
		// which the caller around setRoomMap catches.
		try {
			mapCenterXList = e.getElementsByTagName(MAP_CENTER_X);
			mapCenterYList = e.getElementsByTagName(MAP_CENTER_Y);
		}catch(Exception ex) {

		}
		NodeList zoneList = e.getElementsByTagName(ZONE);
		NodeList widthList = e.getElementsByTagName(WIDTH);
		NodeList heightList = e.getElementsByTagName(HEIGHT);
		NodeList nameNodeList = e.getElementsByTagName(IMG_PATH);
		NodeList mapThumb = e.getElementsByTagName(MAP_THUMBNAIL);
		String mapThumbPath = null;

		try {
			// The thumbnail is optional: without a MapThumbnail tag the path stays null.
			mapThumbPath = mapThumb.item(0).getTextContent().toString();
		}catch(Exception e2){}

		int mapCenterX = -1;
		int mapCenterY = -1;
		int zone = -1;

		// Centre X, centre Y and zone are parsed in that order in one try; the first missing or
		// bad value leaves it and those after it at -1. Example: a missing MapCenterY gives centre
		// X parsed, centre Y -1 and zone -1.
		try {
			mapCenterX = Integer.parseInt(mapCenterXList.item(0).getTextContent());
			mapCenterY = Integer.parseInt(mapCenterYList.item(0).getTextContent());
			zone = Integer.parseInt(zoneList.item(0).getTextContent());
		}catch(Exception e1) {

		}

		// Width, Height and ImgPath are paired by index and the Width count sets the loop length:
		// each Width needs a Height and ImgPath at the same position, or item(i) is null and the
		// call throws. Three widths with two heights fail on the third pass.
		for(int i = 0; i < widthList.getLength(); i++) {

			widthFloatList.add(Integer.parseInt(widthList.item(i).getTextContent()));
			heightFloatList.add(Integer.parseInt(heightList.item(i).getTextContent()));
			nameList.add(nameNodeList.item(i).getTextContent());
		}

		return new THIRoomMap(nameList, widthFloatList, heightFloatList, mapCenterX, mapCenterY,zone,mapThumbPath);
	}


	/**
	 * Builds summary packets from the list document alone, with no storage reads and no info
	 * objects; returns null for null or empty input.
	 */
	public static THIPacket[] parsePacketListXml2(String xmlString) throws ParserConfigurationException, SAXException, IOException {

		THIPacket[] packets = null;
		if (xmlString != null && xmlString.length() > 0) {

			Document doc = xmlFromString(xmlString);

			NodeList nl = doc.getElementsByTagName(PACKET_STR);

			List<THIPacket> packetList = new ArrayList<THIPacket>();
			for (int ix = 0; ix < nl.getLength(); ix++) {
				Node packetNode = nl.item(ix);

				if (packetNode != null && packetNode.getNodeType() == Node.ELEMENT_NODE) {

					// Each Packet element is parsed in place, so no folder id is needed here.
					THIPacket p = parsePacketNode2(packetNode);
					packetList.add(p);
				}
			}

			packets = new THIPacket[packetList.size()];
			packetList.toArray(packets);
		}

		return packets;
	}

	/**
	 * Builds full packets, info objects included, from the list document alone, with no Packet.xml
	 * read per packet; returns null for null or empty input.
	 */
	public static THIPacket[] parsePacketListXml3(String xmlString) throws ParserConfigurationException, SAXException, IOException {

		THIPacket[] packets = null;
		if (xmlString != null && xmlString.length() > 0) {

			Document doc = xmlFromString(xmlString);

			NodeList nl = doc.getElementsByTagName(PACKET_STR);

			List<THIPacket> packetList = new ArrayList<THIPacket>();
			for (int ix = 0; ix < nl.getLength(); ix++) {
				Node packetNode = nl.item(ix);

				if (packetNode != null && packetNode.getNodeType() == Node.ELEMENT_NODE) {

					// item(0) must be the Id element itself, so this expects no whitespace before
					// it, unlike the item(1) lookup in parsePacketListXml.
					int packetId = Integer.parseInt(packetNode.getChildNodes().item(0).getTextContent());
					THIPacket p = parsePacketNode3(packetNode, packetId);
					packetList.add(p);
				}
			}

			packets = new THIPacket[packetList.size()];
			packetList.toArray(packets);
		}

		return packets;
	}

	/**
	 * Fills only id, publish date, name, title, description, image, language and the sign language
	 * and creative description flags.
	 */
	public static THIPacket parsePacketNode2(Node n) {

		Element e = (Element)n;
		Map<String, Object> packetItemMap = new TreeMap<String, Object>();
		// Filled from packetNodeKeyList and read below by names from packetNodeKeyList2; each name
		// in the second list is in the first, so lookups by name succeed. There is no plural
		// HasCreativeDescriptions fallback here.
		for (String key : packetNodeKeyList) {
			NodeList nodeList = e.getElementsByTagName(key);
			if (nodeList != null) {
				Element element = (Element) nodeList.item(0);
				if (element != null) {
					NodeList elementList = element.getChildNodes();
					try {
						packetItemMap.put(key,
								elementList.item(0).getNodeValue());
					} catch (Exception excep)
					{
					}
				}
			}
		}


		// Id and Language are required here too: a missing Id throws NumberFormatException and a
		// missing Language a NullPointerException at valueOf below.
		int packetItemId = Integer.parseInt((String)packetItemMap.get(packetNodeKeyList2[0]));
		String name = (String)packetItemMap.get(packetNodeKeyList2[1]);
		String title = (String)packetItemMap.get(packetNodeKeyList2[2]);
		String description = (String)packetItemMap.get(packetNodeKeyList2[3]);
		String imgPath = (String)packetItemMap.get(packetNodeKeyList2[4]);
		String language = (String)packetItemMap.get(packetNodeKeyList2[5]);
		String profile = (String)packetItemMap.get(packetNodeKeyList2[6]);
		String publishDate = (String)packetItemMap.get(packetNodeKeyList2[7]);
		int hasSignVideos = 0;
		try {
			// Flags are true only for 1; a missing tag prints a stack trace and reads as false.
			hasSignVideos = Integer.parseInt((String) packetItemMap.get(packetNodeKeyList2[9]));
		}catch(Exception e2)
		{
			e2.printStackTrace();
		}
		int hasCDs = 0;
		try {
			hasCDs = Integer.parseInt((String) packetItemMap.get(packetNodeKeyList2[10]));
		}catch(Exception e3)
		{
			e3.printStackTrace();
		}

		THIPacket item = new THIPacket();

		item.setId(packetItemId);
		item.setPublishDate(THIUtils.stringToCalendar(publishDate));
		item.setName(name);
		item.setTitle(title);
		item.setDescription(description);
		item.setImgPath(imgPath);
		item.setHasSignLanguageVideos(hasSignVideos == 1);
		item.setHasCreativeDescriptions(hasCDs== 1);
		item.setLanguage(THILanguage.valueOf(language.toUpperCase()));


		return item;
	}

	/**
	 * Same field handling as parsePacketNode, except that info objects are parsed from InfoObject
	 * elements inside this node instead of per-object files, and no coordinates are registered
	 * with AddPoiMapCoords before parseInfoObjectNode reads them.
	 */
	public static THIPacket parsePacketNode3(Node n, int packetId) {

		Element e = (Element)n;
		Map<String, Object> packetItemMap = new TreeMap<String, Object>();
		// Repeats the key collection and fallbacks of parsePacketNode, including the plural
		// HasCreativeDescriptions lookup and the 0 and null defaults for Featured, DateStart and
		// DateEnd.
		for (String key : packetNodeKeyList) {
			NodeList nodeList = e.getElementsByTagName(key);
			if (nodeList != null) {
				Element element = (Element) nodeList.item(0);
				if (element != null) {
					NodeList elementList = element.getChildNodes();
					try {
						packetItemMap.put(key,
								elementList.item(0).getNodeValue());
					} catch (Exception excep)
					{
					}
				} else {
					// Fall back to the plural tag name "HasCreativeDescriptions"
					if(key.equals("HasCreativeDescription"))
					{
						element = (Element) e.getElementsByTagName("HasCreativeDescriptions").item(0);
						if(element != null)
						{
							NodeList elementList = element.getChildNodes();
							try {
								packetItemMap.put(key,
										elementList.item(0).getNodeValue());
							} catch (Exception excep)
							{
							}
						}
					}
					if(key.equals("Featured"))
					{
						element = (Element) e.getElementsByTagName("Featured").item(0);
						if(element != null)
						{
							NodeList elementList = element.getChildNodes();
							try {
								if(elementList.item(0).getNodeValue().equals("0"))
									packetItemMap.put(key,
											0);
								else
									packetItemMap.put(key,
											1);
							} catch (Exception excep)
							{
							}
						}else
						{
							packetItemMap.put(key,
									0);
						}

					}
					if(key.equals("DateStart"))
					{
						element = (Element) e.getElementsByTagName("DateStart").item(0);
						if(element != null)
						{
							NodeList elementList = element.getChildNodes();
							try {
								packetItemMap.put(key,
										elementList.item(0).getNodeValue());
							} catch (Exception excep)
							{
							}
						}
						else
							packetItemMap.put(key,null);
					}
					if(key.equals("DateEnd"))
					{
						element = (Element) e.getElementsByTagName("DateEnd").item(0);
						if(element != null)
						{
							NodeList elementList = element.getChildNodes();
							try {
								packetItemMap.put(key,
										elementList.item(0).getNodeValue());
							} catch (Exception excep)
							{
							}
						}
						else
							packetItemMap.put(key,null);
					}
				}
			}
		}

		THIMap map = null;

		// No Map element means item(0) is null, parseMapNode throws and map stays null.
		NodeList mapNl = e.getElementsByTagName(ROOM_MAP);
		try {
			map = parseMapNode(mapNl.item(0));
		} catch (Exception exc) {}


		// This matches InfoObject elements at any depth. Entries under RelatedInfoObjects are
		// skipped, and every other match is parsed as a full info object.
		NodeList nl = e.getElementsByTagName("InfoObject");

		List<THIInfoObject> infoObjList = new ArrayList<THIInfoObject>();
		for(int i = 0;i < nl.getLength();i++)
		{
			Node aux = nl.item(i);
			// The parent name check keeps related-object references from being parsed as full
			// objects; InfoObject elements nested under any other parent are still parsed.
			if (aux.getParentNode() != null && RELATED_INFO_OBJECTS.equals(aux.getParentNode().getNodeName()))
				continue;
			// The id is the text of the first child node, so Id must be the first child with no
			// whitespace before it; it is passed as infoObjId and names the InfoObjFeatures file.
			int id = Integer.parseInt(aux.getFirstChild().getTextContent());
			THIInfoObject aux2 = parseInfoObjectNode(aux,packetId,id);
			infoObjList.add(aux2);
		}
		THIInfoObject[] infoObjs = infoObjList.toArray(new THIInfoObject[0]);


		System.out.println("__________________");
		// From here the packet fields are read exactly as in parsePacketNode, including the
		// required Id and Language.
		int packetItemId = Integer.parseInt((String)packetItemMap.get(packetNodeKeyList[0]));
		String publishDate = (String)packetItemMap.get(packetNodeKeyList[1]);
		String name = (String)packetItemMap.get(packetNodeKeyList[2]);
		String title = (String)packetItemMap.get(packetNodeKeyList[3]);
		String description = (String)packetItemMap.get(packetNodeKeyList[4]);
		String imgPath = (String)packetItemMap.get(packetNodeKeyList[5]);
		String language = (String)packetItemMap.get(packetNodeKeyList[7]);
		String profile = (String)packetItemMap.get(packetNodeKeyList[8]);
		THIPacketType type;
		try {
			String packageTypeString =(String)packetItemMap.get(packetNodeKeyList[10]);
			if (packageTypeString.equals("Indoor")) {
				type = THIPacketType.INDOOR;
			}
			else {
				type = THIPacketType.OUTDOOR;
			}
		}catch (Exception ex) {
			type = THIPacketType.OUTDOOR;
		}
		String hasRFIDString = (String)packetItemMap.get(packetNodeKeyList[11]);
		boolean hasRFID = (hasRFIDString != null ? hasRFIDString.equals(ONE) : false);
		int hasVocalizations = 0;
		try {
			hasVocalizations = Integer
					.parseInt((String) packetItemMap.get(packetNodeKeyList[12]));
		}catch(Exception e1)
		{
			e1.printStackTrace();
		}
		String vocalizationsFile = (String) packetItemMap.get(packetNodeKeyList[13]);
		int hasSignVideos = 0;
		try {
			hasSignVideos = Integer.parseInt((String) packetItemMap.get(packetNodeKeyList[14]));
		}catch(Exception e2)
		{
			e2.printStackTrace();
		}
		int hasCDs = 0;
		try {
			hasCDs = Integer.parseInt((String) packetItemMap.get(packetNodeKeyList[20]));
		}catch(Exception e3)
		{
			e3.printStackTrace();
		}

		String mapMBTiles = (String) packetItemMap.get(packetNodeKeyList[15]);
		String imgList = (String) packetItemMap.get(packetNodeKeyList[16]);
		String audioLocation = (String) packetItemMap.get(packetNodeKeyList[17]);
		String videoLocation = (String) packetItemMap.get(packetNodeKeyList[18]);
		boolean vocalizeWithTalkBack = false;

		try {
			String vocalizeWithTalkBackString = (String) packetItemMap.get(packetNodeKeyList[19]);
			if(vocalizeWithTalkBackString != null)
			{
				if(!vocalizeWithTalkBackString.equals(""))
				{
					if(vocalizeWithTalkBackString.equals("1"))
						vocalizeWithTalkBack = true;
					else
						vocalizeWithTalkBack = false;
				}
				else
					vocalizeWithTalkBack = false;
			}else
				vocalizeWithTalkBack = false;
		}catch(Exception ex){
			vocalizeWithTalkBack = false;
		}
		String isFeaturedString =""+packetItemMap.get("Featured");
		// As in parsePacketNode, an Integer 0 default becomes "0"; a Featured element with no text
		// leaves the key absent and parseInt throws on the text null.
		int isFeaturedInt  = Integer.parseInt(isFeaturedString);

		boolean isFeatured =false;
		if(isFeaturedInt != 0)
			isFeatured = true;
		else
			isFeatured=false;

		THIPacket item = new THIPacket();
		item.setId(packetItemId);
		item.setPublishDate(THIUtils.stringToCalendar(publishDate));
		item.setName(name);
		item.setTitle(title);
		item.setDescription(description);
		item.setImgPath(imgPath);
		item.setLanguage(THILanguage.valueOf(language.toUpperCase()));
		item.setProfile(THIProfile.BASIC);
		item.setMapMBTiles(mapMBTiles);

		item.setGpxFileName(vocalizationsFile);
		item.setInfoObjects(infoObjs);
		item.setHasRFID(hasRFID);

		// Kept after setInfoObjects and setHasRFID, as in parsePacketNode, so it sees the parsed
		// info objects.
		item.constructHashMaps();

		item.setType(type);
		item.setHasVocalizations(hasVocalizations == 1);
		item.setGpxFileName(vocalizationsFile);
		item.setHasSignLanguageVideos(hasSignVideos == 1);
		item.setImgList(imgList);
		item.setAudioLocation(audioLocation);
		item.setVideoLocation(videoLocation);
		item.setMap(map);
		item.setVocalizeWithTalkBack(vocalizeWithTalkBack);
		item.setHasCreativeDescriptions(hasCDs==1);
		item.setIsFeatured(isFeatured);

		if(packetItemMap.get(packetNodeKeyList[22]) == null ){
			item.setDateStart(null);
		}else {
			System.out.println("DATESTART CONTENT: "+packetItemMap.get(packetNodeKeyList[22]));
			item.setDateStart(THIUtils.stringToCalendar(""+packetItemMap.get(packetNodeKeyList[22])));
		}

		if(packetItemMap.get(packetNodeKeyList[23]) == null){
			item.setDateEnd(null);
		}else {
			System.out.println("DATEEND CONTENT: "+packetItemMap.get(packetNodeKeyList[23]));
			item.setDateEnd(THIUtils.stringToCalendar(""+packetItemMap.get(packetNodeKeyList[23])));
		}

		return item;
	}

}
