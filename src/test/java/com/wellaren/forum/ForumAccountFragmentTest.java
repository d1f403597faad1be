/*
 * Drives the account page end to end under Robolectric, against a ForumServer created with port 0
 * before each test. The first module's url is pointed at that server, and module 1's account is
 * fetched. Tests open MainActivity, read the page as its visible texts, and act through rows, menu
 * items, dialogs and the sign-in forms. They then check the page, the stored credentials, the
 * session fields and the log. ForumApp.settle after each action lets background loads and their
 * results land before anything is checked.
 */
package com.wellaren.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.guide.whatsapp.plus.R;
import com.wellaren.ForumApp;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.model.forum.ForumAccount;
import com.wellaren.model.forum.ForumConfig;
import com.wellaren.server.ForumServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ForumAccountFragmentTest {
    /**
     * Every visible text of a guest's page, in order; comparing the whole list also proves that no
     * member row shows.
     */
    private static final List<String> GUEST_PAGE = Arrays.asList("Account", "Sign in", "Sign up", "Forum", "People", "Statistics");
    private ForumServer server;
    private ApplicationContext app;
    private ForumAccount account;

    @Before
    public void startServer() throws IOException {
        // The url is read back from the server and written into the module before the app's first
        // request, so every request reaches this server.
        server = new ForumServer(0);
        app = ForumApp.app();
        app.configManager.modules.get(0).url = server.url();
        // Module 1 is the module whose id the page's intents carry; fetching it here also makes it
        // ForumService's current account.
        account = app.forumService.getAccount(1);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Stores the credentials before opening, so the page signs in with them as it loads; alice and
     * wonderland are the pair the sign-in test shows the server accepts.
     */
    private MainActivity openSignedIn() {
        app.credentialStore.setUserName(account, "alice");
        app.credentialStore.setPassword(account, "wonderland");
        return ForumApp.open();
    }

    private static List<String> page(Activity activity) {
        return ForumApp.texts(activity.findViewById(android.R.id.content));
    }

    /**
     * The page's top view, whose background carries the theme.
     */
    private static View root(Activity activity) {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Rebuilds the options menu and idles the main looper so the rebuild has happened, then reads
     * the menu from AppCompat's action bar toolbar.
     */
    private static Menu menu(MainActivity activity) {
        activity.supportInvalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
    }

    /**
     * Images are compared by their middle pixel only.
     */
    private static int centre(Bitmap image) {
        return image.getPixel(image.getWidth() / 2, image.getHeight() / 2);
    }

    /** The centre colour of the account header's icon, once its image is loaded and faded in. */
    private static int shownIcon(Activity activity) throws InterruptedException {
        SimpleDraweeView icon = activity.findViewById(R.id.card_header_ico);
        // Polls up to 500 times, 10 ms apart, about five seconds, idling the main looper each time
        // so the image's delivery is processed.
        for (int i = 0; i < 500 && !icon.getHierarchy().hasImage(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Bitmap shown = Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), Bitmap.Config.ARGB_8888);
        // The image fades in from its first draw.
        icon.draw(new Canvas(shown));
        // The first draw starts the fade; a second of looper time lets it finish, so the second
        // draw holds the image at full strength.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        icon.draw(new Canvas(shown));
        return centre(shown);
    }

    /**
     * Counts Forum log lines holding /signin refused, the message request gives a refused /signin
     * once it is logged; each line is one sign-in the server turned down.
     */
    private static int refusedSignIns() {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Forum")) {
            count += item.msg.contains("/signin refused") ? 1 : 0;
        }
        return count;
    }

    @Test
    public void opensInTheLightOrTheDarkThemeAndEndsTheProgress() {
        MainActivity activity = ForumApp.open();
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
        assertNull(root(activity).getBackground());

        // Only a new open builds a page that reads the changed theme; DARK must give a 0xFF212121
        // background and white header text.
        app.configManager.theme.PrimaryBgColor = "DARK";
        activity = ForumApp.open();
        assertEquals(0xFF212121, ((ColorDrawable) root(activity).getBackground()).getColor());
        assertEquals(0xFFFFFFFF, ((TextView) activity.findViewById(R.id.card_header_title)).getCurrentTextColor());
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void guestGetsConfigLogsTheRefusedSignInAndSeesTheDefaultAvatar() throws InterruptedException {
        MainActivity activity = ForumApp.open();
        assertEquals(GUEST_PAGE, page(activity));
        assertNotNull(account.config);
        assertEquals(1, refusedSignIns());
        assertEquals(centre(BitmapFactory.decodeResource(app.getResources(), R.drawable.default_avatar_light)), shownIcon(activity));
    }

    @Test
    public void storedCredentialsSignInAndShowTheMemberWithAvatar() throws InterruptedException {
        // Turns guestPeopleFlag off on the server, yet the member page below still lists People,
        // so that flag only limits guests.
        server.data.config.put("guestPeopleFlag", "0");
        MainActivity activity = openSignedIn();
        // A member's page starts with the user name, then Messages, Conversations, Profile and
        // Sign out, then the rows a guest also sees.
        assertEquals(Arrays.asList("alice", "Messages", "Conversations", "Profile", "Sign out", "Forum", "People", "Statistics"),
                page(activity));
        assertEquals(centre(BitmapFactory.decodeFile("stubs/server/com/wellaren/server/avatar.png")), shownIcon(activity));
    }

    @Test
    public void refreshRebuildsTheCardsOnceWhileALoadRuns() {
        MainActivity activity = ForumApp.open();
        account.config.guestPeopleFlag = "0";
        Menu menu = menu(activity);
        menu.performIdentifierAction(R.id.menu_refresh, 0);
        menu.performIdentifierAction(R.id.menu_refresh, 0);
        ForumApp.settle();
        // Two: one from the open and one for both refreshes together, since the second came while
        // the first one's load was still running.
        assertEquals(2, refusedSignIns());
        assertFalse(page(activity).contains("People"));

        account.config.guestPeopleFlag = "1";
        // hidePeopleFlag hides People even while guests may see people.
        account.config.hidePeopleFlag = "1";
        menu.performIdentifierAction(R.id.menu_refresh, 0);
        ForumApp.settle();
        assertFalse(page(activity).contains("People"));
    }

    @Test
    public void searchShowsByFlagAndIconsFollowTheActionBarContrast() {
        MainActivity activity = ForumApp.open();
        MenuItem search = menu(activity).findItem(R.id.menu_search);
        assertTrue(search.isVisible());
        // With the action bar colour from config.json, the white icon set is drawn.
        assertEquals(R.drawable.ic_search_white_24dp, shadowOf(search.getIcon()).getCreatedFromResId());

        // The search item follows the account's guestSearchFlag each time the menu is rebuilt.
        account.config.guestSearchFlag = "0";
        assertFalse(menu(activity).findItem(R.id.menu_search).isVisible());

        // #FFEB3B weighs about 221 by ColorHelper's formula, at least 128, so black icons are
        // expected.
        app.configManager.theme.ActionBarBgColor = "#FFEB3B";
        account.config.guestSearchFlag = "1";
        // A new open is needed, since MainActivity sets the action bar colour only in onCreate.
        Menu menu = menu(ForumApp.open());
        assertEquals(R.drawable.ic_refresh_black_24dp, shadowOf(menu.findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());
        assertEquals(R.drawable.ic_search_black_24dp, shadowOf(menu.findItem(R.id.menu_search).getIcon()).getCreatedFromResId());
    }

    @Test
    public void submittedQueryOpensSearchAndCollapsesTheItem() {
        MainActivity activity = ForumApp.open();
        MenuItem search = menu(activity).findItem(R.id.menu_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("cats", true);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.wellaren.activity.forum.ForumSearchActivity", intent.getComponent().getClassName());
        assertEquals("cats", intent.getStringExtra("ARG_SEARCH_QUERY"));
        assertEquals(1, intent.getLongExtra("ARG_MODULE_ID", 0));
        assertFalse(search.isActionViewExpanded());
    }

    @Test
    public void rowsOpenTheirScreensWithTheModule() {
        MainActivity activity = openSignedIn();
        String[][] rows = {{"Messages", "Message"}, {"Conversations", "Conversation"}, {"Profile", "Profile"},
                {"People", "People"}, {"Statistics", "Statistics"}};
        for (String[] row : rows) {
            // getNextStartedActivity removes the intent it returns, so each round reads the screen
            // its own click started.
            ForumApp.click(activity, row[0]);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals("com.wellaren.activity.forum.Forum" + row[1] + "Activity", intent.getComponent().getClassName());
            assertEquals(1, intent.getLongExtra("ARG_MODULE_ID", 0));
        }
        ForumApp.click(activity, "Profile");
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals("1", profile.getStringExtra("ARG_USER_ID"));
        assertEquals("alice", Robolectric.buildActivity(ForumProfileActivity.class, profile).setup().get().getTitle());
    }

    /**
     * Clicks a row, checks the request code it started the form with, fills and submits the form,
     * and settles. A finishing form must have set RESULT_OK. Returns the form so the caller can
     * tell success by isFinishing.
     */
    private Activity submit(MainActivity activity, String row, int requestCode, Class<? extends Activity> screen,
                            String userName, String password) {
        ForumApp.click(activity, row);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        Activity form = Robolectric.buildActivity(screen, started.intent).setup().get();
        ((EditText) form.findViewById(R.id.user_name)).setText(userName);
        ((EditText) form.findViewById(R.id.password)).setText(password);
        form.findViewById(R.id.submit).performClick();
        ForumApp.settle();
        if (form.isFinishing()) {
            assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
            // Delivers the form's result to MainActivity, which refreshes on RESULT_OK for codes 3
            // and 7.
            shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
            ForumApp.settle();
        }
        return form;
    }

    @Test
    public void signInRefusesAWrongPasswordThenSignsInAndShowsTheMember() {
        MainActivity activity = ForumApp.open();
        // A wrong password keeps the form open, shows the refused toast and stores no name.
        assertFalse(submit(activity, "Sign in", 3, ForumSignInActivity.class, "alice", "wrong").isFinishing());
        assertEquals(activity.getString(R.string.refused), ShadowToast.getTextOfLatestToast());
        assertNull(app.credentialStore.getUserName(account));

        assertTrue(submit(activity, "Sign in", 3, ForumSignInActivity.class, "alice", "wonderland").isFinishing());
        assertEquals("wonderland", app.credentialStore.getPassword(account));
        // After the result, the rebuilt page starts with the user name.
        assertEquals("alice", page(activity).get(0));
    }

    @Test
    public void signUpRefusesATakenNameThenRegistersAndSignsIn() {
        MainActivity activity = ForumApp.open();
        // bob is refused by /signup, so signIn is never tried and the form stays; carol then goes
        // through registration, sign-in and storage.
        assertFalse(submit(activity, "Sign up", 7, ForumSignUpActivity.class, "bob", "other").isFinishing());

        assertTrue(submit(activity, "Sign up", 7, ForumSignUpActivity.class, "carol", "pw").isFinishing());
        assertEquals("carol", app.credentialStore.getUserName(account));
        assertEquals("carol", page(activity).get(0));
    }

    @Test
    public void signOutAsksThenClearsTheUserTheCredentialsAndTheSession() {
        MainActivity activity = openSignedIn();
        ForumApp.click(activity, "Sign out");
        // Cancelling the confirmation changes nothing: the user and the stored name stay.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("alice", account.user.userName);
        assertEquals("alice", app.credentialStore.getUserName(account));

        // The session as it was before signing out, kept so it can be replayed afterwards.
        String cookies = app.forumService.sessionCookies;
        String token = app.forumService.sessionToken;
        ForumApp.click(activity, "Sign out");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ForumApp.settle();
        // Confirming must clear the account's user, both stored credentials and the token, and
        // bring back the guest page.
        assertNull(account.user);
        assertNull(app.credentialStore.getUserName(account));
        assertNull(app.credentialStore.getPassword(account));
        assertNull(app.forumService.sessionToken);
        assertEquals(GUEST_PAGE, page(activity));

        // With the old cookie and token restored, the server gives no successful sign-out, and
        // signOut reads that as false.
        app.forumService.sessionCookies = cookies;
        app.forumService.sessionToken = token;
        assertFalse(app.forumService.signOut(1));
    }

    @Test
    public void signOutInAnotherHostClearsTheCredentials() {
        app.credentialStore.setUserName(account, "alice");
        app.credentialStore.setPassword(account, "wonderland");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ForumAccountFragment fragment = new ForumAccountFragment();
        Bundle arguments = new Bundle();
        arguments.putLong("ARG_MODULE_ID", 1);
        fragment.setArguments(arguments);
        // commitNow adds the fragment before settle starts waiting for its loads.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ForumApp.settle();
        assertTrue(ForumApp.click(host, "Sign out"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ForumApp.settle();
        assertNull(app.credentialStore.getUserName(account));
    }

    @Test
    public void onlyResult111RebuildsTheCards() {
        MainActivity activity = ForumApp.open();
        ForumAccountFragment fragment = (ForumAccountFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        account.config.hidePeopleFlag = "1";
        fragment.onActivityResult(5, Activity.RESULT_OK, null);
        ForumApp.settle();
        assertTrue(page(activity).contains("People"));
        fragment.onActivityResult(111, Activity.RESULT_CANCELED, null);
        ForumApp.settle();
        assertFalse(page(activity).contains("People"));
    }

    @Test
    public void flagsReadOneAsYesAndNoConfigAsNo() {
        ForumAccount other = new ForumAccount(2, null);
        assertFalse(other.isGuestSearchAllowed() || other.isPeopleHidden() || other.isMessagingSupported() || other.isConversationSupported());
        other.config = new ForumConfig();
        other.config.messageFlag = "1";
        other.config.conversationFlag = "0";
        assertTrue(other.isMessagingSupported());
        assertFalse(other.isConversationSupported() || other.isGuestSearchAllowed());
    }
}
