/*
 * Start screen of the app. The start button chains two system pickers, first a video and then a
 * photo. The picks are passed on through static fields of COM_ELLETIA_Utl rather than intent
 * extras. onActivityResult tells the picks apart by request code, turns the video Uri into a path
 * with getPath, and decodes the photo before it opens the face screen. The other button opens My
 * Creation.
 */
package com.elletia.addfaceonvideo;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;

/**
 * Lets the user pick a video and then a photo, and opens the face screen with them; a second
 * button opens My Creation.
 */
public class COM_ELLETIA_MainActivity extends Activity {
    /**
     * Request codes that let onActivityResult tell the video pick from the photo pick.
     */
    static final int PICK_VIDEO = 1, PICK_PHOTO = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_elletia_activity_main);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Read and write are both asked for whenever write is missing. The answer is not
            // handled here, and request code 0 stays apart from the two pick codes.
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        }

        findViewById(R.id.start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pick("video/*", PICK_VIDEO);
            }
        });

        findViewById(R.id.my_creation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(COM_ELLETIA_MainActivity.this, COM_ELLETIA_MyCreation.class));
            }
        });
    }

    void pick(String type, int requestCode) {
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType(type), requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves the screen as it was.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        if (requestCode == PICK_VIDEO) {
            // PATH is null when the provider returns no row. The photo pick follows at once either
            // way.
            COM_ELLETIA_Utl.PATH = getPath(data.getData());
            pick("image/*", PICK_PHOTO);
        } else if (requestCode == PICK_PHOTO) {
            try {
                // A failure to open the stream is printed, and the face screen is not opened.
                COM_ELLETIA_Utl.selected_Bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
                startActivity(new Intent(this, COM_ELLETIA_FaceActivity.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** A file Uri gives its path, a content Uri the file it stands for. */
    String getPath(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Asks the content resolver for the DATA column. If there is no cursor or no first row,
        // the result stays null.
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        String path = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }
}
