/*
 * Card built from a header and rows that subclasses supply; w must run before show, since show
 * reads the header and rows that w sets. Showing inflates the header, then one view per row from
 * the shared row layout, and wires each row's click to that row's listener if one is set.
 */
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

/**
 * Stand-in for the card library's card with a header and a list of rows, under the names the app
 * calls. Subclasses give the header, the rows, the row layout and how a row fills its view.
 */
public abstract class a_2 extends b_2 {
    private i header;
    private List<c_2> rows;

    public a_2(Context context) {
        super(context);
    }

    /** Builds the card from its header and rows. */
    public void w() {
        header = a();
        b();
        rows = c();
    }

    protected abstract i a();

    protected abstract void b();

    protected abstract List<c_2> c();

    public abstract View a(c_2 row, View rowView);

    public abstract int d();

    /** Whether the card may be swiped away; no card view here swipes. */
    public void a(boolean swipeable) {
    }

    @Override
    public void show(ViewGroup cardView) {
        LayoutInflater inflater = LayoutInflater.from(v);
        View headerView = inflater.inflate(header.getLayoutId(), cardView, false);
        header.a(headerView);
        cardView.addView(headerView);
        for (final c_2 row : rows) {
            View rowView = a(row, inflater.inflate(d(), cardView, false));
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (row instanceof a_3 && ((a_3) row).listener != null) {
                        ((a_3) row).listener.a(row);
                    }
                }
            });
            cardView.addView(rowView);
        }
    }

    /** A row of the card. */
    public interface c_2 {
    }

    /** A click on a row. */
    public interface d_2 {
        void a(c_2 row);
    }

    /** A row that belongs to a card and may have a click listener. */
    public static class a_3 implements c_2 {
        private d_2 listener;

        public a_3(b_2 parent) {
        }

        public void a(d_2 listener) {
            this.listener = listener;
        }
    }
}
