/*
 * Lists the photo files of the FramedPhotos folder on external storage by file name. On a tap, it
 * starts CreationViewActivity with the tapped position, the absolute paths of all listed files and
 * their count. onResume refills the files array that the click listener reads, so list positions
 * and path indexes name the same files. Two static helpers read and write booleans in the default
 * shared preferences.
 */
package ibox.forest.photo.frame.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import ibox.forest.photo.frame.R;

import java.io.File;

/**
 * "My creations": lists the saved photos, in the order that the viewer pages them, and opens
 * the viewer on the one tapped.
 */
public class CreationActivity extends Activity {
    /**
     * Empty rather than null, so each loop over it works when storage is unmounted or the folder
     * is missing.
     */
    File[] files = new File[0];
    ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creation);
        listView = findViewById(R.id.list_creations);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Paths come from the same array as the adapter's names, so row 1 of the list is
                // filePaths[1] in the viewer.
                String[] filePaths = new String[files.length];
                for (int i = 0; i < files.length; i++) {
                    filePaths[i] = files[i].getAbsolutePath();
                }
                Intent intent = new Intent(CreationActivity.this, CreationViewActivity.class);
                // Position is zero-based: with three files, a tap on the second row sends 1, and
                // the viewer counts it as 2/3.
                intent.putExtra("position", position);
                intent.putExtra("filepath", filePaths);
                intent.putExtra("size", files.length);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listed again on each return, as the viewer may have deleted photos.
        files = new File[0];
        // Without mounted storage the list stays empty and the folder is not touched.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File[] listed = new File(Environment.getExternalStorageDirectory(),
                    AppConstants.FOLDER_NAME).listFiles();
            // listFiles gives null when the folder does not exist yet, as before the first save,
            // and the empty array is kept then.
            if (listed != null) {
                files = listed;
            }
        }
        String[] names = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            names[i] = files[i].getName();
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    /**
     * putBooleanPreference applies asynchronously, but the in-memory value changes at once, so a
     * read right after it in the same process sees the new value.
     */
    public static boolean getBooleanPreference(Context context, String key, boolean defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
    }

    public static void putBooleanPreference(Context context, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }
}
