package com.facebook.imagepipeline.l;

import android.net.Uri;

/**
 * Stand-in for the image library's request builder, under the name the app calls: an image given by
 * a Uri or by a drawable resource id. The built request is the builder itself.
 */
public class b_2 {
    public final Uri uri;
    public final int resourceId;

    private b_2(Uri uri, int resourceId) {
        this.uri = uri;
        this.resourceId = resourceId;
    }

    public static b_2 a(Uri uri) {
        return new b_2(uri, 0);
    }

    public static b_2 a(int resourceId) {
        return new b_2(null, resourceId);
    }

    public b_2 a() {
        return this;
    }
}
