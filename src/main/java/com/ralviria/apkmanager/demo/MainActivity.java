/*
 * Builds one Item per application the package manager reports and hands the list to MyAdapter on
 * the list view. Each Item holds the app's label, icon, the byte length of its public APK path,
 * its package name and that File. Each edit of the search box passes the box's whole text to the
 * adapter's filter, and the files control starts the backup folder screen.
 */
package com.ralviria.apkmanager.demo;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ralviria.apkmanager.R;
import com.ralviria.apkmanager.sdcard.Main;

import java.io.File;
import java.util.ArrayList;

/**
 * The launcher: lists the installed apps through MyAdapter, filters them by the search box and
 * opens the backup folder screen.
 */
public class MainActivity extends Activity {
    /**
     * Kept as a field so the search watcher, which runs long after onCreate returns, reaches the
     * same adapter.
     */
    private MyAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        PackageManager pm = getPackageManager();
        ArrayList<Item> items = new ArrayList<>();
        // Flags 0 asks for no extra metadata, and nothing is filtered out, so system apps are
        // listed too.
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            // File.length() gives 0 when the path is missing, so such an app shows a zero size
            // instead of failing.
            File apk = new File(info.publicSourceDir);
            items.add(new Item(info.loadLabel(pm).toString(), info.loadIcon(pm), apk.length(),
                    info.packageName, apk));
        }
        adapter = new MyAdapter(this, R.layout.list_item, items);
        ((ListView) findViewById(R.id.list)).setAdapter(adapter);

        ((EditText) findViewById(R.id.search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Gets the full current text after every edit, so clearing the box passes an empty
                // string.
                adapter.filter(s.toString());
            }
        });

        findViewById(R.id.files).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, Main.class));
            }
        });
    }
}
