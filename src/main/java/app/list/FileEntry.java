/*
 * Pairs a backup's location with its metadata and makes the pair parcelable by writing each half
 * as a JSON string. createFromParcel reads the strings in the order writeToParcel wrote them,
 * FileInfo first and then FileMeta, and the two must stay in step.
 */
package app.list;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import com.google.gson.Gson;

/**
 * A backup on Drive (first) with its meta data (second); the restore list gets them under "data".
 */
public class FileEntry extends Pair<FileInfo, FileMeta> implements Parcelable {
    /**
     * Plain Gson is enough because FileInfo and FileMeta hold only public strings and a long.
     */
    static final Gson GSON = new Gson();

    public FileEntry(FileInfo info, FileMeta meta) {
        super(info, meta);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(GSON.toJson(first));
        dest.writeString(GSON.toJson(second));
    }

    public static final Parcelable.Creator<FileEntry> CREATOR = new Parcelable.Creator<FileEntry>() {
        @Override
        public FileEntry createFromParcel(Parcel source) {
            return new FileEntry(GSON.fromJson(source.readString(), FileInfo.class), GSON.fromJson(source.readString(), FileMeta.class));
        }

        @Override
        public FileEntry[] newArray(int size) {
            return new FileEntry[size];
        }
    };
}
