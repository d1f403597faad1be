/*
 * Titles the screen with the ARG_SEARCH_QUERY string of its intent, the query submitted in the
 * account page's search view, and shows nothing else.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/** A screen of the larger forum program; here it opens titled with the query and holds no more. */
public class ForumSearchActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("ARG_SEARCH_QUERY"));
    }
}
