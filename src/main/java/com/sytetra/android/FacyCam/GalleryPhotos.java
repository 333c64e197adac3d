/*
 * Lists the .jpg and .png files in DCIM/FacyCamera as a grid, newest first, and opens a tapped
 * photo in BeautyEditor. onCreate builds an adapter over the shared photos list, and onResume
 * refills that list and notifies the adapter. The tap handler reads the file path from the same
 * list by position.
 */
package com.sytetra.android.FacyCam;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GalleryPhotos extends AppCompatActivity
{
    private final List<File> photos = new ArrayList<>();
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_photos);

        // Each cell is a third of the screen width tall; a 720 px wide screen gives 240 px rows.
        final int cellSize = getResources().getDisplayMetrics().widthPixels / 3;
        adapter = new BaseAdapter() {
            public int getCount() { return photos.size(); }
            public Object getItem(int position) { return photos.get(position); }
            public long getItemId(int position) { return position; }
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView img = (ImageView) convertView;
                // A recycled convertView is reused as it is, and a new ImageView is built only
                // when none is passed in.
                if (img == null) {
                    img = new ImageView(GalleryPhotos.this);
                    img.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellSize));
                    img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                ImageLoader.getInstance().displayImage("file://" + photos.get(position).getAbsolutePath(), img, AppMain.displayOptions);
                return img;
            }
        };
        GridView grid = findViewById(R.id.gridPhotos);
        // The GridView shows textNoPhotos instead of the grid while the adapter has no items.
        grid.setEmptyView(findViewById(R.id.textNoPhotos));
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The editor receives the photo as an absolute path, with Mode set to EXTERNAL.
                Intent intent = new Intent(GalleryPhotos.this, BeautyEditor.class);
                intent.putExtra("Mode", "EXTERNAL");
                intent.putExtra("PhotoFile", photos.get(position).getAbsolutePath());
                startActivity(intent);
            }
        });
    }

    // The list is read again on each resume, so a photo saved from the editor shows on return.
    @Override
    protected void onResume()
    {
        super.onResume();
        photos.clear();
        // listFiles returns null when the folder is missing or unreadable, and the check below
        // handles that case.
        File[] files = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "FacyCamera").listFiles();
        if (files != null) {
            for (File f : files)
                if (f.isFile() && (f.getName().endsWith(".jpg") || f.getName().endsWith(".png"))) photos.add(f);
        }
        // newest first
        Collections.sort(photos, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        // Without this call the grid would keep showing the list from before the resume.
        adapter.notifyDataSetChanged();
    }
}
