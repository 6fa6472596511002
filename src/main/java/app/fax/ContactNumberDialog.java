/*
 * Shows an AlertDialog where the user enters a recipient name and phone number with a country
 * chooser, and passes the result to a FaxListCallback. The constructor picks a starting country
 * from the saved preference, device detection, a default or the list head, lets the initial
 * number's parsed country override it, then wires the views. Flag taps, contact picks and each
 * edit in the phone field all update the shared selectedCountry and phoneNumber, and selectCountry
 * saves each change to preferences. Setters take effect when show() runs, because the show
 * listener reapplies number, name, country and focus.
 */
package app.fax;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartaza.faxlib.Api.Country;
import com.gartaza.faxlib.Api.PhoneNumberInfo;
import com.gartaza.faxlib.FaxLibConfig;
import com.gartaza.faxlib.activities.PickContactActivity;
import com.gartaza.faxlib.controls.JPhoneNumberTextField;
import com.gartaza.faxlib.controls.PhoneNumberFieldDelegate;

import app.fax.ui.SearchableItem;
import phone.CountryRepository;
import phone.PhoneNumberResult;
import fax.app.ApiManager;
import fax.app.CountryLoader;
import fax.app.DialogHelper;
import fax.app.PhoneNormalizer;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import androidx.core.content.ContextCompat;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContactNumberDialog {
    /**
     * Used for debug tracing of button presses and picker results, and for logging display errors
     * in selectCountry.
     */
    static final Logger logger = LoggerFactory.getLogger(ContactNumberDialog.class);
    final int requestCode = 1001;

    JPhoneNumberTextField phoneField;

    /**
     * Wraps the saved preferences; its country code is the first choice at construction and is
     * rewritten by each selectCountry call with a non-null country.
     */
    UserSettings countryStore;
    SharedPreferences prefs;
    AlertDialog dialog;
    EditText nameInput;
    ImageView flagView;
    ImageButton contactButton;
    /**
     * Country list from the loader, reversed in place at construction; the fallback choice, the
     * picker and the display lookups all draw from it.
     */
    List<Country> countries;
    /**
     * Country currently in use: its prefix is prepended to local contact numbers and passed to the
     * phone field, and its code is saved to preferences.
     */
    Country selectedCountry;
    ActivityHost host;
    TextView countryNameView;
    TextView prefixView;
    TextView warningView;
    CountryLoader countryLoader;
    /**
     * Latest phone text: set from the constructor argument or the setter, then replaced on every
     * edit by the field delegate; the OK handler parses this value.
     */
    String phoneNumber;
    String initialInput;
    boolean focusOnPhone;
    /**
     * Stay null until the show listener runs, since AlertDialog creates its buttons only when
     * shown; the field delegate checks positiveButton before parsing.
     */
    Button positiveButton = null;
    Button negativeButton = null;
    static PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
    static final String logTag = ContactNumberDialog.class.getSimpleName();


    Activity activity;

    /**
     * Starts with an empty number and name and puts focus on the phone field.
     */
    public ContactNumberDialog(ActivityHost host, CountryLoader countryLoader) {
        this(host, "", "", true, countryLoader);
    }

    /**
     * Builds the whole dialog but does not show it; call show() or display() afterwards.
     */
    public ContactNumberDialog(ActivityHost host, String phone, String input, boolean focusOnPhone, final CountryLoader countryLoader) {
        this.countryLoader = countryLoader;
        this.phoneNumber = phone;
        // Parsed now so that a country carried by the initial number can override the
        // preference-based choice further down.
        PhoneNumberResult res = countryLoader.parseNumber(this.phoneNumber);
        this.initialInput = input;
        this.focusOnPhone = focusOnPhone;
        this.activity = host.getHostActivity();
        countries = countryLoader.loadCountries(this.activity);
        // Reverses the loaded list in place, which decides which country becomes the fallback when
        // every lookup below finds nothing.
        Collections.reverse(countries);
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        countryStore = UserSettings.fromPreferences(prefs);

        // Choice order is saved country code, then detectCountry on the device, then the
        // repository default; with no saved code and no detected country, getDefaultCountry
        // decides.
        if (countryStore.getCountryCode() != null && !countryStore.getCountryCode().isEmpty()) {
            selectedCountry = CountryRepository.getInstance().findByCode(countryStore.getCountryCode(), this.countries);

        } else {
            Country countryByCode = CountryRepository.getInstance().detectCountry(activity, this.countries);
            if (countryByCode != null) {
                selectedCountry = countryByCode;
            } else
                selectedCountry = CountryRepository.getInstance().getDefaultCountry(this.countries);
        }

        // Last resort for a list that is non-empty but matched nothing; with an empty list
        // selectedCountry stays null.
        if (selectedCountry == null && countries.size() > 0)
            selectedCountry = countries.get(0);

        // Saves the preference-based choice; a country taken from the initial number below is
        // saved later by the selectCountry call made after the listeners are wired.
        if (selectedCountry != null) {
            countryStore.setCountryCode(selectedCountry.countryCode);
            countryStore.saveTo(prefs);
        }

        // A country found in the initial number wins over the saved or detected one, so an
        // existing international number opens on its own country.
        if (res.hasCountry() && res.getCountry() != null)
            selectedCountry = res.getCountry();

        this.host = host;
        // Inflated without a parent because the view is handed to the dialog through setView.
        View view = LayoutInflater.from(activity).inflate(LayoutIds.dialogContactNumber, null);
        countryNameView = view.findViewById(ViewIds.countryNameText);

        warningView = view.findViewById(ViewIds.warningText);

        nameInput = view.findViewById(ViewIds.nameEdit);
        phoneField = view.findViewById(ViewIds.phoneNumberField);
        flagView = view.findViewById(ViewIds.flagImage);
        // Needs selectedCountry to be non-null here, which requires the country list to yield at
        // least one entry.
        phoneField.setNumber(phoneNumber, selectedCountry.prefix);
        // Flag tap: with more than one country it opens a picker over a sorted list; with exactly
        // one it may offer a store page; with none it does nothing.
        flagView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (countries.size() > 1) {
                    ArrayList<Country> list = CountryRepository.getInstance().getSortedList(countries);
                    CountryCodeLauncher pic = new CountryCodeLauncher(host, list, selectedCountry);
                    pic.addListener(new CountryCallback() {
                        @Override
                        public void onResult(Country country) {
                            // selectCountry updates state, preferences and labels, while setPrefix
                            // is called separately because selectCountry never touches the phone
                            // field.
                            selectCountry(country);
                            phoneField.setPrefix(country.prefix);
                        }
                    });
                    pic.launch();
                } else if (countries.size() == 1) {
                    // With a single country available, other builds offer the store page instead of a picker
                    if (!"snapfax".equals(FaxLibConfig.getInstance().getAppInfo().getName())) {
                        String format = ApiManager.getInstance().getString(ResourceIds.resLowerR);
                        DialogHelper.showChoiceDialog(activity, "", format, DialogHelper.ButtonType.OK_CANCEL,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse("market://details?id=com.gartaza.snapfax"));
                                        // startActivity throws when no app handles the market:
                                        // URI; the empty catch turns that into a silent no-op.
                                        try {
                                            activity.startActivity(intent);
                                        } catch (Exception e) {
                                        }
                                    }
                                }, new DialogInterface.OnClickListener() {
                            // The cancel listener is empty, so declining leaves everything as it
                            // was.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                    }
                }
            }
        });

        prefixView = view.findViewById(ViewIds.prefixText);
        contactButton = view.findViewById(ViewIds.pickContactButton);
        contactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler supplies the picker Intent through getIntent and receives the
                // outcome in handleResult.
                host.startForResult(new PickerResultHandler() {
                    @Override
                    public void handleResult(int resultCode, Intent data) {
                        // Only RESULT_OK is handled; a cancelled pick leaves the fields untouched.
                        if (resultCode == Activity.RESULT_OK) {
                            final ArrayList<SearchableItem> contacts;
                            logger.debug("press ok");
                            // The picker returns its selections as SearchableItem entries under
                            // the "numbers" extra.
                            contacts = data.getParcelableArrayListExtra("numbers");

                            // One contact fills this dialog; any other count, zero included, goes
                            // straight to the listener and closes the dialog.
                            if (contacts.size() == 1) {
                                // Here the item's name field is read as the number and detail as
                                // the contact name.
                                String number = contacts.get(0).name;
                                String name = contacts.get(0).detail;
                                nameInput.setText(name);
                                String phoneNumber = PhoneNormalizer.normalize(number);
                                String fullNumber;
                                // A number without a leading + is treated as local and gets the
                                // selected country's prefix; a prefix of "+33" and "612345678"
                                // give "+33612345678".
                                if (!phoneNumber.startsWith("+"))
                                    fullNumber = selectedCountry.prefix + phoneNumber;
                                else
                                    fullNumber = phoneNumber;

                                // Parsing the full number can switch the country, so
                                // selectedCountry, the labels and the field prefix are updated
                                // before the number is written into the field.
                                final PhoneNumberResult res = countryLoader.parseNumber(fullNumber);
                                if (res.hasCountry()) {
                                    selectedCountry = res.getCountry();
                                    selectCountry(selectedCountry);
                                    phoneField.setPrefix(selectedCountry.prefix);
                                }
                                // A valid number is shown in the parser's formatted form; an
                                // invalid one is kept raw, and an alert names the normalized
                                // number and the selected country's name.
                                if (res.isValid()) {
                                    phoneField.setNumber(res.getFormattedNumber(), selectedCountry.prefix);
                                } else {
                                    phoneField.setNumber(fullNumber, selectedCountry.prefix);
                                    DialogHelper.showAlert(
                                            activity,
                                            ApiManager.getInstance().getString(ResourceIds.resLowerS1),
                                            ApiManager.getInstance().formatString(ResourceIds.resLowerR1, phoneNumber, selectedCountry.name));

                                }
                            } else {
                                // With a null listener the multi-contact result is only logged,
                                // yet the dialog is still dismissed.
                                if (listener != null) {
                                    logger.debug("contactSelected");
                                    listener.onListLoaded(contacts);
                                } else {
                                    logger.debug("not listener!");
                                }
                                dialog.dismiss();
                            }
                        }
                    }

                    @Override
                    public Intent getIntent() {
                        // Explicit intent for the picker activity, built with the host activity as
                        // context.
                        return new Intent(host.getHostActivity(), PickContactActivity.class);

                    }
                });
            }

        });

        // Fills flag, prefix label and country name for the starting country and saves it.
        if (selectedCountry != null)
            selectCountry(selectedCountry);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        dialog = builder.create();
        // Touches outside the dialog do not dismiss it, so a stray tap does not lose typed input.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitle(activity.getString(ResourceIds.resUpperM1));
        dialog.setView(view);
        // Runs on each show: grabs the buttons, which exist only now, and reapplies name, number,
        // country and focus, so setter calls made after construction take effect.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                final AlertDialog dialog = (AlertDialog) dialogInterface;
                positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                nameInput.setText(initialInput);
                phoneField.setNumber(phoneNumber, selectedCountry.prefix);
                selectCountry(selectedCountry);
                if (focusOnPhone)
                    phoneField.requestFocus();
                else
                    nameInput.requestFocus();

                // toggleSoftInput opens the keyboard for the focused field; if the service is
                // unavailable the step is skipped.
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (imm != null)
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

            }
        });
        // OK hands the formatted number and entered name to the listener only when the parse has a
        // country and is valid; other cases are only logged, and AlertDialog closes after this
        // handler either way.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(ResourceIds.resLowerH), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                logger.debug("press ok");
                if (listener != null) {
                    logger.debug("listener not null");
                    // Reads phoneNumber, the latest text recorded by the field delegate, rather
                    // than querying the field.
                    String phone = phoneNumber;
                    if (selectedCountry != null) {
                        PhoneNumberResult result = countryLoader.parseNumber(phone);

                        if (result.hasCountry() && !selectedCountry.countryCode.equals(result.getCountry()))
                            if (result.isValid()) {
                                logger.debug("contactSelected callback");
                                listener.onItemSelected(result.getFormattedNumber(), nameInput.getText().toString());
                            } else {
                                logger.debug("invalid number");
                            }
                        else {
                            logger.debug("invalid number");
                        }
                    } else {
                        logger.debug("country code is null");
                    }
                }
            }
        });
        // Cancel closes the dialog without calling the listener.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(ResourceIds.resLowerF), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialog.dismiss();
            }
        });

        // Runs on each change in the phone field: stores the text, re-parses it, switches country
        // when the parse carries one, enables OK only for a valid number, refreshes the warning
        // and returns the prefix the field should use.
        phoneField.setJPhoneNumberTextFieldDelegate(new PhoneNumberFieldDelegate() {
            @Override
            public String onNumberChanged(JPhoneNumberTextField jPhoneNumberTextField, String s) {
                String prefix = selectedCountry.prefix;
                phoneNumber = s;
                boolean isValid = false;
                // Before the dialog is shown positiveButton is null, so no parsing happens.
                if (positiveButton != null && selectedCountry != null) {
                    PhoneNumberResult result = countryLoader.parseNumber(phoneNumber);
                    if (result.hasCountry() && !selectedCountry.countryCode.equals(result.getCountry())){
                        selectCountry(result.getCountry());
                        prefix = result.getCountry().prefix;
                    }


                    if (result.isValid()) {
                        logger.debug("enable ok");
                        isValid = true;
                    }
                    updateWarning(result);
                }
                // OK stays disabled for every invalid number, so its handler normally receives
                // numbers that already parsed as valid.
                positiveButton.setEnabled(isValid);
                // After a country switch this is the parsed country's prefix, otherwise the prefix
                // read on entry.
                return prefix;
            }
        });
    }

    /**
     * Hides the warning first, then shows it only for a valid number whose info reports a rate of
     * exactly zero.
     */
    private void updateWarning(PhoneNumberResult result) {
        warningView.setVisibility(View.GONE);

        if (result.isValid()){
            PhoneNumberInfo info = result.getInfo();
            // compareTo ignores scale, so a rate of 0.00 counts as zero, whereas equals would
            // treat 0.00 and 0 as different.
            if (info != null && info.getRate().compareTo(BigDecimal.ZERO) == 0){
                warningView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Stays null until setListener; the OK and contact handlers check it before calling.
     */
    FaxListCallback listener = null;


    /**
     * Ignores null; otherwise makes the country current, saves its code, and refreshes flag,
     * prefix label and name from the list entry with the same code.
     */
    void selectCountry(Country country) {
        if (country != null) {

            String oldPrefix = selectedCountry.prefix;
            selectedCountry = country;
            countryStore.setCountryCode(country.countryCode);
            countryStore.saveTo(prefs);

            // Uses the list's own entry, so a Country from the parser is shown with the list's
            // flag, prefix and display name; with no match the views keep their old content.
            Country update = CountryRepository.getInstance().findByCode(country.countryCode, countries);
            if (update != null) {
                try {
                    // A zero flagResId means no drawable, and then the previous flag stays
                    // visible.
                    Drawable flag = update.flagResId == 0 ? null : ContextCompat.getDrawable(activity, update.flagResId);
                    if (flag != null)
                        flagView.setImageDrawable(flag);

                    // %s renders a null prefix as the text "null" instead of throwing.
                    String prefix = String.format("%s", update.prefix);
                    prefixView.setText(prefix);
                    countryNameView.setText(CountryRepository.getDisplayName(update));
                } catch (Exception e) {
                    Log.d("asdfasdf", e.getMessage());
                    logger.error(e.getMessage());
                }
            }
        }
    }

    /**
     * Takes effect on the next show, when the show listener writes it into the field; later edits
     * overwrite it.
     */
    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * Read by the show listener to choose between focusing the phone field and the name field.
     */
    public void setFocusOnPhone(boolean focusOnPhone) {
        this.focusOnPhone = focusOnPhone;
    }

    /**
     * Written into the name field by the show listener.
     */
    public void setInitialInput(String name) {
        this.initialInput = name;
    }

    /**
     * Receives a single confirmed number through onItemSelected, or a multi-contact pick through
     * onListLoaded.
     */
    public void setListener(FaxListCallback listener) {
        this.listener = listener;
    }


    public void show() {
        dialog.show();
    }

    /**
     * Same as show().
     */
    public void display() {
        show();
    }
}
