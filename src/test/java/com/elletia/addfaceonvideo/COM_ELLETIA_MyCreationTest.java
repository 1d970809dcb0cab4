/*
 * Builds the list screen over files placed in the app folder on Robolectric's external storage. It
 * checks the adapter's names and order, the intent a tap starts and the from_create flag. A second
 * test covers a folder that is missing and one that is empty.
 */
package com.elletia.addfaceonvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class COM_ELLETIA_MyCreationTest {
    File dir = new File(Environment.getExternalStorageDirectory(), "Add Face on Video");

    ListView open() {
        return Robolectric.buildActivity(COM_ELLETIA_MyCreation.class).setup().get().findViewById(R.id.list);
    }

    @Test
    public void listsSavedVideosNewestFirstAndOpensTheTappedOne() throws Exception {
        // Creates the app folder along with a hidden .temp entry that must not be listed.
        new File(dir, ".temp").mkdirs();
        File older = new File(dir, "vid_1000.mp4"), newer = new File(dir, "vid_2000.mp4");
        older.createNewFile();
        newer.createNewFile();
        new File(dir, "notes.txt").createNewFile();
        // Set times make the order certain whatever order the files were created in; newer gets
        // the larger value, 2,000,000 ms.
        older.setLastModified(1_000_000);
        newer.setLastModified(2_000_000);
        // Starting from 1 makes the tap's change of the shared flag observable.
        COM_ELLETIA_Utl.from_create = 1;

        ListView list = open();
        // Two of the four entries: .temp and notes.txt are left out.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("vid_2000.mp4", list.getAdapter().getItem(0));
        assertEquals("vid_1000.mp4", list.getAdapter().getItem(1));

        shadowOf(list).performItemClick(0);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(COM_ELLETIA_PreviewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(newer.getAbsolutePath(), next.getStringExtra("path"));
        assertNotEquals(1, COM_ELLETIA_Utl.from_create);
    }

    @Test
    public void noSavedVideosGiveAnEmptyList() {
        // The first open finds no folder, so listFiles gives null; after mkdirs the folder exists
        // but is empty, and the count is still 0.
        assertEquals(0, open().getAdapter().getCount());
        dir.mkdirs();
        assertEquals(0, open().getAdapter().getCount());
    }
}
