/*
 * Holds a fixed map from short keys to English text, filled once when the class loads; get looks a
 * key up and gives null for any key not put here.
 */
package com.ralviria.apkmanager.sdcard;

import java.util.HashMap;

/**
 * The English text of the keys that Main shows in its menus, dialogs and Toasts.
 */
public class Words {

	private static final HashMap<String, String> words = new HashMap<String, String>();

	static {
		words.put("copy", "Copy");
		words.put("move", "Move");
		words.put("delete", "Delete");
		words.put("rename", "Rename");
		words.put("addfavorite", "Add to favorites");
		words.put("details", "Details");
		words.put("share", "Share");
		words.put("removefavorite", "Remove from favorites");
		words.put("extract", "Extract");
		words.put("compress", "Compress");
		words.put("areyousuredelete", "Are you sure you want to delete");
		words.put("filewasdeleted", "The file was deleted");
		words.put("directorywasdeleted", "The folder was deleted");
		words.put("filecouldnotdeleted", "The file could not be deleted");
		words.put("directorycouldnotdeleted", "The folder could not be deleted");
		words.put("cancel", "Cancel");
		words.put("renamefile", "Rename");
		words.put("enternewname", "Enter the new name");
		words.put("size", "Size");
		words.put("content", "Content");
		words.put("file", "file");
		words.put("files", "files");
		words.put("folder", "folder");
		words.put("folders", "folders");
		words.put("path", "Path");
		words.put("permissions", "Permissions");
		words.put("modified", "Modified");
		words.put("send", "Send");
		// Shown with a colon and the target path after it, for example Extracted to:
		// /sdcard/ApkManager/UninstallApp/Sub.
		words.put("fileextracted", "Extracted to");
		words.put("extracting", "Extracting");
		words.put("compressing", "Compressing");
		words.put("noapp", "No app can open this file");
	}

	/**
	 * Keys match exactly, case included; an unknown key gives null rather than the key itself.
	 */
	public static String get(String key) {
		return words.get(key);
	}
}
