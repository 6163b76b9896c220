/*
 * Carries the options for opening the main list (three flags and an optional photo path) between
 * components as a Parcelable. The fields are set through chained setters. writeToParcel and the
 * Parcel constructor must write and read the fields in the same order.
 */
package net.jalvivia.android.fresh.arguments;

import android.os.Parcel;
import android.os.Parcelable;

public class MainListArguments implements Parcelable {

    boolean newPhoto;
    boolean dailyGain;
    boolean firstGain;
    String photoPath;

    public MainListArguments() {
    }

    /**
     * Reads in the exact order writeToParcel writes: newPhoto, dailyGain, firstGain, photoPath.
     * Reordering either side swaps the values.
     */
    protected MainListArguments(Parcel in) {
        // Booleans travel as single bytes, and any non-zero byte reads back as true.
        newPhoto = in.readByte() != 0;
        dailyGain = in.readByte() != 0;
        firstGain = in.readByte() != 0;
        photoPath = in.readString();
    }

    public static final Creator<MainListArguments> CREATOR = new Creator<MainListArguments>() {
        @Override
        public MainListArguments createFromParcel(Parcel in) {
            return new MainListArguments(in);
        }

        @Override
        public MainListArguments[] newArray(int size) {
            return new MainListArguments[size];
        }
    };

    public boolean isNewPhoto() {
        return newPhoto;
    }

    /**
     * Each setter returns this so several options can be chained on one new instance.
     */
    public MainListArguments setNewPhoto(boolean newPhoto) {
        this.newPhoto = newPhoto;
        return this;
    }

    public boolean isDailyGain() {
        return dailyGain;
    }

    public MainListArguments setDailyGain(boolean dailyGain) {
        this.dailyGain = dailyGain;
        return this;
    }

    public boolean isFirstGain() {
        return firstGain;
    }

    public MainListArguments setFirstGain(boolean firstGain) {
        this.firstGain = firstGain;
        return this;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public MainListArguments setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (newPhoto ? 1 : 0));
        dest.writeByte((byte) (dailyGain ? 1 : 0));
        dest.writeByte((byte) (firstGain ? 1 : 0));
        // A null photoPath is allowed, because Parcel.writeString encodes null and readString
        // restores it as null.
        dest.writeString(photoPath);
    }
}
