package com.ralviria.apkmanager.demo;

import android.graphics.drawable.Drawable;

import java.io.File;

/**
 * One installed app as the list shows it: its label, icon, APK size in bytes, package name and
 * APK file.
 */
public class Item {
    private String name;
    private Drawable icon;
    private long size;
    private String packagename;
    private File file;

    public Item(String name, Drawable icon, long size, String packagename, File file) {
        this.name = name;
        this.icon = icon;
        this.size = size;
        this.packagename = packagename;
        this.file = file;
    }

    public String getName() {
        return name;
    }

    public Drawable getIcon() {
        return icon;
    }

    public long getSize() {
        return size;
    }

    public String getPackagename() {
        return packagename;
    }

    public File getFile() {
        return file;
    }
}
