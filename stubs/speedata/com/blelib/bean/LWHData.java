// Stand-in for the PK30 measuring-device library speedata.com.blelib.bean.LWHData: one length/width/height reading.
package speedata.com.blelib.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class LWHData implements Parcelable {
    public double L;
    public double W;
    public double H;

    public LWHData(double l, double w, double h) {
        this.L = l;
        this.W = w;
        this.H = h;
    }

    protected LWHData(Parcel in) {
        L = in.readDouble();
        W = in.readDouble();
        H = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(L);
        dest.writeDouble(W);
        dest.writeDouble(H);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LWHData> CREATOR = new Creator<LWHData>() {
        @Override
        public LWHData createFromParcel(Parcel in) {
            return new LWHData(in);
        }

        @Override
        public LWHData[] newArray(int size) {
            return new LWHData[size];
        }
    };
}
