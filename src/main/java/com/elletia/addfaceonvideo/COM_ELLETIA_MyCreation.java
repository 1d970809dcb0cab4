/*
 * Reads the folder named by the app_name string on external storage, sorts its entries newest
 * first by last-modified time, and keeps only those whose extension is mp4. It shows their names
 * in a list. The videos field and the adapter's names are filled together in the same order, so a
 * tapped position indexes straight into videos. A tap sets the shared from_create flag, starts the
 * preview with the file's absolute path and closes this screen.
 */
package com.elletia.addfaceonvideo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Lists the saved videos, newest first; tapping one opens it in the preview screen.
 */
public class COM_ELLETIA_MyCreation extends Activity {
    /**
     * Matches the adapter's names index for index, which the click handler relies on; it is filled
     * only in onCreate.
     */
    List<File> videos = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_elletia_activity_my_creation);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // listFiles returns null when the folder is missing or unreadable; both lists then stay
        // empty and the list shows nothing.
        File[] files = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name)).listFiles();
        List<String> names = new ArrayList<>();
        if (files != null) {
            Arrays.sort(files, new Comparator<File>() {
                public int compare(File o1, File o2) {
                    // Passing o2 first gives descending order, so a file modified at 2,000,000 ms
                    // comes before one at 1,000,000 ms.
                    return Long.compare(o2.lastModified(), o1.lastModified());
                }
            });
            // Sorting runs before filtering, so the kept mp4 files stay newest first.
            for (File file : files) {
                if (COM_ELLETIA_Utl.getFileExtension(file.getPath()).equals("mp4")) {
                    videos.add(file);
                    names.add(file.getName());
                }
            }
        }

        ListView list = findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any value but 1 makes the preview's back lead here again.
                COM_ELLETIA_Utl.from_create = 0;
                Intent i = new Intent(COM_ELLETIA_MyCreation.this, COM_ELLETIA_PreviewActivity.class);
                i.putExtra("path", videos.get(position).getAbsolutePath());
                startActivity(i);
                // Finishing means the list is rebuilt from disk whenever it is opened again.
                finish();
            }
        });
    }
}
