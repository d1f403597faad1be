/*
 * Shows a forum account screen built from two cards: an account card whose rows depend on the
 * sign-in state, and a forum card with people and statistics rows. When the activity is created,
 * the fragment reads the module id argument, looks up the ForumAccount and hides both cards, then
 * starts a BuildCardsTask. In the background that task loads the forum configuration and, when
 * there is no user, signs in with stored credentials if no session exists and reloads user info.
 * Back on the UI thread it builds fresh card providers, shows the cards and fades out the progress
 * bar. Each row opens a forum activity chosen by its type string and passes it the module id,
 * while submitted search queries open the search activity.
 */
package com.wellaren.forum;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.fragment.BaseFragment;
import com.wellaren.model.forum.ForumAccount;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ColorHelper;
import com.wellaren.util.ExceptionLogger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.guide.whatsapp.plus.R;

import it.gmariotti.cardslib.library.a.i;
import it.gmariotti.cardslib.library.prototypes.a_2;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts both cards, the options menu with refresh and search, and the background tasks. The tasks
 * and card providers are inner classes and read this fragment's context, moduleId and account
 * fields directly.
 */
public final class ForumAccountFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {

    /**
     * Set in onCreate. Later steps reach the theme, forumService and credentialStore through it,
     * so it must be set before onActivityCreated runs.
     */
    protected ApplicationContext context = null;
    /**
     * Read from the ARG_MODULE_ID argument. It is passed to every forum service call and added as
     * an extra to every activity this fragment launches.
     */
    protected long moduleId = 0;
    /**
     * Kept so that onQueryTextSubmit can collapse the search view after starting a search.
     */
    protected MenuItem searchMenuItem = null;
    /**
     * The most recently started card build. The refresh item checks its status so that it does not
     * start a second build while this one is still running.
     */
    private BuildCardsTask loadTask;
    /**
     * Read by the background task and by the card providers on the UI thread. Which rows appear
     * depends on its config and signed-in state at the moment a provider builds its list.
     */
    private ForumAccount account;
    /**
     * Found in the activity's view hierarchy, not in the fragment's own view. It stays hidden
     * until the first build completes.
     */
    private CardViewNative accountCard;
    private CardViewNative forumCard;
    /**
     * Set only when the search item is shown, that is, when search is allowed and the host is
     * MainActivity.
     */
    private SearchView searchView = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the framework never calls onCreateOptionsMenu, so neither refresh nor
        // search would appear.
        this.setHasOptionsMenu(true);
        // The cast requires the application object to be an ApplicationContext. Any other
        // application class throws a ClassCastException here.
        context = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The theme string must equal exactly "DARK" to get the dark layout. Any other value
        // selects the light layout.
        if (context.configManager.theme.PrimaryBgColor.equals("DARK")) {
            return inflater.inflate(R.layout.forum_account_dark, null);
        } else {
            return inflater.inflate(R.layout.forum_account_light, null);
        }

    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Bundle.getLong returns 0 when the key is absent, so a missing argument looks up the
        // account for module id 0.
        moduleId = getArguments().getLong("ARG_MODULE_ID");
        // Must be assigned before the task starts and before the menu reads it, because both use
        // the account without a null check.
        account = context.forumService.getAccount(moduleId);

        accountCard = getActivity().findViewById(R.id.card_account);
        // Both cards stay hidden until BuildCardsTask.onPostExecute makes them visible. A failed
        // build still shows them.
        accountCard.setVisibility(View.GONE);
        forumCard = getActivity().findViewById(R.id.card_forum);
        forumCard.setVisibility(View.GONE);

        // Every call to onActivityCreated starts its own load. Only the latest task is kept in
        // loadTask.
        loadTask = new BuildCardsTask();
        loadTask.execute();
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.forum_browse_option_menu, menu);
        try {
            MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
            searchMenuItem = menu.findItem(R.id.menu_search);
            // Search is offered only when guests may search or the user is signed in, and only
            // when the host is MainActivity. In every other case the item is hidden and the icons
            // keep their inflated defaults.
            if ((account.isGuestSearchAllowed() || account.isSignedIn()) && getActivity() instanceof MainActivity) {
                searchMenuItem.setVisible(true);
                searchView = (SearchView) searchMenuItem.getActionView();
                try {
                    searchView.setIconifiedByDefault(true);
                    searchView.setQueryHint(getString(R.string.search_hint));
                    // When the system returns no SearchManager, the searchable info is skipped,
                    // but the query and close listeners are still attached.
                    SearchManager searchManager = (SearchManager) context.getSystemService(Context.SEARCH_SERVICE);
                    if (searchManager != null) {
                        SearchableInfo info = searchManager.getSearchableInfo(getActivity().getComponentName());
                        searchView.setSearchableInfo(info);
                    }
                    // This registration routes submitted queries to onQueryTextSubmit. If an
                    // earlier call in this try block throws, the listeners are never set.
                    searchView.setOnQueryTextListener(this);
                    searchView.setOnCloseListener(this);
                } catch (Exception ex) {
                    // A search view setup failure is logged only, and the icon tinting below still
                    // runs.
                    ExceptionLogger.log(ex);
                }

                // Icon colour follows the action bar background. For example, a background whose
                // contrast colour is white gets white refresh and search icons, and any other
                // contrast gets black ones.
                if (ColorHelper.getContrastColor(Color.parseColor(context.configManager.theme.ActionBarBgColor)) == Color.WHITE) {
                    refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
                    searchMenuItem.setIcon(R.drawable.ic_search_white_24dp);
                } else {
                    refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
                    searchMenuItem.setIcon(R.drawable.ic_search_black_24dp);
                }
            } else {
                searchMenuItem.setVisible(false);
            }

        } catch (Exception e) {
            // Any failure is logged and leaves the menu as it was at that point. This includes a
            // colour string that Color.parseColor cannot read and a null account.
            ExceptionLogger.log(e);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                // Don't restart while a load is still in progress
                if (loadTask != null) {
                    // A new build starts only when there is no previous task or its status is
                    // FINISHED. A refresh pressed mid-load is ignored.
                    if (loadTask.status != BackgroundTask.Status.FINISHED) {
                        break;
                    }
                }

                loadTask = new BuildCardsTask();
                loadTask.execute();

                break;
            default:
                break;
        }

        // Refresh is handled above, but the method still returns whatever the superclass returns
        // for every item.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 111 triggers a rebuild whatever the result code. Unlike the refresh item,
        // it does not check whether a build is already running.
        if (requestCode == 111) {
            loadTask = new BuildCardsTask();
            loadTask.execute();
        }
    }

    /**
     * Loads the account data off the UI thread, then rebuilds both cards from the account's
     * current state.
     */
    private final class BuildCardsTask extends BackgroundTask {
        @Override
        protected final void onPreExecute() {

        }

        @Override
        protected final Object doInBackground() {
            // The Boolean from loadAccountData becomes the task result. onPostExecute does not
            // read it and builds the cards either way.
            return loadAccountData();
        }

        /**
         * Returns true when every needed step completes. It returns false, after logging, as soon
         * as any step throws, so a failing loadConfig also skips sign-in and loadUserInfo.
         */
        private Boolean loadAccountData() {
            try {
                // Load forum configuration if missing
                if (account.config == null) {
                    context.forumService.loadConfig(moduleId);
                }

                // Sign in with the stored credentials
                if (account.user == null) {
                    // An existing session is reused: sign-in is attempted only without one, and
                    // user info is reloaded in both cases.
                    if (!context.forumService.hasSession()) {
                        String username = context.credentialStore.getUserName(account);
                        String password = context.credentialStore.getPassword(account);
                        context.forumService.signIn(username, password);
                    }

                    // Reload user info
                    context.forumService.loadUserInfo(moduleId);
                }

                return true;
            } catch (Exception e) {
                ExceptionLogger.log(e);
                return false;
            }
        }

        @Override
        protected final void onPostExecute(Object result) {
            // Make sure fragment is attached to view before populating lists
            if (!isAdded()) {
                // getString and the view lookups below need an attached fragment, so a task that
                // outlives the fragment does nothing.
                return;
            }

            // Populate account card
            AccountCardProvider accountProvider = new AccountCardProvider(context);
            accountProvider.w();
            // The first build attaches the provider with setCard. Later builds pass the new
            // provider to a(...) on the existing card view instead.
            if (accountCard.getCard() == null) {
                accountCard.setCard(accountProvider);
            } else {
                accountCard.a(accountProvider);
            }
            accountCard.setVisibility(View.VISIBLE);

            // Populate forum card
            StatsCardProvider statsProvider = new StatsCardProvider(context);
            // The stats provider is built the same way as the account provider above, on the same
            // call order.
            statsProvider.w();
            if (forumCard.getCard() == null) {
                forumCard.setCard(statsProvider);
            } else {
                forumCard.a(statsProvider);
            }
            forumCard.setVisibility(View.VISIBLE);

            try {
                // getView returns null once the fragment's view is destroyed, and in that case the
                // progress bar is left untouched.
                if (getView() != null) {
                    ProgressBar progressBar = getView().findViewById(R.id.progress);
                    Animation fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                    // The listener hides the bar only when the fade ends, so the bar remains drawn
                    // while the fade runs.
                    fadeOutAnimation.setAnimationListener(new ProgressAnimationListener(progressBar));
                    progressBar.startAnimation(fadeOutAnimation);
                }
            } catch (Exception e) {
                ExceptionLogger.log(e);
            }
        }

        @Override
        protected final void onCancelled() {
            try {
                // A cancelled build shows the progress bar. A missing view throws here and the
                // exception is only logged.
                ProgressBar progressBar = getView().findViewById(R.id.progress);
                progressBar.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                ExceptionLogger.log(e);
            }
        }
    }

    /**
     * The fade animation only changes how the bar is drawn. Setting GONE when the fade ends keeps
     * the bar hidden afterwards.
     */
    final class ProgressAnimationListener implements Animation.AnimationListener {
        private ProgressBar progressBar;

        public ProgressAnimationListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public final void onAnimationStart(Animation animation) {
        }

        @Override
        public final void onAnimationRepeat(Animation animation) {
        }

        @Override
        public final void onAnimationEnd(Animation animation) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Signs the account out on the server for moduleId in the background, then clears the
     * service's session cookies and token.
     */
    private final class LoadAccountTask extends BackgroundTask {
        /**
         * Holds the value returned by forumService.signOut.
         */
        private boolean signedOut;

        @Override
        protected final void onPreExecute() {

        }

        @Override
        protected final Object doInBackground() {
            signedOut = context.forumService.signOut(moduleId);
            // The session fields are cleared whatever signOut returned, because its result is not
            // checked before these lines.
            context.forumService.sessionCookies = null;
            context.forumService.sessionToken = null;
            return null;
        }

        @Override
        protected final void onPostExecute(Object result) {
            try {
                isAdded();
            } catch (Exception e) {
                ExceptionLogger.log(e);
            }
        }

        @Override
        protected final void onCancelled() {

        }
    }

    @Override
    public boolean onClose() {
        // Returning false leaves the SearchView to run its default close behaviour.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Opens the search activity with the module id and the raw query text. An empty query is
        // passed through unchanged.
        Intent intent = new Intent(context, ForumSearchActivity.class);
        intent.putExtra("ARG_MODULE_ID", moduleId);
        intent.putExtra("ARG_SEARCH_QUERY", query);
        getActivity().startActivity(intent);
        // Collapsing the item hides the search field again, so returning to this screen shows the
        // normal action bar.
        searchMenuItem.collapseActionView();
        // Returning true marks the query as handled, so the SearchView does not also start its
        // default search intent.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Returning false lets the SearchView apply its default handling to each text change.
        return false;
    }

    /**
     * Forum card with people and statistics items
     */
    public final class StatsCardProvider extends a_2 {

        /**
         * Replaced with a new list on every call to c(), so rows from an earlier build never carry
         * over.
         */
        private List<a_2.c_2> cards;

        public StatsCardProvider(Context context) {
            super(context);
        }

        /**
         * Creates the card header
         */
        @Override
        protected final i a() {
            // The title is the fixed forum string. iconUrl is left null, so StatsHeaderCard.a
            // hides the header icon.
            StatsHeaderCard header = new StatsHeaderCard(v);
            header.A = getString(R.string.forum);
            return header;
        }

        @Override
        protected final void b() {
            a(false);
        }

        /**
         * Builds the list items
         */
        @Override
        protected final List<a_2.c_2> c() {

            // The list holds at most two rows, People and Statistics, in that order.
            cards = new ArrayList<a_2.c_2>();

            // The People row needs a loaded config and people not hidden, plus either the guest
            // flag exactly "1" or a signed-in user. For example, a guest with a guest flag of "0"
            // sees only Statistics.
            if (account.config != null && !account.isPeopleHidden()
                    && ((account.config.guestPeopleFlag != null && account.config.guestPeopleFlag.equals("1"))
                    || account.isSignedIn())) {
                // People card
                StatsItemCard card;
                card = new StatsItemCard(this);
                card.label = getString(R.string.people);
                card.type = "PEOPLE";
                card.iconRes = R.drawable.ic_group_grey600_48dp;
                cards.add(card);
            }

            // Statistics card
            StatsItemCard card;
            // The Statistics row is added unconditionally, so the list is never empty.
            card = new StatsItemCard(this);
            card.label = getString(R.string.statistics);
            card.type = "STATISTICS";
            card.iconRes = R.drawable.ic_view_list_grey600_18dp;
            cards.add(card);

            return cards;
        }

        /**
         * Header for the forum card. It shows the title from A and an optional icon loaded from
         * iconUrl.
         */
        public final class StatsHeaderCard extends i {

            public String iconUrl;

            public StatsHeaderCard(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            /**
             * This method sets value on Header elements.
             */
            @Override
            public final void a(View view) {
                // A null view is ignored. Each child view is also checked for null, so a header
                // layout without an icon or title still binds.
                if (view != null) {

                    // Set values on header elements

                    SimpleDraweeView icon = view.findViewById(R.id.card_header_ico);
                    if (icon != null) {
                        // Both null and empty URLs hide the icon, whereas the account header falls
                        // back to a default avatar instead.
                        if (TextUtils.isEmpty(iconUrl)) {
                            icon.setVisibility(View.GONE);
                        } else {
                            try {
                                // Passing the old controller lets Fresco reuse it when the header
                                // is bound again.
                                icon.setController(Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(iconUrl)).build())
                                        .setAutoPlayAnimations(false).setOldController(icon.getController()).build());

                            } catch (Exception e) {
                                // A URL that cannot be loaded is logged, and the icon keeps its
                                // previous state.
                                ExceptionLogger.log(e);
                            }
                        }
                    }
                    TextView title = view.findViewById(R.id.card_header_title);
                    if (title != null) {
                        title.setText(A);
                        // The title colour follows the same "DARK" theme check as the layouts.
                        if (context.configManager.theme.PrimaryBgColor.equals("DARK")) {
                            title.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
                        } else {
                            title.setTextColor(context.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                }

            }

        }

        /**
         * Binds one row. The cast requires every row this provider creates to be a StatsItemCard,
         * which c() guarantees.
         */
        @Override
        public final View a(a_2.c_2 card, View view) {
            TextView labelView = view.findViewById(R.id.row_label);
            TextView valueView = view.findViewById(R.id.row_value);
            ImageView image = view.findViewById(R.id.icon);

            StatsItemCard item = ((StatsItemCard) card);
            labelView.setText(item.label);
            // value is never assigned in c(), so setText receives null and the value column shows
            // no text.
            valueView.setText(item.value);
            image.setImageResource(item.iconRes);
            // Change color

            image.setColorFilter(Color.argb(200, 60, 178, 239));
            return view;
        }

        @Override
        public final int d() {

            // Chooses the row layout with the same "DARK" check used for the fragment layout.
            if (context.configManager.theme.PrimaryBgColor.equals("DARK")) {
                return R.layout.forum_account_cardwithlist_item_dark;
            } else {
                return R.layout.forum_account_cardwithlist_item_light;
            }
        }

        /**
         * A single row of the forum card. The click handler reads type to decide which activity to
         * open.
         */
        public final class StatsItemCard extends a_2.a_3 {

            public String label;
            public String value;
            public String type;
            public int iconRes;

            public StatsItemCard(it.gmariotti.cardslib.library.a.b_2 parent) {
                super(parent);

                // Each row registers its own click handler, which receives the clicked card and
                // casts it back to StatsItemCard.
                a(new a_2.d_2() {
                    @Override
                    public final void a(a_2.c_2 card) {
                        StatsItemCard item = (StatsItemCard) card;
                        // A matching type opens its activity with the module id. Any other type
                        // string does nothing.
                        if (item.type.equals("STATISTICS")) {
                            Intent intent = new Intent(context, ForumStatisticsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivity(intent);
                            return;
                        }
                        if (item.type.equals("PEOPLE")) {
                            Intent intent = new Intent(context, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivity(intent);
                            return;
                        }
                    }
                });
            }
        }
    }

    /**
     * Account Card
     */
    public final class AccountCardProvider extends a_2 {

        /**
         * Replaced on every call to c(). Which rows it holds depends on isSignedIn and the config
         * flags.
         */
        private List<a_2.c_2> cards;

        public AccountCardProvider(Context context) {
            super(context);
        }

        /**
         * Creates the card header
         */
        @Override
        protected final i a() {
            // A signed-in user with a non-empty name titles the header and supplies the avatar
            // URL. Otherwise the title is the generic account string and iconUrl stays null.
            AccountHeaderCard header = new AccountHeaderCard(v);
            // This relies on account.user being non-null whenever isSignedIn returns true, because
            // userName is read without a check.
            if (account.isSignedIn() && !TextUtils.isEmpty(account.user.userName)) {
                header.A = account.user.userName;
                // An empty avatarUrl is allowed, and AccountHeaderCard then shows the default
                // avatar.
                header.iconUrl = account.user.avatarUrl;
            } else {
                header.A = getString(R.string.account);
            }
            return header;
        }

        @Override
        protected final void b() {
            a(false);
        }

        /**
         * Builds the list items
         */
        @Override
        protected final List<a_2.c_2> c() {

            // Rows follow a fixed order. For example, a signed-out user with signUpFlag "1" gets
            // Sign in and Sign up. A signed-in user with messaging but no conversations gets
            // Messages, Profile and Sign out.
            cards = new ArrayList<a_2.c_2>();

            // Sign-in card
            if (!account.isSignedIn()) {
                AccountItemCard card = new AccountItemCard(this);
                card.label = getString(R.string.sign_in);
                card.type = "SIGNIN";
                card.iconRes = R.drawable.ic_person_grey600_18dp;
                cards.add(card);
            }

            // Sign-up card
            if (!account.isSignedIn()) {
                // The Sign up row needs a loaded config whose signUpFlag is exactly "1". A null
                // config or a null flag hides it.
                if (account.config != null && account.config.signUpFlag != null && account.config.signUpFlag.equals("1")) {
                    AccountItemCard card = new AccountItemCard(this);
                    card.label = getString(R.string.sign_up);
                    card.type = "SIGNUP";
                    card.iconRes = R.drawable.ic_person_grey600_18dp;
                    cards.add(card);
                }
            }

            // Messages card
            if (account.isSignedIn() && account.isMessagingSupported()) {
                AccountItemCard card = new AccountItemCard(this);
                card.label = getString(R.string.messages);
                card.type = "MESSAGE";
                card.iconRes = R.drawable.ic_message_grey600_18dp;
                cards.add(card);
            }

            // Conversations card
            if (account.isSignedIn() && account.isConversationSupported()) {
                AccountItemCard card = new AccountItemCard(this);
                card.label = getString(R.string.conversations);
                card.type = "CONVERSATION";
                card.iconRes = R.drawable.ic_message_grey600_18dp;
                cards.add(card);
            }

            // Profile card
            if (account.isSignedIn()) {
                AccountItemCard card = new AccountItemCard(this);
                card.label = getString(R.string.profile);
                card.type = "PROFILE";
                card.iconRes = R.drawable.ic_account_circle_grey600_48dp;
                cards.add(card);
            }

            // Sign-out card
            if (account.isSignedIn()) {
                AccountItemCard card = new AccountItemCard(this);
                card.label = getString(R.string.sign_out);
                card.type = "SIGNOUT";
                card.iconRes = R.drawable.ic_person_grey600_18dp;
                cards.add(card);
            }

            return cards;
        }

        /**
         * Header for the account card. It shows the user name or a generic title, with either the
         * user's avatar or a theme-specific default image.
         */
        public final class AccountHeaderCard extends i {

            public String iconUrl;

            public AccountHeaderCard(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            /**
             * This method sets value on Header elements.
             */
            @Override
            public final void a(View view) {
                if (view != null) {

                    // Set values on header elements

                    SimpleDraweeView icon = view.findViewById(R.id.card_header_ico);
                    if (icon != null) {

                        try {
                            // A null or empty URL loads a bundled default avatar chosen by the
                            // "DARK" theme check, so the icon is never hidden here.
                            if (TextUtils.isEmpty(iconUrl)) {
                                // Fall back to the default avatar
                                if (context.configManager.theme.PrimaryBgColor.equals("DARK")) {
                                    icon.setController(Fresco.newDraweeControllerBuilder()
                                            .setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_dark).build())
                                            .setAutoPlayAnimations(false).setOldController(icon.getController()).build());
                                } else {
                                    icon.setController(Fresco.newDraweeControllerBuilder()
                                            .setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_light).build())
                                            .setAutoPlayAnimations(false).setOldController(icon.getController()).build());
                                }
                            } else {
                                icon.setController(Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(iconUrl)).build())
                                        .setAutoPlayAnimations(false).setOldController(icon.getController()).build());
                            }
                        } catch (Exception e) {
                            // Any failure while building an image request is logged, and the icon
                            // keeps its previous controller.
                            ExceptionLogger.log(e);
                        }
                    }
                    TextView title = view.findViewById(R.id.card_header_title);
                    if (title != null) {
                        title.setText(A);

                        if (context.configManager.theme.PrimaryBgColor.equals("DARK")) {
                            title.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
                        } else {
                            title.setTextColor(context.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                }

            }

        }

        /**
         * A single row of the account card. Its type string decides what the click handler does.
         */
        public final class AccountItemCard extends a_2.a_3 {

            public String label;
            public String value;
            public String type;
            public int iconRes;

            public AccountItemCard(it.gmariotti.cardslib.library.a.b_2 parent) {
                super(parent);

                // One handler per row. Types match by exact string equality, and an unmatched type
                // does nothing.
                a(new a_2.d_2() {
                    @Override
                    public final void a(a_2.c_2 card) {
                        AccountItemCard item = (AccountItemCard) card;
                        if (item.type.equals("MESSAGE")) {
                            Intent intent = new Intent(context, ForumMessageActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivity(intent);
                            return;
                        }
                        if (item.type.equals("CONVERSATION")) {
                            Intent intent = new Intent(context, ForumConversationActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivity(intent);
                            return;
                        }
                        if (item.type.equals("SETTINGS")) {
                            Intent intent = new Intent(context, ForumSettingsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivity(intent);
                            return;
                        }
                        if (item.type.equals("PEOPLE")) {
                            Intent intent = new Intent(context, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivity(intent);
                            return;
                        }
                        if (item.type.equals("PROFILE")) {
                            // The row may outlive a sign-out, because the cards are not rebuilt at
                            // that point. The check avoids opening a profile with a null user.
                            if (account.isSignedIn()) {
                                Intent intent = new Intent(context, ForumProfileActivity.class);
                                intent.putExtra("ARG_MODULE_ID", moduleId);
                                // Besides the module id, the profile activity receives the
                                // signed-in user's name and id.
                                intent.putExtra("ARG_USER_NAME", account.user.userName);
                                intent.putExtra("ARG_USER_ID", account.user.userId);
                                getActivity().startActivity(intent);
                            }

                            return;
                        }
                        if (item.type.equals("SIGNIN")) {
                            Intent intent = new Intent(context, ForumSignInActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            // Started from the host activity with request code 3, so the result is
                            // delivered to the activity's onActivityResult.
                            getActivity().startActivityForResult(intent, 3);
                            return;
                        }

                        if (item.type.equals("SIGNUP")) {
                            Intent intent = new Intent(context, ForumSignUpActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            // Sign-up is also started from the host activity, here with request
                            // code 7.
                            getActivity().startActivityForResult(intent, 7);
                            return;
                        }
                        if (item.type.equals("SIGNOUT")) {
                            // Sign-out waits for confirmation. The negative button has a null
                            // listener, so No only closes the dialog.
                            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setMessage(getString(R.string.sign_out_prompt))
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public final void onClick(DialogInterface dialog, int which) {
                                            // Sign-out happens in this order. The local user and
                                            // both stored credentials are cleared at once on the
                                            // UI thread. The server sign-out then runs in
                                            // LoadAccountTask, and navigation is refreshed without
                                            // waiting for it when the host is MainActivity. A later
                                            // BuildCardsTask therefore finds no user and reads null
                                            // credentials. The cards themselves are not rebuilt here.
                                            account.user = null;
                                            context.credentialStore.setUserName(account, null);
                                            context.credentialStore.setPassword(account, null);
                                            new LoadAccountTask().execute();
                                            if (getActivity() instanceof MainActivity) {
                                                ((MainActivity) getActivity()).refreshNavigation();
                                            }
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.no), null)
                                    .show();
                            return;
                        }
                    }
                });
            }
        }

        @Override
        public final View a(a_2.c_2 card, View view) {
            TextView labelView = view.findViewById(R.id.row_label);
            TextView valueView = view.findViewById(R.id.row_value);
            ImageView image = view.findViewById(R.id.icon);

            // The cast requires every row in this provider to be an AccountItemCard, which c()
            // guarantees.
            AccountItemCard item = ((AccountItemCard) card);
            labelView.setText(item.label);
            // value is never assigned in c(), so the value column shows no text.
            valueView.setText(item.value);
            image.setImageResource(item.iconRes);
            // Change color

            image.setColorFilter(Color.argb(200, 60, 178, 239));

            return view;
        }

        @Override
        public final int d() {

            // Uses the same theme-based row layouts as the forum card.
            if (context.configManager.theme.PrimaryBgColor.equals("DARK")) {
                return R.layout.forum_account_cardwithlist_item_dark;
            } else {
                return R.layout.forum_account_cardwithlist_item_light;
            }
        }

    }

}
