/*
 * Carries the game's order between the caller and the pay host as a Parcelable, so it can travel
 * in an intent extra and come back in the pay callback.
 */
package com.baidu.platformsdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The game's order: it travels to the pay host as the "order" extra and comes back with the result.
 */
public class PayOrderInfo implements Parcelable {
    private String orderId;
    private String productName;
    private long totalPriceCent;
    private String extInfo;

    public PayOrderInfo() {
    }

    /**
     * Fields are read in the order writeToParcel writes them (id, name, price, extra info);
     * changing one side without the other shifts every value after the change.
     */
    protected PayOrderInfo(Parcel in) {
        orderId = in.readString();
        productName = in.readString();
        totalPriceCent = in.readLong();
        extInfo = in.readString();
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public long getTotalPriceCent() {
        return totalPriceCent;
    }

    public void setTotalPriceCent(long totalPriceCent) {
        this.totalPriceCent = totalPriceCent;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orderId);
        dest.writeString(productName);
        dest.writeLong(totalPriceCent);
        dest.writeString(extInfo);
    }

    /**
     * Android looks up this static CREATOR to rebuild the order, as getParcelableExtra does in the
     * pay host.
     */
    public static final Creator<PayOrderInfo> CREATOR = new Creator<PayOrderInfo>() {
        @Override
        public PayOrderInfo createFromParcel(Parcel in) {
            return new PayOrderInfo(in);
        }

        @Override
        public PayOrderInfo[] newArray(int size) {
            return new PayOrderInfo[size];
        }
    };
}
