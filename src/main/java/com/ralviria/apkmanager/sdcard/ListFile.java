/*
 * Lists one storage directory as maps of display attributes and formats byte counts. getFiles
 * reads the directory at path and fills one map per entry with path, name, type, size, extension,
 * modified time and an empty bitmap slot. Hidden entries are kept only on request, and plain files
 * are kept only on request. convertBytes is static so other classes can format sizes without an
 * instance.
 */
package com.ralviria.apkmanager.sdcard;

import android.os.Environment;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;

public class ListFile {
	private String root = "/";
	/**
	 * Default directory; the constructor taking a path replaces it.
	 */
	String path = Environment.getExternalStorageDirectory().toString()+"/sdcard/ApkManager/UninstallApp";
	private int total;
	ListFile()
	{
		
	}
	ListFile(String path)
	{
		this.path = path;
	}
	public LinkedList<HashMap<String, Object>> getFiles(boolean includeFiles, boolean includeHiddenFiles) {

		LinkedList<HashMap<String, Object>> listFile = new LinkedList<HashMap<String, Object>>();
		File f = new File(path);

		// An unreadable directory yields an empty list rather than an error.
		if (f.canRead()) {			
			File[] files = f.listFiles();
			for (File file : files) {
				if (!file.getName().substring(0, 1).equals(".") || includeHiddenFiles) {
					if(file.isDirectory())
					{
						HashMap<String, Object> item = new HashMap<String, Object>();
						item.put("path", file.getPath());
						item.put("bitmap",null);
						item.put("name", file.getName() + "/");
						item.put("type", "directory");
						item.put("size", file.length());
						item.put("extension", "");						
						item.put("modified",file.lastModified());
						listFile.add(item);
					}
					else if (includeFiles)
					{
						HashMap<String, Object> item = new HashMap<String, Object>();
						item.put("path", file.getPath());
						item.put("bitmap", null);
						item.put("name", file.getName());
						item.put("type", "file");
						item.put("size", file.length());
						item.put("extension", getExtension(file.getName()));						
						item.put("modified",file.lastModified());
						listFile.add(item);
					
					}					
				}
			}
		}
		
		return listFile;
	}

	public String getExtension(String filename) {
		String extension = "";
		int i = filename.lastIndexOf(".");
		// Needs a dot with at least one character after it: "Photo.JPG" gives "jpg", while
		// "notes." and "README" give an empty string.
		if (i >= 0 && i + 1 < filename.length()) {
			extension = filename.substring(i + 1);
		}

		return extension.toLowerCase();

	}
	public static String convertBytes(long bytes)
	{
		double b = bytes;
		// Picks the largest unit reached and keeps two decimals by scaling by 100 around
		// Math.round: 1536 gives "1.5 KB", 1048576 gives "1.0 MB", 500 gives "500 B".
		if(b>=1024*1024*1024)
			return String.valueOf(Math.round((b/(1024.0*1024.0*1024.0))*100)/100.0)+" GB";
		else if(b>=1024*1024)
			return String.valueOf(Math.round((b/(1024.0*1024.0))*100)/100.0)+" MB";
		else if(b>=1024)
			return String.valueOf(Math.round((b/(1024.0))*100)/100.0)+" KB";
		else
			return String.valueOf(bytes)+" B";
	}

}
