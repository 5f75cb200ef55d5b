package main.organizer.sms.trailblaze.smsorganizerUtil;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One phone number of a contact, as ContactsLoader reads it. It is Parcelable so the contacts
 * picker can hand the ticked ones back, and it shows as its name in suggestion lists.
 */
public class Contact implements Parcelable {

    public String id, name, phone, label;

    public Contact(String id, String name, String phone, String label) {
        this.id = id;
        this.name = name;
        this.phone = phone;
        this.label = label;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * The name is what suggestion lists show and what the comma tokenizer writes into the
     * recipient field, where Send matches it with getName.
     */
    @Override
    public String toString() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(phone);
        dest.writeString(label);
    }

    public static final Parcelable.Creator<Contact> CREATOR = new Parcelable.Creator<Contact>() {
        @Override
        public Contact createFromParcel(Parcel in) {
            return new Contact(in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };
}
