/*
 * Base card that holds a context; showing it adds no views.
 */
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.ViewGroup;

/**
 * Stand-in for the card library's card, under the name the app calls. A card puts its own views into
 * the card view that shows it.
 */
public class b_2 {
    protected Context v;

    public b_2(Context context) {
        v = context;
    }

    /** Adds this card's views to the given card view; a plain card has none. */
    public void show(ViewGroup cardView) {
    }
}
