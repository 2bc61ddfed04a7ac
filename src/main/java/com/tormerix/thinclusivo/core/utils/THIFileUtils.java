/*
 * Keeps the app's data tree under a THIDataFiles folder on external storage and does the file and
 * image work around it. createBaseFolder and updatePacketList build Packets.xml by joining the
 * Packet.xml of every Packet entry in that folder, and copyAssets/copyAsset copy bundled Packet
 * zips there when free space allows. Byte read/write, listing, existence and delete helpers
 * resolve paths either from Environment.getExternalStorageDirectory() or from the literal
 * "/sdcard". The bitmap helpers decode packet media, assets, resources and HTTP downloads, often
 * downsampled through decodeScaledBitmapFromSdCard and calculateInSampleSize, and wrap them as
 * Drawables. Several static fields hold the latest result of a call, so each new call overwrites
 * them.
 */
package com.tormerix.thinclusivo.core.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;

import com.tormerix.thinclusivo.R;
import com.tormerix.thinclusivo.core.thidatamanager.thidatamodel.THILanguage;
import com.tormerix.thinclusivo.ui.THIApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

public class THIFileUtils {
	private static final String TAG = "THIFileUtils";
	/**
	 * Name of the root data folder. Most path builders put it directly under the storage root,
	 * giving for example /sdcard/THIDataFiles.
	 */
	private static final String baseFolderName = "THIDataFiles";
	private static final String imageDirectory = "images";
	private static final String videoDirectory = "video";
	private static final String mapDirectory = "maps";
	private static final String audioDirectory = "audio";
	private static final String coverDirectory = "cover";
	
	/**
	 * Returned by getPacketsListFileName; the writers in this class spell "Packets.xml" out
	 * instead of using this constant.
	 */
	private static final String packetsListFileName = "Packets.xml";
	/**
	 * Threshold in megabytes; lowSpace compares getAvailableSpaceInMB against it with a strict
	 * less-than.
	 */
	private static final long LOW_SPACE = 40;
	
	/**
	 * Folder used by writeBitmapBufferToDisk and readBitmapBufferFromDisk. Nothing here creates
	 * it, so it must exist before either is called.
	 */
	private static final String BITMAP_BUFFER_FOLDER = "/sdcard" + File.separator + "THIDataFiles" + File.separator + "buffer";
	
	
	
	/**
	 * Public and mutable; getBGImage only prints it in its log line and loads the fileName
	 * argument instead.
	 */
	public static String bgImageFileName = "bg_home.png";
	
	/**
	 * Scratch fields that keep the last bitmap, stream or path from getScaledBitmap,
	 * getVideoBitmapThumbnail and getBitmapMapFromLocalFolderResize. Each call overwrites them.
	 */
	private static Bitmap scalledBitmapTmp = null;
	private static Bitmap bmThumbnail = null;
	private static FileInputStream fis = null;
	private static String newUrl = null;
	
	/**
	 * Result slot for getBitmapMapFromLocalFolderResize, replaced on every call.
	 */
	private static Bitmap bitmap = null;
	/**
	 * In-memory record of "abbr-id" keys for writeARInfoShowed and existsARInfoShowed. Nothing in
	 * this class saves it to disk, so it lasts only as long as the loaded class.
	 */
	private static ArrayList<String> isShowed =new ArrayList<String>(); 
	
	
	/**
	 * Builds the Packets.xml text, makes sure the base and cover folders exist, and then writes
	 * the text if there is any.
	 */
	public static void createBaseFolder() {
		String strCurrentFileName = null;
		// Computed before any folder is created. On a first run THIDataFiles is missing, listFiles
		// returns null, this is null, and no Packets.xml is written.
		strCurrentFileName = getPacketsString();
		
		boolean SDCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (!SDCardExist) {
			Log.d(TAG, "No SDCARD");
		} else {
			
			// The doubled separator is harmless, because java.io.File collapses repeated
			// separators when it normalizes the path.
			File f = new File(Environment.getExternalStorageDirectory()
					.toString() + File.separator + File.separator
					+ baseFolderName);
			System.out.println("DIRECTORY: " + f);

			if (!f.exists()) {
				// mkdirs also creates any missing parents; its boolean result is not checked.
				f.mkdirs();
				Log.d(TAG, "Directory created");
			} else {
				Log.d(TAG, "Directory already created");
			}
			
			File f2 = new File(Environment.getExternalStorageDirectory()
					.toString() + File.separator + File.separator
					+ baseFolderName+File.separator+coverDirectory);
			System.out.println("DIRECTORY: " + f2);

			if (!f2.exists()) {
				f2.mkdirs();
				Log.d(TAG, "Directory created");
			} else {
				Log.d(TAG, "Directory already created");
			}

			if (strCurrentFileName != null && !strCurrentFileName.equals("")) {
				byte[] bcurrent = strCurrentFileName.getBytes();
				// The name is relative: writeFileContentToPathbyte prefixes /sdcard/THIDataFiles,
				// so the target is /sdcard/THIDataFiles/Packets.xml.
				writeFileContentToPathbyte(bcurrent, "Packets.xml");
			}

			
		}
	}

	
	
	// Compilar Packets
	private static String getPacketsString() {
		// Builds one XML document: a declaration, an opening Packets tag, then the body of each
		// qualifying entry's Packet.xml, then the closing tag.
		String compiledPackets = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "\n<Packets>";
		String packetString = "";
		ArrayList<String> arrFiles = new ArrayList<String>();

		String rootPath = Environment.getExternalStorageDirectory().toString();

		// listFiles returns null when the folder is missing or is not a directory. The method then
		// returns null rather than an empty document.
		File[] list = new File(rootPath + "/THIDataFiles").listFiles();
		int i = 0;
		if (list == null)
			return null;
		while (i < list.length) {
			arrFiles.add(list[i].getName());
			i++;
		}
		// File.listFiles gives no ordering guarantee, so the packet order in the output follows
		// whatever the file system returns.
		String[] files = (String[]) arrFiles.toArray(new String[] {});
		for (String filename : files) {
			// Prefix match on the entry name. Packets.xml matches too; its Packet.xml does not
			// exist, so readFileFromExternalStorageDir returns an empty array and that entry adds
			// just a newline.
			if (filename.startsWith("Packet") && !filename.endsWith(".zip")) {
				// indexOf("\n")+1 drops everything up to and including the first newline, which
				// removes the packet's own XML declaration. With no newline the index is -1+1=0,
				// so the whole text is kept.
				packetString = readPacketFile(filename).substring(readPacketFile(filename).indexOf("\n") + 1);
				compiledPackets += packetString + "\n";
			}
		}

		compiledPackets += "\n</Packets>";

		return compiledPackets;
	}

	/**
	 * Joins caller-supplied XML strings after a fixed declaration and tag, with a blank line on
	 * each side of every string. Unlike getPacketsString, the inputs' own declaration lines are
	 * not stripped.
	 */
	public static String compilePackets( String[] xmlFiles) {
		String compiledPackets = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "\n<Packet>";
		
		for (String xmlAux : xmlFiles) {
			compiledPackets += "\n\n" + xmlAux + "\n\n";
		}
		
		compiledPackets += "</Packets>";

		return compiledPackets;
	}

	
	
	/**
	 * Reads <packetName>/Packet.xml relative to the storage root's THIDataFiles folder. Bytes are
	 * decoded with the platform default charset.
	 */
	private static String readPacketFile(String packetName) {
			byte[] fileContent = readFileFromExternalStorageDir(packetName + File.separator + "Packet.xml");
		return new String(fileContent);
	}

	/**
	 * Public twin of readPacketFile with the same path rule. A missing file yields an empty array
	 * from the reader and therefore an empty string.
	 */
	public static String readEmbeddedFile(String packetName){
		byte[] fileContent = readFileFromExternalStorageDir(packetName + File.separator + "Packet.xml");
		return new String(fileContent);
	}
	
	
	
	/**
	 * Relative path "THIDataFiles/cover"; callers prepend either the storage directory or
	 * "/sdcard/".
	 */
	public static String getCoverFolder(){
		return baseFolderName+File.separator+coverDirectory;
	}
	
	
	//DELETEFILE
	
	public static boolean deleteFile(String fileName){
		boolean deleted = false;
		 System.out.println("DELETEFILE A APAGAR: "+fileName);
		try{
		File file = new File(fileName);
		
		if (file != null) {
			deleted = file.delete();		
			}
		
		}catch(Throwable e){
		
			
			
		}
		
		return deleted;
		
	}


	/**
	 * Same behaviour as deleteFile; the method argument only appears in the log line.
	 */
	public static boolean deleteFile2(String fileName, int method){
		boolean deleted = false;
		 System.out.println("DELETEFILE A APAGAR: "+fileName+" - "+"METHOD: "+method);
		try{
		File file = new File(fileName);
		
		if (file != null) {
			deleted = file.delete();		
			}
		
		}catch(Throwable e){
		
			
			
		}
		
		return deleted;
		
	}
	
	
	
	/**
	 * Returns the names of the entries in /sdcard/THIDataFiles/<path>. The folder must exist:
	 * listFiles gives null for a missing or non-directory path, and the loop would then throw
	 * NullPointerException.
	 */
	public  static String[] listDir(String path) {
		File fileTemp = new File("/sdcard" + File.separator
				+ "THIDataFiles" + File.separator + path);

		ArrayList<String> arrFiles = new ArrayList<String>();

		File[] list = fileTemp.listFiles();
		for (File f : list) {
			arrFiles.add(f.getName());
		}
		String[] temp = (String[]) arrFiles.toArray(new String[] {});
		return temp;
	}

	
	/**
	 * Names in the base folder that end in ".zip", such as those copyAssets writes. The match is
	 * case-sensitive, so "X.ZIP" is not listed.
	 */
	public static String[] folderContainsNewZip() {
		File fileTemp = new File("/sdcard" + File.separator + "THIDataFiles");
		ArrayList<String> arrFiles = new ArrayList<String>();
		File[] list = fileTemp.listFiles();

		for (File f : list) {
			if (f.getName().endsWith(".zip")) {
				arrFiles.add(f.getName());

			}
		}
		String[] temp = (String[]) arrFiles.toArray(new String[] {});
		return temp;
	}

	/**
	 * Merges the packet file at absolute path1 into the list file at absolute path2 and writes the
	 * result to THIDataFiles/Packets.xml, whatever path2 was.
	 */
	public static void joinFileToFile(String path1, String path2) {

		String temp = new String(readFile(path1));
		// Keeps path1's text from its first newline onward, which drops the declaration line.
		// path1 must contain a newline, since substring(-1) throws
		// StringIndexOutOfBoundsException.
		String temp2 = temp.substring(temp.indexOf("\n"));

		String temp3 = new String(readFile(path2));

		// Cuts path2's text at one character before its last closing Packets tag. For
		// "...<x/>\n</Packets>" that removes the "\n" as well; path2 must contain the tag.
		String temp4 = temp3.substring(0, temp3.lastIndexOf("</Packets>") - 1);
		byte[] temp5 = (temp4 + "\n" + temp2 + "\n" + "</Packets>").getBytes();

		writeFileContentToPathbyte(temp5, "Packets.xml");
	}

	/**
	 * Lists Packet<id>/data and keeps names that contain "InfoObj", do not contain "Feature" and
	 * end in ".xml". InfoObj12.xml is kept, while InfoObjFeature3.xml and InfoObj4.txt are
	 * skipped.
	 */
	public static String[] getDirListPacketPOIs(int packetId) {
		File fileTemp = new File("/sdcard" + File.separator
				+ "THIDataFiles" + File.separator + "Packet" +packetId+ File.separator + "data");
		ArrayList<String> arrFiles = new ArrayList<String>();
		File[] list = fileTemp.listFiles();

		for (File f : list) {
			if (f.getName().contains("InfoObj") && !f.getName().contains("Feature")
					&& f.getName().endsWith(".xml")) {
				arrFiles.add(f.getName());

			}
		}
		String[] temp = (String[]) arrFiles.toArray(new String[] {});
		return temp;
	}

	/**
	 * Like listDir, but keeps only subdirectory names. It has the same need for the folder to
	 * exist.
	 */
	public static String[] arrayOfFoldersInFolder(String path) {
		File fileTemp = new File("/sdcard" + File.separator
				+ "THIDataFiles" + File.separator + path);
		ArrayList<String> arrFiles = new ArrayList<String>();
		File[] list = fileTemp.listFiles();

		for (File f : list) {
			if (f.isDirectory()) {
				arrFiles.add(f.getName());

			}
		}
		String[] temp = (String[]) arrFiles.toArray(new String[] {});
		return temp;
	}

	/**
	 * Reads /sdcard/THIDataFiles/<path> into boxed Bytes, the form writeFileContentToPath takes. A
	 * missing file leaves fis null, and the read loop then throws NullPointerException, which the
	 * IOException catch does not handle.
	 */
	public static Byte[] fileContent(String path) {
		Byte[] result = null;

		File file = new File("/sdcard" + File.separator
				+ "THIDataFiles" + File.separator + path);
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		ArrayList<Byte> arrSea = new ArrayList<Byte>();
		// reads the file one byte at a time
		byte[] b = new byte[1];
		try {
			// An IOException in the middle of the file ends the loop quietly, so the bytes read up
			// to that point are returned.
			while (fis.read(b, 0, 1) != -1)
				arrSea.add(Byte.valueOf(b[0]));
		} catch (IOException fileinputStream) {
		}

		result = (Byte[]) arrSea.toArray(new Byte[] {});
		return result;
	}

	/**
	 * Writes the boxed bytes one at a time to /sdcard/THIDataFiles/<path>. FileOutputStream
	 * truncates an existing file first. A failed single write is skipped and the loop goes on with
	 * the next byte.
	 */
	public static void writeFileContentToPath(Byte[] result, String path) {

		File file = new File("/sdcard" + File.separator
				+ "THIDataFiles" + File.separator + path);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		for (byte b : result) {
			try {
				fos.write(b);
			} catch (IOException fouputStream) {
			}
		}
	}

	/**
	 * Primitive-array version of writeFileContentToPath. The parent folder must exist
	 * (createBaseFolder makes it), because a swallowed FileNotFoundException leaves fos null for
	 * the loop.
	 */
	public static void writeFileContentToPathbyte(byte[] result, String path) {

		File file = new File("/sdcard" + File.separator
				+ "THIDataFiles" + File.separator + path);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
		}
		
		for (byte b : result) {
			try {
				fos.write(b);
			} catch (IOException fouputStream) {
			}
		}
	}
	
	/**
	 * Encodes with the platform default charset, then writes through writeFileContentToPathbyte.
	 */
	public static void writeStringToFile(String fileContent, String path){
		byte[] contentBytes = fileContent.getBytes();
		writeFileContentToPathbyte(contentBytes, path);
	}
	
	//GUARDAR ARInfoShowed
	public static void writeARInfoShowed(THILanguage lang,int ARInfoId){
		 // Key is the lower-cased language abbreviation, a dash and the id: "PT" with 7 gives
		 // "pt-7". Repeated calls add duplicate entries.
		 String entry = lang.getAbbr().toLowerCase() +"-"+ARInfoId;
		 isShowed.add(entry);
		
	}
	
	
	/**
	 * Rebuilds the key exactly as writeARInfoShowed does, so abbreviations differing only in case
	 * count as the same entry; contains does a linear scan.
	 */
	public static boolean existsARInfoShowed(THILanguage lang,int ARInfoId){
		 String entry = lang.getAbbr().toLowerCase() +"-"+ARInfoId;
		 
		return isShowed.contains(entry);
		
	}
	
	/**
	 * Free space of /sdcard in whole megabytes, truncated at each division. For example, 4096-byte
	 * blocks times 25,600 free blocks is 104,857,600 bytes, which becomes 102,400 KB and then 100
	 * MB.
	 */
	@SuppressLint("SdCardPath") public static long getFreeSpace() {
		StatFs stat;
		long sdFreeMB = 0;
		stat = new StatFs("/sdcard");
        stat.restat("/sdcard");
        long tamBloco = stat.getBlockSize();
        long numBlocosLivres = stat.getAvailableBlocks();
        // Retorna tamanho livre
        sdFreeMB = (tamBloco * numBlocosLivres)/1024;
        // Converte para MB
        sdFreeMB = sdFreeMB / 1024;
		return sdFreeMB;
	}

	/**
	 * Base path on the literal /sdcard, not on Environment.getExternalStorageDirectory().
	 */
	public static String rootPath() {
		return "/sdcard" + File.separator + baseFolderName;
	}

	/**
	 * Packet 3 with "a.png" gives /sdcard/THIDataFiles/Packet3/media/images/a.png. The three
	 * helpers below differ only in the media subfolder.
	 */
	public static String getPathToImage(int packetId, String imageName) {
		return rootPath() + File.separator + "Packet"+ packetId + File.separator + "media" + File.separator
				+ imageDirectory + File.separator + imageName;
	}

	public static String getPathToVideo(int packetId, String videoName) {
		return rootPath() + File.separator + "Packet"+ packetId + File.separator + "media" + File.separator
				+ videoDirectory + File.separator + videoName;
	}

	public static String getPathToMap(int packetId, String mapName) {
		return rootPath() + File.separator + "Packet"+ packetId + File.separator + "media" + File.separator
				+ mapDirectory + File.separator + mapName;
	}

	public static String getPathToAudio(int packetId, String audioName) {
		return rootPath() + File.separator + "Packet"+ packetId + File.separator + "media" + File.separator
				+ audioDirectory + File.separator + audioName;
	}

	
	/**
	 * Takes a full file path; packetId and ctx do not enter it. Decodes at full size as RGB_565,
	 * and any Exception gives null. OutOfMemoryError is an Error, so this catch does not handle
	 * it.
	 */
	public static Bitmap getBitmapMapFromLocalFolder(final int packetId, final Context ctx, String pathToMap) {
		Bitmap drawable = null;
		try {
			
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inPreferQualityOverSpeed = false;
			opts.inDither = false;
			opts.inPurgeable = true;
			opts.inInputShareable = true;
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
		
			// When the application exposes fieldNativeHeap, its set(opts, true) call is applied to
			// the options. Any failure only prints a trace, and decoding goes on with the options
			// as they are.
			if(THIApplication.fieldNativeHeap != null){
				try {
					THIApplication.fieldNativeHeap.set(opts, true);
				} catch (Exception ne) {
					ne.printStackTrace();
				}
			}
			
			drawable = BitmapFactory.decodeStream(new FileInputStream(pathToMap), null, opts);
			opts = null;
		} catch (Exception e) {
			drawable = null;
		}

		return drawable;

	}
  
	/**
	 * Loads a bitmap from the APK assets by name. AssetManager.openFd works only for assets stored
	 * uncompressed, and the Throwable catch turns its FileNotFoundException, or an
	 * OutOfMemoryError, into null.
	 */
	public static Bitmap getDrawableFromAssets(final Activity mainAct,
			String pointIcon) {
		Bitmap drawable = null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inPreferQualityOverSpeed = false;
			opts.inDither = false;
			opts.inPurgeable = true;
			opts.inInputShareable = true;
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
		
			if(THIApplication.fieldNativeHeap != null){
				try {
					THIApplication.fieldNativeHeap.set(opts, true);
				} catch (Exception ne) {
					ne.printStackTrace();
				}
			}

			
			// The "" + concatenation turns a null name into the literal "null", so openFd fails
			// and the method returns null.
			AssetFileDescriptor fd = mainAct.getResources().getAssets().openFd("" + pointIcon);
			InputStream inputStream = fd.createInputStream();
			drawable = BitmapFactory.decodeStream(inputStream, null, opts);
			
		} catch (Throwable e) {
			drawable = null;
		}

		return drawable;
	}
	
	/**
	 * All or nothing: the first path that fails to decode makes the whole call return null, and
	 * the bitmaps already decoded are dropped. An empty input array returns an empty array.
	 */
	public static Bitmap[] get360Images(final int packetId, final Context ctx, String[] pathsToImages) {
		Bitmap[] drawables = new Bitmap[pathsToImages.length];
		int i = 0;
		for (String pathToImage : pathsToImages) {
			drawables[i++] = getBitmapMapFromLocalFolder2(packetId, ctx, pathToImage);
			if (drawables[i-1] == null) {
				return null;
			}
		}
		return drawables;
	}
	
	/**
	 * Loads Packet<id>/media/maps/<pathToMap> downsampled toward 512x512 and stores it in
	 * THIApplication's memory cache under the full path.
	 */
	@SuppressLint("NewApi") public static Bitmap getBitmapMapFromLocalFolder2(final int packetId, final Context ctx, String pathToMap) {
		Bitmap drawable = THIApplication.getBitmapFromMemCache( "/sdcard" + File.separator
				+ "THIDataFiles" + File.separator + "Packet" +packetId + File.separator + "media"+ File.separator + mapDirectory + File.separator + pathToMap);
		// A cache hit does not return early: the cache is cleared and the image is decoded again
		// below.
		if(drawable != null){
			THIApplication.clearMemCache();
		}
		try {
			// fails early when the map file does not exist
			FileInputStream fis = new FileInputStream("/sdcard" + File.separator
					+ "THIDataFiles" + File.separator + "Packet" +packetId + File.separator + "media"+ File.separator + mapDirectory + File.separator + pathToMap);

            BitmapFactory.Options opts2 = new BitmapFactory.Options();
            opts2.inPreferQualityOverSpeed = false;
            opts2.inSampleSize = 1;
    		if(THIApplication.fieldNativeHeap != null){
    			try {
    				THIApplication.fieldNativeHeap.set(opts2, true);
    			} catch (Exception ne) {
    			
    			}
    		}
            opts2.inTempStorage = new byte[1024 * 600];
            opts2.inDither = false;
            opts2.inPurgeable = false;
            opts2.inInputShareable = true;
            opts2.inPreferredConfig = Bitmap.Config.RGB_565;
    	
            try{
            	// Decoding goes through decodeScaledBitmapFromSdCard with a 512x512 bound. A
            	// 2048x1536 map, for example, gets a sample size of 3.
            	drawable = decodeScaledBitmapFromSdCard("/sdcard" + File.separator
        				+ "THIDataFiles" + File.separator + "Packet" +packetId + File.separator + "media"+ File.separator + mapDirectory + File.separator + pathToMap, 512,
					512);
            	
            }catch(OutOfMemoryError e){
            	// On OutOfMemoryError the whole process exits with status 0 instead of returning.
            	System.exit(0);
            }
            
			// One retry after asking for garbage collection when the first decode returned null,
			// for example for an unreadable file.
			if (drawable == null) {
				System.gc();
				drawable = decodeScaledBitmapFromSdCard("/sdcard" + File.separator
	    				+ "THIDataFiles" + File.separator + "Packet" +packetId + File.separator + "media"+ File.separator + mapDirectory + File.separator + pathToMap, 512,
						512);
			}
			// Cached under the same full path used for the lookup above.
			THIApplication.addBitmapToMemoryCache("/sdcard" + File.separator
    				+ "THIDataFiles" + File.separator + "Packet" +packetId + File.separator + "media"+ File.separator + mapDirectory + File.separator + pathToMap, drawable);
		} catch (Exception e) {
			e.printStackTrace();
			drawable = null;
		}

		return drawable;

	}
	
	
	/**
	 * Quick preview decode at inSampleSize 8, which divides each side by 8: a 4000x3000 map
	 * becomes 500x375, 1/64 of the pixels. Any Exception prints a message and returns null.
	 */
	@SuppressLint("NewApi") public static Bitmap getSmallBitmapFromMaps(final int packetId, final Context ctx, String pathToMap) {
		Bitmap drawable = null;
		try {
			FileInputStream fis = new FileInputStream("/sdcard" + File.separator
					+ "THIDataFiles" + File.separator + "Packet" +packetId + File.separator + "media"+ File.separator + mapDirectory + File.separator + pathToMap);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inPreferQualityOverSpeed = false;
			opts.inSampleSize = 8;
			// Scratch buffer the decoder uses while reading the stream.
			opts.inTempStorage = new byte[1024];
			opts.inDither = false;
			opts.inPurgeable = true;
			opts.inInputShareable = true;
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			
			if(THIApplication.fieldNativeHeap != null){
        		try {
					THIApplication.fieldNativeHeap.set(opts, true);
				} catch (Exception ne) {
					
				}
			}
			drawable = BitmapFactory.decodeStream(fis, null, opts);

		} catch (Exception e) {
			System.err.println("erro na imagem do mapa");
			drawable = null;
		}

		return drawable;

	}
	
	
	
	/**
	 * Decodes a raw resource at inSampleSize 16 with the default ARGB_8888 config, so a 1600x1600
	 * image comes back at 100x100. Any Exception is rethrown as RuntimeException, not returned as
	 * null.
	 */
	public static Bitmap getBitmap(Context context, int drawable) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDither = true;
            options.inSampleSize = 16;
    		if(THIApplication.fieldNativeHeap != null){
    			try {
    				THIApplication.fieldNativeHeap.set(options, true);
    			} catch (Exception ne) {
    			
    			}
    		}
            
           
            final InputStream inputStream = context.getResources().openRawResource(drawable);
            // The Rect receives any padding the decoder reports and is then discarded.
            final Bitmap bitmap = BitmapFactory.decodeStream(inputStream, new Rect(), options);
            inputStream.close();
            return bitmap;
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage(), e);
		}

	}
	
	/**
	 * Two-pass decode. The first pass only reads the image size, and the second decodes with a
	 * sample size chosen from it. A missing or unreadable file comes back as null from decodeFile,
	 * not as an exception.
	 */
	public static Bitmap decodeScaledBitmapFromSdCard(
			final String photoPath, int reqWidth, int reqHeight) {

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this returns null and only fills outWidth and outHeight for
		// calculateInSampleSize.
		BitmapFactory.decodeFile(photoPath, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

		options.inDither = false;
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		
		
		if(THIApplication.fieldNativeHeap != null){
    		try {
				THIApplication.fieldNativeHeap.set(options, true);
			} catch (Exception ne) {
				
			}
		}
		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		// If inJustDecodeBounds were still true, this call would again return null and only report
		// the size.
		return BitmapFactory.decodeFile(photoPath, options);
	}

	/**
	 * Decodes a drawable resource through BitmapFactory.decodeResource using the same RGB_565,
	 * non-dithered options as the file decoder.
	 */
	public static Bitmap getBitmapFromResources(Context context,int res,int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

		options.inDither = false;
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		
		
		if(THIApplication.fieldNativeHeap != null){
    		try {
				THIApplication.fieldNativeHeap.set(options, true);
			} catch (Exception ne) {
				
			}
		}
		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(context.getResources(), res, options);
	}

	/**
	 * Picks the downsampling factor from the dimensions read by a bounds-only decode. Example:
	 * 2048x1536 with a 512x512 request gives a height ratio of round(3.0)=3 and a width ratio of
	 * round(4.0)=4, so 3 is chosen. BitmapFactory rounds a factor down to a power of two, so the
	 * decode happens at 2, giving 1024x768.
	 */
	public static int calculateInSampleSize(final BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// No downsampling unless the image exceeds the request in at least one dimension. A
		// request of 0 turns that ratio into Math.round(Infinity), which is Integer.MAX_VALUE, so
		// the other ratio wins.
		if (height > reqHeight || width > reqWidth) {

			// Calculate ratios of height and width to requested height and
			// width
			final int heightRatio = Math.round((float) height
					/ (float) reqHeight);
			final int widthRatio = Math
					.round((float) width / (float) reqWidth);

			// Choose the smallest ratio as inSampleSize value, this will
			// guarantee
			// a final image with both dimensions larger than or equal to the
			// requested height and width.
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}

		return inSampleSize;
	}

	/**
	 * Resolves the name under the packet's media/images folder with getPathToImage. Any Exception
	 * becomes null.
	 */
	public static Bitmap getBitmapFromLocalFolder(final int packetId, final Context ctx, String pathToImage, int reqWidth, int reqHeight) {
		Bitmap drawable = null;
		try {
			
			drawable = decodeScaledBitmapFromSdCard( getPathToImage(packetId,
					 pathToImage), reqWidth, reqHeight);

		} catch (Exception e) {
			drawable = null;
		}

		return drawable;
	}
	
	/**
	 * Unlike the three-argument overload, this one takes a name relative to the packet's
	 * media/maps folder and bounds the decode to the requested size.
	 */
	public static Bitmap getBitmapMapFromLocalFolder(final int packetId, final Context ctx, String pathToMap, int reqWidth, int reqHeight) {
		Bitmap drawable = null;
		try {
			
			drawable = decodeScaledBitmapFromSdCard( getPathToMap(packetId,
					 pathToMap), reqWidth, reqHeight);

		} catch (Exception e) {
			drawable = null;
		}

		return drawable;

	}
	
		/**
		 * Uses pathToFolder unchanged as the full file path; packetId and ctx do not take part.
		 */
		public static Bitmap getGenericBitmapFromLocalFolder(final int packetId, final Context ctx, String pathToFolder, int reqWidth, int reqHeight) {
			Bitmap drawable = null;
			try {
				
				drawable = (Bitmap) decodeScaledBitmapFromSdCard( pathToFolder, reqWidth, reqHeight);

			} catch (Exception e) {
				drawable = null;
			}

			return drawable;

		}

	
		//bg
		public static Drawable getBGImage(final Context ctx, String fileName, int reqWidth, int reqHeight){
			Drawable bgDrawable = null;
			Bitmap bitmap = null;
			
			Log.i(TAG,
					"ABRIR DE : /sdcard/" +getBaseFolder() + File.separator + bgImageFileName);
	 		// Loads /sdcard/THIDataFiles/<fileName>. The result is null when the file cannot be
	 		// decoded, so callers must handle a missing background.
	 		bitmap = decodeScaledBitmapFromSdCard( "/sdcard/" +getBaseFolder() + File.separator + fileName, reqWidth, reqHeight);
	 		if(bitmap != null)
	 			bgDrawable = (Drawable) new BitmapDrawable(ctx.getResources(), bitmap);    		
	 		return bgDrawable;
		}
	
		
		
		
		/**
		 * The Resources passed in set the density of the BitmapDrawable. A failed decode gives
		 * null, not an empty drawable.
		 */
		public static Drawable getDrawableFromLocalFolder(final int packetId, final Context ctx,Resources resources, String pathToImage, int reqWidth, int reqHeight) {
			Drawable drawable = null;
			Bitmap bitmap = getBitmapFromLocalFolder(packetId, ctx, pathToImage, reqWidth, reqHeight);

			if(bitmap != null)
				
		 		drawable = (Drawable) new BitmapDrawable(resources, bitmap);    		
			
			return drawable;

		}
		
		/**
		 * Map counterpart of getDrawableFromLocalFolder, built on the size-bounded
		 * getBitmapMapFromLocalFolder overload.
		 */
		public static Drawable getDrawableMapFromLocalFolder(final int packetId, final Context ctx,Resources resources, String pathToMap, int reqWidth, int reqHeight){
			Drawable drawable = null;
			Bitmap bitmap = getBitmapMapFromLocalFolder(packetId, ctx, pathToMap, reqWidth, reqHeight);

			if(bitmap != null)
				
		 		drawable = (Drawable) new BitmapDrawable(resources, bitmap);    		
			
			return drawable;

		}
		
				/**
				 * Generic counterpart that takes a full path through
				 * getGenericBitmapFromLocalFolder.
				 */
				public static Drawable getGenericDrawableFromLocalFolder(final int packetId, final Context ctx,Resources resources, String pathToFolder, int reqWidth, int reqHeight) {
					Drawable drawable = null;
					Bitmap bitmap = getGenericBitmapFromLocalFolder(packetId, ctx, pathToFolder, reqWidth, reqHeight);

					if(bitmap != null)
						
				 		drawable = (Drawable) new BitmapDrawable(resources, bitmap);    		
					
					return drawable;

				}
		
	/**
	 * Blocking HTTP GET, decoded straight from the response stream. Any failure, including a
	 * NetworkOnMainThreadException from a main-thread call, returns null.
	 */
	public static Bitmap getBitmapFromInternet(String iconUrl) {
		try {

			URL url = new URL(iconUrl);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			Bitmap drawable = BitmapFactory.decodeStream(input);
			return drawable;
		} catch (Exception e) {
			return null;
		}
	}

	
	/**
	 * Shared slots that carry the URL into the worker thread of getDrawableFromInternet and the
	 * bitmap back out.
	 */
	static Bitmap bInternet;
	static String strName2;

	/**
	 * Runs the download on a new thread, so it is not on the caller's thread, but join makes the
	 * caller wait until it finishes. The result is wrapped with the BitmapDrawable constructor
	 * that takes no Resources.
	 */
	public static Drawable getDrawableFromInternet(final String strName) {
		Drawable drawable2 = null;

		strName2 = strName;

		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				// The worker reads strName2 instead of capturing strName, so the static set just
				// before start is what it downloads.
				bInternet = getBitmapFromInternet(strName2);

			}
		});

		thread.start();

		try {
			thread.join();
		} catch (Exception e) {
		}
		if (bInternet != null)
			drawable2 = new BitmapDrawable(bInternet);
		return drawable2;
	}

	/**
	 * Reads <storage>/THIDataFiles/<path> fully. A missing file reports length 0, the empty array
	 * is allocated before RandomAccessFile throws, and so an empty array comes back. null comes
	 * back only for files larger than Integer.MAX_VALUE.
	 */
	public static byte[] readFileFromExternalStorageDir(String path) {
		byte[] buffer = null;
		try {
			System.out.println("PATH cath: "+Environment.getExternalStorageDirectory() + File.separator
					+ baseFolderName + File.separator + path);
			File devidedFile = new File(Environment.getExternalStorageDirectory() + File.separator
					+ baseFolderName + File.separator + path);

			if (devidedFile.length() > Integer.MAX_VALUE) {

				buffer = null;
			}

			else {
				buffer = new byte[(int) devidedFile.length()];
				new RandomAccessFile(devidedFile, "r").readFully(buffer);
			}

		} catch (FileNotFoundException e) {
			System.out.println("EXCEPTION: "+e.getMessage());
		} catch (IOException e) {
			System.out.println("EXCEPTION: "+e.getMessage());
		}
		return buffer;
	}
	
	/**
	 * Same rules as readFileFromExternalStorageDir, but for an absolute path and with no logging:
	 * a missing file gives an empty array.
	 */
	public static byte[] readFile(String path) {
		
		byte[] buffer = null;
		
		try {
			
			File devidedFile = new File(path);

			if (devidedFile.length() > Integer.MAX_VALUE)

				return null;

			else {
				buffer = new byte[(int) devidedFile.length()];
				new RandomAccessFile(devidedFile, "r").readFully(buffer);
			}

		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
		
		return buffer;
	}
	
	
	/**
	 * Absolute-path reader that lets exceptions through. A missing file surfaces as
	 * FileNotFoundException from RandomAccessFile instead of an empty array.
	 */
	public static byte[] readFileFromExternalStorageDir2(String path) throws Exception{
		byte[] buffer = null;
		
			File devidedFile = new File(path);

			if (devidedFile.length() > Integer.MAX_VALUE) {

				buffer = null;
			}

			else {
				buffer = new byte[(int) devidedFile.length()];
				new RandomAccessFile(devidedFile, "r").readFully(buffer);
			}

		
		return buffer;
	}
		
	
	
	/**
	 * True when less than LOW_SPACE (40) whole megabytes are free; exactly 40 counts as enough.
	 */
	public static boolean lowSpace() {
		return getAvailableSpaceInMB() < LOW_SPACE ? true : false;
	}
	
	/**
	 * Free external storage in whole megabytes, truncated.
	 */
	public static long getAvailableSpaceInMB() {
	    final long SIZE_KB = 1024L;
	    final long SIZE_MB = SIZE_KB * SIZE_KB;
	    StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
	    // The casts widen before multiplying: 1,000,000 blocks of 4096 bytes is 4,096,000,000
	    // bytes, which is above the int range.
	    long availableSpace = (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
	    return (availableSpace/SIZE_MB);
	}
	
	/**
	 * Creates or overwrites the given file in the buffer folder with a zeroed
	 * buffer of the same size as the given bitmap buffer.
	 * 
	 * @param buf The buffer whose capacity sets the size of the written data
	 * @param name The name of the file to write
	 */
	public static void writeBitmapBufferToDisk(final IntBuffer buf, final String name) throws IOException {
		// FileOutputStream replaces any existing file and throws FileNotFoundException when the
		// buffer folder is missing.
		FileOutputStream out = new FileOutputStream(BITMAP_BUFFER_FOLDER + File.separator + name);
		try {
			// Four bytes per int slot, so the file size is 4 times the buffer's capacity.
			ByteBuffer bytebuf = ByteBuffer.allocate(4 * buf.capacity());
			// The flip acts on a separate int view with its own position and limit, so bytebuf
			// still spans its whole capacity when it is written.
			bytebuf.asIntBuffer().flip();
			out.getChannel().write(bytebuf);
		} finally {
			// Closed in finally so the descriptor is released even when the write throws.
			out.close();
		}
	}
	
	
	/**
	 * Maps the whole file read-only and reads it as little-endian ints. The int view holds size/4
	 * entries, so a 10-byte file gives 2 ints and the last 2 bytes are ignored.
	 */
	public static IntBuffer readBitmapBufferFromDisk(final String name) throws IOException {
		final FileInputStream file = new FileInputStream(BITMAP_BUFFER_FOLDER + File.separator + name);
		final FileChannel channel = file.getChannel();
		return channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size()).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer();
	}
	
	
	
	
    
    /**
     * Depth-first delete: children go first, because File.delete cannot remove a directory that
     * still has entries.
     */
    public static void DeleteRecursive(File fileOrDirectory) {
        System.out.println("try to delete: " +fileOrDirectory.getAbsolutePath());
    	
    	
    	if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles())
                DeleteRecursive(child);
        }

        	
        try {
        	// File.delete signals failure through its boolean result, not by throwing. The catch
        	// sees only thrown exceptions, such as SecurityException.
        	fileOrDirectory.delete();
        	System.out.println("sucess in delete: " +fileOrDirectory.getAbsolutePath());
        	
        } catch(Exception ne){
        	System.out.println("fail to delete: " +fileOrDirectory.getAbsolutePath());
        	
        }
    }
    
    /**
     * Rebuilds Packets.xml from the packet folders and overwrites it. The base folder must exist,
     * since getPacketsString returns null otherwise and getBytes would throw NullPointerException.
     */
    public static void updatePacketList(){
    	String strCurrentFileName = null;
    	strCurrentFileName = getPacketsString();
    	System.out.println("UPDATEPACKETLIST: "+strCurrentFileName);
    	writeFileContentToPath2(strCurrentFileName.getBytes(), "Packets.xml");
    	
    }
    
    
    
    /**
     * Same byte-by-byte write into /sdcard/THIDataFiles/<path> as writeFileContentToPathbyte, but
     * prints the trace when the file cannot be opened.
     */
    static public void writeFileContentToPath2(byte[] result, String path) {

    	File file = new File("/sdcard" + File.separator
    			+ "THIDataFiles" + File.separator + path);
    		    	
    	FileOutputStream fos = null;
    	try {
    			fos = new FileOutputStream(file);
    	} catch (FileNotFoundException e) {
    			e.printStackTrace();
    	}

    	for (byte b : result) {
    			try {
    				fos.write(b);
    			} catch (IOException fouputStream) {
    			}
    	}
    }
    
    
    
    
    /**
     * mkdir creates a single level, so the parent must already exist. It returns false both when
     * creation fails and when the folder is already there: "/a/b/c" with /a/b missing gives false.
     */
    public static boolean createFolder(String folderpath){
    	
    	File folder = new File(folderpath);
    	System.out.println("FOLDERPATH: "+folderpath);
    	 try{
    	    if(folder.mkdir()){
    	        System.out.println("Directory created");
    	        return true;
    	    }else{
    	        System.out.println("Directory is not created");
    	        return false;
    	    }
    	    } catch(Exception e){
    	        e.printStackTrace();
    	        return false;
    	    }   
    	
    }
    
    
    
    /**
     * Same as createFolder, except that the path is formed by File(parent, child), which inserts
     * the separator.
     */
    public static boolean createFolder3(String mainfolder, String subfolder){
    	
    	System.out.println("MAINFOLDER: "+mainfolder);
    	System.out.println("FOLDER: "+subfolder);
    	File folder = new File(mainfolder,subfolder);
    	
    	 try{
    	    if(folder.mkdir()){
    	        System.out.println("Directory created");
    	        return true;
    	    }else{
    	        System.out.println("Directory is not created");
    	        return false;
    	    }
    	    } catch(Exception e){
    	        e.printStackTrace();
    	        return false;
    	    }   
    	
    }
    
    
    /**
     * Identical to createFolder3.
     */
    public static boolean createFolder4(String mainfolder, String subfolder){
    	
    	System.out.println("MAINFOLDER: "+mainfolder);
    	System.out.println("FOLDER: "+subfolder);
    	File folder = new File(mainfolder,subfolder);
    	
    	 try{
    	    if(folder.mkdir()){
    	        System.out.println("Directory created");
    	        return true;
    	    }else{
    	        System.out.println("Directory is not created");
    	        return false;
    	    }
    	    } catch(Exception e){
    	        e.printStackTrace();
    	        return false;
    	    }   
    	
    }
    
    /**
     * Holds the last bitmap downloaded by saveImageHome.
     */
    private static Bitmap bgHomeBitmap=null;
    
    /**
     * Downloads the image synchronously and saves it as PNG in the cover folder as "<i>_<last URL
     * segment>". A URL ending in /x/pic.jpg with i=2 gives cover/2_pic.jpg holding PNG data. The
     * return in finally settles the result: true once the output file was opened and then closed,
     * and false when opening or closing failed.
     */
    public static boolean saveImageHome(String imageUrl, int i){
    	boolean sucesso = false;
    	
    	bgHomeBitmap = THIFileUtils.getBitmapFromInternet(imageUrl);
    	
    		FileOutputStream out = null;
         

     	try {
            
            // The text after the last "/". With no "/", lastIndexOf is -1 and the whole URL
            // becomes the file name.
            String fileName = imageUrl.substring(imageUrl.lastIndexOf("/")+1,imageUrl.length());
            Log.i(TAG,
    				"GUARDAR EM : /sdcard/" +getCoverFolder()+File.separator+i+"_"+fileName);
            out = new FileOutputStream("/sdcard/" +getCoverFolder()+File.separator+i+"_"+fileName);  
            bgHomeBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            
     	} catch (Exception e) {
     	        e.printStackTrace();
     	        sucesso = false;
     	        
     	} finally {
     	       try{
     	           if (out != null) {
     	               out.close();
     	               return true;
     	           } else {
     	        	   sucesso = false;
     	           }
     	       } catch(IOException e) {
     	           e.printStackTrace();
     	           return false;
     	           
     	       }
     	}
    	
    	return sucesso;
    }
    
    
    /**
     * Joins the two strings with no separator, so one of them must supply it, as in "/sdcard/" +
     * "x". mkdirs also creates any missing parents.
     */
    static public void _dirChecker(String rootPath, String folderPath) {
  		File f = new File(rootPath + folderPath);
  		if (f.isDirectory() == false) {
  			f.mkdirs();
  		}
  	}
    
    
    
    /**
     * Crops the top-left corner of the resource bitmap; it does not scale it. The crop is 150x150
     * on a normal-size, extra-high-density screen 720 pixels wide, and width x height elsewhere.
     */
    public static Drawable getPinDrawable(Resources res, int pin, int width, int height){
    	Bitmap b = BitmapFactory.decodeResource(res, pin);
    	DisplayMetrics metrics = THIApplication.getCurrentActivity().getResources().getDisplayMetrics();
    	int HDPIHeight = metrics.heightPixels;
    	int HDPIWidth = metrics.widthPixels;
    	int density = metrics.densityDpi;
    	Bitmap newImage;
    	
     	// All three conditions must hold; a 720-pixel-wide screen with any other density or layout
     	// size takes the second branch.
     	if(((THIApplication.getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL)
    			&&(HDPIWidth== 720) && (density == DisplayMetrics.DENSITY_XHIGH)){
    		try{
    		// createBitmap throws IllegalArgumentException when the region is larger than the
    		// source, and the catch then keeps the uncropped bitmap.
    		newImage = Bitmap.createBitmap(b, 0, 0, 150, 150);
    		System.out.println("NEWIMAGE SIZE: "+newImage.getWidth()+" - "+newImage.getHeight());
    		}catch(Throwable t){
    			t.printStackTrace();
    			newImage = b;
    		}
    	}else{
	    	try{
	    		newImage = Bitmap.createBitmap(b, 0, 0, width, height);
	    	}catch(Throwable t){
	    		t.printStackTrace();
	    		newImage = b;
	    	}
    	} 
    	System.out.println("NEWIMAGE WIDTH: "+newImage.getWidth());
    	
    	return new BitmapDrawable(res, newImage);
    }
    
    
    
    
  	/**
  	 * Decodes the full file at its own size, then scales to exactly w x h, so the aspect ratio is
  	 * not kept. A failed decode gives null, createScaledBitmap throws, and the catch returns null.
  	 */
  	public static Bitmap getBitmapMapFromLocalFolderResize(final int packetId, final Context ctx, String pathToMap, int w, int h) {
  		System.out.println("PATH TO MAP: "+pathToMap);
  		bitmap = null;
  		
  		try {
  			
  			fis = new FileInputStream(pathToMap);
  			bitmap = BitmapFactory.decodeStream(fis);
  			bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
  			
  		} catch (Exception e) {
  			e.printStackTrace();
  			return null;
  		}
  		return bitmap;

  	}
  	
  	
  	
  	/**
  	 * Returns an ARGB_8888 copy of the bitmap in which only a centred disc stays visible, with a
  	 * white 5-pixel ring on its edge and transparency outside it. The radius depends only on the
  	 * width: width/3.5 for the usedForAutor case and width/2.2 otherwise, so a 350-pixel-wide
  	 * image gets 100 or about 159.
  	 */
  	public static Bitmap getCroppedBitmap(Bitmap bitmap, boolean usedForAutor) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
                .getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

	        if(usedForAutor==true){
	        paint.setAntiAlias(true);
	        canvas.drawARGB(0, 0, 0, 0);
	        paint.setColor(0xff424242);         
	        canvas.drawCircle(bitmap.getWidth()/2,  bitmap.getHeight()/2 ,bitmap.getWidth()/3.5f, paint);
	        // With SRC_IN, the bitmap drawn next keeps its pixels only where the grey disc was
	        // painted, so the disc acts as a mask.
	        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	        canvas.drawBitmap(bitmap, rect, rect, paint);
	        Paint paint2 = new Paint();
	        paint2.setStyle(Paint.Style.STROKE);
	        paint2.setStrokeWidth(5);
	        // -1 is 0xFFFFFFFF, opaque white.
	        paint2.setColor(-1);
	        
	        canvas.drawCircle(bitmap.getWidth()/2,  bitmap.getHeight()/2 ,bitmap.getWidth()/3.5f, paint2);
	        }else{
	        	paint.setAntiAlias(true);
		        canvas.drawARGB(0, 0, 0, 0);
		        paint.setColor(0xff424242);         
		        canvas.drawCircle(bitmap.getWidth()/2,  bitmap.getHeight()/2 ,bitmap.getWidth()/2.2f, paint);
		        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		        canvas.drawBitmap(bitmap, rect, rect, paint);
		        Paint paint2 = new Paint();
		        paint2.setStyle(Paint.Style.STROKE);
		        paint2.setStrokeWidth(5);
		        paint2.setColor(-1);
		        
		        canvas.drawCircle(bitmap.getWidth()/2,  bitmap.getHeight()/2 ,bitmap.getWidth()/2.2f, paint2);
	        }
        
        return output;
  	}
	  
  	/**
  	 * Scales to the exact size with bilinear filtering and also keeps the result in the static
  	 * scalledBitmapTmp.
  	 */
  	public static Bitmap getScaledBitmap(Bitmap b, int reqnWidth, int reqHeight){
  		scalledBitmapTmp = Bitmap.createScaledBitmap(b, reqnWidth,
    			reqHeight, true);
    	return scalledBitmapTmp;
  	}
  	
  	/**
  	 * Maps an image path to the matching video path by replacing every "/images/" with "/video/":
  	 * .../media/images/clip.mp4 becomes .../media/video/clip.mp4. Then it grabs a MINI_KIND frame,
  	 * which is null if ThumbnailUtils cannot read the video.
  	 */
  	public static Bitmap getVideoBitmapThumbnail(String urlthumb){

  	    newUrl = urlthumb.replace("/images/", "/video/");
  	    
  	    bmThumbnail = ThumbnailUtils.createVideoThumbnail(newUrl, MediaStore.Images.Thumbnails.MINI_KIND);

  	    newUrl = null;
  	    
  	    return bmThumbnail;
  	}
  	
  	
  	
  	/**
  	 * File.exists is true for plain files too, not only for folders.
  	 */
  	public static boolean folderExists(String folderPath){
  		File fe = new File(folderPath);
  		
  		if (fe.exists())
  			return true;
  		else
  			return false;
  	}
  	
  	
	    /**
	     * Copies src to destFile in 1 KB chunks, overwriting any existing content. createNewFile
	     * does not make parent folders, so a missing parent ends in the catch and returns false.
	     */
	    public static boolean copyFileToDestFile(String src, String destFile){
    	boolean success = false;
    	try{
        File tmp = new File(destFile);                 

        if(!tmp.exists() ) {
            tmp.createNewFile();
        }

        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(destFile);

        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        in.close();
        out.flush();
        out.close();
        success = true;
    	}catch (FileNotFoundException e) {
           Log.e(TAG, e.getMessage());
        } catch (Exception e) {
           Log.e(TAG, e.getMessage());
        }  
    	return success;

	}
	  
	  /**
	   * Checks <storage>/THIDataFiles/<folder>/<fileName>, where folderPath must be one of the
	   * four media folder names. The path is built from those two values only; packetName serves
	   * as a null guard.
	   */
	  public static boolean existsFileForPacketInFolder(String fileName, String packetName, String folderPath){
		  boolean fileExists = false;
		  
		  if(packetName == null || folderPath == null){
			  return fileExists;
		  }
		String str = null;
		  
		if(folderPath.equals(audioDirectory)){
			str = Environment.getExternalStorageDirectory().toString() + File.separator + File.separator
					+ baseFolderName + File.separator + audioDirectory + File.separator + fileName;  
		}else if(folderPath.equals(imageDirectory)){
			str = Environment.getExternalStorageDirectory().toString() + File.separator + File.separator
					+ baseFolderName + File.separator + imageDirectory + File.separator + fileName;  
		}else if(folderPath.equals(mapDirectory)){
			str = Environment.getExternalStorageDirectory().toString() + File.separator + File.separator
					+ baseFolderName + File.separator + mapDirectory + File.separator + fileName;
		}else if(folderPath.equals(videoDirectory)){
			str = Environment.getExternalStorageDirectory().toString() + File.separator + File.separator
					+ baseFolderName + File.separator + videoDirectory + File.separator + fileName;  
		}
		
		
		File fil = new File(str);
		  
		  try{
		  if(fil.exists()){
			  fileExists = true;
		  }
		  }catch(Exception e){
			  e.printStackTrace();
		  }
		  
		  return fileExists;
	  }
	  
	  
	  /**
	   * Quiet version of createFolder, with the same single-level mkdir rules.
	   */
	  public static boolean createFolder2(String folderpath){
	    	
	    	File folder = new File(folderpath);
	    	
	    	 try{
	    	    if(folder.mkdir()){
	    	        return true;
	    	    }else{
	    	        return false;
	    	    }
	    	    } catch(Exception e){
	    	        e.printStackTrace();
	    	        return false;
	    	    }   
	    	
	    }
	  
	  /**
	   * Checks the path from getPathToAudio; a null name returns false before any path is built.
	   */
	  public static boolean audioExistsForPacket(final int packetId, final String filename){
		  if (filename == null)
			  return false;
		  
		  String pathToAudio = getPathToAudio(packetId, filename);
		  
		  File fil = new File(pathToAudio);
		  
		  if(fil.exists()){
			  return true;
		  }
		  
		  else return false;
	  }
	  
	  /**
	   * Same check against the packet's video folder through getPathToVideo.
	   */
	  public static boolean videoExistsForPacket(final int packetId, final String filename){
		  if (filename == null)
			  return false;
		  
		  String pathToVideo = getPathToVideo(packetId, filename);
		  
		  File fil = new File(pathToVideo);
		  
		  if(fil.exists()){
			  return true;
		  }
		  
		  else return false;
	  }
	  
	  
		
		/**
		 * Names in an absolute folder path, returned as a list. The folder must exist, because
		 * listFiles gives null otherwise.
		 */
		public static ArrayList<String> listDir2(String path) {
			File fileTemp = new File(path);

			ArrayList<String> arrFiles = new ArrayList<String>();

			File[] list = fileTemp.listFiles();
			for (File f : list) {
				arrFiles.add(f.getName());
			}
			return arrFiles;
		}
	  
	  /**
	   * Depth-first delete by path. The result reports whether the steps ran without an exception,
	   * not whether the entry is gone, and the children's results are ignored.
	   */
	  public static boolean DeleteRecursive2(String path) {
		boolean valueToReturn = false;
		  try{
			  File file = new File(path);
	        System.out.println("try to delete: " +file.getAbsolutePath());
	    	
	    	
	    	if (file.isDirectory()) {
	            for (File child : file.listFiles())
	                DeleteRecursive2(child.getAbsolutePath());
	        }

	        	
	        try {
	        	file.delete();
	        	System.out.println("sucess in delete: " +path);
	        	valueToReturn = true;
	        } catch(Exception ne){
	        	System.out.println("fail to delete: " +path);
	        	valueToReturn = false;
	        }
	    }catch(Exception e){
	    	e.printStackTrace();
	    	valueToReturn = false;
	    }
	    return valueToReturn;
	}
	  
	  
	  	/**
	  	 * Removes a nested THIDataFiles folder inside the base folder. File.delete does not
	  	 * recurse, so this works only on an empty folder or a file.
	  	 */
	  	public static boolean DeleteRecursive3(){
	  		boolean valueToReturn = false;
	  		  try{
	  			  File file = new File(Environment.getExternalStorageDirectory() + File.separator + baseFolderName + File.separator + baseFolderName);
	  		
	  			  System.out.println("PASTA INTERNA: "+file.getAbsolutePath());
	  			  
	  				
			        try {
			        	file.delete();
			        	System.out.println("sucess in delete: ");
			        	valueToReturn = true;
			        } catch(Exception ne){
			        	System.out.println("fail to delete: ");
			        	valueToReturn = false;
			        }
	  		    }catch(Exception e){
	  		    	e.printStackTrace();
	  		    	valueToReturn = false;
	  		    }
	  		    return valueToReturn;
	  		}
	      
	  	
	  	/**
	  	 * Deletes each entry directly inside the cover folder. A subfolder that still has entries
	  	 * is left, because delete does not recurse. The folder must exist, since list returns null
	  	 * otherwise.
	  	 */
	  	public static void DeleteCoverImages(){
	  			  File file = new File(Environment.getExternalStorageDirectory() + File.separator
	  					+ THIFileUtils.getCoverFolder());
	  			  System.out.println("PASTA INTERNA: "+file.getAbsolutePath());
	  			  
	  			String[] children = file.list();
	  			for (int i = 0; i < children.length; i++) {
	  			    new File(file, children[i]).delete();
	  			}

		}

	/**
	 * Copies every top-level asset named Packet*.zip into the base folder when space allows and
	 * returns the names copied. The IOException catch is outside the loop, so a failure on any
	 * asset ends the whole scan and returns what was copied so far.
	 */
	public static ArrayList<String> copyAssets(Activity activity) {
	  
		AssetManager assetManager = activity.getAssets();
	     
	     ArrayList<String> zipsList = new ArrayList<String>();
	     
	     try {
	         // An empty path lists the root of the assets.
	         String[] files = assetManager.list("");
	         if (files != null){
	    	 
	    	    for (String filename : files) {
	    	    	
	    	        int total = -1;
	    	        
	    	        InputStream in = assetManager.open(filename);
	    	        byte data[] = new byte[512];
	    	        int count = 0;
	    	        
	    	        if(filename.startsWith("Packet") && filename.endsWith(".zip")){
	    	            	
	    	            System.out.println("ENCONTREI UM PERCURSO PARA INSTALAR");
	    	            		    	            	
	    	            // openFd needs the asset to be stored uncompressed; otherwise it throws
	    	            // FileNotFoundException, which ends the scan through the outer catch.
	    	            long size2 = assetManager.openFd(filename).getLength();
	    	            System.out.println("FILE IN ASSETS SIZE: "+size2);
	    	            		
	    	            long freeSpace = THIFileUtils.getFreeSpace();
	    	            	
	    	            //Sobra espaco?
	    	            size2 = size2/1024/1024;
	    	            // The size in bytes is truncated to whole megabytes and then doubled, so a
	    	            // 1.9 MB zip counts as 1 and then 2.
	    	            size2 = size2*2;
	    	            	
	    	            freeSpace = freeSpace-4;
	    	            	
	    	            // Copies when twice the size fits within free space minus a 4 MB margin: a
	    	            // 30 MB zip needs 60 <= free-4, which holds with 100 MB free (96).
	    	            if(size2<= freeSpace){
	    	            	
	    	            	zipsList.add(filename);
	    	            	
	    	            	FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory()
									+ File.separator + THIFileUtils.getBaseFolder() + File.separator + filename));
	    	            	
	    	            	do {
	    	            		// Reads at most 511 bytes per pass, one less than the buffer
	    	            		// length.
	    	            		count = in.read(data, 0, data.length - 1);
	    	            		Log.i("THInclusivo", "Readed " + (count) + " bytes in file "
	    	            				+ files[0] + "...");
	    	            		// A negative count marks the end of the stream, so nothing is
	    	            		// written for it.
	    	            		if (count < 0)
	    	            			break;
	    	            		out.write(data, 0, count);
	    	            		total = total == 0 ? total + count + 1 : total + count;
	    	            	} while (count > 0);
	    	            	
	    	            	in.close();
	    	            	out.flush();
	    	                out.close();
	    	                // continue skips the no-space message below, which is printed only
	    	                // when the size check fails.
	    	                continue;
	    	            }
	    	            System.out.println("N\u00ccO EXISTE ESPA\u0082O PARA COPIAR O ASSET");
	    	        }else{
	    	            System.out.println("NAO ENCONTREI NENHUM PERCURSO PARA INSTALAR: "+filename);
	    	        }
	    	    }
	         }
	     } catch(IOException e) {
	         Log.e("tag", "Failed to copy asset file", e);
	     }
	     
	     return zipsList;
	     
	}

	  /**
	   * Same copy and space rules as copyAssets, limited to zips whose name contains the id as
	   * text. contains matches substrings, so id 1 selects Packet1.zip, Packet12.zip and
	   * Packet21.zip.
	   */
	  public static ArrayList<String> copyAsset(Activity activity, int packetID) {
		  
		  ArrayList<String> packetList = new ArrayList<String>();
		  
		  AssetManager assetManager = activity.getAssets();
          try {
        	  String[] files = assetManager.list("");
	    	 
	    	 if (files != null){
	    	 
	    	    for (String filename : files) {
	    	    	
	    	        InputStream in = assetManager.open(filename);
	    	        byte data[] = new byte[512];
	    	        
	    	        if(filename.startsWith("Packet") && filename.endsWith(".zip")){
	    	            // The id is converted to decimal text before the substring test.
	    	            if(filename.contains(""+packetID)){
	    	            	
	    	            	System.out.println("ENCONTREI UM PERCURSO PARA INSTALAR");
	    	            		    	            	
	    	            	long size2 = assetManager.openFd(filename).getLength();
	    	            	System.out.println("FILE IN ASSETS SIZE: "+size2);
	    	            		
	    	            	long freeSpace = THIFileUtils.getFreeSpace();
	    	            	
	    	            	//Sobra espaco?
	    	            	size2 = size2/1024/1024;
	    	            	// Same doubling as in copyAssets: a 45.5 MB zip is truncated to 45 and
	    	            	// needs 90 MB within free space minus 4.
	    	            	size2 = size2*2;
	    	            	
	    	            	freeSpace = freeSpace-4;
	    	            	
	    	            	//Verifica se existe espaco
	    	            	if(size2<= freeSpace){
	    	            	
	    	            		packetList.add(filename);
	    	            	
	    	            		FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory()
										+ File.separator + THIFileUtils.getBaseFolder() + File.separator + filename));
	    	            	
	    	            		int total = -1;
	    	            		int count;
	    	            		do {
	    	            			count = in.read(data, 0, data.length - 1);
	    	            			Log.i("THInclusivo", "Readed " + (count) + " bytes in file "
	    	            					+ files[0] + "...");
	    	            			if (count < 0)
	    	            				break;
	    	            			out.write(data, 0, count);
	    	            			total = total == 0 ? total + count + 1 : total + count;
	    	            		} while (count > 0);
	    	            	
	    	            		in.close();
	    	            		out.flush();
	    	            		out.close();
	    	            		continue;
	    	            	}
	    	            	System.out.println("N\u00ccO EXISTE ESPA\u0082O PARA COPIAR O ASSET");
	    	            }
	    	        }else{
	    	            System.out.println("NAO ENCONTREI NENHUM PERCURSO PARA INSTALAR: "+filename);
	    	        }
	    	    }
	    	 }
	     
	  }catch (IOException e) {
          Log.e("tag", "Failed to copy asset file", e);
      }
	     
	     return packetList;
	     
	}
	  
	  
	  /**
	   * Copies the asset NewTTS.zip into the base folder when it passes the same doubled-size
	   * check. It returns true right after that copy, and false when the asset is missing, space
	   * is short or an IOException stops the scan.
	   */
	  public static boolean copyTTSAssets(Activity activity) {
		  
		  AssetManager assetManager = activity.getAssets();
		     
		     try {
		         String[] files = assetManager.list("");
		         if (files != null){
		    	 
		    	    for (String filename : files) {
		    	    	
		    	        int total = -1;
		    	        
		    	        InputStream in = assetManager.open(filename);
		    	        byte data[] = new byte[512];
		    	        int count = 0;
		    	        
		    	        // Exact, case-sensitive name match; any other asset only gets the
		    	        // not-found message.
		    	        if(filename.equals("NewTTS.zip")){
		    	            	
		    	            System.out.println("ENCONTREI O MOTOR DE VOCALIZACAO");
		    	            		    	            	
		    	            long size2 = assetManager.openFd(filename).getLength();
		    	            System.out.println("FILE IN ASSETS SIZE: "+size2);
		    	            		
		    	            long freeSpace = THIFileUtils.getFreeSpace();
		    	            	
		    	            //Sobra espaco?
		    	            size2 = size2/1024/1024;
		    	            size2 = size2*2;
		    	            	
		    	            freeSpace = freeSpace-4;
		    	            	
		    	            if(size2<= freeSpace){
		    	            	
		    	            	FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory()
										+ File.separator + THIFileUtils.getBaseFolder() + File.separator + filename));
		    	            	
		    	            	do {
		    	            		count = in.read(data, 0, data.length - 1);
		    	            		Log.i("THInclusivo", "Readed " + (count) + " bytes in file "
		    	            				+ files[0] + "...");
		    	            		if (count < 0)
		    	            			break;
		    	            		out.write(data, 0, count);
		    	            		total = total == 0 ? total + count + 1 : total + count;
		    	            	} while (count > 0);
		    	            	
		    	            	in.close();
		    	            	out.flush();
		    	                out.close();
		    	                return true;
		    	            }
		    	            System.out.println("N\u00ccO EXISTE ESPACO PARA COPIAR O ASSET");
		    	        }else{
		    	            System.out.println("NAO ENCONTREI NENHUM MOTOR DE VOCALIZACAO: "+filename);
		    	        }
		    	    }
		         }
		     }catch(IOException e) {
		         Log.e("tag", "Failed to copy asset file", e);
		     }
		     
		return false;
		     
	}
	  
	  /**
	   * Writes the bundled img_home mipmap to cover/img_home.jpg as a quality-100 JPEG. The cover
	   * folder must exist (createBaseFolder makes it), or FileOutputStream throws and only the
	   * trace is printed.
	   */
	  public static void copyCoverDrawable(){
		  Bitmap bitmapAux = BitmapFactory.decodeResource(THIApplication.getCurrentActivity().getResources(), R.mipmap.img_home);
			
			String myDir = Environment.getExternalStorageDirectory() + File.separator
					+ THIFileUtils.getCoverFolder().toString();

			File file = new File(myDir, "img_home.jpg");
			
			FileOutputStream out;
			try {
				out = new FileOutputStream(file);
				bitmapAux.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
				out.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
	  }
	  
	  
	  /**
	   * Absolute paths of every entry in the cover folder, in listFiles order. The folder must
	   * exist, because files would be null otherwise.
	   */
	  public static ArrayList<String> getCoverImageList(){
		  
		  String myDir = Environment.getExternalStorageDirectory().toString() + File.separator
					+ THIFileUtils.getCoverFolder();

		String path = myDir;
		Log.d("Files", "Path: " + path);
		File f = new File(path);
		File[] files = f.listFiles();
		ArrayList<String> urls= new ArrayList<String>();
		Log.d("Files", "Size: " + files.length);
		for (int i = 0; i < files.length; i++) {
		  Log.d("Files", "FileName:" + files[i].getAbsolutePath());
		  urls.add(files[i].getAbsolutePath());
		}
		
		return  urls;
		  
		  
	  }
	
	public void unzipFile(String filePath, boolean synchronous) {
		
	}
	
	/**
	 * Bare folder name, not a full path; callers add the storage root themselves.
	 */
	public static String getBaseFolder(){
		return baseFolderName;
	}
	public static String downloadFile(String path, String packetID){
		return null;
	}
	
	public static String getImageDirectory() {
		return imageDirectory;
	}
	
	public static String getVideoDirectory() {
		return videoDirectory;
	}
	
	public static String getMapDirectory() {
		return mapDirectory;
	}
	
	public static String getAudioDirectory() {
		return audioDirectory;
	}

	/**
	 * The list file's name, "Packets.xml".
	 */
	public static String getPacketsListFileName() {
		return packetsListFileName;
	}
	
	
}
