/*
 * Writes an API object's whole Gson serialization as one string and reads it back with Gson, so
 * the object can ride in an Intent or Bundle; a subclass only declares CREATOR =
 * creator(ItsClass.class).
 */
package com.gartaza.faxlib.Api;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Array;

/**
 * Parcels an API object as its JSON text, the form it came in from the service.
 */
abstract class JsonParcel implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ApiClient.gson.toJson(this));
    }

    static <T> Parcelable.Creator<T> creator(final Class<T> type) {
        return new Parcelable.Creator<T>() {
            @Override
            public T createFromParcel(Parcel source) {
                return ApiClient.gson.fromJson(source.readString(), type);
            }

            @SuppressWarnings("unchecked")
            @Override
            public T[] newArray(int size) {
                // A generic T[] cannot be created directly, so reflection builds it from the
                // captured type.
                return (T[]) Array.newInstance(type, size);
            }
        };
    }
}
