package com.galtenor.open;

import android.os.Parcel;
import android.os.Parcelable;

/** Restores LBMain's state from a parcel. */
final class LBMainCreator implements Parcelable.Creator<LBMain> {
    @Override
    public LBMain createFromParcel(Parcel in) {
        return new LBMain(in);
    }

    @Override
    public LBMain[] newArray(int size) {
        return new LBMain[size];
    }
}
