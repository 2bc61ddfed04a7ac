package com.tormerix.thinclusivo.core.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.tormerix.thinclusivo.core.thiappconfigs.THIUserDefaults;
import com.tormerix.thinclusivo.core.thipacketsmanager.THIDecompress;
import com.tormerix.thinclusivo.ui.THIApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Installs the Portuguese vocalizer: downloads its zip (THIUserDefaults.kTNBKOTTSEngineDownload)
 * into THIDataFiles, or copies the one bundled in the assets if the download fails, unzips it and
 * hands the package file it holds to the system installer.
 */
public class THIInstallTTSUtils extends AsyncTask<Void, Void, File> {

	private static final String TAG = "THIInstallTTSUtils";
	/**
	 * The same name THIFileUtils.copyTTSAssets gives the bundled copy.
	 */
	private static final String TTS_ZIP_NAME = "NewTTS.zip";
	private static final String TTS_FOLDER_NAME = "NewTTS";
	private static final String PACKAGE_EXTENSION = ".apk";
	private static final String PACKAGE_MIME_TYPE = "application/vnd.android.package-archive";

	/**
	 * Returns the package file taken out of the zip, or null when there is none.
	 */
	@Override
	protected File doInBackground(Void... params) {
		try {
			String baseFolder = Environment.getExternalStorageDirectory() + File.separator
					+ THIFileUtils.getBaseFolder() + File.separator;
			String zipPath = baseFolder + TTS_ZIP_NAME;
			String folderPath = baseFolder + TTS_FOLDER_NAME + File.separator;

			if (!downloadZip(zipPath) && !THIFileUtils.copyTTSAssets(THIApplication.getCurrentActivity())) {
				return null;
			}

			// Files of an earlier install are removed so only this zip's package is found.
			THIFileUtils.DeleteRecursive2(folderPath);
			new THIDecompress(zipPath, folderPath).unzip();
			THIFileUtils.deleteFile(zipPath);

			for (String fileName : THIFileUtils.listDir2(folderPath)) {
				if (fileName.toLowerCase().endsWith(PACKAGE_EXTENSION)) {
					return new File(folderPath + fileName);
				}
			}
			Log.e(TAG, "No package in " + TTS_ZIP_NAME);
		} catch (Exception e) {
			Log.e(TAG, "Vocalizer not installed", e);
		}
		return null;
	}

	/**
	 * Starts the system installer on the package.
	 */
	@Override
	protected void onPostExecute(File packageFile) {
		if (packageFile == null) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(packageFile), PACKAGE_MIME_TYPE);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		THIApplication.getContext().startActivity(intent);
	}

	/**
	 * Downloads the vocalizer zip to the path. Returns false when it could not be downloaded.
	 */
	private boolean downloadZip(String path) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(THIUserDefaults.kTNBKOTTSEngineDownload).openConnection();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(path)) {
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) > 0) {
					out.write(buffer, 0, count);
				}
			}
			return true;
		} catch (Exception e) {
			Log.e(TAG, "Download of " + THIUserDefaults.kTNBKOTTSEngineDownload + " failed", e);
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
