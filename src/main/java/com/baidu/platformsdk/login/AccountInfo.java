/*
 * Carries the outcome of a login (user id, user name, result code and login token) across Android
 * Parcels. fromAccount copies those four values out of a UserAccount. writeToParcel writes them in
 * a fixed order, and CREATOR reads them back in the same order, so the two must be changed
 * together.
 */
package com.baidu.platformsdk.login;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.platformsdk.login.account.UserAccount;

public class AccountInfo implements Parcelable {

    private String userId;
    private String userName;
    private int resultCode; // 0 为成功
    private String loginToken;

    private AccountInfo() {

    }

    /**
     * Dereferences both userAccount and its login session, so neither may be null.
     */
    public static AccountInfo fromAccount(UserAccount userAccount) {
        AccountInfo accountInfo = new AccountInfo();
        accountInfo.setUserId(userAccount.getUserId());
        accountInfo.setUserName(userAccount.getUserName());
        // The token stored here is the login session's account id, not an access token.
        accountInfo.setLoginToken(userAccount.getLoginSession().getAccountId());
        accountInfo.setResultCode(userAccount.getResultCode());
        return accountInfo;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
    }

    public boolean isSuccess(){
        return resultCode == 0;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * readFromParcel must read userId, userName, resultCode and loginToken in exactly the order
     * that writeToParcel writes them; a mismatch silently shifts every later field.
     */
    public static final Creator<AccountInfo> CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        @Override
        public Object[] newArray(int size) {
            return createArray(size);
        }

        public AccountInfo readFromParcel(Parcel in) {
            AccountInfo info = new AccountInfo();
            info.userId = in.readString();
            info.userName = in.readString();
            info.resultCode = in.readInt();
            info.loginToken = in.readString();
            return info;
        }

        public AccountInfo[] createArray(int size) {
            return new AccountInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the contract with readFromParcel in CREATOR. Keep the two sequences
        // identical.
        dest.writeString(userId);
        dest.writeString(userName);
        dest.writeInt(resultCode);
        dest.writeString(loginToken);
    }
}
