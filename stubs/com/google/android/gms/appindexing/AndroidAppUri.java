package com.google.android.gms.appindexing;

import android.net.Uri;

/**
 * Stand-in for Google Play services' android-app:// Uri reader: the package is the Uri's host.
 */
public class AndroidAppUri {
    private final Uri uri;

    private AndroidAppUri(Uri uri) {
        this.uri = uri;
    }

    public static AndroidAppUri newAndroidAppUri(Uri uri) {
        return new AndroidAppUri(uri);
    }

    public String getPackageName() {
        return uri.getHost();
    }
}
