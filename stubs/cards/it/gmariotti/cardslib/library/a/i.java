/*
 * Header holding a title field and a layout id; filling its view does nothing.
 */
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the card library's card header, under the name the app calls: a layout, a title, and
 * a hook that fills the inflated layout.
 */
public class i {
    public String A;
    private final int layoutId;

    public i(Context context, int layoutId) {
        this.layoutId = layoutId;
    }

    public int getLayoutId() {
        return layoutId;
    }

    /** Fills the inflated header layout; subclasses set their views here. */
    public void a(View view) {
    }
}
