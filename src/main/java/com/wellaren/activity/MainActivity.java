/*
 * Launcher activity: onCreate colours the action bar from the theme, then puts an account page for
 * the first configured module into the content area. After sign-in or sign-up returns RESULT_OK,
 * it builds that page again so it shows the new account state.
 */
package com.wellaren.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.ForumAccountFragment;

/** The launcher: shows the account page of the configured forum module. */
public class MainActivity extends AppCompatActivity {
    private ApplicationContext context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast needs the app's Application to be an ApplicationContext; TestApplicationContext
        // also passes, being a subclass.
        context = (ApplicationContext) getApplicationContext();
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(context.configManager.theme.ActionBarBgColor)));
        refreshNavigation();
    }

    /** Shows a new account page, built from the account's state as it is now. */
    public void refreshNavigation() {
        Bundle arguments = new Bundle();
        // Only the first module is ever shown; an empty modules list throws here.
        arguments.putLong("ARG_MODULE_ID", context.configManager.modules.get(0).id);
        ForumAccountFragment fragment = new ForumAccountFragment();
        fragment.setArguments(arguments);
        // replace drops the previous page, so each refresh leaves exactly one page in the content
        // view.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 3 is sign-in and 7 sign-up, both started by the account page.
        if (resultCode == RESULT_OK && (requestCode == 3 || requestCode == 7)) {
            refreshNavigation();
        }
    }
}
