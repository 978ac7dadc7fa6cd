/*
 * An activity that browses folders on external storage, starting in the ApkManager UninstallApp
 * folder. showListFiles lists a folder through ListFile, sorts it, shows it in the ListView and
 * rebuilds the path buttons through makeButtons. Long-pressing a row opens a context menu whose
 * choices onContextItemSelected carries out on the row. The status field links the steps: copy
 * (3), move (4) and extract (7) let the user browse to a target folder before paste finishes the
 * action, and compress (6) and extract run on a background thread in ZipProgress. Favorite folders
 * are rows in a SQLite table, and status 5 marks that the favorites list is shown.
 */
package com.ralviria.apkmanager.sdcard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ralviria.apkmanager.R;
import com.ralviria.apkmanager.demo.MainActivity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class Main extends Activity {

	private SharedPreferences preference;
	/**
	 * Cached copies of the settings. onResume compares them with the stored preferences to decide
	 * whether the list must be rebuilt.
	 */
	private boolean showhiddenfiles;
	private String sortfiles;
	private String orderfiles;
	private boolean uptoroot;
	private ListFile listFile;
	private ListFileAdapter listFileAdapter;
	/**
	 * Rows of the list now shown, each a map with the keys path, name, type, size, extension,
	 * modified and bitmap. The comparators and the details dialog cast size and modified to Long.
	 */
	private LinkedList<HashMap<String, Object>> data;
	private ListView lstFolder;
	/**
	 * The row last long-pressed; every context menu action reads its path, name and type from
	 * here.
	 */
	private HashMap<String, Object> fileSelected;
	/**
	 * Maps each path button's view id to the folder path it opens; makeButtons refills it on every
	 * listing.
	 */
	private HashMap<Integer, String> folders;
	private LinearLayout linearLocation;
	/**
	 * Set by the progress dialog's cancel button and polled by compress and unzip between reads,
	 * so a running job stops at its next chunk.
	 */
	private Boolean cancelOperation = false;
	/**
	 * 1 for ascending and -1 for descending; the name, size and date comparators multiply their
	 * result by it.
	 */
	private int order;
	/**
	 * Path of the item waiting for paste during copy, move or extract.
	 */
	private String clipboard = "";
	private boolean exit = false;
	/**
	 * List scroll position that the next showListFiles restores and then resets to 0.
	 */
	private int index = 0;
	private int indexprevious = 0;
	/**
	 * Stays -1 until a row is long-pressed, and every context menu branch requires it to be at
	 * least 0.
	 */
	private int itemSelected = -1;
	private AlertDialog.Builder alert;
	/**
	 * Replaced by the first showListFiles call in onCreate, which stores the path it lists.
	 */
	private String pathCurrent = "sdcard/ApkManager/UninstallApp";
	private String slash = File.separator;
	/**
	 * 0 idle, 3 copy, 4 move, 5 favorites shown, 6 compress, 7 extract; the listing, the menus and
	 * ZipProgress branch on it.
	 */
	private int status = 0;
	private ImageView btnBack;
	private InterstitialAd mInterstitialAd;
	/**
	 * Input and output paths for ZipProgress; source is the item to compress or the archive to
	 * extract, destination the new .zip or the target folder.
	 */
	private String source;
	private String destination;

	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		init();
		linearLocation = (LinearLayout)findViewById(R.id.linearLocation);

		preference = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		showhiddenfiles = preference.getBoolean("opt_showhiddenfiles", false);
		sortfiles = preference.getString("opt_sort", "name");
		orderfiles = preference.getString("opt_order", "ascending");
		uptoroot = preference.getBoolean("opt_uptoroot", true);
		// Any value other than "descending" gives ascending order.
		if(orderfiles.equals("descending"))order = -1;else order = 1;

		btnBack = (ImageView) findViewById(R.id.btnBack);
		// Back goes to MainActivity and finishes this activity, so it does not stay on the back
		// stack.
		btnBack.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) { 

				Intent i = new Intent(Main.this, MainActivity.class);
				startActivity(i);
				finish();

			} 
		});

		// Comparador que ordena por el nombre
		comparatorName = new Comparator<HashMap<String, Object>>() {
			// Case-insensitive name order; with order -1, names "b" and "A" give
			// "b".compareTo("a") = 1, times -1 = -1, so "b" comes first.
			public int compare(HashMap<String,Object> file1, 
					HashMap<String,Object> file2) {
				return ((String)file1.get("name")).toLowerCase().compareTo(
						((String)file2.get("name")).toLowerCase())*order;
			}
		};

		// Comparador que ordena por el tamaño
		comparatorSize = new Comparator<HashMap<String, Object>>() {
			public int compare(HashMap<String,Object> file1, 
					HashMap<String,Object> file2) {
				// Needs size as a Long; getFavorites stores file.length() to meet this.
				return ((Long)file1.get("size")).compareTo(
						(Long)file2.get("size"))*order;
			}
		};

		// Comparador que ordena por los ultimos cambios
		comparatorModified = new Comparator<HashMap<String, Object>>() {
			public int compare(HashMap<String,Object> file1, 
					HashMap<String,Object> file2) {
				return ((Long)file1.get("modified")).compareTo(
						(Long)file2.get("modified"))*order;
			}
		};

		// Comparador que siempre ordena por el tipo, directorios y archivos
		comparatorType = new Comparator<HashMap<String, Object>>() {
			public int compare(HashMap<String,Object> file1, 
					HashMap<String,Object> file2) {
				// Plain string order of the type value, not multiplied by order, so the grouping
				// of folders and files stays the same when the order is descending.
				return file1.get("type").toString().compareTo(
						file2.get("type").toString());
			}
		};

		lstFolder = (ListView)findViewById(R.id.lstFolder);
		lstFolder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override  
			public void onItemClick(AdapterView<?> adapterView, View view,  
					int position, long id) {
				// Folders open in this list; any other row is handed to an app chosen by its MIME
				// type.
				HashMap<String, Object> item = data.get(position);
				if (item.get("type").equals("directory"))
					showListFiles(item.get("path").toString());
				else {
					try {
						Intent myIntent = new Intent(Intent.ACTION_VIEW);
						File file = new File(item.get("path").toString());
						myIntent.setDataAndType(Uri.fromFile(file), getMimeType(file));
						startActivity(myIntent);
					} catch (Exception e) {
						// Reached when starting the view intent throws, for example when no
						// installed app handles the type.
						Toast.makeText(getApplicationContext(), Words.get("noapp"), Toast.LENGTH_LONG).show();
					}
				}
			}  
		});

		// Sin menú contextual mientras se copia, mueve o extrae
		lstFolder.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override  
			public boolean onItemLongClick(AdapterView<?> adapterView, View view,  
					int position, long id) {
				// Returning true consumes the long press, so no context menu opens while a paste
				// is pending.
				if (status == 3 
						|| status == 4
						|| status == 7)return true;
				// Returning false lets the context menu registered in init open, and
				// onCreateContextMenu then reads the row stored here.
				itemSelected = position;
				fileSelected = data.get(position);
				return false;
			} 
		});

		showListFiles("/sdcard/ApkManager/UninstallApp");

		// The ad is shown as soon as it finishes loading, over the list.
		showFullAdGoogle();

	}

	public void init() {
		// Long presses on the list open the menu built in onCreateContextMenu.
		registerForContextMenu(findViewById(R.id.lstFolder));
		findViewById(R.id.btnFavorites).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFavorites();
			}
		});
		findViewById(R.id.btnSettings).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Main.this, Settings.class));
			}
		});
		findViewById(R.id.btnPaste).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				paste();
			}
		});
		findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel drops the pending copy, move or extract and hides the paste bar by
				// relisting with status 0.
				status = 0;
				showListFiles(pathCurrent);
			}
		});
	}

	/**
	 * Ends a copy (status 3), move (4) or extract (7) in the folder now shown. An extract runs in
	 * ZipProgress, which lists the folder again when it is done.
	 */
	public void paste() {
		if (status == 7) {
			destination = pathCurrent;
			new ZipProgress().execute();
			return;
		}
		File from = new File(clipboard);
		// The item keeps its name in the folder now shown; for example "/sdcard/a.apk" pasted
		// while in "/sdcard/x" becomes "/sdcard/x/a.apk".
		File to = new File(pathCurrent, from.getName());
		try {
			// A move is one File.renameTo call; the folder is relisted whatever it returns.
			if (status == 4) from.renameTo(to);
			// A copy onto itself would truncate the source before reading it.
			else if (!to.getCanonicalFile().equals(from.getCanonicalFile())) copy(from, to);
		} catch (IOException e) {}
		// Status resets before relisting, so the paste bar disappears even if the copy threw.
		status = 0;
		showListFiles(pathCurrent);
	}

	/**
	 * Copies a file or a whole folder tree recursively, writing each file in 8192-byte chunks and
	 * writing over any existing target file of the same name.
	 */
	void copy(File from, File to) throws IOException {
		if (from.isDirectory()) {
			// Listed before the copy is made, so a folder pasted into itself is copied once.
			File[] children = from.listFiles();
			to.mkdirs();
			for (File child : children)
				copy(child, new File(to, child.getName()));
		} else {
			InputStream in = new FileInputStream(from);
			FileOutputStream out = new FileOutputStream(to);
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1)
				out.write(buffer, 0, read);
			in.close();
			out.close();
		}
	}

	/**
	 * The long-press menu for fileSelected, with the items that onContextItemSelected can act on
	 * for it: favorites hold folders, only a .zip can be extracted and only a file shared.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		boolean directory = fileSelected.get("type").equals("directory");
		menu.setHeaderTitle(fileSelected.get("name").toString());
		menu.add(0, 1, 0, Words.get("copy"));
		menu.add(0, 2, 0, Words.get("move"));
		menu.add(0, 3, 0, Words.get("delete"));
		menu.add(0, 4, 0, Words.get("rename"));
		if (directory) menu.add(0, 5, 0, Words.get("addfavorite"));
		// Removal is offered only while the favorites list is shown, since the rows there are the
		// stored favorites.
		if (status == 5) menu.add(0, 8, 0, Words.get("removefavorite"));
		menu.add(0, 6, 0, Words.get("details"));
		if (!directory) menu.add(0, 7, 0, Words.get("share"));
		if (fileSelected.get("extension").equals("zip")) menu.add(0, 9, 0, Words.get("extract"));
		menu.add(0, 0, 0, Words.get("compress"));
	}


	public void showListFiles(String path) {

		linearLocation.setVisibility(View.VISIBLE);
		// Leaving the favorites list ends status 5. Copy, move and extract keep their paste bar.
		if (status == 5) status = 0;
		// Copy, move and extract keep the paste bar visible while the user browses, with its
		// button reading extract here for status 7.
		boolean pasting = status == 3 || status == 4 || status == 7;
		findViewById(R.id.layoutPaste).setVisibility(pasting ? View.VISIBLE : View.GONE);
		((Button) findViewById(R.id.btnPaste)).setText(status == 7 ? R.string.extract_here : R.string.paste);
		listFile = new ListFile(path);

		pathCurrent = path;
		makeButtons(path);

		// Preferences are read fresh here rather than from the cached fields.
		data = listFile.getFiles(true, preference.getBoolean("opt_showhiddenfiles", false));

		// At most one of these three sorts runs; an unknown opt_sort value leaves the ListFile
		// order before the type sort.
		if (preference.getString("opt_sort", "name").equals("name"))
			Collections.sort(data, comparatorName);
		if (preference.getString("opt_sort", "name").equals("size")) 
			Collections.sort(data, comparatorSize);
		if (preference.getString("opt_sort", "name").equals("lastmodified")) 
			Collections.sort(data, comparatorModified);
		// Collections.sort is stable, so this last sort groups rows by type while keeping the
		// name, size or date order inside each group.
		Collections.sort(data, comparatorType);

		listFileAdapter = new ListFileAdapter(this, data);
		lstFolder.setAdapter(listFileAdapter);
		// Keeps the scroll position after a delete, a rename or a return from favorites, then
		// resets so later folders open at the top.
		lstFolder.setSelectionFromTop(index, 0);
		index = 0;

	}

	public void makeButtons(String path) {

		folders = new HashMap<Integer, String>();
		final HorizontalScrollView scrollView = (HorizontalScrollView)findViewById(R.id.scrollView);
		final LinearLayout layoutButtons = (LinearLayout)findViewById(R.id.layoutButtons);
		layoutButtons.removeAllViews();

		// Posted so the scroll runs after the new buttons are laid out, keeping the deepest folder
		// in view.
		scrollView.post(new Runnable() {
			public void run() {
				scrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
			}
		});

		// Button ids start at 1 when the root is not recorded, and at 2 when it is.
		int i = 0;

		// The path splits at its first separator into folder, which keeps the separator, and s,
		// the remainder. For example, "/sdcard/ApkManager" gives folder "/" and s
		// "sdcard/ApkManager".
		String folder = path.substring(0, path.indexOf(slash) + 1);
		String s = path.substring(path.indexOf(slash) + 1);

		// Registrar la raiz si se permite subir hasta ella fuera de copiar, mover o extraer
		if (status != 3
				&& status != 4
				&& status != 7
				&& preference.getBoolean("opt_uptoroot", true)) {
			// The root path is stored under id 1 only when going up to it is allowed and no paste
			// is pending; no button is created for it.
			i = 1;
			folders.put(i, folder);
		}

		while (s.equals("") == false) {
			i++;
			Button btnFolder; ImageButton btiFolder;
			int dip = 48;
			float d = getApplicationContext().getResources().getDisplayMetrics().density;
			// 48 dp converted to pixels and rounded; at density 1.5 this gives 72.5, truncated to
			// 72.
			int mydp = (int) ((dip * d) + 0.5f);
			// Each pass appends one segment to folder. Every segment keeps its trailing separator
			// except the last one. For example: "/sdcard/", then "/sdcard/ApkManager".
			if (s.indexOf(slash) >= 0)
				folder = folder + s.substring(0, s.indexOf(slash) + 1);
			else
				folder = folder + s;

			// The storage folder itself gets an icon button, with or without its trailing
			// separator.
			if (folder.equals(Environment.getExternalStorageDirectory().getPath() + slash) 
					|| folder.equals(Environment.getExternalStorageDirectory().getPath())) {

				// Icono de la SD Card
				btiFolder = new ImageButton(this);
				btiFolder.setImageResource(R.drawable.folder);
				btiFolder.setLayoutParams(new LinearLayout.LayoutParams(mydp, mydp));
				// The id is the key into folders, so the click handler reads back the path this
				// button opens.
				btiFolder.setId(i);
				folders.put(i, folder);
				btiFolder.setOnClickListener(new View.OnClickListener() { 
					@Override
					public void onClick(View v) { 
						showListFiles(folders.get(btiFolder.getId()));
					} 
				});
				layoutButtons.addView(btiFolder);

			} else {

				btnFolder = new Button(this);
				btnFolder.setTextColor(getResources().getColor(R.color.colorPrimary));
				// The label is only the current segment without its separator, while folders holds
				// the full path up to it.
				if (s.indexOf(slash) >= 0)
					btnFolder.setText(s.substring(0, s.indexOf(slash)));
				else
					btnFolder.setText(s);
				btnFolder.setId(i);
				folders.put(i, folder);
				// During a paste, or when opt_uptoroot is off, segments shorter than the storage
				// path are disabled; if that path were "/storage/emulated/0", the "/storage/"
				// button (9 characters against 19) would be disabled.
				if ((status == 3
						|| status == 4
						|| status == 7
						|| !preference.getBoolean("opt_uptoroot", true)) 
						&& (folder.length() < Environment.getExternalStorageDirectory().getPath().length()))
					btnFolder.setEnabled(false);
				else
					btnFolder.setEnabled(true);
				btnFolder.setOnClickListener(new View.OnClickListener() { 
					@Override
					public void onClick(View v) { 
						showListFiles(folders.get(btnFolder.getId()));    
					} 
				});
				layoutButtons.addView(btnFolder, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, mydp));
			}

			// Drops the segment just handled; the loop ends once nothing follows the last
			// separator.
			if (s.indexOf(slash) >= 0)
				s = s.substring(s.indexOf(slash) + 1);
			else s = "";
		}

	}


	public void showFavorites() {

		data = getFavorites();
		// Saves the scroll position so the next folder listing restores it.
		index = lstFolder.getFirstVisiblePosition();
		// While status is 5, the context menu offers removing a favorite, and the next
		// showListFiles returns status to 0.
		status = 5;
		linearLocation.setVisibility(View.GONE);
		// The favorites list is not sorted here; its rows come ordered by path from the query.
		listFileAdapter= new ListFileAdapter(getApplicationContext(), data);
		lstFolder.setAdapter(listFileAdapter);

	}



	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The branches are independent checks on the menu item id; each id is added by
		// onCreateContextMenu.
		if (itemSelected >= 0 && item.getItemId() == 1) {
			status = 3;
			indexprevious = lstFolder.getFirstVisiblePosition(); 
			clipboard = fileSelected.get("path").toString();
			// Copy and move open the storage root, where the user browses to a target folder and
			// presses paste.
			showListFiles(Environment.getExternalStorageDirectory().getPath());
		}

		if (itemSelected >= 0 && item.getItemId() == 2) {
			status = 4;
			indexprevious = lstFolder.getFirstVisiblePosition();
			clipboard = fileSelected.get("path").toString();
			source = clipboard;
			showListFiles(Environment.getExternalStorageDirectory().getPath());
		}

		if (itemSelected >= 0 && item.getItemId() == 3) {
			// Saved so the folder is relisted at the same scroll position after the delete.
			index = lstFolder.getFirstVisiblePosition();
			AlertDialog.Builder alert = new AlertDialog.Builder(this); 
			alert.setMessage(Words.get("areyousuredelete") + " " +
					fileSelected.get("name").toString() + "?");
			alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {  
				public void onClick(DialogInterface dialog, int whichButton) {  
					index = lstFolder.getFirstVisiblePosition(); 
					File file = new File(fileSelected.get("path").toString()); 
					String parentPath = file.getParent();
					if (delete(file)) {
						// The message key is the row type plus a suffix, so a folder row looks up
						// "directorywasdeleted".
						Toast.makeText(getApplicationContext(), 
								Words.get(fileSelected.get("type").toString() + "wasdeleted"), 
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(getApplicationContext(), 
								Words.get(fileSelected.get("type").toString() + "couldnotdeleted"), 
								Toast.LENGTH_LONG).show();
					}
					// The parent is relisted because the deleted item's folder is the one that was
					// shown.
					showListFiles(parentPath);
				}
			});  
			alert.setNegativeButton(Words.get("cancel"), new DialogInterface.OnClickListener() {  
				public void onClick(DialogInterface dialog, int whichButton) {  
					dialog.cancel();  
				}  
			});
			alert.show();
		}

		if (itemSelected >= 0 && item.getItemId() == 4) {
			alert = new AlertDialog.Builder(this);
			alert.setTitle(Words.get("renamefile"));
			alert.setMessage(Words.get("enternewname") + ":");
			final EditText input = new EditText(this);
			alert.setView(input);
			// File drops the trailing separator that getFavorites adds, so a favorite named
			// "Music/" is offered as "Music".
			input.setText(new File(fileSelected.get("name").toString()).getName());
			alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {  
				public void onClick(DialogInterface dialog, int whichButton) {  
					index = lstFolder.getFirstVisiblePosition(); 
					String value = input.getText().toString().trim();
					File from = new File(fileSelected.get("path").toString());
					// The new path is the old parent joined with the trimmed name, so a rename
					// cannot move the item into another folder unless the name contains a
					// separator.
					from.renameTo(new File(from.getParent() + slash + value));
					showListFiles(from.getParent());
				}  
			});  
			alert.setNegativeButton(Words.get("cancel"), new DialogInterface.OnClickListener() {  
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel(); 
				}  
			});
			alert.show();
		} 

		if (itemSelected >= 0 && item.getItemId() == 5) {

			SQLiteDatabase db = new DBApp(this, "filemanager", null, 1).getWritableDatabase();
			if (db != null) {
				// Checked first so the same path is never inserted twice as a favorite.
				Cursor c = db.rawQuery(
						" SELECT * FROM favorites WHERE path=?",
						new String[] { fileSelected.get("path").toString() });
				if (!c.moveToFirst()) {
					ContentValues newpath = new ContentValues();
					newpath.putNull("idpath");
					newpath.put("path", fileSelected.get("path").toString());
					db.insert("favorites", null, newpath);
				} 
				c.close();
			} 
			db.close();

		} 

		if (itemSelected >= 0 && item.getItemId() == 6) {

			DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(getApplicationContext());
			alert = new AlertDialog.Builder(this);
			alert.setTitle(fileSelected.get("name").toString());
			File details = new File(fileSelected.get("path").toString());
			String detailFile = "";
			// Files show their size; folders show a count of their direct children only, not of
			// deeper levels.
			if (fileSelected.get("type").equals("directory") == false)
				detailFile += "- " + Words.get("size") + ": " + 
						(ListFile.convertBytes((Long)fileSelected.get("size"))) + "\n";
			else {
				if(details.canRead()) {
					int totalfiles = 0;
					int totaldirectories = 0;
					for (File file: details.listFiles()) {
						if (file.isDirectory()) totaldirectories++;
						else totalfiles++;
					}
					detailFile += "- " + Words.get("content") + ": " + totalfiles 
							+ " " + (totalfiles==1?Words.get("file"):Words.get("files")) + " , " 
							+ totaldirectories + " " +
							(totaldirectories==1?Words.get("folder"):Words.get("folders")) + "\n";
				}
				else detailFile += "- " + Words.get("content") + ": 0 " + Words.get("files") + " , 0 " + Words.get("folders") + "\n";
			}
			detailFile += "- " + Words.get("path") + ": " 
					+ details.getParent() + "\n"
					+ "- " + Words.get("permissions") + ": " 
					+ (details.canRead()?"R":"-") + (details.canWrite()?"W":"-") + "-" + "\n"
					+"- " + Words.get("modified") + ": " 
					+ (dateFormat.format(fileSelected.get("modified"))) + "\n";

			TextView txtDetails = new TextView(getApplicationContext());
			txtDetails.setText(detailFile);
			alert.setView(txtDetails);
			alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {  
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel(); 
				}  
			});
			alert.show();
		} 

		if (itemSelected >= 0 && item.getItemId() == 7) {

			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			File filesend = new File(fileSelected.get("path").toString());
			// The file is passed as a file URI, with a MIME type from its extension.
			shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(filesend));
			shareIntent.setType(getMimeType(filesend));
			startActivity(Intent.createChooser(shareIntent, Words.get("send")));

		} 

		if (itemSelected >= 0 && item.getItemId() == 8) {

			SQLiteDatabase db = new DBApp(this, "filemanager", null, 1).getWritableDatabase();
			if (db != null) {
				db.execSQL("DELETE FROM favorites WHERE path=?",
						new Object[] { fileSelected.get("path").toString() });
				db.close();
				// Rebuilds the favorites list so the removed row disappears.
				showFavorites();
			} 
			db.close();

		} 

		if (itemSelected >= 0 && item.getItemId() == 9) {

			// Extract does not run yet: the current folder is relisted with the extract-here
			// button, and paste starts ZipProgress with the folder then shown as the target.
			status = 7;
			indexprevious = lstFolder.getFirstVisiblePosition();
			clipboard = fileSelected.get("path").toString();
			source = clipboard;
			showListFiles(pathCurrent);

		} 

		if (itemSelected >= 0 && item.getItemId() == 0) {

			status = 6;
			// Compress starts at once and writes the archive next to the source.
			source = fileSelected.get("path").toString();
			// Folder "a/b" becomes "a/b.zip". File "a/b.apk" becomes "a/b.zip", replacing the last
			// extension. A file name without a dot, or a .zip, gets ".zip" added, so "a/b.zip"
			// becomes "a/b.zip.zip" and is not written over while it is read.
			if (fileSelected.get("type").equals("directory") || fileSelected.get("extension").equals("zip")
					|| fileSelected.get("name").toString().indexOf(".") < 0)
				destination = source + ".zip";
			else
				destination = source.substring(0, source.lastIndexOf(".")) + ".zip";
			new ZipProgress().execute();

		} 

		// Every menu choice counts as handled.
		return true;

	}

	@Override
	public void onBackPressed() {
		// Same as the back button: return to MainActivity and finish.
		Intent i = new Intent(this, MainActivity.class);
		startActivity(i);
		finish();
	}


	private void showFullAdGoogle(){
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));

		AdRequest adRequest = new AdRequest.Builder().build();
		mInterstitialAd.loadAd(adRequest);
		// The ad is shown from this callback once loading completes.
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				showInterstitial();
			}
		});

	}

	private void showInterstitial() {
		if (mInterstitialAd.isLoaded()) {
			mInterstitialAd.show();
		}

	}

	@Override
	protected void onResume() {
		// Runs on every return, including after Settings, and relists only when a stored option
		// differs from the cached copy.
		if (showhiddenfiles != preference.getBoolean("opt_showhiddenfiles", false) ||
				sortfiles != preference.getString("opt_sort", "") ||
				orderfiles != preference.getString("opt_order", "ascending") ||
				uptoroot != preference.getBoolean("opt_uptoroot", true)) {
			showhiddenfiles = preference.getBoolean("opt_showhiddenfiles", false);
			sortfiles = preference.getString("opt_sort", "");
			orderfiles = preference.getString("opt_order", "ascending");
			if(orderfiles.equals("descending"))order = -1;else order = 1;
			// Only when going up to the root has just been turned off does the view jump to the
			// storage folder, since the folders above it are about to become unreachable.
			if(uptoroot != preference.getBoolean("opt_uptoroot", true) 
					&& ! preference.getBoolean("opt_uptoroot", true)) {
				exit = false;
				pathCurrent = Environment.getExternalStorageDirectory().getPath();
			}
			uptoroot = preference.getBoolean("opt_uptoroot", true);
			showListFiles(pathCurrent);
		}

		super.onResume();
	}

	/**
	 * Deletes children first because File.delete removes only empty folders; only the top item's
	 * result is returned, so any child left behind makes it return false.
	 */
	boolean delete(File file) {
		if (file.isDirectory())
			for (File child : file.listFiles())
				delete(child);
		return file.delete();
	}

	public String getMimeType(File file) {
		String type = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(
				android.webkit.MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString()).toLowerCase());
		if (type == null) type = "*/*";
		return type;
	}

	/**
	 * Builds list rows for every stored favorite, shaped like ListFile rows so ListFileAdapter can
	 * show them.
	 */
	public LinkedList<HashMap<String, Object>> getFavorites() {

		LinkedList<HashMap<String, Object>> listFile = new LinkedList<HashMap<String, Object>>();
		SQLiteDatabase  db = new DBApp(this, "filemanager", null, 1).getWritableDatabase();
		Cursor c = db.rawQuery(
				" SELECT * FROM favorites ORDER BY path ASC", null);
		if (c.moveToFirst()) {
			do {
				// Reads the second column of each row as the path.
				File file = new File(c.getString(1));
				HashMap<String, Object> item = new HashMap<String, Object>();
				item.put("path", file.getPath());
				item.put("bitmap", null);
				// Every favorite is shown as a folder, with "/" added to its name.
				item.put("name", file.getName() + "/");
				item.put("type", "directory");
				item.put("size", file.length());
				item.put("extension", "");
				item.put("modified", file.lastModified());
				listFile.add(item);
			} while(c.moveToNext());
		} c.close();
		db.close();

		return listFile;
	}

	/**
	 * Adds a file, or every file under a folder recursively, to the open zip stream. Each entry is
	 * named relative to base: with base "/sdcard" and file "/sdcard/Docs/a.txt" the entry is
	 * "Docs/a.txt". A folder with no files adds no entry.
	 */
	public void compress(File filesource, File base, ZipOutputStream zos) throws IOException {

		byte data[] = new byte[8192];

		// A cancelled job stops before reading the next item; the partial archive is removed later
		// by ZipProgress.
		if (cancelOperation) return;
		if (filesource.isDirectory()) {
			for (File file: filesource.listFiles()) {
				if (file.isDirectory()) {
					compress(file, base, zos);
					if (cancelOperation) return;
				} else {
					FileInputStream fi = new FileInputStream(file);
					ZipEntry entry = new ZipEntry(file.getPath().
							substring(base.getPath().length() + 1));
					zos.putNextEntry(entry);
					int count;
					while((count = fi.read(data)) != -1) {
						// On cancel, the entry being written is left short and the loop ends.
						if (cancelOperation) break;
						zos.write(data, 0, count);
					}
					fi.close();
				}
			}
		} else {
			FileInputStream fi = new FileInputStream(filesource);
			ZipEntry entry = new ZipEntry(filesource.getPath().substring(base.getPath().length() + 1));
			zos.putNextEntry(entry);
			int count;
			while((count = fi.read(data)) != -1) {
				if (cancelOperation) break;
				zos.write(data, 0, count);
			}
			fi.close();
		}
	}

	/**
	 * Writes every entry of the archive under outFile, making missing folders on the way and
	 * stopping at the next check once cancelOperation is set.
	 */
	public void unzip(File inFile, File outFile) throws IOException {

		InputStream in;
		ZipFile archive = new ZipFile(inFile);
		Enumeration<? extends ZipEntry> e = archive.entries();
		while (e.hasMoreElements() && ! cancelOperation) {
			ZipEntry entry = e.nextElement();
			File file = new File(outFile, entry.getName());
			// Ignorar entradas que quedarían fuera de la carpeta de destino
			if (!file.getCanonicalPath().startsWith(outFile.getCanonicalPath() + File.separator)) continue;
			if (entry.isDirectory()) {
				file.mkdirs();
				if (cancelOperation) break;
			} else {
				if (!file.getParentFile().exists())
					file.getParentFile().mkdirs();
				in = archive.getInputStream(entry);
				BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file));
				byte[] buffer = new byte[8192];
				int read;
				// A cancel mid-entry leaves that file partly written.
				while (-1 != (read = in.read(buffer)) && ! cancelOperation)
					out.write(buffer, 0, read);
				in.close();
				out.close();
			}
		}
		archive.close();
	}


	/**
	 * Runs the compress (status 6) or extract (status 7) chosen before execute, using source and
	 * destination, with a cancellable progress dialog and a relist when done.
	 */
	public class ZipProgress extends AsyncTask<Void, Integer, Void> {

		/**
		 * Holds "OK" or the text of the exception that ended the job, for the toast in
		 * onPostExecute.
		 */
		String response = "OK";
		ProgressDialog progressDialog = new ProgressDialog(Main.this);
		int progress;
		File inFile;
		File outFile;

		protected void onPostExecute(Void result) {
			// The success toast is shown only for an extract that was neither cancelled nor
			// failed.
			if (status == 7 && 
					cancelOperation == false && response.equals("OK")) {
				Toast.makeText(getApplicationContext(), 
						Words.get("fileextracted") + ": " + destination, 
						Toast.LENGTH_LONG).show();
			}
			if (!response.equals("OK"))
				Toast.makeText(getApplicationContext(), response, Toast.LENGTH_LONG).show();
			// Status resets so the paste bar goes away when the current folder is relisted.
			status = 0; 
			response = "OK";
			showListFiles(pathCurrent);
		}

		protected void onPreExecute() {
			// Reset here, so a cancel from an earlier job does not stop this one.
			cancelOperation = false;
			if (status == 7) progressDialog.setTitle(Words.get("extracting") + " ...");
			if (status == 6) progressDialog.setTitle(Words.get("compressing") + " ...");
			progressDialog.setMessage(destination);
			progressDialog.setCancelable(true);
			// The button only sets the flag; compress and unzip notice it at their next check.
			progressDialog.setButton(Words.get("cancel"), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					cancelOperation = true;
					dialog.cancel();
				}
			});
			progressDialog.show();
		}

		protected void onProgressUpdate(Integer... values) {
			progressDialog.setProgress(values[0]);
		}

		protected Void doInBackground(Void... arg0) {
			try {
				inFile = new File(source);
				outFile = new File(destination);
				// Status is read on the worker thread, so it must stay unchanged until
				// onPostExecute resets it.
				if (status == 6) {
					ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(outFile));
					// The source's parent is the base, so the archive's entries start with the
					// source's own name.
					compress(inFile, inFile.getParentFile(), zos);
					zos.close();
				}
				if (status == 7)  {
					unzip(inFile, outFile);
				}
			} catch (Exception e) {
				// Any failure ends the job, and its message is shown by onPostExecute.
				response = e.toString();
			}
			progressDialog.dismiss();
			// A cancelled compress removes the partial archive; a cancelled extract keeps the
			// files already written.
			if (cancelOperation && status == 6)
				delete(outFile);
			return null;
		}

	}



	// Variables de orden
	Comparator<HashMap<String, Object>> comparatorName;
	/**
	 * Assigned in onCreate before its first showListFiles call, which sorts with them.
	 */
	Comparator<HashMap<String, Object>> comparatorSize;
	Comparator<HashMap<String, Object>> comparatorModified;
	Comparator<HashMap<String, Object>> comparatorType;

}
