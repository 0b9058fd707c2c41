package com.alrera.maze;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries a level grid between components as a single serialized value.
 */
public class ParcelableCustomData implements Parcelable {
    public int[][] levelData;

    public int[][] getLevelData() {
        return levelData;
    }

    public void setLevelData(int[][] levelData) {
        this.levelData = levelData;
    }

    public ParcelableCustomData(){
        // The default is a 1×1 grid, so levelData is never null after construction.
        levelData = new int[1][1];
    }

    public ParcelableCustomData(Parcel in) {
        // We just need to read back each
        // field in the order that it was
        // written to the parcel
        levelData = (int[][])in.readSerializable();


    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // We just need to write each field into the
        // parcel. When we read from parcel, they
        // will come back in the same order
        dest.writeSerializable(levelData);
    }

    @Override
    public int describeContents() {
        // No file descriptors are carried.
        return 0;
    }

    // Creator
    public static final Parcelable.Creator<ParcelableCustomData> CREATOR = new Parcelable.Creator<ParcelableCustomData>() {
        @Override
        public ParcelableCustomData createFromParcel(Parcel in) {
            return new ParcelableCustomData(in);
        }

        @Override
        public ParcelableCustomData[] newArray(int size) {
            return new ParcelableCustomData[size];
        }
    };
}
