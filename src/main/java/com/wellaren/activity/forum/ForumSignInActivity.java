/*
 * Sign-in form for one module's account, found through the ARG_MODULE_ID extra. The submit button
 * starts one background task that runs the beforeSignIn hook, signs in, stores the name and
 * password and loads the user, in that order. The UI thread then either finishes with RESULT_OK or
 * shows the refused toast and keeps the form. Any exception in those steps counts as a refusal.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.guide.whatsapp.plus.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.model.forum.ForumAccount;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ExceptionLogger;

import java.io.IOException;

/**
 * Signs in with a user name and password. On success the credentials are stored, the user's info
 * loaded and RESULT_OK returned; a refusal is shown and the form stays.
 */
public class ForumSignInActivity extends AppCompatActivity {
    /**
     * Protected so that ForumSignUpActivity's hook can reach the forum client.
     */
    protected ApplicationContext context;
    private ForumAccount account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_sign_in);
        context = (ApplicationContext) getApplicationContext();
        // getAccount also makes this account ForumService's current one, which signIn and signUp
        // send to. Without the extra the id is 0.
        account = context.forumService.getAccount(getIntent().getLongExtra("ARG_MODULE_ID", 0));
        Button submit = findViewById(R.id.submit);
        submit.setText(getTitle());
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signIn(((EditText) findViewById(R.id.user_name)).getText().toString(),
                        ((EditText) findViewById(R.id.password)).getText().toString());
            }
        });
    }

    /** Runs before signing in; sign-up registers the name here. */
    protected void beforeSignIn(String userName, String password) throws IOException {
    }

    private void signIn(final String userName, final String password) {
        new BackgroundTask() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Object doInBackground() {
                try {
                    // First, so that a refused sign-up stops the attempt before any sign-in is
                    // tried.
                    beforeSignIn(userName, password);
                    context.forumService.signIn(userName, password);
                    // Credentials are stored only after signIn returned, so a refused password
                    // leaves the stored ones untouched.
                    context.credentialStore.setUserName(account, userName);
                    context.credentialStore.setPassword(account, password);
                    // Runs after the token is set, so the /user request carries it.
                    context.forumService.loadUserInfo(account.moduleId);
                    return true;
                } catch (Exception e) {
                    ExceptionLogger.log(e);
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                if ((Boolean) result) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Toast.makeText(ForumSignInActivity.this, R.string.refused, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected void onCancelled() {
            }
        }.execute();
    }
}
