/*
 * Binds each Item to a list row showing its name, icon, size and package name, and gives the row
 * actions that copy the item's APK file to a folder on external storage, share that copy, or open
 * a full-screen detail dialog. Every copy runs Dobackup on a new thread, which streams the file
 * and posts progress to the shared progressBar through progressBarHandler; a final post dismisses
 * the bar and, for sharing, opens the send chooser. The detail dialog adds store, launch and
 * uninstall actions, and the static uninstallflag makes its back button drop the row after an
 * uninstall. filter rebuilds the shown list from a snapshot taken in the constructor, and ads are
 * loaded into the dialog's banner and, on the row's share button, as an interstitial.
 */
package com.ralviria.apkmanager.demo;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.ralviria.apkmanager.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Row adapter over Item objects. Besides binding rows, it owns the copy, share, uninstall and ad
 * logic that the row and dialog listeners call.
 */
public class MyAdapter extends ArrayAdapter<Item> {
    /**
     * The list the adapter shows; it is the same list handed to the superclass, so filter and the
     * back-button removal change the visible rows once notifyDataSetChanged runs.
     */
    public ArrayList<Item> myArray;
    private boolean check = true;
    ImageView image;
    /**
     * Shared by every copy operation. Each click replaces it, and the posted updates read the
     * field when they run, so they reach whichever dialog was created last.
     */
    private ProgressDialog progressBar;
    /**
     * Created without a Looper argument, so it posts to the thread that constructed the adapter;
     * worker threads use it to reach the progress dialog.
     */
    private Handler progressBarHandler = new Handler();
    /**
     * Written by the copy thread and read inside posted runnables; it holds the last whole
     * percentage computed in Dobackup.
     */
    private int progressBarStatus = 0;
    /**
     * Interstitial used only by showFullAdGoogle and showInterstitial; showInterstitial expects
     * showFullAdGoogle to have assigned it first.
     */
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    /**
     * Reassigned each time a detail dialog opens, so showBannerAd always loads into the banner of
     * the most recently opened dialog.
     */
    private com.google.android.gms.ads.AdView mAdView;
    /**
     * When it is 1, the next detail dialog to open hides its launch and uninstall rows and resets
     * it to 0, so a value of 1 affects exactly one dialog.
     */
    public static int flagforlayout = 0;
    /**
     * Kept as an Activity, not a plain Context, because the code needs requestPermissions,
     * getLayoutInflater, getWindowManager and runOnUiThread.
     */
    private Activity context;
    /**
     * Request code passed with the storage permission request; a permission result callback would
     * use it to recognise this request.
     */
    private static final int REQUEST_WRITE_STORAGE = 112;
    /**
     * Static, so it is shared by all instances of the adapter; an uninstall click sets it to 1 and
     * the next back press in a detail dialog consumes it.
     */
    private static int uninstallflag = 0;
    private int layoutID;
    /**
     * Full snapshot of the items, used by filter to rebuild myArray and trimmed only when a row is
     * dropped after an uninstall.
     */
    private ArrayList<Item> arraylist;
    /**
     * Held in a field so the load callback in showFbFullAd can check and show the same instance it
     * created.
     */
    private InterstitialAd interstitialAd;
    private AdView adViewfb;

    /**
     * The caller's list becomes the shown list, while a separate copy becomes the unfiltered
     * source for filter.
     */
    public MyAdapter(Activity context, int layoutID, ArrayList<Item> myArray) {

        super(context, layoutID, myArray);
        this.context = context;
        this.layoutID = layoutID;
        this.myArray = myArray;
        // Copies the references, not the items, so the snapshot survives myArray being cleared by
        // filter; an empty input gives an empty snapshot.
        this.arraylist = new ArrayList<>();
        this.arraylist.addAll(myArray);
    }

    /**
     * Each call reads the font asset and creates a new Typeface; nothing is cached, so every row
     * bind and dialog open loads it several times.
     */
    public static Typeface getRobotoThin(Context _context) {
        return Typeface.createFromAsset(_context.getAssets(), "font/Roboto-Thin.ttf");
    }

    /**
     * Builds or reuses a row view for the item at position and attaches click listeners that
     * capture that item and that position.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Runs on every row bind; while write access to external storage is not granted, each bind
        // asks for it again, because the copies below write there.
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(context,
                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_WRITE_STORAGE);
        }


        ViewHolder holder;
        // Reuses a recycled row when the list offers one; only new rows are inflated and have
        // their child views looked up, the rest read them from the tag.
        if (convertView == null) {
            // Inflated with a null parent, so the row's root layout parameters from the layout
            // file are not applied against the list.
            convertView = context.getLayoutInflater().inflate(layoutID, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.appname);
            holder.name.setTypeface(getRobotoThin(getContext()));
            holder.icon = (ImageView) convertView.findViewById(R.id.imageitem);
            holder.size = (TextView) convertView.findViewById(R.id.size);
            holder.pkgname = (TextView) convertView.findViewById(R.id.packagename);
            holder.extract = (TextView) convertView.findViewById(R.id.extract);
            holder.share = (TextView) convertView.findViewById(R.id.share);
            holder.pkgname.setTypeface(getRobotoThin(getContext()));
            // The holder stored as the tag is what the else branch reads back for a recycled row.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Declared final so the listeners below keep the item that was bound here even after the
        // row view is recycled for another position.
        final Item myObject = myArray.get(position);
        holder.name.setText(myObject.getName());
        holder.icon.setImageDrawable(myObject.getIcon());
        long sizes = myObject.getSize();

        // One decimal of megabytes by integer maths: 5,500,000 bytes gives 10 × 5,500,000 /
        // 1,048,576 = 52, shown as 52 / 10 = 5 and 52 % 10 = 2, that is "5.2 MB"; the digit is
        // truncated, not rounded.
        if (sizes >= 1048576) {
            float temp = (float) (10L * sizes / 1048576);
            holder.size.setText(((int) (temp / 10.0f)) + "." + ((int) (temp % 10.0f)) + " MB");
            holder.size.setTypeface(getRobotoThin(getContext()));
        } else {
            // Below one megabyte the size is whole kilobytes, truncated: 500,000 bytes gives
            // 500,000 / 1024 = 488, shown as "488 Kb"; sizes under 1024 bytes show "0 Kb".
            holder.size.setText((sizes / 1024) + " Kb");
            holder.size.setTypeface(getRobotoThin(getContext()));
        }


        holder.pkgname.setText(myObject.getPackagename());
        // The row view is captured so the Snackbar inside the click handler has a view to attach
        // to.
        final View finalConvertView = convertView;
        // Extract copies the item's APK to the ApkManager folder and shows progress while the copy
        // runs on a worker thread.
        holder.extract.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The dialog cannot be cancelled and runs from 0 to 100, which matches the
                // percentages that Dobackup computes.
                progressBar = new ProgressDialog(getContext());
                progressBar.setCancelable(false);
                progressBar.setMessage("FileLoading ...");
                progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressBar.setProgress(0);
                progressBar.setMax(100);
                progressBar.show();
                progressBarStatus = 0;
                // The copy runs off the main thread so the file reading does not block the UI;
                // only the posted runnables touch the dialog.
                new Thread(new Runnable() {
                    public void run() {

                        final String appname = myObject.getName();
                        File apkfile = myObject.getFile();
                        File f = new File("/sdcard/ApkManager");
                        // Both branches copy the same way; the else branch first creates the
                        // folder and any missing parents.
                        if (f.exists() && f.isDirectory()) {
                            Dobackup(f, appname, 0, apkfile);
                        } else {
                            f.mkdirs();
                            Dobackup(f, appname, 0, apkfile);
                        }
                        // Posted after every progress post made inside Dobackup, and the Handler
                        // runs posts in order, so the dialog is dismissed only after its last
                        // update.
                        progressBarHandler.post(new Runnable() {
                            public void run() {
                                progressBar.setProgress(progressBarStatus);
                                progressBar.dismiss();
                            }
                        });
                    }
                }).start();
                // Shown right away on the main thread, while the copy is still running on the
                // worker.
                Snackbar.make(finalConvertView, "File's saving to MyFile / Device Storage/ ApkManager", Snackbar.LENGTH_SHORT)
                        .setAction("Edit", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("/sdcard/ApkManager");
                                if (launchIntent != null) {
                                    context.startActivity(launchIntent);
                                }
                            }
                        }).show();
            }
        });

        // Share makes the same copy as extract, then offers it to other apps through the send
        // chooser once the copy finishes.
        holder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Starts loading an interstitial; it appears on its own when loading completes,
                // independent of the copy below.
                showFbFullAd();

                progressBar = new ProgressDialog(getContext());
                progressBar.setCancelable(false);
                progressBar.setMessage("FileLoading ...");
                progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressBar.setProgress(0);
                progressBar.setMax(100);
                progressBar.show();
                progressBarStatus = 0;
                new Thread(new Runnable() {
                    public void run() {

                        final String appname = myObject.getName();
                        File apkfile = myObject.getFile();
                        File f = new File("/sdcard/ApkManager");
                        if (f.exists() && f.isDirectory()) {
                            Dobackup(f, appname, 0, apkfile);
                        } else {
                            f.mkdirs();
                            Dobackup(f, appname, 0, apkfile);
                        }
                        progressBarHandler.post(new Runnable() {
                            public void run() {
                                progressBar.setProgress(progressBarStatus);
                                progressBar.dismiss();
                                // Built only inside the final post, so the chooser opens after the
                                // copy loop has ended; the file URI is formed from the item name,
                                // matching the name Dobackup gives the copy.
                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("application/zip");
                                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///mnt/sdcard/ApkManager/" + appname + ".apk"));
                                context.startActivity(Intent.createChooser(shareIntent, "Send  ..."));

                            }
                        });

                    }
                }).start();


            }
        });

        // Tapping the app name opens a full-screen detail dialog for this item with store, launch,
        // extract, share and uninstall actions.
        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The translucent theme plus the size set below make the dialog cover the whole
                // display.
                final Dialog dialog = new Dialog(getContext(), android.R.style.Theme_Translucent);
                DisplayMetrics displaymetrics = new DisplayMetrics();
                context.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                // Multiplying by 1.0 keeps the full pixel size of the display; the casts turn the
                // results back into ints for setLayout.
                int height = (int) (displaymetrics.heightPixels * 1.0);
                int width = (int) (displaymetrics.widthPixels * 1.0);
                // The feature must be requested before setContentView, or the platform throws.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // The flag is passed as both value and mask, so only that bit changes.
                dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                dialog.setContentView(R.layout.view_layout);
                // Applied after setContentView so the window takes the display's full width and
                // height.
                dialog.getWindow().setLayout(width, height);
                // Must be assigned before showBannerAd runs, because that method reads this field.
                mAdView = (com.google.android.gms.ads.AdView) dialog.findViewById(R.id.adView);
                ImageView back1 = (ImageView) dialog.findViewById(R.id.back);
                ImageView image = (ImageView) dialog.findViewById(R.id.appicon);
                TextView appname = (TextView) dialog.findViewById(R.id.appname);
                TextView version = (TextView) dialog.findViewById(R.id.version);
                ImageView playyy = (ImageView) dialog.findViewById(R.id.playyy);
                LinearLayout ll_play = (LinearLayout) dialog.findViewById(R.id.ll_play);
                LinearLayout ll_open = (LinearLayout) dialog.findViewById(R.id.ll_open);
                LinearLayout ll_extract = (LinearLayout) dialog.findViewById(R.id.ll_extract);
                LinearLayout ll_uninstall = (LinearLayout) dialog.findViewById(R.id.ll_uninstall);
                TextView play1 = (TextView) dialog.findViewById(R.id.play1);
                TextView open = (TextView) dialog.findViewById(R.id.open);
                TextView extract = (TextView) dialog.findViewById(R.id.extract);
                TextView uninstall = (TextView) dialog.findViewById(R.id.uninstall);
                ImageView sharedialog = (ImageView) dialog.findViewById(R.id.sharedialog);
                TextView open1 = (TextView) dialog.findViewById(R.id.open1);
                TextView extract1 = (TextView) dialog.findViewById(R.id.extract1);
                TextView uninstall1 = (TextView) dialog.findViewById(R.id.uninstall1);
                // The icon slides in from the right over one second and repeats without end at a
                // constant speed while the dialog is open.
                Animation anim = AnimationUtils.loadAnimation(context, R.anim.slide_in_right);
                LinearInterpolator interpolator = new LinearInterpolator();
                anim.setInterpolator(interpolator);
                anim.setRepeatCount(Animation.INFINITE);
                anim.setDuration(1000);
                showBannerAd();
                image.startAnimation(anim);

                appname.setTypeface(getRobotoThin(getContext()));
                version.setTypeface(getRobotoThin(getContext()));
                play1.setTypeface(getRobotoThin(getContext()));
                open.setTypeface(getRobotoThin(getContext()));
                extract.setTypeface(getRobotoThin(getContext()));
                uninstall.setTypeface(getRobotoThin(getContext()));
                open1.setTypeface(getRobotoThin(getContext()));
                extract1.setTypeface(getRobotoThin(getContext()));
                uninstall1.setTypeface(getRobotoThin(getContext()));
                image.setImageDrawable(myObject.getIcon());
                play1.setText(myObject.getPackagename());
                // Hides the store badge, launch and uninstall rows for this one dialog and clears
                // the flag so later dialogs show them again.
                if (flagforlayout == 1) {
                    flagforlayout = 0;
                    playyy.setVisibility(View.GONE);
                    ll_open.setVisibility(View.GONE);
                    ll_uninstall.setVisibility(View.GONE);
                }
                dialog.show();



                back1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        // The row is removed only when this dialog is closed after the uninstall
                        // action was chosen. The shown list drops the position captured when the
                        // row was bound, and the full list drops that same item.
                        if (uninstallflag == 1) {
                            uninstallflag = 0;
                            arraylist.remove(myObject);
                            myArray.remove(position);
                            notifyDataSetChanged();
                        }


                    }
                });
                // Same copy-then-share flow as the row's share button, without the interstitial.
                sharedialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        progressBar = new ProgressDialog(getContext());
                        progressBar.setCancelable(false);
                        progressBar.setMessage("FileLoading ...");
                        progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        progressBar.setProgress(0);
                        progressBar.setMax(100);
                        progressBar.show();
                        progressBarStatus = 0;
                        new Thread(new Runnable() {
                            public void run() {

                                final String appname = myObject.getName();
                                File apkfile = myObject.getFile();
                                File f = new File("/sdcard/ApkManager");
                                if (f.exists() && f.isDirectory()) {
                                    Dobackup(f, appname, 0, apkfile);
                                } else {
                                    f.mkdirs();
                                    Dobackup(f, appname, 0, apkfile);
                                }
                                progressBarHandler.post(new Runnable() {
                                    public void run() {
                                        progressBar.setProgress(progressBarStatus);
                                        progressBar.dismiss();
                                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                        shareIntent.setType("application/zip");
                                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///mnt/sdcard/ApkManager/" + appname + ".apk"));
                                        context.startActivity(Intent.createChooser(shareIntent, "Send  ..."));

                                    }
                                });

                            }
                        }).start();
                    }
                });
                appname.setText(myObject.getName());
                // Size is formatted with the same rules as the row: one truncated decimal in MB
                // from 1,048,576 bytes up, whole Kb below.
                long sizes = myObject.getSize();

                if (sizes >= 1048576) {
                    float temp = (float) (10L * sizes / 1048576);
                    version.setText(((int) (temp / 10.0f)) + "." + ((int) (temp % 10.0f)) + " MB");
                } else {
                    version.setText((sizes / 1024) + " Kb");

                }


                // Opens the store listing for the package; playStoreLink handles a device that
                // cannot open it.
                ll_play.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        playStoreLink(myObject.getPackagename());
                    }
                });
                ll_open.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The launch intent is null when the package has no launchable activity,
                        // in which case the tap does nothing.
                        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(myObject.getPackagename());
                        if (launchIntent != null) {
                            context.startActivity(launchIntent);
                        }
                    }
                });
                // Same copy as the row's extract button; the Snackbar below offers to open a file
                // manager.
                ll_extract.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        progressBar = new ProgressDialog(getContext());
                        progressBar.setCancelable(false);
                        progressBar.setMessage("FileLoading ...");
                        progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        progressBar.setProgress(0);
                        progressBar.setMax(100);
                        progressBar.show();
                        progressBarStatus = 0;
                        new Thread(new Runnable() {
                            public void run() {

                                final String appname = myObject.getName();
                                File apkfile = myObject.getFile();
                                File f = new File("/sdcard/ApkManager");
                                if (f.exists() && f.isDirectory()) {
                                    Dobackup(f, appname, 0, apkfile);
                                } else {
                                    f.mkdirs();
                                    Dobackup(f, appname, 0, apkfile);
                                }
                                progressBarHandler.post(new Runnable() {
                                    public void run() {
                                        progressBar.setProgress(progressBarStatus);
                                        progressBar.dismiss();
                                    }
                                });
                            }
                        }).start();

                        Snackbar.make(finalConvertView, "File's saving to MyFile / Device Storage/ ApkManager", Snackbar.LENGTH_SHORT)
                                .setAction("Open Location", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Looks up the launcher intent of the package named in the
                                        // string; when none is found, a Toast says so instead of
                                        // starting anything.
                                        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.sec.android.app.myfiles");
                                        if (launchIntent != null) {
                                            context.startActivity(launchIntent);//null pointer check in case package name was not found
                                        } else {
                                            Toast.makeText(context, "Cannot find File Manager in this phone automatic !", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }).show();
                    }
                });
                // Uninstall first copies the APK into the UninstallApp subfolder, then after a
                // short delay asks the system to remove the package.
                ll_uninstall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Set before anything else, so the back button removes the row even if the
                        // uninstall is later declined or fails.
                        uninstallflag = 1;
                        progressBar = new ProgressDialog(getContext());
                        progressBar.setCancelable(false);
                        progressBar.setMessage("FileLoading ...");
                        progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        progressBar.setProgress(0);
                        progressBar.setMax(100);
                        progressBar.show();
                        progressBarStatus = 0;
                        new Thread(new Runnable() {
                            public void run() {

                                final String appname = myObject.getName();
                                File apkfile = myObject.getFile();
                                // A separate subfolder keeps these copies apart from the plain
                                // extracts in the parent folder.
                                File f = new File("/sdcard/ApkManager/UninstallApp");
                                if (f.exists() && f.isDirectory()) {
                                    Dobackup(f, appname, 0, apkfile);
                                } else {
                                    f.mkdirs();
                                    Dobackup(f, appname, 0, apkfile);
                                }
                                progressBarHandler.post(new Runnable() {
                                    public void run() {
                                        progressBar.setProgress(progressBarStatus);
                                        progressBar.dismiss();
                                    }
                                });
                            }
                        }).start();
                        // This handler already runs on the main thread, so the runnable runs at
                        // once rather than being queued.
                        context.runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(getContext(), "Your Application is saved in SD card. path:/storage/emulated/0/ApkManager/UninstallApp", Toast.LENGTH_LONG).show();

                            }
                        });
                        // The 500 ms pause is fixed and is not tied to the copy thread, so the
                        // uninstall prompt can appear while the copy is still in progress.
                        Thread t = new Thread(new Runnable() {
                            public void run() {
                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                // Its Toasts need the main thread.
                                context.runOnUiThread(new Runnable() {
                                    public void run() {
                                        UninstallApp(myObject.getPackagename());
                                    }
                                });

                            }
                        });
                        t.start();
                    }
                });
            }
        });
        // Tapping the icon opens the same detail dialog as tapping the name, with identical
        // listeners and the same use of flagforlayout and uninstallflag.
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Shares the full-screen setup with the name dialog; a change to one dialog must
                // be repeated here to keep both alike.
                final Dialog dialog = new Dialog(getContext(), android.R.style.Theme_Translucent);
                DisplayMetrics displaymetrics = new DisplayMetrics();
                context.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                int height = (int) (displaymetrics.heightPixels * 1.0);
                int width = (int) (displaymetrics.widthPixels * 1.0);
                // The feature must be requested before setContentView, or the platform throws.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // The flag is passed as both value and mask, so only that bit changes.
                dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                dialog.setContentView(R.layout.view_layout);
                dialog.getWindow().setLayout(width, height);
                // Reassigns the shared banner field to this dialog's banner before showBannerAd
                // reads it.
                mAdView = (com.google.android.gms.ads.AdView) dialog.findViewById(R.id.adView);
                ImageView back1 = (ImageView) dialog.findViewById(R.id.back);
                ImageView image = (ImageView) dialog.findViewById(R.id.appicon);
                TextView appname = (TextView) dialog.findViewById(R.id.appname);
                TextView version = (TextView) dialog.findViewById(R.id.version);
                ImageView playyy = (ImageView) dialog.findViewById(R.id.playyy);
                LinearLayout ll_play = (LinearLayout) dialog.findViewById(R.id.ll_play);
                LinearLayout ll_open = (LinearLayout) dialog.findViewById(R.id.ll_open);
                LinearLayout ll_extract = (LinearLayout) dialog.findViewById(R.id.ll_extract);
                LinearLayout ll_uninstall = (LinearLayout) dialog.findViewById(R.id.ll_uninstall);
                TextView play1 = (TextView) dialog.findViewById(R.id.play1);
                TextView open = (TextView) dialog.findViewById(R.id.open);
                TextView extract = (TextView) dialog.findViewById(R.id.extract);
                TextView uninstall = (TextView) dialog.findViewById(R.id.uninstall);
                ImageView sharedialog = (ImageView) dialog.findViewById(R.id.sharedialog);
                TextView open1 = (TextView) dialog.findViewById(R.id.open1);
                TextView extract1 = (TextView) dialog.findViewById(R.id.extract1);
                TextView uninstall1 = (TextView) dialog.findViewById(R.id.uninstall1);
                Animation anim = AnimationUtils.loadAnimation(context, R.anim.slide_in_right);
                LinearInterpolator interpolator = new LinearInterpolator();
                anim.setInterpolator(interpolator);
                anim.setRepeatCount(Animation.INFINITE);
                anim.setDuration(1000);
                showBannerAd();
                image.startAnimation(anim);

                appname.setTypeface(getRobotoThin(getContext()));
                version.setTypeface(getRobotoThin(getContext()));
                play1.setTypeface(getRobotoThin(getContext()));
                open.setTypeface(getRobotoThin(getContext()));
                extract.setTypeface(getRobotoThin(getContext()));
                uninstall.setTypeface(getRobotoThin(getContext()));
                open1.setTypeface(getRobotoThin(getContext()));
                extract1.setTypeface(getRobotoThin(getContext()));
                uninstall1.setTypeface(getRobotoThin(getContext()));
                image.setImageDrawable(myObject.getIcon());
                play1.setText(myObject.getPackagename());
                // As in the name dialog, a value of 1 hides the launch and uninstall rows for this
                // one dialog and is then cleared.
                if (flagforlayout == 1) {
                    flagforlayout = 0;
                    playyy.setVisibility(View.GONE);
                    ll_open.setVisibility(View.GONE);
                    ll_uninstall.setVisibility(View.GONE);
                }
                dialog.show();

                back1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        // The row is removed only when this dialog is closed after the uninstall
                        // action was chosen. The shown list drops the position captured when the
                        // row was bound, and the full list drops that same item.
                        if (uninstallflag == 1) {
                            uninstallflag = 0;
                            arraylist.remove(myObject);
                            myArray.remove(position);
                            notifyDataSetChanged();
                        }

                    }
                });
                // Copy-then-share as in the row's share button, without the interstitial.
                sharedialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        progressBar = new ProgressDialog(getContext());
                        progressBar.setCancelable(false);
                        progressBar.setMessage("FileLoading ...");
                        progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        progressBar.setProgress(0);
                        progressBar.setMax(100);
                        progressBar.show();
                        progressBarStatus = 0;
                        new Thread(new Runnable() {
                            public void run() {

                                final String appname = myObject.getName();
                                File apkfile = myObject.getFile();
                                File f = new File("/sdcard/ApkManager");
                                if (f.exists() && f.isDirectory()) {
                                    Dobackup(f, appname, 0, apkfile);
                                } else {
                                    f.mkdirs();
                                    Dobackup(f, appname, 0, apkfile);
                                }
                                progressBarHandler.post(new Runnable() {
                                    public void run() {
                                        progressBar.setProgress(progressBarStatus);
                                        progressBar.dismiss();
                                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                        shareIntent.setType("application/zip");
                                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///mnt/sdcard/ApkManager/" + appname + ".apk"));
                                        context.startActivity(Intent.createChooser(shareIntent, "Send  ..."));
                                    }
                                });
                            }
                        }).start();
                    }
                });
                appname.setText(myObject.getName());
                // Same MB/Kb formatting as the row; 2,097,152 bytes, for example, gives 20, shown
                // as "2.0 MB".
                long sizes = myObject.getSize();

                if (sizes >= 1048576) {
                    float temp = (float) (10L * sizes / 1048576);
                    version.setText(((int) (temp / 10.0f)) + "." + ((int) (temp % 10.0f)) + " MB");
                } else {
                    version.setText((sizes / 1024) + " Kb");

                }

                ll_play.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        playStoreLink(myObject.getPackagename());
                    }
                });
                ll_open.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(myObject.getPackagename());
                        if (launchIntent != null) {
                            context.startActivity(launchIntent);
                        }
                    }
                });
                // Copy to the ApkManager folder with a Snackbar offering a file manager, as in the
                // name dialog.
                ll_extract.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        progressBar = new ProgressDialog(getContext());
                        progressBar.setCancelable(false);
                        progressBar.setMessage("FileLoading ...");
                        progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        progressBar.setProgress(0);
                        progressBar.setMax(100);
                        progressBar.show();
                        progressBarStatus = 0;
                        new Thread(new Runnable() {
                            public void run() {

                                final String appname = myObject.getName();
                                File apkfile = myObject.getFile();
                                File f = new File("/sdcard/ApkManager");
                                if (f.exists() && f.isDirectory()) {
                                    Dobackup(f, appname, 0, apkfile);
                                } else {
                                    f.mkdirs();
                                    Dobackup(f, appname, 0, apkfile);
                                }
                                progressBarHandler.post(new Runnable() {
                                    public void run() {
                                        progressBar.setProgress(progressBarStatus);
                                        progressBar.dismiss();
                                    }
                                });

                            }
                        }).start();

                        Snackbar.make(finalConvertView, "File's saving to MyFile / Device Storage/ ApkManager", Snackbar.LENGTH_SHORT)
                                .setAction("Open Location", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.sec.android.app.myfiles");
                                        if (launchIntent != null) {
                                            context.startActivity(launchIntent);//null pointer check in case package name was not found
                                        } else {
                                            Toast.makeText(context, "Cannot find File Manager in this phone automatic !", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }).show();
                    }
                });
                // Same copy-then-uninstall sequence as the name dialog; the flag is set first so
                // the back button drops the row.
                ll_uninstall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        uninstallflag = 1;
                        progressBar = new ProgressDialog(getContext());
                        progressBar.setCancelable(false);
                        progressBar.setMessage("FileLoading ...");
                        progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        progressBar.setProgress(0);
                        progressBar.setMax(100);
                        progressBar.show();
                        progressBarStatus = 0;
                        new Thread(new Runnable() {
                            public void run() {

                                final String appname = myObject.getName();
                                File apkfile = myObject.getFile();
                                File f = new File("/sdcard/ApkManager/UninstallApp");
                                if (f.exists() && f.isDirectory()) {
                                    Dobackup(f, appname, 0, apkfile);
                                } else {
                                    f.mkdirs();
                                    Dobackup(f, appname, 0, apkfile);
                                }
                                progressBarHandler.post(new Runnable() {
                                    public void run() {
                                        progressBar.setProgress(progressBarStatus);
                                        progressBar.dismiss();
                                    }
                                });
                            }
                        }).start();
                        context.runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(getContext(), "Your Application is saved in SD card. path:/storage/emulated/0/ApkManager/UninstallApp", Toast.LENGTH_LONG).show();

                            }
                        });
                        Thread t = new Thread(new Runnable() {
                            public void run() {
                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                // Its Toasts need the main thread.
                                context.runOnUiThread(new Runnable() {
                                    public void run() {
                                        UninstallApp(myObject.getPackagename());
                                    }
                                });

                            }
                        });
                        t.start();
                    }
                });
            }
        });


        return convertView;
    }

    /**
     * Creates a new interstitial on each call, requests an ad and shows it from the load callback,
     * so nothing appears when loading fails.
     */
    private void showFullAdGoogle() {
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(context);
        mInterstitialAd.setAdUnitId(context.getString(R.string.interstitial_full_screen));
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
        // The listener is attached after loadAd is called; the load callback runs later on the
        // main thread, so it still fires.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                showInterstitial();
            }
        });
    }

    /**
     * Guards against showing an interstitial that has not finished loading.
     */
    private void showInterstitial() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    /**
     * Sends a view intent with a market URI for the package; any exception, such as no app able to
     * handle the URI, is caught and a Toast is shown instead.
     */
    public void playStoreLink(String packagename) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packagename)));
        } catch (Exception e) {
            Toast.makeText(context, R.string.home_toastnoplaystore, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * True when the system flag bit is set in the application's flags; other flag bits are ignored
     * by the mask.
     */
    private boolean isSystemPackage(PackageInfo pkgInfo) {
        return (pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * Looks up the package first: a missing package throws and lands in the catch, a system app
     * gets a Toast, and any other app opens the system uninstall prompt for its package URI.
     */
    public void UninstallApp(String packagename) {
        try {
            PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(packagename, 0);
            if (isSystemPackage(pkgInfo)) {
                Toast.makeText(context, context.getString(R.string.single_toast_cantuninstallsystemapp), Toast.LENGTH_LONG).show();
            } else {
                context.startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packagename)));
            }
        } catch (Exception e) {
            Toast.makeText(context, "Can't Uninstall now", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Case-insensitive prefix filter over item names using the default locale; "ca" keeps "Camera"
     * and "Calculator" but not "Pocket Camera". An empty string restores every item from the
     * snapshot.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        // myArray is cleared and refilled in place because the superclass holds the same list;
        // replacing the reference would leave the adapter showing the old one.
        myArray.clear();
        if (charText.length() == 0) {
            myArray.addAll(arraylist);
        } else {
            for (Item file : arraylist) {
                if (file.getName().toLowerCase(Locale.getDefault()).startsWith(charText)) {
                    myArray.add(file);
                }
            }
        }
        // Tells the list to redraw after the shown list has been rebuilt.
        notifyDataSetChanged();
    }

    /**
     * Holds the row's child views so a recycled row skips findViewById; it is stored as the row
     * view's tag.
     */
    static class ViewHolder {
        TextView name;
        ImageView icon;
        TextView size;
        TextView pkgname;
        TextView extract;
        TextView share;

    }

    /**
     * Copies apkfile into folder f as the item name plus ".apk", updating progressBarStatus and
     * the shared progress dialog after each chunk. Errors are printed and end the copy early,
     * leaving whatever was written so far.
     */
    public void Dobackup(File f, String appname, long totalLeng, File apkfile) {


        try {
            // createNewFile does nothing when the file already exists; opening the output stream
            // below then truncates it, so an earlier copy of the same name is overwritten.
            File outputFile = new File(f, appname + ".apk");
            outputFile.createNewFile();

            InputStream is = new FileInputStream(apkfile);
            // The expected length comes from available(), read before any bytes are consumed, and
            // is the divisor for every progress step.
            long flength = is.available();
            OutputStream out = new FileOutputStream(outputFile);
            // Copies in 32 KiB chunks, so one progress update is posted per chunk.
            byte[] buf = new byte[32768];
            int len;
            float globalProgress = 0;
            // read returns -1 at end of file, which ends the loop; an empty file never enters the
            // loop and the bar stays at 0.
            while ((len = is.read(buf)) > 0) {
                out.write(buf, 0, len);
                // Each chunk adds its share of the total: for 100,000 bytes the chunks of 32,768
                // bring the sum to 32.768, 65.536 and 98.304, and the last 1,696 bytes make it
                // 100; the int cast shows 32, 65, 98 and 100.
                globalProgress += len * 100.0f / flength;
                progressBarStatus = (int) globalProgress;
                // Each post reads progressBarStatus when it runs, not when it was posted, so
                // several queued posts may all show the latest value.
                progressBarHandler.post(new Runnable() {
                    public void run() {
                        progressBar.setProgress(progressBarStatus);
                    }
                });
            }
            is.close();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Creates a new interstitial on each call with the placement id from resources, loads it, and
     * shows it from onAdLoaded; the other callbacks leave display and errors unhandled.
     */
    private void showFbFullAd() {
        // Instantiate an InterstitialAd object.
        interstitialAd = new InterstitialAd(context, context.getString(R.string.fb_interstitial));

        // Set listeners for the Interstitial Ad
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Show the ad when it's done loading.
                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
            }
        });

        // Load the interstitial ad
        interstitialAd.loadAd();
    }

    /**
     * Shows and loads the banner only when a network is active; offline, the banner is hidden so
     * it takes no space in the dialog layout.
     */
    private void showBannerAd() {

        if (isOnline()) {
            mAdView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        } else {
            mAdView.setVisibility(View.GONE);
        }
    }

    /**
     * Counts a network that is still connecting as online; with no active network,
     * getActiveNetworkInfo returns null and the result is false.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }
}
