/*
 * Decodes the picture whose path arrives in the launching intent, shows it, and on the confirm
 * button writes a JPEG copy to a new cache file and returns that file's path to the caller as the
 * activity result. onCreate fills the picture field, and confirm later reads it; with "ratio" true
 * the copy is the largest centred square.
 */
package com.welvorio.qianyi;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.welvorio.qianyi.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the picture at "filePath"; on confirm it saves the clipped picture (a centred square where
 * "ratio" is true) and returns its path under "clipPicture".
 */
public class ClipPictureActivity extends AppCompatActivity {

    private Bitmap picture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clip_picture);
        // The picture is decoded once, when the screen is created, and kept for confirm.
        picture = BitmapFactory.decodeFile(getIntent().getStringExtra("filePath"));
        ((ImageView) findViewById(R.id.clipImage)).setImageBitmap(picture);
        findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
    }

    private void confirm() {
        Bitmap clip = picture;
        if (getIntent().getBooleanExtra("ratio", false)) {
            // Worked example: a 1200x800 picture gives side 800 and offsets (1200-800)/2 = 200 and
            // 0, so the square spans x 200..999 over the full height.
            int side = Math.min(picture.getWidth(), picture.getHeight());
            clip = Bitmap.createBitmap(picture, (picture.getWidth() - side) / 2,
                    (picture.getHeight() - side) / 2, side, side);
        }
        File file = FileUtils.createTempFile(System.currentTimeMillis() + "_clip.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            clip.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            // On a write error the method returns before setResult, so the activity stays open and
            // the caller gets no path.
            e.printStackTrace();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("clipPicture", file.getPath()));
        finish();
    }
}
