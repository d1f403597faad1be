/*
 * Hand-run entry point: starts a ForumServer on the port named in the first module's url, then
 * opens MainActivity and prints its texts. It can first store credentials from the forum.user and
 * forum.password properties, so the page opens signed in. Each text that is a row is clicked. If
 * the click started a screen, the screen is built from its intent and its title printed; otherwise
 * the dialog the click raised is printed.
 */
package com.wellaren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.model.forum.ForumAccount;
import com.wellaren.server.ForumServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URL;
import java.util.List;

/**
 * Starts the app: the forum server stand-in on the port of the configured module, then MainActivity
 * as Android launches it. Prints the page, then what each row opens. Run only when named:
 * mvn -B test -Dtest=ForumLauncher [-Dforum.user=NAME -Dforum.password=PASSWORD]
 */
@RunWith(RobolectricTestRunner.class)
public class ForumLauncher {

    @Test
    public void start() throws Exception {
        ApplicationContext app = ForumApp.app();
        // URL.getPort gives -1 when the url names no port, so the configured url needs one.
        ForumServer server = new ForumServer(new URL(app.configManager.modules.get(0).url).getPort());
        try {
            if (System.getProperty("forum.user") != null) {
                ForumAccount account = app.forumService.getAccount(app.configManager.modules.get(0).id);
                app.credentialStore.setUserName(account, System.getProperty("forum.user"));
                // Without forum.password, null is stored, which removes any stored password.
                app.credentialStore.setPassword(account, System.getProperty("forum.password"));
            }
            MainActivity activity = ForumApp.open();
            List<String> texts = ForumApp.texts(activity.findViewById(android.R.id.content));
            System.out.println("The page shows: " + texts);
            for (String label : texts) {
                if (!ForumApp.click(activity, label)) {
                    continue;
                }
                // getNextStartedActivity also removes the intent, so each click is read afresh.
                Intent intent = shadowOf(activity).getNextStartedActivity();
                if (intent != null) {
                    // Built with the started intent, so extras such as ARG_USER_NAME reach the
                    // screen and set its title.
                    Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
                    System.out.println(label + " opens " + intent.getComponent().getShortClassName() + ", titled " + screen.getTitle());
                } else {
                    System.out.println(label + " asks: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
                }
            }
        } finally {
            // In finally, so the server stops even when a step throws.
            server.stop();
        }
    }
}
