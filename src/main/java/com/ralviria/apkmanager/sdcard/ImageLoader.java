package com.ralviria.apkmanager.sdcard;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.ralviria.apkmanager.R;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * Makes a row's thumbnail: the folder drawable for a folder, the app's own icon for an .apk file,
 * none for other files. The bitmap is kept in the row's "bitmap" key, so the adapter shows it
 * directly the next time.
 */
class ImageLoader {
	private Context context;
	private LinkedList<HashMap<String, Object>> data;

	ImageLoader(Context context, LinkedList<HashMap<String, Object>> data) {
		this.context = context;
		this.data = data;
	}

	public void DisplayImage(int position, ImageView imageView) {
		HashMap<String, Object> item = data.get(position);
		Bitmap bitmap = null;
		if (item.get("type").equals("directory"))
			bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.folder);
		else if (item.get("extension").equals("apk"))
			bitmap = getApkIcon(item.get("path").toString());
		item.put("bitmap", bitmap);
		imageView.setImageBitmap(bitmap);
	}

	/**
	 * Reads the icon from the archive itself. The source paths must point at the archive before
	 * the icon can be loaded from it. Returns null when the file is no readable APK.
	 */
	private Bitmap getApkIcon(String path) {
		PackageManager pm = context.getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(path, 0);
		if (info == null) return null;
		info.applicationInfo.sourceDir = path;
		info.applicationInfo.publicSourceDir = path;
		Drawable icon = info.applicationInfo.loadIcon(pm);
		Bitmap bitmap = Bitmap.createBitmap(Math.max(icon.getIntrinsicWidth(), 1),
				Math.max(icon.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
		icon.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
		icon.draw(new Canvas(bitmap));
		return bitmap;
	}
}
