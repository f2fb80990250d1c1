/*
 * Stand-in for the CC component bus's parcelable call (com.billy.cc): the call id and params that an
 * activity opened for a call needs to answer it.
 */
package com.billy.cc.core.component.remote;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class RemoteCC implements Parcelable {
    private final String callId;
    private final Map<String, Object> params;

    public RemoteCC(String callId, Map<String, Object> params) {
        this.callId = callId;
        this.params = params == null ? new HashMap<>() : new HashMap<>(params);
    }

    private RemoteCC(Parcel in) {
        callId = in.readString();
        params = new HashMap<>();
        in.readMap(params, RemoteCC.class.getClassLoader());
    }

    public String getCallId() {
        return callId;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(callId);
        dest.writeMap(params);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RemoteCC> CREATOR = new Creator<RemoteCC>() {
        @Override
        public RemoteCC createFromParcel(Parcel in) {
            return new RemoteCC(in);
        }

        @Override
        public RemoteCC[] newArray(int size) {
            return new RemoteCC[size];
        }
    };
}
