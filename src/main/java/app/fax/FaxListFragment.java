/*
 * Shows the stored fax jobs in a searchable list with multi-select deletion, along with credit
 * figures, a messages badge, a notice item and a login avatar in the options menu. onCreateView
 * binds the views, fills the shared faxJobs list from FaxRepository, registers the broadcast
 * handlers and starts refreshAllData. refreshAllData throttles its calls and then calls
 * reloadData, which chains a server load, a sync of unfinished jobs through LoadJobsMapper and the
 * LoadJobs callbacks, and finally FullLoadCallback, which calls back into onFullLoad. The
 * broadcast handlers, activity results and the sync callback all refill faxJobs in place and then
 * notify the adapter. The Rx subscriptions made here go into one CompositeDisposable, which
 * onDestroy disposes and then unregisters the receivers.
 */
package app.fax;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Pair;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.MenuItemCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.fax.ui.FaxJobListAdapter;

import com.gartaza.faxlib.Api.ApiCallback;
import com.gartaza.faxlib.Api.ApiClient;
import com.gartaza.faxlib.Api.ApiResponse;
import com.gartaza.faxlib.Api.FaxNumbersRequest;
import com.gartaza.faxlib.Api.FaxSettings;
import com.gartaza.faxlib.Api.ImportantNotice;
import com.gartaza.faxlib.Api.JobQueryResult;
import com.gartaza.faxlib.Api.LoginInfo;
import com.gartaza.faxlib.Api.Quota;
import com.gartaza.faxlib.AppConfig;
import com.gartaza.faxlib.CreateFaxJobActivity;
import com.gartaza.faxlib.FaxRepository;
import com.gartaza.faxlib.InAppActivity;
import com.gartaza.faxlib.MainActivity;
import com.gartaza.faxlib.activities.ActivityMessages;
import com.gartaza.faxlib.activities.AnnouncementActivity;
import com.gartaza.faxlib.activities.FaxJobDetailActivity;
import com.gartaza.faxlib.googledrivebackup.SignInActivity;
import com.google.common.collect.ImmutableMap;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.raizlabs.android.dbflow.structure.database.transaction.Transaction;

import fax.app.ApiManager;
import fax.app.BadgeUtils;
import fax.app.CreditFormatter;
import fax.app.DateFormatter;
import fax.app.DialogHelper;
import fax.app.JobQueryResultSaver;
import fax.app.MessageCounts;
import fax.app.MessageSync;
import fax.app.RateUsIntents;
import fax.app.RefreshUserInfoWorker;
import fax.app.SessionManager;
import fax.broadcast.ActionHandler;
import fax.broadcast.BroadcastHandler;
import fax.broadcast.BroadcastReceiverManager;
import model.Account;
import model.FaxJob;
import model.FaxMessage;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FaxListFragment extends androidx.fragment.app.Fragment {
    static final Logger LOG = LoggerFactory.getLogger(FaxListFragment.class);
    static final String TAG = FaxListFragment.class.getName();
    /**
     * Request code that onActivityResult matches to send the sign-in result to
     * RefreshUserInfoWorker; it must differ from the four other request codes declared further
     * down.
     */
    private static int LOGIN_REQUEST_CODE = 1012;

    ListView listView;

    FloatingActionButton addButton;

    /**
     * faxJobs is the list handed to the adapter when it is built. Later code refills it with
     * clear/addAll and then calls notifyDataSetChanged instead of assigning a new list, so the
     * object given to the adapter stays the one being updated.
     */
    FaxJobListAdapter faxJobAdapter;
    List<FaxJob> faxJobs;

    /**
     * Set in onCreateView from SettingsValidator, and sent to FaxJobDetailActivity as the
     * settingErrors extra.
     */
    boolean hasSettingErrors;

    GridLayout quotaLayout;
    ImageButton avatarButton;

    TextView paidText;
    TextView freeText;
    TextView creditLabel;
    TextView hintText;

    /**
     * Holds the subscriptions made by quotaReceiver, reloadData and refreshMessagesBadge.
     * onDestroy disposes it, which cancels work still in flight; under RxJava rules, anything
     * added after that is disposed at once.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    private SwipeRefreshLayout refreshLayout;
    /**
     * Start time of the last reload, whether forced or not. It stays null until the first reload,
     * so the first unforced refreshAllData is never throttled.
     */
    Date lastRefreshDate = null;
    private Lock reloadLock = new ReentrantLock();

    TextView emptyView;

    FaxNumbersRequest faxApi;
    SearchView searchView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);
    }

    /**
     * Routes results from the activities started here by request code. Returning from the
     * create-fax screen reloads the full list from FaxRepository whatever the result code, while
     * the job detail screen reloads the list only on RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CREATE_FAX_INTENT) {
            if (resultCode == Activity.RESULT_OK) {
                LOG.debug("CREATE_FAX_INTENT result ok");
                faxJobs.clear();
                faxJobs.addAll(FaxRepository.getAll());
                faxJobAdapter.notifyDataSetChanged();

            } else {
                LOG.debug("CREATE_FAX_INTENT result not ok");
                faxJobs.clear();
                faxJobs.addAll(FaxRepository.getAll());
                faxJobAdapter.notifyDataSetChanged();
            }
        }

        // This starts a separate if/else-if chain. A CREATE_FAX_INTENT code, already handled
        // above, matches none of the branches below.
        if (requestCode == FAX_JOB_DETAIL_INTENT) {
            if (resultCode == Activity.RESULT_OK) {
                faxJobs.clear();
                faxJobs.addAll(FaxRepository.getAll());
                faxJobAdapter.notifyDataSetChanged();
                return;
            }
        }

        else if (requestCode == IN_APP_ACTIVITY_INTENT) {
            // Returning from InAppActivity, which is opened by tapping the quota block, redraws
            // the credits from the session account on RESULT_OK; any other result leaves them as
            // they are.
            LOG.debug("InAppActivity_INTENT");
            if (resultCode == Activity.RESULT_OK) {
                Account account = SessionManager.getAccount();
                if (account != null) {
                    updateCredits(account);
                }
            }
        }
        else if (requestCode == ACTIVITY_MESSAGE_INTENT) {
            // refresh message
            loadMessages(false);
        }

        else if (requestCode == LOGIN_REQUEST_CODE) {
            // A successful sign-in passes the LoginInfo parcel from the "login" extra to
            // RefreshUserInfoWorker; any other result starts the worker with null.
            if (resultCode == Activity.RESULT_OK) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    LoginInfo li = (LoginInfo) extras.getParcelable("login");
                    RefreshUserInfoWorker.start(getContext(), li);
                }
            }
            else {
                RefreshUserInfoWorker.start(getContext(), null);
            }
        }
    }

    /**
     * Cast from getActivity() at the top of onCreateView. Most handlers and listeners here
     * dereference it, so they assume the host is a MainActivity and that the view has already been
     * created.
     */
    private MainActivity mainActivity;

    /**
     * Replaces each listed job that is already in faxJobs with a fresh copy from FaxRepository at
     * the same index, so rows keep their order. Ids that are null, empty or not in the list are
     * skipped. Example: for the list [A, B, C] where B matches "x1", the ids ["x1", "zz"] give [A,
     * B', C] and a single notify.
     */
    BroadcastHandler<ArrayList<String>> updateJobReceiver = new BroadcastHandler<ArrayList<String>>("com.gartaza.extrafax.update_faxjob") {
        @Override
        protected ArrayList<String> parse(Bundle data) {
            return data.getStringArrayList("ids");
        }

        @Override
        public boolean handle(Context context, ArrayList<String> jobIds) {
            LOG.debug("BROADCAST_UPDATE_FAXJOB");

            boolean changed = false;
            for (String fid: jobIds) {
                LOG.debug("faxjobid: {}", fid);
                if (fid != null && !fid.isEmpty()) {
                    FaxJob job = findByJobId(faxJobs, fid);
                    if (job != null) {
                        int targetIndex = faxJobs.indexOf(job);
                        faxJobs.remove(job);
                        FaxJob updateJob = FaxRepository.findById(fid);
                        faxJobs.add(targetIndex, updateJob);
                        LOG.debug("updated faxjob");
                        changed = true;
                    }
                }
            }

            // The adapter is notified only if at least one row was swapped.
            if (changed) {
                faxJobAdapter.notifyDataSetChanged();
            }
            return true;
        }
    };

    /**
     * Puts a newly added job at the top of the list. If the repository cannot find the id, the
     * whole list is reloaded instead. In both cases the credits are then redrawn from the session
     * account.
     */
    BroadcastHandler<String> addedJobReceiver = new BroadcastHandler<String>("com.gartaza.extrafax.added_faxjob") {
        @Override
        protected String parse(Bundle data) {
            return data.getString("id");
        }

        @Override
        public boolean handle(Context context, String faxJobId) {
            LOG.debug("BROADCASE_added_FAXJOB");
            LOG.debug("faxjobid: {}", faxJobId);
            FaxJob newJob = FaxRepository.findById(faxJobId);
            if (newJob == null) {
                LOG.error(String.format("BROADCASE_added_FAXJOB : faxjob id: %s not found!", faxJobId));
                LOG.debug("reload all faxjobs");
                faxJobs.clear();
                faxJobs.addAll(FaxRepository.getAll());
                faxJobAdapter.notifyDataSetChanged();
            }
            else {
                faxJobs.add(0, newJob);
                faxJobAdapter.notifyDataSetChanged();
            }

            Account account = SessionManager.getAccount();
            if (account != null) {
                updateCredits(account);
            }
            return true;
        }
    };

    /**
     * Fetches the quota for the session user, stores it through SessionManager on an io thread,
     * then writes the formatted free and paid figures on the main thread. Unlike showQuota, it
     * leaves the credit label as it is, and an error leaves both texts unchanged.
     */
    BroadcastHandler<Void> quotaReceiver = new BroadcastHandler<Void>("com.gartaza.extrafax.refresh_quota") {
        @Override
        protected Void parse(Bundle data) {
            return null;
        }
        @Override
        public boolean handle(Context context, Void unused) {
            LOG.debug("BROADCAST_REFRESH_QUOTA");
            Disposable disposable = ApiClient.fetchQuota(context, SessionManager.getAccount().getUserId())
                    .observeOn(Schedulers.io())
                    .map(new Function<Quota, Quota>() {
                        @Override
                        public Quota apply(Quota quota) {
                            SessionManager.updateQuota(quota);
                            return quota;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableObserver<Quota>() {
                        @Override
                        public void onComplete() { }

                        @Override
                        public void onNext(Quota quota) {
                            final String freeQuota = CreditFormatter.format(quota.freeCredits);
                            final String paidQuota = CreditFormatter.format(quota.credits);

                            Log.d("abc", String.format("free: %s paid: %s", freeQuota, paidQuota));
                            paidText.setText(paidQuota);
                            freeText.setText(freeQuota);
                        }

                        @Override
                        public void onError(Throwable t) { }
                    });

            // Kept in disposables so that a fetch still running at onDestroy is cancelled.
            disposables.add(disposable);
            return true;
        }
    };

    /**
     * Redraws the login menu icon after a login change. When a photo URL is stored, Picasso loads
     * it and the bitmap becomes the icon; otherwise the icon is set to the account drawable.
     * onPrepareLoad is empty, so the placeholder never reaches the icon.
     */
    BroadcastHandler<LoginInfo> loginReceiver = new BroadcastHandler<LoginInfo>("com.gartaza.extrafax.refresh_login") {
        @Override
        protected LoginInfo parse(Bundle data) {
            return data.getParcelable("login");
        }
        @Override
        public boolean handle(Context context, LoginInfo receivedObject) {
            LOG.debug("BROADCAST_REFRESH_LOGIN");

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(FaxListFragment.this.getContext());
            String type = preferences.getString("pref_account_type", "0");
            String mode = preferences.getString("pref_login_sync", "0");
            String userid = preferences.getString("pref_login_id", "");
            String idToken = preferences.getString("pref_id_token", "");
            String photoUrl = preferences.getString("pref_photo_url", "");

            if (!photoUrl.isEmpty()) {
                Picasso.get().load(photoUrl).placeholder(DrawableIds.ic_account).into(avatarTarget = new Target() {
                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }

                    @Override
                    public void onBitmapLoaded(Bitmap profileImg, Picasso.LoadedFrom from) {
                        // The try absorbs any failure while turning the bitmap into a drawable,
                        // for example when getActivity() returns null after the fragment has
                        // detached; the icon then keeps whatever it showed before.
                        try {
                            BitmapDrawable bmpDraw = new BitmapDrawable(FaxListFragment.this.getActivity().getResources(), profileImg);
                            loginMenuItem.setIcon(bmpDraw);
                        }
                        catch (Exception ex)
                        {
                        }
                    }
                });
            }
            else
                loginMenuItem.setIcon(DrawableIds.ic_account);
            return true;
        }
    };

    /**
     * Reads a Quota parcel from the "quota" extra. A null bundle or a missing key gives null, and
     * handle then draws nothing. A present quota goes to showQuota, which also sets the label from
     * creditType.
     */
    BroadcastHandler<Quota> updateQuotaReceiver = new BroadcastHandler<Quota>("com.gartaza.extrafax.update_quota") {
        @Override
        protected Quota parse(Bundle data) {
            Quota quota = null;
            if (data != null && data.containsKey("quota")) {
                quota = data.getParcelable("quota");
            }
            return quota;
        }

        @Override
        public boolean handle(Context context, Quota quota) {
            LOG.debug("updateQuotaBroadcastHandler");
            if (quota != null) {
                showQuota(quota.freeCredits, quota.credits, quota.creditType);
            }
            return true;
        }
    };

    /**
     * An empty or missing simple_messages list forces a server fetch through loadMessages(true); a
     * non-empty list only recounts the badge through MessageCounts.
     */
    BroadcastHandler<ArrayList<FaxMessage>> messageReceiver = new BroadcastHandler<ArrayList<FaxMessage>>("com.gartaza.extrafax.refresh_message") {
        @Override
        protected ArrayList<FaxMessage> parse(Bundle data) {
            return data.getParcelableArrayList("simple_messages");
        }
        @Override
        public boolean handle(Context context, ArrayList<FaxMessage> simpleMessages) {
            LOG.debug("BROADCAST_REFRESH_MESSAGE");
            if (simpleMessages == null || simpleMessages.size() == 0) {
                loadMessages(true);
            }
            else {
                loadMessages(false);
            }
            return true;
        }
    };

    /**
     * Leaves it to RateUsIntents to decide whether to show the prompt; the same check also runs at
     * the end of onCreateView.
     */
    BroadcastHandler<Void> rateUsReceiver = new BroadcastHandler<Void>("com.gartaza.extrafax.rate_us") {
        @Override
        protected Void parse(Bundle data) {
            return null;
        }
        @Override
        public boolean handle(Context context, Void data) {
            LOG.debug("updateLocalBroadcastRateUsHandler");
            RateUsIntents.showIfNeeded(FaxListFragment.this.getActivity());
            return true;
        }
    };

    /**
     * Maps each action string to its handler for BroadcastReceiverManager. Field initializers run
     * in declaration order, so the handlers must stay declared above this map: otherwise they
     * would still be null here, and ImmutableMap rejects null values. A repeated action would make
     * build() throw.
     */
    Map<String, ActionHandler> receiversByAction = ImmutableMap.<String, ActionHandler>builder()
            .put(addedJobReceiver.getAction(), addedJobReceiver)
            .put(updateJobReceiver.getAction(), updateJobReceiver)
            .put(quotaReceiver.getAction(), quotaReceiver)
            .put(messageReceiver.getAction(), messageReceiver)
            .put(updateQuotaReceiver.getAction(), updateQuotaReceiver)
            .put(rateUsReceiver.getAction(), rateUsReceiver)
            .put(loginReceiver.getAction(), loginReceiver)
            .build();

    /**
     * Registered with the activity at the end of onCreateView and unregistered in onDestroy.
     */
    BroadcastReceiverManager receiverManager = new BroadcastReceiverManager(receiversByAction);

    /**
     * Sets up the menu each time it is created, including after the invalidateOptionsMenu call on
     * search collapse. It caches the three menu items used elsewhere, hides login for edition "H",
     * loads the avatar, sets the notice item from the cached load result and builds a new
     * SearchView for the search item.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(MenuIds.menu_list, menu);

        messagesMenuItem = menu.findItem(ViewIds.credit);
        noticeMenuItem = menu.findItem(ViewIds.submenu_id);
        loginMenuItem = menu.findItem(ViewIds.sync_login);
        loginMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                startLogin();
                // Returning false lets normal menu handling continue after the login starts, so
                // the click also reaches onOptionsItemSelected, which passes it to super.
                return false;
            }
        });

        // Recounts the badge now that messagesMenuItem exists; before the menu is created, the
        // null checks skip the badge update.
        loadMessages(false);

        LoadResult loadResult = ApiManager.getInstance().getLoadResult();
        if ("H".equalsIgnoreCase(AppConfig.getInstance().getConfig().getEdition())) {
            loginMenuItem.setVisible(false);
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        String type = preferences.getString("pref_account_type", "0");
        String mode = preferences.getString("pref_login_sync", "0");
        String userid = preferences.getString("pref_login_id", "");
        String idToken = preferences.getString("pref_id_token", "");
        String photoUrl = preferences.getString("pref_photo_url", "");

        // Same avatar load as in loginReceiver: the icon changes only when the bitmap arrives.
        if (!photoUrl.isEmpty()) {
            Picasso.get().load(photoUrl).placeholder(DrawableIds.ic_account).into(avatarTarget = new Target() {
                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }

                @Override
                public void onBitmapLoaded(Bitmap profileImg, Picasso.LoadedFrom from) {
                    try {
                        BitmapDrawable bmpDraw = new BitmapDrawable(getActivity().getResources(), profileImg);
                        loginMenuItem.setIcon(bmpDraw);
                    }
                    catch (Exception ex)
                    {
                    }
                }
            });
        }

        // Without a cached load result the notice item is hidden; with one, the result's options
        // decide.
        if (loadResult != null) {
            updateNoticeMenu(loadResult.options);
            FaxSettings settings = loadResult.getSettings().faxSettings;
        }
        else updateNoticeMenu(null);

        MenuItem searchItem = menu.findItem(ViewIds.search);
        // A new SearchView, themed for the action bar, is built on every menu creation and stored
        // in searchView; the delete action reads the current query from it.
        searchView = new SearchView(mainActivity.getSupportActionBar().getThemedContext());
        MenuItemCompat.setActionView(searchItem, searchView);
        searchView.setIconifiedByDefault(false);

        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                emptyView.setText(ResourceIds.empty_fax_list);
                // Passing false clears the text without submitting it. The text change still
                // reaches onQueryTextChange, which resets the filter with an empty query.
                searchView.setQuery("", false);
                addButton.show();

                // Expanding search hid the messages item. This recomputes its visibility from the
                // unread count instead of forcing it back on.
                refreshMessagesBadge();

                // Hides the keyboard from whichever view has focus, if there is one.
                View view = mainActivity.getCurrentFocus();
                if (view != null) {
                    InputMethodManager iMMgr =
                            (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    iMMgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                // Rebuilding the menu calls onCreateOptionsMenu again, which replaces the cached
                // items and searchView.
                getActivity().invalidateOptionsMenu();
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                emptyView.setText(ResourceIds.no_search_result);
                addButton.hide();
                // The messages item is hidden while searching.
                messagesMenuItem.setVisible(false);
                item.getActionView().requestFocus();
                InputMethodManager iMMgr =
                        (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput flips the keyboard's state, so it is shown while it is hidden.
                iMMgr.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                return true;
            }
        });

        // Every keystroke and every submit reapplies the adapter filter; returning true on submit
        // marks it as handled.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String q) {
                faxJobAdapter.getFilter().filter(q);
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String q) {
                faxJobAdapter.getFilter().filter(q);
                return true;
            }
        });
    }

    MenuItem messagesMenuItem = null;
    MenuItem noticeMenuItem = null;
    MenuItem loginMenuItem = null;
    /** Picasso holds its targets weakly: the list keeps the avatar's until it is loaded. */
    Target avatarTarget;
    private static final int IN_APP_ACTIVITY_INTENT = 1103;
    private static final int ACTIVITY_MESSAGE_INTENT = 1104;
    private static final int CREATE_FAX_INTENT = 1105;
    private static final int FAX_JOB_DETAIL_INTENT = 1001;

    /**
     * The null check covers calls such as refreshMessagesBadge's that can run before
     * onCreateOptionsMenu has stored the item.
     */
    void setMessagesMenuVisible(boolean visible) {
        if (messagesMenuItem != null) {
            messagesMenuItem.setVisible(visible);
        }
    }

    /**
     * Looks up the quota views and sets them up by the app name from AppConfig. Two names hide the
     * credit label and the free figure, leaving only the paid figure; a third name hides the whole
     * quota block. Tapping the block opens InAppActivity, and its OK result redraws the credits.
     */
    void bindViews(View view, Activity activity)
    {
        quotaLayout = view.findViewById(ViewIds.quota_layout);
        freeText = view.findViewById(ViewIds.free_text);
        paidText = view.findViewById(ViewIds.paid_text);
        avatarButton = view.findViewById(ViewIds.avatar_button);
        creditLabel = view.findViewById(ViewIds.credit_label);

        quotaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, InAppActivity.class);
                startActivityForResult(intent, IN_APP_ACTIVITY_INTENT);
            }
        });

        if ("snapfax".equals(AppConfig.getInstance().getConfig().getName()) || "fax886".equals(AppConfig.getInstance().getConfig().getName())) {
            creditLabel.setVisibility(View.GONE);
            freeText.setVisibility(View.GONE);
        }

        else if ("extrafax".equals(AppConfig.getInstance().getConfig().getName())) {
            quotaLayout.setVisibility(View.GONE);
        }
    }

    void printCredits() {
        Account account = SessionManager.getAccount();
        // Logs nothing without an account (a read-only start after a failed load), like updateCredits.
        if (account != null) {
            Log.d("qq", "print credit: " + String.format("free: %s, credits: %s", account.getFreeQuota(), account.getCredits()));
        }
    }

    /**
     * Builds the screen in a fixed order. The host is cast first because almost every later step
     * uses mainActivity. Then the credits are drawn from the session account, the list is bound to
     * the repository contents and listeners are attached. Next the settings check decides whether
     * new faxes can be added, the receivers are registered, and a first unforced refresh starts
     * the server load.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        mainActivity = (MainActivity) super.getActivity();

        faxApi = new FaxNumbersRequest(mainActivity, "");
        faxApi.load();

        View rootView = inflater.inflate(LayoutIds2.fragment_fax_list, container, false);
        bindViews(rootView, mainActivity);

        printCredits();
        Account account = SessionManager.getAccount();
        if (account != null) {
            updateCredits(account);
        }

        addButton = (FloatingActionButton) rootView.findViewById(ViewIds.add_button);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mainActivity, CreateFaxJobActivity.class);
                startActivityForResult(intent, CREATE_FAX_INTENT);
            }
        });

        listView = (ListView) rootView.findViewById(ViewIds.list_view);
        hintText = (TextView) rootView.findViewById(ViewIds.hint_text);

        faxJobs = FaxRepository.getAll();

        faxJobAdapter = new FaxJobListAdapter(mainActivity.getApplication(), faxJobs);
        listView.setAdapter(faxJobAdapter);

        // swipe refresh
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(ViewIds.swipe_refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    refreshAllData(true);
                } catch (Exception e) {
                    LOG.error("refresh error: " + e.getMessage());
                } finally {
                    // reloadData returns as soon as the Rx chain is subscribed, so finally stops
                    // the swipe indicator right away; the progress HUD from reloadData is what
                    // shows the actual load.
                    refreshLayout.setRefreshing(false);
                }
            }
        });

        // Multiple-modal choice turns a long press into the contextual action mode set up below.
        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FaxJob job = (FaxJob) parent.getItemAtPosition(position);
                // A null job or a null status shows the error in a dialog and opens nothing.
                if (job == null) {
                    LOG.error(String.format("faxjob is null at: %d", position));
                    DialogHelper.showMessage(getActivity(),String.format("faxjob is null at: %d", position));
                    return;
                }
                String status = job.status;
                if (status == null) {
                    LOG.error(String.format("faxjob status is null at: %d", position));
                    DialogHelper.showMessage(getActivity(),String.format("faxjob status is null at: %d", position));
                    return;
                }

                // Only unarchived drafts reopen in the editor, using the draft's local id.
                // Archived drafts and every other status open the detail screen, which is also
                // told whether the settings are invalid.
                if (status.equalsIgnoreCase("Draft") && !job.archived) {
                    // navigate to create fax job page
                    Intent intent = new Intent(mainActivity, CreateFaxJobActivity.class);
                    intent.putExtra("draft_faxjobid", job.id);
                    startActivityForResult(intent, CREATE_FAX_INTENT);
                } else {

                    Intent intent = new Intent(mainActivity, FaxJobDetailActivity.class);
                    intent.putExtra("faxJobId", job.id);
                    intent.putExtra("settingErrors", hasSettingErrors);
                    startActivityForResult(intent, FAX_JOB_DETAIL_INTENT);
                }
            }
        });

        listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                mainActivity.getMenuInflater().inflate(MenuIds.fax_job_cab, menu);
                faxJobAdapter.setSelectionMode(true);
                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                SparseBooleanArray selected = faxJobAdapter.getSelectedIds();
                if (item.getItemId() == ViewIds.delete_selected_faxjob) {
                    if (selected.size() > 0) {
                        // The jobs are collected by adapter position before any deletion, because
                        // removing items from faxJobs while positions are still being read would
                        // shift the later positions. Each deletion has its own try, so a failure
                        // is logged and only that job stays in the list.
                        ArrayList<FaxJob> items = new ArrayList<FaxJob>();
                        for (int i = 0; i < selected.size(); i++) {
                            String output = " ";
                            output += String.valueOf(selected.keyAt(i)) + ",";
                            items.add((FaxJob) faxJobAdapter.getItem(selected.keyAt(i)));
                        }

                        // call delete
                        for (FaxJob job : items) {
                            try {
                                FaxRepository.delete(job);
                                // The database row is removed first, then the job's files, then
                                // the list entry; an exception at any step skips the remaining
                                // steps for that job only.
                                FaxRepository.deleteFiles(getActivity(), job);
                                faxJobs.remove(job);
                            } catch (Exception e) {
                                e.printStackTrace();
                                LOG.error(e.getMessage());
                            }
                        }

                        Toast.makeText(mainActivity, ResourceIds.fax_jobs_deleted, Toast.LENGTH_SHORT).
                                show();

                        // need to refilter when search query is present
                        if (!searchView.getQuery().toString().isEmpty()) {
                            // While a query is active, the filtered rows are rebuilt from the
                            // changed list.
                            faxJobAdapter.getFilter().filter(searchView.getQuery());
                        }
                        faxJobAdapter.notifyDataSetChanged();
                    }
                    // finish() closes the action mode even when nothing was selected, and
                    // onDestroyActionMode then clears the adapter selection.
                    mode.finish();
                }
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                faxJobAdapter.clearSelection();
            }

            // Drafts and completed jobs are selected at once; any other job asks for confirmation
            // first. Confirming selects it and retitles the mode, while declining unselects it and
            // unchecks the row, which calls back here with checked false. The title below is set
            // immediately, so a pending job is not counted yet: with two jobs selected, checking
            // an unfinished job shows 2 until it is confirmed, then 3.
            @Override
            public void onItemCheckedStateChanged(final ActionMode mode, final int position, long id, final boolean checked) {
                if (checked) {
                    FaxJob faxJob = (FaxJob) faxJobAdapter.getItem(position);
                    if ("Draft".equalsIgnoreCase(faxJob.status) || Boolean.TRUE.equals(faxJob.completed)) {
                        faxJobAdapter.selectView(position, checked);
                    }
                    else {
                        String message = getString(ResourceIds.confirm_select_unfinished);

                        DialogHelper.showTwoButtonAlert(getContext(), "", message, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            faxJobAdapter.selectView(position, checked);

                            final int checkedCount = faxJobAdapter.getSelectedIds().size();
                            final String checkedTitle = ApiManager.getInstance().formatText(ResourceIds.selected_count, checkedCount);
                            mode.setTitle(checkedTitle);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            faxJobAdapter.unselectView(position);
                            listView.setItemChecked(position, false);
                        }
                    });
                    }
                }
                else {
                    faxJobAdapter.unselectView(position);
                }

                final int checkedCount = faxJobAdapter.getSelectedIds().size();
                final String checkedTitle = ApiManager.getInstance().formatText(ResourceIds.selected_count, checkedCount);

                mode.setTitle(checkedTitle);
            }

            // Returning false reports that the action menu was not changed.
            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }
        });

        // The ListView shows this view while the adapter is empty; the search listeners switch its
        // text between the empty-list message and the no-result message.
        emptyView = (TextView) rootView.findViewById(ViewIds.empty_view);
        listView.setEmptyView(emptyView);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mainActivity.getBaseContext());
        UserSettings settings = UserSettings.fromPreferences(sharedPref);
        // Any validation error hides the add button and shows the hint; the same flag is later
        // sent to the detail screen.
        if (SettingsValidator.validate(settings).size() > 0) {
            hasSettingErrors = true;
            hintText.setVisibility(View.VISIBLE);
            addButton.hide();
        } else {
            hasSettingErrors = false;
            hintText.setVisibility(View.GONE);
            addButton.show();
        }

        // Registered only after every view the handlers touch has been bound.
        this.receiverManager.register(mainActivity);

        // The call is unforced, so the throttle applies; on a fresh fragment lastRefreshDate is
        // still null, so the load runs.
        refreshAllData(false);

        RateUsIntents.showIfNeeded(getActivity());
        return rootView;
    }

    /**
     * Recounts the message badge on every call. Unless forced, it then skips the server reload
     * while lastRefreshDate plus one unit of DateFormatter.add is still in the future. The time is
     * recorded before reloadData starts, so a load that fails later still counts for the throttle.
     * Example: an onResume right after onCreateView finds the fresh time inside the window and
     * returns after the badge step. Exceptions are logged and not rethrown.
     */
    void refreshAllData(boolean forced) {
        try {
            LOG.debug("refreshAllData : forced: {}", forced);
            loadMessages(false);
            if (!forced) {

                if (lastRefreshDate != null) {
                    Date d = DateFormatter.add(lastRefreshDate, 1);
                    if (d.after(new Date())) {
                        return;
                    }
                }
            }

            lastRefreshDate = new Date();
            reloadData(forced);
            Log.d(TAG, "after reloadData");
            printCredits();
        } catch (Exception e) {
            LOG.error(e.getMessage());
        }
    }

    /**
     * ApiManager.load runs on a new thread, and the HUD spinner is shown on subscription and
     * dismissed in doFinally after success, error or disposal. LoadJobsMapper then syncs
     * unfinished jobs on another new thread, and FullLoadCallback receives the result on the main
     * thread. Of the two subscribeOn calls, RxJava uses the one nearest the source.
     */
    void reloadData(final boolean refresh) {
        Log.d(TAG, "reloadData");
        printCredits();
        LOG.debug("reloadData");
        MainActivity activity = mainActivity;

        Observable<LoadResult> loadResults = ApiManager.getInstance()
                .load(activity, refresh);

        KProgressHUD spinner = ProgressHudFactory.showSpinner(activity);

        Disposable reload = loadResults.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                       @Override
                       public void accept(Disposable disposable) {
                           spinner.show();
                       }
                   }
                )
        .doFinally(new Action() {
               @Override
               public void run() {
                   spinner.dismiss();
               }
           }
        )
        .observeOn(Schedulers.newThread())
        .flatMap(new LoadJobsMapper(this, activity))
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeWith(new FullLoadCallback(this, activity, refresh));

        // Added so that onDestroy cancels a load that is still running.
        disposables.add(reload);
        LOG.debug("endofline reload data");
    }

    /**
     * Saves the job query result through JobQueryResultSaver. LoadJobsResultConsumer calls it with
     * the callbacks that finish its Observable.
     */
    final void runSync(JobQueryResult result, Transaction.Success onSuccess, Transaction.Error onError) {
        JobQueryResultSaver.save(result, onSuccess, onError);
    }

    /**
     * Applies a finished load in order: the activity gets the result first, then the credits are
     * redrawn from the session account, the badge is recounted and the notice item is set from the
     * result's options.
     */
    final void onFullLoad(LoadResult loadResult) {
        mainActivity.applyLoadResult(loadResult);
        updateCredits(SessionManager.getAccount());
        refreshMessagesBadge();
        updateNoticeMenu(loadResult.options);
    }

    /**
     * Counts unread messages on an io thread and applies the result on the main thread. The badge
     * count is read only when the unread count is above zero; otherwise the pair carries 0. For
     * example, 3 unread with a badge count of 5 gives (3, 5), and 0 unread gives (0, 0). Errors
     * leave the menu as it was, and synchronized covers only building the chain.
     */
    synchronized void refreshMessagesBadge() {

        Disposable disposable = Observable
                .just(true)
                .observeOn(Schedulers.io())
                .map(new Function<Boolean, Pair<Long, Long>>() {
                    @Override
                    public Pair<Long, Long> apply(Boolean aBoolean) {
                        long unreadCount = MessageCounts.getUnreadCount();
                        long size = 0;
                        if (unreadCount > 0) {
                            size = MessageCounts.getBadgeCount();
                        }

                        return new Pair<Long, Long>(unreadCount, size);
                    }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Pair<Long, Long>>() {
                       @Override
                       public void onComplete() {

                       }

                       @Override
                       public void onNext(Pair<Long, Long> result) {
                           // The messages item is shown only while unread messages exist, and its
                           // badge changes only then.
                           setMessagesMenuVisible(result.first > 0);

                           if (result.first > 0) {
                               updateMessagesBadge(result.second);
                           }
                       }

                       @Override
                       public void onError(Throwable e) {

                       }
                   }
                );

        disposables.add(disposable);
    }

    /**
     * Disposing the composite cancels pending loads, quota fetches and badge counts; unregistering
     * keeps broadcasts from reaching handlers that touch this fragment's views.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        disposables.dispose();
        receiverManager.unregister(mainActivity);
    }


    /**
     * Every return to the screen requests an unforced refresh; the throttle in refreshAllData
     * keeps this from reloading right after onCreateView.
     */
    @Override
    public void onResume() {
        super.onResume();
        LOG.debug("onResume");

        refreshAllData(false);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Linear search on jobId (not id) with a case-insensitive comparison; the first match wins. A
     * null jobId or a null list gives null, and null entries or entries without a jobId are logged
     * and skipped. Example: "ab12" matches a job whose jobId is "AB12".
     */
    static FaxJob findByJobId(List<FaxJob> faxJobList, String jobId) {
        FaxJob result = null;

        if (jobId != null) {
            LOG.debug("find by job id: " + jobId);
            if (faxJobList != null) {
                for (FaxJob faxJob: faxJobList) {
                    if (faxJob == null) {
                        LOG.error("faxjob is null ");
                        continue;
                    }
                    if (faxJob.jobId == null) {
                        LOG.error("findByJobId job id is null : " + faxJob.id);
                        continue;
                    }
                    if (jobId.equalsIgnoreCase(faxJob.jobId)) {
                        result = faxJob;
                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Shows or hides the notice item from the load result's options, and opens the announcement
     * automatically once for each notice hash.
     */
    private void updateNoticeMenu(ImportantNotice options) {

        if (options == null) {
            if (noticeMenuItem != null) {
                noticeMenuItem.setVisible(false);
            }
            return;
        }

        if (options.visible) {
            if (noticeMenuItem != null) {
                noticeMenuItem.setVisible(true);
            }

            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mainActivity.getBaseContext());
            String showedHash = sp.getString("PREF_SHOWED_IMPORTANT_NOTICES", "");
            // A stored hash equal to options.hash means this notice was already opened, so only
            // the menu item is shown.
            if (showedHash == null || showedHash.equals(options.hash)) {
                return;
            }

            // The hash is written synchronously with commit before the popup is posted, so a later
            // call, for example from the next load, finds it and does not open the same notice
            // again.
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("PREF_SHOWED_IMPORTANT_NOTICES", options.hash);
            editor.commit();

            // auto open popup
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs 500 ms after posting, on the Looper of the thread that built the
                    // Handler; both callers run on the main thread.
                    Intent intent = new Intent(mainActivity, AnnouncementActivity.class);
                    intent.putExtra("url", options.url);
                    FaxListFragment.this.startActivity(intent);
                }
            }, 500);
        }
        else {
            if (noticeMenuItem != null) {
                noticeMenuItem.setVisible(false);
            }
        }
    }

    /**
     * Opens SignInActivity for a result, in login mode, with the configured server client id and
     * automatic closing; the LOGIN_REQUEST_CODE branch of onActivityResult handles the result.
     */
    private void startLogin()
    {
        try {
            // declares the checked exception handled below
            if (false) {
                throw new ClassNotFoundException();
            }
            // reading a static field initializes the sign-in activity class
            Logger signInLogger = SignInActivity.LOGGER;
            Intent intent = new Intent(getContext(), SignInActivity.class);
            intent.putExtra("login_mode", true);
            intent.putExtra("server_client_id", AppConfig.getInstance().getConfig().getServerClientId());
            intent.putExtra("auto_close_after_login", true);
            startActivityForResult(intent, LOGIN_REQUEST_CODE);
        }
        catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The credit item opens the messages screen, and returning from it recounts the badge. The
     * notice item reopens the announcement only when the cached options are visible and have a
     * non-empty URL, and the click is consumed either way. Other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int menuId = item.getItemId();

        if (menuId == ViewIds.credit) {
            Intent intent = new Intent(mainActivity, ActivityMessages.class);
            startActivityForResult(intent, ACTIVITY_MESSAGE_INTENT);
            return true;
        }
        else if (menuId == ViewIds.submenu_id) {
            LoadResult loadResult = ApiManager.getInstance().getLoadResult();
            ImportantNotice options = null;
            if (loadResult != null) options = loadResult.options;

            if (options != null) {
                if (options.visible && !options.url.isEmpty()) {

                    Intent intent = new Intent(mainActivity, AnnouncementActivity.class);
                    intent.putExtra("url", options.url);
                    startActivity(intent);
                }
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Always recounts the badge through MessageCounts first. A forced call also fetches messages
     * for the session account and recounts again on success; a failed fetch leaves the first count
     * in place.
     */
    private synchronized void loadMessages(boolean forced) {
        refreshMessagesBadge();

        if (forced) {
            Account account = SessionManager.getAccount();
            MessageSync.fetchMessages(mainActivity, account, new ApiCallback<List<FaxMessage>>() {
                @Override
                public void onResult(ApiResponse<List<FaxMessage>> response) {
                    if (response.isSuccess()) {
                        refreshMessagesBadge();
                    }
                }
            });
        }
    }

    /**
     * Parses the account's free quota and credits strings as BigDecimal, treating null or empty as
     * zero, then passes them with the quota mode to showQuota. Example: a free quota of "12.5" and
     * credits of "" give 12.5 and 0. A non-numeric string makes the BigDecimal constructor throw
     * NumberFormatException. A null account is only logged.
     */
    void updateCredits(Account account) {
        if (account != null) {
            BigDecimal freeCredits = BigDecimal.ZERO;
            BigDecimal paidCredits = BigDecimal.ZERO;

            if (account.getFreeQuota() != null && !account.getFreeQuota().isEmpty()) {
                freeCredits = new BigDecimal(account.getFreeQuota());
            }

            if (account.getCredits() != null && !account.getCredits().isEmpty()) {
                paidCredits = new BigDecimal(account.getCredits());
            }

            showQuota(freeCredits, paidCredits, account.getQuotaMode());
        }
        else {
            LOG.error("updateCreditControl efaxuser is null");
        }
    }

    /**
     * Formats both amounts with CreditFormatter; after choosing the label it writes the paid
     * amount to paidText and the free amount to freeText.
     */
    void showQuota(BigDecimal freeCredits, BigDecimal paidCredits, String mode) {
        String freeQuota = CreditFormatter.format(freeCredits);
        String paidQuota = CreditFormatter.format(paidCredits);

        // Mode "M", in any case, labels the free figure as a monthly quota. Any other mode, or
        // null, labels it as credits.
        if (mode != null && mode.equalsIgnoreCase("M")) {
            creditLabel.setText(ApiManager.getInstance().getText(ResourceIds.monthly_quota));
        }
        else {
            creditLabel.setText(ApiManager.getInstance().getText(ResourceIds.credits));
        }

        paidText.setText(paidQuota);
        freeText.setText(freeQuota);
    }

    /**
     * Does nothing before the menu exists. Example of the narrowing: a count of 2147483648 becomes
     * -2147483648.
     */
    void updateMessagesBadge(long count) {
        if (messagesMenuItem != null) {
            // The messages item's icon must be a LayerDrawable, or this cast throws. The count is
            // narrowed to int.
            LayerDrawable icon = (LayerDrawable) messagesMenuItem.getIcon();
            BadgeUtils.setBadgeCount(mainActivity, icon, (int) count);
        }
    }
}
