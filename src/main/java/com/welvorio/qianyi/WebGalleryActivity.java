/*
 * Takes the image list from the first element of the "data" parcelable array list and the starting
 * position from "activeIndex", then shows that image in a full-screen ImageView. Each tap moves to
 * the next image. index is the only state; the click handler changes it before show reads it.
 */
package com.welvorio.qianyi;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Photo browser: shows the image at "activeIndex" of the list that "data" holds; a tap shows the
 * next one.
 */
public class WebGalleryActivity extends AppCompatActivity {

    private List<ImageModel> images;
    private int index;
    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        ArrayList data = bundle.getParcelableArrayList("data");
        // The list is the first element of "data", not "data" itself.
        images = (List<ImageModel>) data.get(0);
        index = bundle.getInt("activeIndex");
        imageView = new ImageView(this);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With 3 images, a tap at index 2 wraps to 0.
                index = (index + 1) % images.size();
                show();
            }
        });
        setContentView(imageView);
        show();
    }

    private void show() {
        GlideLoader.loadImage(this, images.get(index).getPath(), imageView);
    }
}
