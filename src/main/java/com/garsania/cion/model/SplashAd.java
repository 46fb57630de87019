/*
 * A full-page ad in the feed holding only an image value, parceled as one string so
 * SplashAdFragment can carry it in its arguments.
 */
package com.garsania.cion.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SplashAd implements FeedPage, Parcelable {

    private String image;

    public String getImage() {
        return image;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(image);
    }

    public static final Creator<SplashAd> CREATOR = new Creator<SplashAd>() {
        @Override
        public SplashAd createFromParcel(Parcel in) {
            SplashAd splashAd = new SplashAd();
            // Reads the single string writeToParcel wrote; the two must stay in step.
            splashAd.image = in.readString();
            return splashAd;
        }

        @Override
        public SplashAd[] newArray(int size) {
            return new SplashAd[size];
        }
    };
}
