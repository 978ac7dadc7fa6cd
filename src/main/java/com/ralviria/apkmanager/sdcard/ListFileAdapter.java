/*
 * Shows the maps built by ListFile.getFiles as list rows with a name, a thumbnail and, for files,
 * a size and date line. getView reuses rows and draws a bitmap already stored in an item's map.
 * Otherwise it passes the position and image view to an ImageLoader built from the same list. The
 * other helpers decode scaled images from files and bitmaps from drawable resources.
 */
package com.ralviria.apkmanager.sdcard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralviria.apkmanager.R;
import com.ralviria.apkmanager.demo.MyAdapter;

import java.text.DateFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.WeakHashMap;

class ListFileAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	 LinkedList<HashMap<String, Object>> data; 
	private Context context;
	private DateFormat dateFormat;
	private ImageLoader imageLoader;
	private Map<String, ImageView> imageViews = Collections.synchronizedMap(new WeakHashMap<String, ImageView>());
	private HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();
	String path = Environment.getExternalStorageDirectory().toString()+"/sdcard/ApkManager/UninstallApp";
	public ListFileAdapter(Context context,  LinkedList<HashMap<String, Object>> data) {

		this.context = context;
		this.dateFormat = android.text.format.DateFormat
				.getDateFormat(context);
		this.mInflater = LayoutInflater.from(context);
		this.data = data;
		imageLoader=new ImageLoader(context, data); 

	}

	public int getCount() {

		return data.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listfile, null);
		}
		TextView txtName = (TextView) convertView.findViewById(R.id.txtName);
		txtName.setTypeface(MyAdapter.getRobotoThin(context));

		TextView txtSize = (TextView) convertView.findViewById(R.id.txtSize);
		txtSize.setTypeface(MyAdapter.getRobotoThin(context));
		ImageView imgThumb = (ImageView) convertView.findViewById(R.id.imgThumb);

		
		// A bitmap already stored in the item's map is drawn directly; otherwise the ImageLoader
		// is asked to fill the view for this position.
		if (data.get(position).get("bitmap") != null) {

			Bitmap bm = (Bitmap) data.get(position).get("bitmap");
			imgThumb.setImageBitmap(bm);


		}
		else
		{
			imageLoader.DisplayImage(position,imgThumb);
		}
		
		
		txtName.setText((String) data.get(position).get("name"));

		if (data.get(position).get("type").equals("file")) {

			// getFiles stores size as a boxed long, so the cast holds; a 1536-byte file shows "1.5
			// KB , " followed by the locale date.
			txtSize.setText(ListFile.convertBytes((Long) data.get(position).get(
					"size"))
					+ " , "
					+ dateFormat.format(data.get(position).get("modified")));

		} else {

			// Rows are recycled, so clearing the text keeps a file's size from appearing on a
			// directory row.
			txtSize.setText("");
		}
		
		return convertView;

	}

	
	public void setData(LinkedList<HashMap<String, Object>> data) {}

	public boolean isEnabled(int position) {

		return true;
	}

	public Object getItem(int position) {

		return position;
	}

	public long getItemId(int position) {

		return position;
	}
	
	public Bitmap getPreview(String image_path, int THUMBNAIL_SIZE) {
		BitmapFactory.Options dbo = new BitmapFactory.Options();
		
		// The first pass reads only dimensions and returns no pixels, so the file is measured
		// cheaply.
		dbo.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(image_path, dbo);
		
		if (dbo.outWidth != -1 && dbo.outHeight != -1) {
		int originalSize = (dbo.outHeight > dbo.outWidth) ? dbo.outHeight
		: dbo.outWidth;
		BitmapFactory.Options bo = new BitmapFactory.Options();
		// Divides the larger side by the target: a 2000 by 1500 image with THUMBNAIL_SIZE 100
		// gives 20. Unreadable bounds return the first pass's null.
		bo.inSampleSize = originalSize / THUMBNAIL_SIZE;
		bitmap = BitmapFactory.decodeFile(image_path, bo);
		}
		
		return bitmap;
		}
	public  Bitmap getBitmapFromDrawableId(Context context, int drawableId) {
	    Bitmap bitmap = null;
	    try
	    {
	       // A drawable that is not a BitmapDrawable fails the cast; the exception is caught and
	       // null is returned.
	       BitmapDrawable bitmapDrawable = (BitmapDrawable)context.getResources().getDrawable(drawableId);
	       bitmap = bitmapDrawable.getBitmap();
	     } 
	   catch (Exception e) {
		   e.printStackTrace();
	     }
	    return bitmap;
	  }

}
