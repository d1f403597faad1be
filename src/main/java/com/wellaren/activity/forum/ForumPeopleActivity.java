package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/** A screen of the larger forum program; here it opens under its label and holds no more. */
public class ForumPeopleActivity extends AppCompatActivity {
}
