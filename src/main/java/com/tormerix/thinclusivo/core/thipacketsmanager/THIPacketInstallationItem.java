/*
 * Unpacks a downloaded packet zip from the THIDataFiles folder into a folder tree named after the
 * packet, on a background thread. The manager calls startInstallation, which runs an installAsync
 * task whose doInBackground creates the standard folders, extracts the entries and merges the
 * packet's Packet.xml into the shared Packets.xml. The task then deletes the zip and reports back
 * through THIPacketInstallationManager.installationFinished, or through installationWithErrors on
 * cancellation or exception. The manager uses that report to start the next packet named in
 * nextPacket. The buffer field is shared by the task and is replaced for each extracted file.
 */
package com.tormerix.thinclusivo.core.thipacketsmanager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.tormerix.thinclusivo.core.utils.THIFileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Individual installation item, holding main data of the installation
 * of the packet and responsible to install the packet.
 */
public class THIPacketInstallationItem
{
	private static final String TAG = "THIPacketInstallationItem";
	
	public int pkID;
	public String fileName;
	public String packetName;
	public long totalDataLength; 
	/**
	 * Only the starting size; doInBackground assigns a fresh 10000-byte array for each file entry
	 * and sets the field to null after writing it.
	 */
	public  byte[] buffer = new byte[1048576];
	
	private static final String PACKETS_XML = "Packets.xml";
	private static final String PACKET_XML = "Packet.xml";
	private static final String DATA = "/data";
	private static final String MEDIA = "/media";
	private static final String ADDITIVES_MANAGER_KEY = "additives_manager";

	private static final String IMAGES = "/media/images";
	private static final String VIDEO = "/media/video";
	private static final String AUDIO = "/media/audio";
	private static final String MAPS = "/media/maps";

	/**
	 * Holds both the downloaded zip (fileName) and the extracted folder (packetName); for
	 * packetName "Packet3" the content goes to <external storage>/THIDataFiles/Packet3/.
	 */
	private static final String INITIAL_PATH_PACKET = Environment.getExternalStorageDirectory().toString() + File.separator + "THIDataFiles"+ File.separator;
	private static final String SD_CARD = Environment.getExternalStorageDirectory().toString() + File.separator;
	
	//Async task that handles the installation
	private installAsync installTask = null;
	private Context context = null;
	private boolean canStartNow = true;
	private String nextPacket = null;

	public THIPacketInstallationItem(){

	}

	/**
	 * The manager passes canStartNow as false and nxtPacket as the following packet's name, or ""
	 * for the last packet in its list.
	 */
	public THIPacketInstallationItem(int pkID, String fileName, String packetName, Context c, boolean canStartNow, String nxtPacket){
		this.pkID = pkID;
		this.fileName = fileName;
		this.packetName = packetName;
		this.context = c;
		setCanStartNow(canStartNow);
		setNextPacket(nxtPacket);
	}

	/**
	 * Each call builds and runs a new task, and the reference is cleared at once, so the item
	 * keeps no handle for cancelDownload.
	 */
	public void startInstallation(){
		installTask = new installAsync();
		executeTaskParalelly(installTask);
		installTask = null;
	}

	//Runs the task on the thread pool executor where available
	private static void executeTaskParalelly(installAsync task){
		// On Honeycomb and later, execute() runs tasks one at a time on a single thread; the
		// thread pool lets this extraction run alongside other AsyncTasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			task.execute();
	}

	//Resolves a zip entry against the extraction folder, keeping it inside that folder
	private static File resolveEntry(String baseDir, String entryName) throws IOException {
		// Canonical paths resolve ".." and links. Entry "media/images/a.png" under ".../Packet3"
		// gives ".../Packet3/media/images/a.png" and is accepted. Entry "../x" gives
		// ".../THIDataFiles/x" and throws, which sends doInBackground into its error path.
		File base = new File(baseDir).getCanonicalFile();
		File target = new File(base, entryName).getCanonicalFile();
		// Appending the separator keeps a sibling folder such as ".../Packet30" from matching the
		// base ".../Packet3".
		if (!target.equals(base) && !target.getPath().startsWith(base.getPath() + File.separator))
			throw new IOException("Zip entry outside of extraction folder: " + entryName);
		return target;
	}

	public int getPkID() {
		return pkID;
	}

	public void setPkID(int pkID) {
		this.pkID = pkID;
	}

	public boolean getCanStartNow() {
		return canStartNow;
	}

	public void setCanStartNow(boolean canStartNow) {
		this.canStartNow = canStartNow;
	}

	public String getNextPacket() {
		return nextPacket;
	}

	public void setNextPacket(String nextPacket) {
		this.nextPacket = nextPacket;
	}

	/**
	 * Async task that handles the installation
	 */
	class installAsync extends AsyncTask<String, Integer, Void>
	{
		/**
		 * Set by cancelDownload and checked before each entry and before writing each chunk. Every
		 * cancelled exit reports an error and deletes the zip.
		 */
		boolean canceled = false;
		boolean success = false;

		public void cancelDownload(){
			canceled = true;
			cancel(true);	
		}

		@SuppressLint("SdCardPath")
		protected Void doInBackground(String...strings)
		{
			// A cancellation before the task starts returns before any folder is created.
			if(canceled)
			{
				System.gc();
				THIPacketInstallationManager.installationWithErrors(packetName);
				THIFileUtils.deleteFile(INITIAL_PATH_PACKET + fileName);
				return null;
			}

			//Create content folders
			THIFileUtils.createFolder(INITIAL_PATH_PACKET+packetName);
			THIFileUtils.createFolder(INITIAL_PATH_PACKET+packetName + DATA);
			THIFileUtils.createFolder(INITIAL_PATH_PACKET+packetName + MEDIA);
			THIFileUtils.createFolder(INITIAL_PATH_PACKET+packetName + IMAGES);
			THIFileUtils.createFolder(INITIAL_PATH_PACKET+packetName + VIDEO);
			THIFileUtils.createFolder(INITIAL_PATH_PACKET+packetName + AUDIO);
			THIFileUtils.createFolder(INITIAL_PATH_PACKET+packetName + MAPS);

			String zipFile = INITIAL_PATH_PACKET + fileName;
			String unzipLocation = INITIAL_PATH_PACKET+packetName+File.separator;

			FileInputStream fin = null;
			ZipInputStream zin = null;
			FileOutputStream fout = null;
			try  {
				fin = new FileInputStream(zipFile);
				zin = new ZipInputStream(fin);
				ZipEntry ze = null;

				// Becomes true at the first entry whose name does not end in ".xml". For entries
				// Packet.xml, a.xml, media/images/p.png and media/video/v.mp4, the first loop
				// extracts the first three and breaks, and the second loop extracts v.mp4 from the
				// same stream.
				boolean xmlChecked = false;

				//Extract entries up to and including the first non-XML one
				while ((ze = zin.getNextEntry()) != null) {
					if (canceled){

						fin.close();
						zin.close();
						buffer = null;

						System.gc();

						THIPacketInstallationManager.installationWithErrors(packetName);
						THIFileUtils.deleteFile(INITIAL_PATH_PACKET + fileName);

						return null;

					}

					Log.v("Decompress", "Unzipping " + ze.getName());

					if(!ze.getName().endsWith(".xml"))
						xmlChecked = true;

					if(ze.isDirectory()) {
						// Only the path check is wanted here: an entry outside the folder throws,
						// and the returned File is discarded.
						resolveEntry(unzipLocation, ze.getName());
						THIFileUtils._dirChecker(unzipLocation, ze.getName());
					} else {
						fout = new FileOutputStream(resolveEntry(unzipLocation, ze.getName()));

						buffer = new byte[10000];

						int len = 0;
						// read returns -1 at the end of the current entry, so this copies one
						// entry only.
						while ((len = zin.read(buffer)) > 0) {
							if (canceled){
								fin.close();
								zin.close();
								buffer = null;
								fout.close();

								THIPacketInstallationManager.installationWithErrors(packetName);
								THIFileUtils.deleteFile(INITIAL_PATH_PACKET + fileName);

								fin = null;
								zin = null;
								unzipLocation = null;
								fout = null;

								return null;
							}
							fout.write(buffer, 0, len);
						}

						fout.close();
						buffer = null;

						System.gc();
					}

					// The break comes after the non-XML entry has been written, so the second loop
					// does not skip it.
					if(xmlChecked)
						break;
				}

				while ((ze = zin.getNextEntry()) != null) {
					if (canceled){

						fin.close();
						zin.close();
						buffer = null;

						THIPacketInstallationManager.installationWithErrors(packetName);
						THIFileUtils.deleteFile(INITIAL_PATH_PACKET + fileName);

						return null;

					}

					Log.v("Decompress", "Unzipping " + ze.getName());

					if(ze.isDirectory()) {
						resolveEntry(unzipLocation, ze.getName());
						THIFileUtils._dirChecker(unzipLocation, ze.getName());
					} else {
						System.out.println("_LOCATION 2: " + unzipLocation);
						fout = new FileOutputStream(resolveEntry(unzipLocation, ze.getName()));

						buffer = new byte[10000];

						int len = 0;
						while ((len = zin.read(buffer)) > 0) {
							if (canceled){
								fin.close();
								zin.close();
								buffer = null;
								fout.close();

								THIPacketInstallationManager.installationWithErrors(packetName);
								THIFileUtils.deleteFile(INITIAL_PATH_PACKET + fileName);

								return null;

							}
							fout.write(buffer, 0, len);
						}
						fout.close();
						buffer = null;

						System.gc();
					}
				}

				// Closing the ZipInputStream also closes the wrapped FileInputStream; each fout
				// was already closed after its entry.
				zin.close();

				System.out.println("CHEGA AQUI 1");

				//Juntar o XML à lista de pacotes
				THIFileUtils.joinFileToFile("/sdcard/" + THIFileUtils.getBaseFolder() + File.separator + packetName+File.separator+PACKET_XML, 
						"/sdcard/" + THIFileUtils.getBaseFolder()+ File.separator + PACKETS_XML);

				System.out.println("CHEGA AQUI 2");

				//delete the download file
				THIFileUtils.deleteFile(INITIAL_PATH_PACKET + fileName);

				// Runs on the background thread; the manager starts the next chained packet from
				// inside this call.
				THIPacketInstallationManager.installationFinished(packetName);

				System.gc();

			} catch(Exception e) {
				System.out.println("INSTALLASYNC CATCH 9");
				e.printStackTrace();

				// The exception can occur at any stage, with some streams still open or null, so
				// all three are closed quietly.
				THIPacketManagementUtils.closeQuietly(fout);
				THIPacketManagementUtils.closeQuietly(zin);
				THIPacketManagementUtils.closeQuietly(fin);

				buffer = null;

				System.gc();

				// Reporting the error also makes the manager start the next packet, so one failed
				// packet does not halt the chain.
				THIPacketInstallationManager.installationWithErrors(packetName);
				THIFileUtils.deleteFile(INITIAL_PATH_PACKET + fileName);
			}

			System.gc();

			context = null;

			return null;
		}

		
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
		}	
		
		protected void onPreExecute() {

		}
		
		protected void onPostExecute(Void result) {

		}
	}

}
