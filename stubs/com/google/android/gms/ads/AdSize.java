/* Plain stand-in for the mobile ads SDK's banner size; o is the one size the app asks for. */
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize o = new AdSize();
}
