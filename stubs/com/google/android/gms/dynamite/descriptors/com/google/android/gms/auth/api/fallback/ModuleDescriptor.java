// Stand-in for Google Play services' sign-in module, which Robolectric lacks: with it the sign-in
// client falls back to its local implementation, so signOut completes and the picker intent goes out.
package com.google.android.gms.dynamite.descriptors.com.google.android.gms.auth.api.fallback;

public class ModuleDescriptor {
    public static final String MODULE_ID = "com.google.android.gms.auth.api.fallback";
    public static final int MODULE_VERSION = 1;
}
