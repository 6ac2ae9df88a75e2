package com.lantaria.magpie.audiophoto;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Packs a voice-photo folder into its package file (a zip whose root entry is the folder's own
 * name) and unpacks such a package.
 */
public class Compressfile {

	public Compressfile() {
	}

	/** zips the folder srcFileString into zipFileString, entries as <folder name>/<file> */
	public static void ZipFolder(String srcFileString, String zipFileString) throws Exception {
		File folder = new File(srcFileString);
		ZipOutputStream outZip = new ZipOutputStream(new FileOutputStream(zipFileString));
		try {
			zipFiles(folder, folder.getName(), outZip);
		} finally {
			outZip.close();
		}
	}

	private static void zipFiles(File file, String entryName, ZipOutputStream outZip) throws IOException {
		if (file.isDirectory()) {
			outZip.putNextEntry(new ZipEntry(entryName + "/"));
			outZip.closeEntry();
			File[] files = file.listFiles();
			if (files != null) {
				for (File child : files) {
					zipFiles(child, entryName + "/" + child.getName(), outZip);
				}
			}
		} else {
			outZip.putNextEntry(new ZipEntry(entryName));
			InputStream in = new FileInputStream(file);
			try {
				copy(in, outZip);
			} finally {
				in.close();
			}
			outZip.closeEntry();
		}
	}

	/** unzips zipFileString into outPathString, replacing files already there */
	public static void UnZipFolder(String zipFileString, String outPathString) throws Exception {
		ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipFileString));
		try {
			ZipEntry entry;
			while ((entry = inZip.getNextEntry()) != null) {
				File out = new File(outPathString, entry.getName());
				if (entry.isDirectory()) {
					out.mkdirs();
				} else {
					out.getParentFile().mkdirs();
					OutputStream os = new FileOutputStream(out);
					try {
						copy(inZip, os);
					} finally {
						os.close();
					}
				}
			}
		} finally {
			inZip.close();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
	}
}
