/*
 * Holds one image path and makes it Parcelable, so that lists of images can travel in intent
 * extras. Instances come from the Builder, or from CREATOR when a parcel is read. writeToParcel
 * writes only the path, and createFromParcel reads it back in the same order.
 */
package com.welvorio.qianyi;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One image of the photo browser.
 */
public class ImageModel implements Parcelable {

    private final String path;

    private ImageModel(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
    }

    public static final Creator<ImageModel> CREATOR = new Creator<ImageModel>() {
        @Override
        public ImageModel createFromParcel(Parcel source) {
            return new ImageModel(source.readString());
        }

        @Override
        public ImageModel[] newArray(int size) {
            return new ImageModel[size];
        }
    };

    /**
     * build may be called with no path set, and the model then holds null.
     */
    public static class Builder {

        private String path;

        public Builder path(String path) {
            this.path = path;
            return this;
        }

        public ImageModel build() {
            return new ImageModel(path);
        }
    }
}
