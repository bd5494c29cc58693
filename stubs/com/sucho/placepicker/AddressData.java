/* Stand-in for the place picker library's AddressData (com.sucho.placepicker), not the library: a picked place. */
package com.sucho.placepicker;

import android.location.Address;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class AddressData implements Parcelable {
    private final double latitude;
    private final double longitude;
    private final List<Address> addressList;

    public AddressData(double latitude, double longitude, List<Address> addressList) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.addressList = addressList;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** The address lines of the place, joined by ", ". */
    @Override
    public String toString() {
        // Unlike the library's data class, whose toString lists its fields, this stub prints only
        // the address lines.
        StringBuilder text = new StringBuilder();
        for (Address address : addressList) {
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                if (text.length() > 0) text.append(", ");
                text.append(address.getAddressLine(i));
            }
        }
        return text.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeDouble(latitude);
        out.writeDouble(longitude);
        out.writeTypedList(addressList);
    }

    public static final Creator<AddressData> CREATOR = new Creator<AddressData>() {
        @Override
        public AddressData createFromParcel(Parcel in) {
            return new AddressData(in.readDouble(), in.readDouble(), in.createTypedArrayList(Address.CREATOR));
        }

        @Override
        public AddressData[] newArray(int size) {
            return new AddressData[size];
        }
    };
}
