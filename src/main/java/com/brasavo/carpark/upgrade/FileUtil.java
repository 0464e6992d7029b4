package com.brasavo.carpark.upgrade;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileUtil {
	
	/**
	 * The program's home folder: the working folder the main application starts the upgrader in.
	 */
	public static File findHomeDir() {
		return new File(System.getProperty("user.dir"));
	}
	
	/**
	 * The folder of local data, holding upgrade/download, upgrade/temp and runtime/osgi.
	 */
	public static File findLocalDir() {
		return new File(System.getProperty("user.home"), ".carpark");
	}
	
	public static void unPack(String zipFile, String destDir, FileProcessCallback callback) throws IOException {
		ZipFile zip = new ZipFile(zipFile);
		try {
			callback.start();
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while(entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File target = new File(destDir, entry.getName());
				if(entry.isDirectory()) {
					target.mkdirs();
				}else {
					target.getParentFile().mkdirs();
					InputStream in = zip.getInputStream(entry);
					try {
						Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
					}finally {
						in.close();
					}
				}
				callback.process(entry.getName());
			}
			callback.finish();
		}finally {
			zip.close();
		}
	}
	
	/**
	 * Copies a file into destDir, or a folder with all it holds into destDir/name, replacing
	 * files that are there.
	 */
	public static void copyFile(File src, File destDir, FileProcessCallback callback) throws IOException {
		File target = new File(destDir, src.getName());
		if(src.isDirectory()) {
			target.mkdirs();
			File[] children = src.listFiles();
			if(children != null) {
				for(File child:children) {
					copyFile(child, target, callback);
				}
			}
		}else {
			Files.copy(src.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			callback.process(src.getName());
		}
	}
	
	/**
	 * Deletes a file, or a folder with all it holds. A path that does not exist deletes nothing.
	 */
	public static void deleteFile(File file, FileProcessCallback callback) throws IOException {
		callback.start();
		delete(file, callback);
		callback.finish();
	}
	
	private static void delete(File file, FileProcessCallback callback) throws IOException {
		if(!file.exists()) {
			return;
		}
		File[] children = file.listFiles();
		if(children != null) {
			for(File child:children) {
				delete(child, callback);
			}
		}
		Files.delete(file.toPath());
		callback.process(file.getName());
	}

}
