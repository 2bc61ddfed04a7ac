/*
 * Extracts a zip archive into a destination directory, which the constructor creates. unzip
 * streams the entries in order, creating directories and missing parent folders and copying file
 * bytes. It skips any entry whose canonical path lies outside the destination.
 */
package com.tormerix.thinclusivo.core.thipacketsmanager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class THIDecompress {
	private String _zipFile;
	private String _location;

	/**
	 * Entry names are appended to location by plain concatenation, so location needs a trailing
	 * separator for entries to resolve inside it.
	 */
	public THIDecompress(String zipFile, String location) {
		_zipFile = zipFile;
		_location = location;

		_dirChecker("");
	}

	public void unzip() throws IOException {
		// Any exception ends extraction and is passed on; files already written stay in place.
		FileInputStream fin = null;
		try {
			fin = new FileInputStream(_zipFile);
			ZipInputStream zin = new ZipInputStream(fin);
			ZipEntry ze = null;
			String baseCanonical = new File(_location).getCanonicalPath();
			String basePrefix = baseCanonical.endsWith(File.separator) ? baseCanonical : baseCanonical + File.separator;

			while ((ze = zin.getNextEntry()) != null) {
				//Ignora entradas cujo caminho sai da pasta de destino
				String entryCanonical = new File(_location + ze.getName()).getCanonicalPath();
				// Comparing with basePrefix rather than baseCanonical keeps a sibling such as
				// "/out2" from matching "/out".
				if (!entryCanonical.equals(baseCanonical) && !entryCanonical.startsWith(basePrefix)) {
					continue;
				}

				if(ze.isDirectory()) {
					_dirChecker(ze.getName());
				} else {
					File parent = new File(_location + ze.getName()).getParentFile();
					if (parent != null && !parent.isDirectory()) {
						parent.mkdirs();
					}
					FileOutputStream fout = new FileOutputStream(_location + ze.getName());
					try {
						byte[] buffer = new byte[10000000];
						int count;
						while ((count = zin.read(buffer)) > 0) {
							fout.write(buffer, 0, count);
						}
					} finally {
						fout.close();
					}
					System.gc();
				}
			}
			zin.close();
			System.gc();
		} catch(Exception e) {
			// The wrapped IOException names the archive path and keeps the original cause.
			throw new IOException("Extraction of " + _zipFile + " failed", e);
		} finally {
			if (fin != null) {
				try {
					fin.close();
				} catch(Exception e) { }
			}
		}
	}

	private void _dirChecker(String dir) {
		File f = new File(_location + dir);

		if(!f.isDirectory()) {
			f.mkdirs();
		}
		System.gc();
	}
}
