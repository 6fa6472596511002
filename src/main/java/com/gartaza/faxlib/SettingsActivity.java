/*
 * Builds the app's settings screen. The activity reads the signed-in account from SessionManager,
 * settles the userInfo record, and then places a preference fragment over the content area. The
 * fragment fills in account, monthly-plan, fax-option and about entries, and removes some of them
 * according to account data, app name, login type and server config. Edits to email, full name and
 * page size are written into the activity's shared userInfo and sent through updateUserSettings;
 * the old value comes back if the user cancels the retry dialog. Returning from sign-in or backup
 * sets a flag, and the next resume then rebuilds the fragment.
 */
package com.gartaza.faxlib;

import android.app.FragmentTransaction;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.gartaza.faxlib.Api.ApiCallback;
import com.gartaza.faxlib.Api.ApiResponse;
import com.gartaza.faxlib.Api.ApiTask;
import com.gartaza.faxlib.Api.FaxNumbersRequest;
import com.gartaza.faxlib.Api.UserInfo;
import com.gartaza.faxlib.Api.UserService;
import com.gartaza.faxlib.Api.UserSettings;
import com.gartaza.faxlib.Api.DeleteAccountResult;
import com.gartaza.faxlib.Api.DeleteAccountTask;
import com.gartaza.faxlib.Api.WebPortalLoginParams;
import com.gartaza.faxlib.Api.WebPortalLoginResult;
import com.gartaza.faxlib.Api.WebPortalLoginTask;
import com.gartaza.faxlib.activities.SimpleWebViewActivity;
import com.gartaza.faxlib.googledrivebackup.BackupSettingsActivity;
import com.gartaza.faxlib.googledrivebackup.SignInActivity;
import com.gartaza.faxlib.model.IconPreference;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import fax.app.ApiManager;
import fax.app.CacheCleaner;
import fax.app.DateFormatter;
import fax.app.DialogHelper;
import fax.app.FeedbackLogFiles;
import fax.app.RateUsIntents;
import fax.app.SessionManager;
import fax.app.SettingsStore;
import fax.app.UrlBuilder;
import fax.app.UserSettingsUpdater;
import fax.app.ZipUtils;

import app.fax.EmailValidator;
import app.fax.ExceptionMessages;
import app.fax.FullLoadData;
import app.fax.ResourceIds;
import app.fax.ThemeResourceIds;
import app.fax.UserPreferences;

import permission.PermissionHandler;

import model.Account;

/**
 * Hosts the settings fragment and owns the state it reads: account, userInfo and userSettings. The
 * fragment calls back into this activity to start sign-in, sign-out and backup, and to compose the
 * feedback email. userSettings must be set before the fragment's onCreate runs, and userInfo
 * before any edit listener fires.
 */
public class SettingsActivity extends AppCompatActivity {

    static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(SettingsActivity.class);
    static String TAG = "SettingsActivity";

    /**
     * Request codes for startActivityForResult. onActivityResult handles both the same way, by
     * marking the screen for a rebuild.
     */
    private static int SIGN_IN_REQUEST = 1001;
    private static int BACKUP_REQUEST = 1002;

    Account account;
    /**
     * userInfo is the editable record that the fragment's listeners change in place and send to
     * the server whole. Fields are restored in it when an update is cancelled.
     */
    UserInfo userInfo;
    /**
     * Supplies deleteAccountEnabled. It is taken from the running fax job when there is one,
     * otherwise it is a fresh UserSettings.
     */
    UserSettings userSettings;

    PermissionHandler permissionHelper;

    /**
     * Set by onActivityResult and cleared in onResumeFragments, so each return from a started
     * activity causes one rebuild, at a point where fragment transactions can be committed.
     */
    private boolean needsRefresh = false;

    /**
     * Builds the preference list from XML, then fills in values and removes entries depending on
     * the session account and the app configuration. Every rebuild creates a new instance, so each
     * rule below is applied again to the current session.
     */
    public static class SettingsFragment extends PreferenceFragment {

        /**
         * Cached in onCreate. The cast there means this fragment works only when attached to a
         * SettingsActivity.
         */
        SettingsActivity activity = null;

        /**
         * References kept from findPreference so that the listeners and the removal code further
         * down can reach them.
         */
        PreferenceScreen preferenceScreen;
        PreferenceCategory userInfoCategory;
        PreferenceCategory faxOptionsCategory;
        PreferenceCategory aboutCategory;

        PreferenceCategory monthlyPlanCategory;

        Preference webPortalPref;

        EditTextPreferenceWithValue cutOffDatePref;
        EditTextPreferenceWithValue serviceEndDatePref;
        EditTextPreferenceWithValue accountNoPref;

        EditTextPreferenceWithValue userIdPref;
        EditTextPreferenceWithValue emailPref;
        EditTextPreferenceWithValue fullNamePref;
        EditTextPreferenceWithValue appVersionPref;

        Preference applyMonthlyPlanPref;
        Preference viewFaxLogsPref;
        Preference faqPref;

        Preference creditsPref;
        Preference contactUsPref;
        Preference rateAppPref;

        IconPreference signInPref;
        ListPreferenceWithValue pageSizePref;

        Preference backupPref;

        Preference renewPlanPref;

        PreferenceWithTextColor deleteAccountPref;

        // Picasso holds its targets weakly: the fragment keeps the photo's.
        Target photoTarget;

        /**
         * Runs once per fragment instance. Values, listeners and removals all come from the
         * session state at this moment, not from any saved fragment state.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Needed first: the deleteAccountEnabled check below and every listener read the
            // activity's userSettings and userInfo through this reference.
            activity = (SettingsActivity) getActivity();

            // Inflates the XML named by ThemeResourceIds. Every key looked up below must exist in
            // it, because the results are used directly and a missing key would raise
            // NullPointerException.
            addPreferencesFromResource(ThemeResourceIds.themeBetaId);

            preferenceScreen = (PreferenceScreen) findPreference("preferenceScreen");
            monthlyPlanCategory = (PreferenceCategory) findPreference("preference_category_monthly_plan");
            userInfoCategory = (PreferenceCategory) findPreference("preference_category_user_information");

            cutOffDatePref = (EditTextPreferenceWithValue) findPreference("pref_monthly_plan_cut_off_date");
            serviceEndDatePref = (EditTextPreferenceWithValue) findPreference("pref_service_end_date");
            accountNoPref = (EditTextPreferenceWithValue) findPreference("pref_monthly_plan_account_no");

            faxOptionsCategory = (PreferenceCategory) findPreference("preference_category_fax_options");

            userIdPref = (EditTextPreferenceWithValue) findPreference("pref_user_id");
            fullNamePref = (EditTextPreferenceWithValue) findPreference("pref_your_name");
            emailPref = (EditTextPreferenceWithValue) findPreference("email");
            pageSizePref = (ListPreferenceWithValue) findPreference("pref_page_size");

            aboutCategory = (PreferenceCategory) findPreference("preference_category_about");
            applyMonthlyPlanPref = findPreference("apply_monthly_plan_button");
            viewFaxLogsPref = findPreference("view_fax_logs_button");
            rateAppPref = findPreference("rate_this_app_button");
            deleteAccountPref = (PreferenceWithTextColor) findPreference("delete_account_button");

            // The delete-account entry stays only when the server settings enable it; otherwise it
            // is dropped from the about section.
            if(!activity.userSettings.deleteAccountEnabled) {
                aboutCategory.removePreference(deleteAccountPref);
            }

            webPortalPref = findPreference("web_portal_management_button");

            // Returning true marks the click as handled.
            rateAppPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    showRateUs();
                    return true;
                }
            });

            renewPlanPref = findPreference("renew_plan_button");

            // This local shadows the activity's field. The anonymous listeners capture it, so they
            // act on the account that was current when the screen was built.
            Account account = SessionManager.getAccount();
            // Account actions are wired only when the user id is non-empty. Without one, the
            // web-portal, plan, logs, renew and delete entries carry no click listener unless they
            // are removed further down.
            if(account != null && !account.getUserId().isEmpty()) {

                userIdPref.setText(account.getUserId());
                accountNoPref.setText(account.getAccountNo());

                // Asks the server for a web-portal login URL using the account token and opens it
                // in an external browser. On failure, the API error is mapped to a message and
                // shown in an alert instead.
                webPortalPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        ApiTask apiTask = new ApiTask("getWebPortalLoginUrlTask");
                        WebPortalLoginTask webPortalLoginTask = new WebPortalLoginTask(getActivity(), apiTask);
                        webPortalLoginTask.setCallback(new ApiCallback<WebPortalLoginResult>() {
                            @Override
                            public void onResult(ApiResponse<WebPortalLoginResult> response) {
                                if (!response.isSuccess()) {
                                    String message = ExceptionMessages.getMessage(response.getError());
                                    DialogHelper.showAlert(getActivity(), "", message);
                                    return;
                                }

                                String url = response.getResult().url;
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                                browserIntent.setData(Uri.parse(url));
                                startActivity(browserIntent);
                            }
                        });
                        // Only the token is passed here; the fax-logs entry below uses the same
                        // task with an extra "UserFaxLogs" argument.
                        webPortalLoginTask.execute(new WebPortalLoginParams(account.getToken()));
                        return true;
                    }
                });

                // Builds the monthly-plan URL from the account's name, email and user id. It opens
                // in the app's own web view under the localized plan title, not in an external
                // browser.
                applyMonthlyPlanPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {

                        String url = UrlBuilder.buildMonthlyPlanUrl(getActivity(),
                                account.getFullName(), account.getEmail(), account.getUserId()).toString();
                        String title = activity.getString(ResourceIds.monthlyPlanTitle);
                        Log.d("aab", url);
                        Intent intent = SimpleWebViewActivity.createIntent(getActivity(), url, title, true);
                        startActivity(intent);
                        return true;
                    }
                });

                // Same flow as the web-portal entry. The only difference is the second argument
                // given to WebPortalLoginParams.
                viewFaxLogsPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {

                        ApiTask apiTask = new ApiTask("getWebPortalLoginUrlTask");
                        WebPortalLoginTask webPortalLoginTask = new WebPortalLoginTask(getActivity(), apiTask);
                        webPortalLoginTask.setCallback(new ApiCallback<WebPortalLoginResult>() {
                            @Override
                            public void onResult(ApiResponse<WebPortalLoginResult> response) {
                                if (!response.isSuccess()) {
                                    String message = ExceptionMessages.getMessage(response.getError());
                                    DialogHelper.showAlert(getActivity(), "", message);
                                    return;
                                }

                                String url = response.getResult().url;
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                                browserIntent.setData(Uri.parse(url));
                                startActivity(browserIntent);
                            }
                        });
                        webPortalLoginTask.execute(new WebPortalLoginParams(account.getToken(), "UserFaxLogs"));
                        return true;
                    }
                });

                // Opens the account's renew-plan URL in an external browser. Whenever this
                // listener is set, the check further down has already run and removed the entry if
                // that URL is null or empty.
                renewPlanPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {

                        LOG.debug("renew plan click url: {}", account.getRenewPlanUrl());

                        UrlBuilder.buildMonthlyPlanUrl(getActivity(), account.getFullName(), account.getEmail(), account.getUserId());
                        String url = account.getRenewPlanUrl();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                });

                // A click only opens a confirmation dialog; deletion starts from its OK button.
                deleteAccountPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        showDeleteAccountDialog();
                        return true;
                    }
                });

                // For this app name the fax-logs entry is hidden. The fax886 branch further down
                // hides it as well.
                if("snapfax".equals(AppConfig.getInstance().getConfig().getName())) {
                    userInfoCategory.removePreference(viewFaxLogsPref);
                }
            }

            if(account != null && account.getEmail() != null) {
                LOG.debug("emails: " + account.getEmail());
                emailPref.setText(account.getEmail());
            }

            emailPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {

                    // Read before the preference stores newValue, because returning true below
                    // replaces the stored text.
                    final String text = emailPref.getText();
                    final String email = newValue.toString();

                    // An empty string passes, so the user can clear the email. Only a non-empty
                    // address that EmailValidator rejects is refused, and returning false keeps
                    // the old value.
                    if(email == null || (!email.isEmpty() && !EmailValidator.isValid(email))) {
                        DialogHelper.showMessageRes(activity, ResourceIds.invalidEmailMessage);
                        return false;
                    }

                    LOG.debug(String.format("user settings email: %s -> %s", text, email));

                    // updateUserSettings sends the whole userInfo object, so the new value has to
                    // be written into it before the call (and the old one put back on Cancel).
                    final String oldEmail = activity.userInfo.email;
                    activity.userInfo.email = email;

                    // The callback gets false only after the user cancels the retry dialog. Each
                    // retry sends the same userInfo object again.
                    updateUserSettings(account, activity.userInfo, new ApiCallback<Boolean>() {
                        @Override
                        public void onResult(ApiResponse<Boolean> response) {
                            Boolean updateResult = response.getResult();
                            boolean success = updateResult.booleanValue();
                            if(!success) {
                                emailPref.setText(text);
                                activity.userInfo.email = oldEmail;
                            }
                        }
                    });
                    return true;
                }
            });

            if(account != null && account.getFullName() != null) {
                fullNamePref.setText(account.getFullName());
            }

            // Same immediate-update pattern as email, without validation. On success, the name is
            // also saved into UserPreferences in the default shared preferences.
            fullNamePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object o) {
                    final String text = fullNamePref.getText();
                    final String name = o.toString();

                    LOG.debug(String.format("user settings full name: %s -> %s", text, name));

                    final String oldName = activity.userInfo.fullName;
                    activity.userInfo.fullName = name;

                    updateUserSettings(account, activity.userInfo, new ApiCallback<Boolean>() {
                        @Override
                        public void onResult(ApiResponse<Boolean> response) {
                            Boolean updateResult = response.getResult();
                            boolean success = updateResult.booleanValue();
                            if(!success) {
                                fullNamePref.setText(text);
                                activity.userInfo.fullName = oldName;
                            } else {
                                // Load, change, save: the other stored user preferences are kept,
                                // and only the full name changes.
                                final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                                UserPreferences userPreferences = UserPreferences.load(prefs);
                                userPreferences.setFullName(name);
                                userPreferences.save(prefs);
                            }
                        }
                    });
                    return true;
                }
            });

            // fax886 drops the whole monthly-plan section and the fax-logs entry. Every other app
            // name configures the section in the else branch.
            if("fax886".equals(AppConfig.getInstance().getConfig().getName())) {
                preferenceScreen.removePreference(monthlyPlanCategory);
                userInfoCategory.removePreference(viewFaxLogsPref);
            } else {
                // A positive cut-off date means the account has a plan: its dates are shown and
                // the apply-for-plan entry is removed. Zero or a negative value means no plan: the
                // date and account-number rows go, and the apply entry stays.
                if(account != null && account.getCutOffDate() > 0) {

                    // show monthly plan data
                    Date cutOffDate = DateFormatter.toDate(account.getCutOffDate());
                    Date serviceEndDate = DateFormatter.toDate(account.getServiceEndDate());
                    // Both dates are formatted in this zone: GMT by default, GMT+8 when the app
                    // name is fax852.
                    String timeZoneName = "GMT";

                    if("snapfax".equals(AppConfig.getInstance().getConfig().getName())) {
                        timeZoneName = "GMT";
                    } else if("fax852".equals(AppConfig.getInstance().getConfig().getName()) || "fax886".equals(AppConfig.getInstance().getConfig().getName())) {
                        timeZoneName = "GMT+8";
                    }

                    // The cut-off date and the service end date go through different formatters in
                    // DateFormatter.
                    String cutOffDateStr = DateFormatter.formatCutOffDate(activity, cutOffDate, timeZoneName);
                    String serviceEndDateStr = DateFormatter.formatDate(activity, serviceEndDate, timeZoneName);

                    cutOffDatePref.setText(cutOffDateStr);
                    serviceEndDatePref.setText(serviceEndDateStr);

                    monthlyPlanCategory.removePreference(applyMonthlyPlanPref);

                } else {
                    monthlyPlanCategory.removePreference(cutOffDatePref);
                    monthlyPlanCategory.removePreference(serviceEndDatePref);
                    monthlyPlanCategory.removePreference(accountNoPref);
                }

                // The web-portal entry is kept only when the account reports one.
                if(account != null) {
                    if(!account.hasWebPortal()) {
                        monthlyPlanCategory.removePreference(webPortalPref);
                    }
                }
            }

            // Runs for every app name, including those whose monthly-plan section was already
            // taken off the screen above.
            if(account != null) {
                if(account.getRenewPlanUrl() == null || account.getRenewPlanUrl().isEmpty()) {
                    monthlyPlanCategory.removePreference(renewPlanPref);
                }

                // The page size is preselected from the account. When it is null, the list keeps
                // whatever value it already had.
                if(account.getPageSize() != null) {
                    pageSizePref.setValue(account.getPageSize());
                }
            }

            // Same immediate-update pattern as email and name: the chosen size shows at once, and
            // a cancelled retry puts back both the list value and userInfo.pageSize.
            pageSizePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object o) {
                    LOG.debug(String.format("user settings page size: %s -> %s",
                            activity.userInfo.pageSize, o.toString()));
                    final String value = pageSizePref.getValue();
                    final String pageSize = o.toString();
                    LOG.debug(String.format("user settings page size: %s -> %s",
                            value, pageSize));
                    final String oldPageSize = activity.userInfo.pageSize;
                    activity.userInfo.pageSize = pageSize;
                    updateUserSettings(account, activity.userInfo, new ApiCallback<Boolean>() {
                        @Override
                        public void onResult(ApiResponse<Boolean> response) {
                            Boolean updateResult = response.getResult();
                            boolean success = updateResult.booleanValue();

                            if(!success) {
                                pageSizePref.setValue(value);
                                activity.userInfo.pageSize = oldPageSize;
                            }
                        }
                    });
                    return true;
                }
            });

            // Shows the version string reported by ApiManager.
            appVersionPref = (EditTextPreferenceWithValue) findPreference("app_version");
            String appVersion = ApiManager.getInstance().getAppVersion();
            appVersionPref.setText(appVersion);

            creditsPref = findPreference("credits_button");
            contactUsPref = findPreference("contact_us_button");
            // Hands off to the activity, which builds the feedback email and attaches zipped logs
            // when there are any.
            contactUsPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    activity.sendFeedbackEmail();
                    return false;
                }
            });

            faqPref = findPreference("faq_button");
            // Builds the FAQ URL from the captured account's name, email and user id and opens it
            // in an external browser.
            faqPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    String url = UrlBuilder.buildFaqUrl(activity,
                            account.getFullName(), account.getEmail(), account.getUserId()).toString();
                    LOG.debug(String.format("show faq link: %s", url));
                    Log.d("abc", url);
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    browserIntent.setData(Uri.parse(url));
                    activity.startActivity(browserIntent);

                    return true;
                }
            });

            backupPref = findPreference("backup_button");
            // Both this entry and the sign-in entry below start activities for a result. When they
            // return, onActivityResult flags a rebuild, so a changed sign-in state shows up on
            // resume.
            backupPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    activity.startBackupSettings();

                    return false;
                }
            });

            signInPref = (IconPreference) findPreference("signin_preference");
            signInPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {

                    activity.startSignIn();

                    return false;
                }
            });

            // Login type H hides the sign-in entry; the same type hides the backup entry further
            // down.
            if("H".equals(AppConfig.getInstance().getConfig().getLoginType())) {
                userInfoCategory.removePreference(signInPref);
            }

            // Each stored string defaults to empty. An empty account type is treated as signed out
            // in the check below.
            final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            String accountType_str = sharedPrefs.getString("pref_account_type", "");
            String email_str = sharedPrefs.getString("pref_email", "");
            String photoUrl_str = sharedPrefs.getString("pref_photo_url", "");
            String displayName_str = sharedPrefs.getString("pref_display_name", "");

            // While the photo loads, or if loading fails, the icon view is hidden; a loaded bitmap
            // becomes the icon. The catch drops errors such as a null getActivity() after the
            // fragment has been detached.
            Target callback = new Target() {
                @Override
                public void onBitmapFailed(Exception ee, Drawable drawable) {
                    signInPref.getIconView().setVisibility(View.GONE);
                }

                @Override
                public void onPrepareLoad(Drawable drawable) {
                    signInPref.getIconView().setVisibility(View.GONE);
                }
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    try {
                        Drawable drawable = new BitmapDrawable(getActivity().getResources(), bitmap);
                        signInPref.setIcon(drawable);
                    } catch(Exception e) {

                    }
                }
            };

            photoTarget = callback;

            // A non-empty account type means signed in: the title and summary show the stored
            // display name and email, and the photo is requested only when a URL was stored.
            // Otherwise the icon is hidden and the XML title remains.
            if(!accountType_str.isEmpty()) {

                if(!photoUrl_str.isEmpty()) {
                    Picasso.get().load(Uri.parse(photoUrl_str)).into(callback);
                }

                signInPref.setTitle(displayName_str);
                signInPref.setSummary(email_str);
                signInPref.setIconVisibility(View.VISIBLE);
            } else {
                signInPref.setIconVisibility(View.GONE);
            }


            creditsPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {

                    // Guards against a click arriving while no activity is attached.
                    if(activity != null) {
                        Intent intent = new Intent(activity, CreditsActivity.class);
                        startActivity(intent);
                    }
                    return false;
                }
            });

            // This app name hides the credits entry.
            if("snapfax".equals(AppConfig.getInstance().getConfig().getName())) {
                aboutCategory.removePreference(creditsPref);
            }

            if("H".equals(AppConfig.getInstance().getConfig().getLoginType())) {
                userInfoCategory.removePreference(backupPref);
            }

            // The user id is read-only. Input is disabled, the dialog's positive button is
            // relabelled, and the change listener copies the current id to the clipboard, labelled
            // with the preference title. Returning false there means the stored id never changes.
            userIdPref.setInputDisabled(true);

            userIdPref.setPositiveButtonText(ResourceIds.userIdPositiveButton);
            userIdPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object o) {

                    String value = userIdPref.getText();
                    ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setPrimaryClip(ClipData.newPlainText(userIdPref.getTitle(), value));

                    return false;
                }
            });

            // A missing server config is treated the same as a limited one.
            if(ApiManager.getInstance().getServerConfig() == null || ApiManager.getInstance().getServerConfig().limited) {
                // hide monthly plan and faq
                preferenceScreen.removePreference(monthlyPlanCategory);
                aboutCategory.removePreference(faqPref);
            }


            // extrafax hides both the monthly-plan section and the backup entry, whatever the
            // earlier checks decided.
            if("extrafax".equals(AppConfig.getInstance().getConfig().getName())) {
                preferenceScreen.removePreference(monthlyPlanCategory);
                userInfoCategory.removePreference(backupPref);
            }
        }

        /**
         * Retry sends the same account and userInfo through updateUserSettings again, which can
         * show this dialog again, so the user loops until success or Cancel. Cancel reports false
         * to the original callback, and the edit listener then reverts its field.
         */
        void showRetryDialog(final Account account, final UserInfo userInfo, final ApiCallback<Boolean> callback) {
            DialogHelper.showChoiceDialog(activity,
                    "",
                    ApiManager.getInstance().getString(ResourceIds.updateSettingsRetryMessage),
                    DialogHelper.ButtonType.RETRY_CANCEL,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            updateUserSettings(account, userInfo, callback);
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.onResult(new ApiResponse<Boolean>(false));
                        }
                    }
                    );
        }

        /**
         * OK starts a DeleteAccountTask with a progress message. On success, the returned account
         * and session replace the current ones in SessionManager, the settings store and the
         * running fax job, and an alert confirms the deletion. A failed response shows nothing
         * here, and Cancel does nothing.
         */
        void showDeleteAccountDialog() {
            DialogHelper.showChoiceDialog(activity,
                    "",
                    ApiManager.getInstance().getString(ResourceIds.deleteAccountConfirmMessage),
                    DialogHelper.ButtonType.OK_CANCEL,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            FaxNumbersRequest request = new FaxNumbersRequest(activity,
                                    ApiManager.getInstance().getString(ResourceIds.deleteAccountProgressMessage));
                            DeleteAccountTask task = new DeleteAccountTask(activity, request);

                            task.setCallback(new ApiCallback<DeleteAccountResult>() {
                                @Override
                                public void onResult(ApiResponse<DeleteAccountResult> response) {
                                    if(response.isSuccess()) {
                                        DeleteAccountResult deleteResult = response.getResult();
                                        SessionManager.setAccount(deleteResult.account);
                                        SessionManager.setSession(activity, deleteResult.session);

                                        // With login type H (compared ignoring case here), the
                                        // screen is rebuilt in place for the new account. Other
                                        // login types go through startSignOut, whose return also
                                        // triggers a rebuild through onActivityResult.
                                        boolean useSimpleLogin = "H".equalsIgnoreCase(AppConfig.getInstance().getConfig().getLoginType());

                                        if(useSimpleLogin) {
                                            FragmentTransaction transaction = getFragmentManager().beginTransaction();
                                            SettingsFragment settingsFragment = new SettingsFragment();
                                            transaction.replace(android.R.id.content, settingsFragment);
                                            transaction.commit();

                                        } else {
                                            activity.startSignOut();
                                        }

                                        // Persists the new account after the screen switch, and
                                        // gives the running fax job the new session and account so
                                        // that later requests use them.
                                        SettingsStore.saveAccount(activity, deleteResult.account);

                                        FullLoadData faxJob = ApiManager.getInstance().getFaxJob();
                                        if(faxJob != null) {
                                            faxJob.setSession(deleteResult.session);
                                            faxJob.setAccount(deleteResult.account);
                                        }

                                        DialogHelper.showAlert(activity,
                                                "",
                                                ApiManager.getInstance().getString(ResourceIds.accountDeletedMessage));
                                    }
                                }
                            });

                            // Runs on the thread pool rather than the serial executor, so it does
                            // not wait behind other queued tasks. The token is read from
                            // SessionManager at the moment of the click.
                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, SessionManager.getAccount().getToken());
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }
            );
        }

        /**
         * Wraps UserSettingsUpdater. On success the callback gets true. On failure the mapped
         * error is logged and the retry dialog appears instead of a callback, so callers see false
         * only after Cancel. The updater's result is assumed to be non-null.
         */
        void updateUserSettings(Account account, UserInfo userInfo, final ApiCallback<Boolean> callback) {

            UserSettingsUpdater.update(activity, UserSettingsUpdater.createRequest(account), userInfo, new ApiCallback<Boolean>() {
                @Override
                public void onResult(ApiResponse<Boolean> response) {
                    Boolean updateResult = response.getResult();
                    boolean success = updateResult.booleanValue();
                    if(!success) {

                        String message = ExceptionMessages.getMessage(response.getError());

                        LOG.debug(String.format("update user settings error %s", message));

                        showRetryDialog(account, userInfo, callback);
                    } else {
                        callback.onResult(new ApiResponse<Boolean>(true));
                    }
                }
            });
        }

        /**
         * Login type H starts RateUsIntents' app intent; others start its browser intent. Any
         * exception from building or starting it, such as no activity to handle the intent, is
         * logged and dropped.
         */
        void showRateUs() {
            try {

                if("H".equalsIgnoreCase(AppConfig.getInstance().getConfig().getLoginType())) {
                    Intent appIntent = RateUsIntents.createAppIntent(activity);
                    activity.startActivity(appIntent);
                } else {
                    Intent browserIntent = RateUsIntents.createBrowserIntent(activity);
                    activity.startActivity(browserIntent);
                }
            } catch(Exception e) {
                LOG.error("show rate us error: " + e.getMessage());
            }
        }
    }

    /**
     * Passes the configured server client id. The BACKUP_REQUEST code makes the screen rebuild
     * when the backup activity returns.
     */
    private void startBackupSettings() {
        try {
            // loads and initializes the activity class before it is started
            Class.forName(BackupSettingsActivity.class.getName());
            Intent intent = new Intent(this, BackupSettingsActivity.class);
            intent.putExtra("server_client_id", AppConfig.getInstance().getConfig().getServerClientId());
            startActivityForResult(intent, BACKUP_REQUEST);
        } catch(ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts SignInActivity in login mode, closing itself after login, with the configured client
     * id. SIGN_IN_REQUEST triggers a rebuild on return.
     */
    private void startSignIn() {
        try {
            // loads and initializes the activity class before it is started
            Class.forName(SignInActivity.class.getName());
            Intent intent = new Intent(this, SignInActivity.class);
            intent.putExtra("login_mode", true);
            intent.putExtra("server_client_id", AppConfig.getInstance().getConfig().getServerClientId());
            intent.putExtra("auto_close_after_login", true);
            startActivityForResult(intent, SIGN_IN_REQUEST);
        } catch(ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same extras as startSignIn plus signout_mode. It uses the same request code, so returning
     * from sign-out also rebuilds the screen.
     */
    private void startSignOut() {
        try {
            // loads and initializes the activity class before it is started
            Class.forName(SignInActivity.class.getName());
            Intent intent = new Intent(this, SignInActivity.class);
            intent.putExtra("login_mode", true);
            intent.putExtra("server_client_id", AppConfig.getInstance().getConfig().getServerClientId());
            intent.putExtra("auto_close_after_login", true);
            intent.putExtra("signout_mode", true);
            startActivityForResult(intent, SIGN_IN_REQUEST);
        } catch(ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an ACTION_SEND intent with the feedback address and a subject formatted around a
     * prefix. The body is an intro, three blank lines, then label: value lines for the user id
     * (when known), app version, device, API level and language. When log files exist they are
     * zipped and attached; otherwise the chooser opens with text only.
     */
    void sendFeedbackEmail() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("plain/text");
        String[] recipient = {ApiManager.getInstance().getString(ResourceIds.feedbackEmail)};
        intent.putExtra(Intent.EXTRA_EMAIL, recipient);

        String subject_prefix = ApiManager.getInstance().getString(ResourceIds.feedbackSubjectPrefix);
        String subject = ApiManager.getInstance().getFormattedString(ResourceIds.feedbackSubject, subject_prefix);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);

        StringBuilder body = new StringBuilder();
        body.append(ApiManager.getInstance().getString(ResourceIds.feedbackBodyIntro));

        // The newlines separate the intro from the diagnostic lines that follow it.
        int space_line_count = 3;
        for(int i = 0; i < space_line_count; i++) {
            body.append("\n");
        }

        Account account = SessionManager.getAccount();
        // The user id line is added only for a session account with a non-empty id.
        if(account != null && !account.getUserId().isEmpty()) {
            body.append(ApiManager.getInstance().getString(ResourceIds.userIdLabel));
            body.append(": ");
            body.append(account.getUserId());
            body.append("\n");
        }

        String appVersion = ApiManager.getInstance().getAppVersion();
        body.append(String.format("%s: %s\n", ApiManager.getInstance().getString(ResourceIds.appVersionLabel), appVersion));

        // The value is "Android - " followed by Build.MODEL. The platform level appears on the API
        // level line below.
        String osVersion = "Android - " + Build.MODEL;
        body.append(String.format("%s: %s\n", ApiManager.getInstance().getString(ResourceIds.osVersionLabel), osVersion));

        int api_level =  Build.VERSION.SDK_INT;
        body.append(String.format("%s: %d\n", ApiManager.getInstance().getString(ResourceIds.apiLevelLabel), api_level));

        String lang = Locale.getDefault().getLanguage();
        body.append(String.format("%s: %s\n", ApiManager.getInstance().getString(ResourceIds.languageLabel), lang));

        String email_body = body.toString();
        intent.putExtra(Intent.EXTRA_TEXT, email_body);

        // Runs first so that the log list and zip path below reflect the current logs.
        FeedbackLogFiles.prepareLogFiles(this);
        File logZipFile = FeedbackLogFiles.getLogZipFile(this);
        ArrayList<File> logFiles = FeedbackLogFiles.getLogFiles(this);

        File[] logFileArray = logFiles.toArray(new File[logFiles.size()]);
        // When files exist, they are zipped to logZipFile and exposed through the package's
        // ".fileprovider" authority with read permission granted, and the type becomes
        // application/zip. If zipping or the URI step throws, the error is logged and no chooser
        // opens.
        if(logFileArray.length >  0) {
                try {
                    ZipUtils.zip(logFileArray, logZipFile.getAbsolutePath());

                    Uri uri = FileProvider.getUriForFile(SettingsActivity.this,
                            getApplication().getPackageName() + ".fileprovider",
                            logZipFile);

                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.setType("application/zip");
                    startActivity(Intent.createChooser(intent, getBaseContext().getString(ResourceIds.sendFeedbackChooserTitle)));
                } catch (Exception e) {
                    LOG.error(e.getMessage());
                }
            } else {
            startActivity(Intent.createChooser(intent, getBaseContext().getString(ResourceIds.sendFeedbackChooserTitle)));
        }
    }

    /**
     * The result code and data are not inspected. A return from sign-in or backup only flags the
     * rebuild, which onResumeFragments performs.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == SIGN_IN_REQUEST || requestCode == BACKUP_REQUEST) {
            needsRefresh = true;
        }
    }

    /**
     * Order matters: userSettings comes from the fax job or stays empty, the account comes from
     * SessionManager (the activity finishes when it is null), then userInfo is settled, and only
     * then is the fragment created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No fragment is restored: userSettings must be set before the screen builds its own.
        super.onCreate(null);

        // Shows an up arrow with a title and no logo. The up click is handled in
        // onOptionsItemSelected. This assumes the theme provides an action bar.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);

        permissionHelper = new PermissionHandler(SettingsActivity.this);

        userSettings = new UserSettings();
        FullLoadData faxJob = ApiManager.getInstance().getFaxJob();
        if(faxJob != null) {
            userSettings = faxJob.getUserSettings();
        }

        account = SessionManager.getAccount();
        if(account == null) {
            finish();
            return;
        }

        // An account that already has both email and page size supplies userInfo directly, with no
        // server call.
        if(account.getEmail() != null && account.getPageSize() != null) {
            userInfo = account.getUserInfo();

            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            SettingsFragment settingsFragment = new SettingsFragment();
            transaction.replace(android.R.id.content, settingsFragment);
            transaction.commit();
            return;
        }

        // Otherwise the settings are fetched from the server. On failure the account's own
        // userInfo is used, so the fragment is built in either case.
        UserService.fetchUserSettings(this, account.getToken(), new ApiCallback<UserSettings>() {
            @Override
            public void onResult(ApiResponse<UserSettings> response) {
                if(response.isSuccess()) {
                    UserSettings result = response.getResult();
                    userInfo = result.userInfo;
                } else {
                    userInfo = account.getUserInfo();
                }

                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                SettingsFragment settingsFragment = new SettingsFragment();
                transaction.replace(android.R.id.content, settingsFragment);
                // The answer may come after the user has left the screen.
                transaction.commitAllowingStateLoss();
            }
        });
    }

    /**
     * Clears the log directory that feedback emails zip from. Any error is only logged.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            File logDir = FeedbackLogFiles.getLogDir(this);

            CacheCleaner.deleteFiles(logDir);
        } catch(Exception e) {
            LOG.error(e.getMessage());
        }
    }

    /**
     * The up button returns RESULT_OK with update_credit_control set to true for the caller to
     * read. Other items fall through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:

                Intent intent = new Intent();
                intent.putExtra("update_credit_control", true);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * The permission handler gets the first chance at the result, and the superclass sees it only
     * when the handler does not consume it.
     */
    @Override
    public void onRequestPermissionsResult(int code, String[] permissions, int[] grantResults) {

        if(permissionHelper.onRequestPermissionsResult(code, permissions, grantResults)) {
            return;
        }

        super.onRequestPermissionsResult(code, permissions, grantResults);
    }

    /**
     * The flag is cleared before the transaction, so each return rebuilds once. Committing here
     * follows the restore of fragment state, unlike onActivityResult, which runs before resume.
     */
    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();

        if(needsRefresh) {
            needsRefresh = false;

            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            SettingsFragment settingsFragment = new SettingsFragment();
            transaction.replace(android.R.id.content, settingsFragment);
            transaction.commit();
        }
    }
}
