/*
 * Declares no fields of its own; it parcels through JsonParcel's JSON form with the CREATOR below.
 */
package com.gartaza.faxlib.Api;

import android.os.Parcelable;

/**
 * The result of a sign-in, handed to the list in the "login" extra; no caller reads a member yet.
 */
public class LoginInfo extends JsonParcel {
    public static final Parcelable.Creator<LoginInfo> CREATOR = creator(LoginInfo.class);
}
