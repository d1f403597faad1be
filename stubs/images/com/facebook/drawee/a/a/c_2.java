package com.facebook.drawee.a.a;

import com.facebook.imagepipeline.l.b_2;

/**
 * Stand-in for the image library's controller builder, under the name the app calls. The controller
 * it builds is the builder itself, holding the request that a SimpleDraweeView shows.
 */
public class c_2 {
    public b_2 request;

    public c_2 a(b_2 request) {
        this.request = request;
        return this;
    }

    /** A setting the app turns off; nothing here uses it. */
    public c_2 a(boolean flag) {
        return this;
    }

    /** The controller to replace; the new one takes nothing from it. */
    public c_2 a(c_2 oldController) {
        return this;
    }

    public c_2 c() {
        return this;
    }
}
