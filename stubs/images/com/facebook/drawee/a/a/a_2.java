package com.facebook.drawee.a.a;

/** Stand-in for the image library's entry point, under the name the app calls: hands out controller builders. */
public class a_2 {
    public static final a_2 a = new a_2();

    public c_2 b() {
        return new c_2();
    }
}
