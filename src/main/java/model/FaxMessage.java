/*
 * A DBFlow row for a service message that can also travel in Intents and Bundles as a Parcelable.
 * It is searchable by subject.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

import com.raizlabs.android.dbflow.annotation.Column;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.annotation.Table;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.Date;

import app.fax.ui.Searchable;
import core.AppDatabase;

/**
 * A message from the fax service to the user, kept until the user deletes it.
 */
@Table(database = AppDatabase.class)
public class FaxMessage extends BaseModel implements Parcelable, Searchable {
    /** The server's id. */
    @PrimaryKey
    public long id;
    @Column
    public Date date;
    @Column
    public String subject;
    @Column
    public String bodyHtml;
    @Column
    public boolean read;

    /**
     * DBFlow and the parcel creator both build instances through this no-argument constructor.
     */
    public FaxMessage() {
    }

    @Override
    public boolean matches(String criteria) {
        return subject != null && subject.toLowerCase().contains(criteria.toLowerCase());
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags stay 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in a fixed order that createFromParcel must read back the same way.
        // Changing only one side shifts every later field.
        dest.writeLong(id);
        // -1 stands for a null date. A date exactly one millisecond before the epoch would also
        // come back as null.
        dest.writeLong(date != null ? date.getTime() : -1);
        dest.writeString(subject);
        dest.writeString(bodyHtml);
        // read travels as an int, 1 or 0, and any non-zero int reads back as true.
        dest.writeInt(read ? 1 : 0);
    }

    public static final Parcelable.Creator<FaxMessage> CREATOR = new Parcelable.Creator<FaxMessage>() {
        @Override
        public FaxMessage createFromParcel(Parcel source) {
            FaxMessage message = new FaxMessage();
            message.id = source.readLong();
            long date = source.readLong();
            message.date = date != -1 ? new Date(date) : null;
            message.subject = source.readString();
            message.bodyHtml = source.readString();
            message.read = source.readInt() != 0;
            return message;
        }

        @Override
        public FaxMessage[] newArray(int size) {
            return new FaxMessage[size];
        }
    };
}
