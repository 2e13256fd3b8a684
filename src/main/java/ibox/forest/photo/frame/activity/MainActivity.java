/*
 * Launcher screen with two buttons. One starts a system content picker for an image, and the
 * picker's result starts EditActivity with the picked Uri. The other opens CreationActivity. The
 * request code ties the picker's result back to this screen.
 */
package ibox.forest.photo.frame.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import ibox.forest.photo.frame.R;

/**
 * Launcher: pick a photo to frame, or open the saved creations.
 */
public class MainActivity extends Activity implements View.OnClickListener {
    /**
     * onActivityResult handles only results that carry this request code.
     */
    static final int PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.btn_pick_photo).setOnClickListener(this);
        findViewById(R.id.btn_my_creations).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pick_photo:
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                pick.setType("image/*");
                startActivityForResult(pick, PICK_IMAGE);
                break;
            case R.id.btn_my_creations:
                startActivity(new Intent(this, CreationActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one without a Uri, is ignored and the user stays on this screen.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Intent edit = new Intent(this, EditActivity.class);
            // The Uri travels as a string under "FINAL_URI", the key EditActivity is opened with.
            edit.putExtra("FINAL_URI", data.getData().toString());
            startActivity(edit);
        }
    }
}
