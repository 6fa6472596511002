/*
 * Gathers resource ids for view lookups in one class: two blocks of fixed integer literals, four
 * literals for the fax detail screen, and a long run taken from the generated R.id class. All
 * fields are static final ints, so the literal ones are inlined into callers at compile time, and
 * callers keep the old numbers after an edit here until they are recompiled.
 */
package app.fax;

import com.gartaza.fax886.R;

public final class ViewIds {
    /**
     * These ids are fixed numbers rather than references to R.id. If the resource table is
     * regenerated with different values, these fields keep their old numbers, and a lookup using
     * them returns null or matches a different view, so they must be kept in step by hand.
     */
    public static final int viewId7f0a0104 = 2131362052;
    public static final int viewId7f0a0340 = 2131362624;
    public static final int viewId7f0a010b = 2131362059;
    public static final int viewId7f0a0116 = 2131362070;
    public static final int viewId7f0a0117 = 2131362071;
    public static final int viewId7f0a0346 = 2131362630;
    public static final int viewId7f0a0118 = 2131362072;
    public static final int viewId7f0a034b = 2131362635;
    public static final int viewId7f0a0124 = 2131362084;
    public static final int viewId7f0a0359 = 2131362649;
    public static final int viewId7f0a0145 = 2131362117;
    public static final int viewId7f0a035a = 2131362650;
    public static final int viewId7f0a0146 = 2131362118;
    public static final int viewId7f0a035b = 2131362651;
    public static final int viewId7f0a0147 = 2131362119;
    public static final int viewId7f0a035c = 2131362652;
    public static final int viewId7f0a0155 = 2131362133;
    public static final int viewId7f0a035d = 2131362653;
    public static final int viewId7f0a0156 = 2131362134;
    public static final int viewId7f0a0364 = 2131362660;
    public static final int viewId7f0a015a = 2131362138;
    public static final int viewId7f0a0365 = 2131362661;
    public static final int viewId7f0a015e = 2131362142;
    public static final int viewId7f0a0366 = 2131362662;
    public static final int viewId7f0a015f = 2131362143;
    public static final int viewId7f0a0367 = 2131362663;
    public static final int viewId7f0a016f = 2131362159;
    public static final int viewId7f0a0379 = 2131362681;
    public static final int viewId7f0a0170 = 2131362160;
    public static final int viewId7f0a0380 = 2131362688;
    public static final int viewId7f0a0171 = 2131362161;
    public static final int viewId7f0a0387 = 2131362695;
    public static final int viewId7f0a0172 = 2131362162;
    public static final int viewId7f0a0394 = 2131362708;
    public static final int viewId7f0a0181 = 2131362177;
    public static final int viewId7f0a0398 = 2131362712;
    public static final int viewId7f0a0183 = 2131362179;
    public static final int viewId7f0a039b = 2131362715;
    public static final int viewId7f0a0187 = 2131362183;
    public static final int viewId7f0a0188 = 2131362184;
    public static final int viewId7f0a03aa = 2131362730;
    public static final int viewId7f0a0189 = 2131362185;
    public static final int viewId7f0a03b3 = 2131362739;
    public static final int viewId7f0a018a = 2131362186;
    public static final int viewId7f0a03be = 2131362750;
    public static final int viewId7f0a018c = 2131362188;
    public static final int viewId7f0a03c1 = 2131362753;
    public static final int viewId7f0a0192 = 2131362194;
    public static final int viewId7f0a03d9 = 2131362777;

    /**
     * The same rule applies to this second literal block: callers must pick the field whose value
     * matches the view they look up, since nothing ties a name here to a layout.
     */
    public static final int viewId7f0a0041 = 2131361857;
    public static final int viewId7f0a01a3 = 2131362211;
    public static final int viewId7f0a03dd = 2131362781;
    public static final int viewId7f0a004c = 2131361868;
    public static final int viewId7f0a01a4 = 2131362212;
    public static final int viewId7f0a03de = 2131362782;
    public static final int viewId7f0a004d = 2131361869;
    public static final int viewId7f0a01a5 = 2131362213;
    public static final int viewId7f0a03e2 = 2131362786;
    public static final int viewId7f0a004e = 2131361870;
    public static final int viewId7f0a01d3 = 2131362259;
    public static final int viewId7f0a0050 = 2131361872;
    public static final int viewId7f0a01d6 = 2131362262;
    public static final int viewId7f0a0406 = 2131362822;
    public static final int viewId7f0a0051 = 2131361873;
    public static final int viewId7f0a01db = 2131362267;
    public static final int viewId7f0a0416 = 2131362838;
    public static final int viewId7f0a0056 = 2131361878;
    public static final int viewId7f0a01dd = 2131362269;
    public static final int viewId7f0a041c = 2131362844;
    public static final int viewId7f0a0057 = 2131361879;
    public static final int viewId7f0a01de = 2131362270;
    public static final int viewId7f0a0425 = 2131362853;
    public static final int viewId7f0a0058 = 2131361880;
    public static final int viewId7f0a01e6 = 2131362278;
    public static final int viewId7f0a042f = 2131362863;
    public static final int viewId7f0a0059 = 2131361881;
    public static final int viewId7f0a01eb = 2131362283;
    public static final int viewId7f0a0430 = 2131362864;
    public static final int viewId7f0a005c = 2131361884;
    public static final int viewId7f0a01ef = 2131362287;
    public static final int viewId7f0a0431 = 2131362865;
    public static final int viewId7f0a005f = 2131361887;
    public static final int viewId7f0a0202 = 2131362306;
    public static final int viewId7f0a044f = 2131362895;
    public static final int viewId7f0a0060 = 2131361888;
    public static final int viewId7f0a0203 = 2131362307;
    public static final int viewId7f0a045b = 2131362907;
    public static final int viewId7f0a0062 = 2131361890;
    public static final int viewId7f0a0237 = 2131362359;
    public static final int viewId7f0a0468 = 2131362920;
    public static final int viewId7f0a0063 = 2131361891;
    public static final int viewId7f0a0239 = 2131362361;
    public static final int viewId7f0a0064 = 2131361892;
    public static final int viewId7f0a023b = 2131362363;
    public static final int viewId7f0a006b = 2131361899;
    public static final int viewId7f0a023c = 2131362364;
    public static final int viewId7f0a0092 = 2131361938;
    public static final int viewId7f0a0266 = 2131362406;
    public static final int viewId7f0a00dc = 2131362012;
    public static final int viewId7f0a027d = 2131362429;
    public static final int viewId7f0a00f0 = 2131362032;
    public static final int viewId7f0a02d3 = 2131362515;
    public static final int viewId7f0a00f3 = 2131362035;
    public static final int viewId7f0a030e = 2131362574;
    public static final int viewId7f0a00f4 = 2131362036;
    public static final int viewId7f0a0320 = 2131362592;
    public static final int viewId7f0a00f8 = 2131362040;
    public static final int viewId7f0a0321 = 2131362593;
    public static final int viewId7f0a00f9 = 2131362041;
    public static final int viewId7f0a0322 = 2131362594;
    public static final int viewId7f0a00fe = 2131362046;
    public static final int viewId7f0a0333 = 2131362611;
    public static final int viewId7f0a0101 = 2131362049;
    public static final int viewId7f0a0338 = 2131362616;

    /**
     * FaxDetailFragment.bindViews reads these four against the fax detail layout. If one is
     * missing from that layout, findViewById returns null: for linkButtonId or shareButtonId the
     * next setOnClickListener call throws NullPointerException, while for titleViewId or
     * subtitleViewId the failure shows up only when showDetails calls setText.
     */
    public static final int titleViewId = 2131362626;
    public static final int subtitleViewId = 2131362625;
    public static final int linkButtonId = 2131362802;
    public static final int shareButtonId = 2131362720;
    /**
     * From here on, each value comes from R.id and follows whatever the resource build assigns, so
     * these need no hand upkeep. Separate names are separate ids even when they look alike, so
     * each must match the id declared in the layout being searched.
     */
    public static final int action_locale = R.id.action_locale;
    public static final int actionDelete = R.id.actionDelete;
    public static final int actionDeleteAll = R.id.actionDeleteAll;
    public static final int actionSearch = R.id.actionSearch;
    /**
     * add_button and addButtonId are two different ids, and a lookup with one does not find a view
     * declared with the other.
     */
    public static final int add_button = R.id.add_button;
    public static final int addButtonId = R.id.addButtonId;
    public static final int avatar_button = R.id.avatar_button;
    public static final int checkBox = R.id.checkBox;
    public static final int container = R.id.container;
    public static final int countryCodeText = R.id.countryCodeText;
    public static final int countryList = R.id.countryList;
    public static final int countryNameText = R.id.countryNameText;
    public static final int credit = R.id.credit;
    public static final int credit_label = R.id.credit_label;
    public static final int datePicker = R.id.datePicker;
    public static final int dateText = R.id.dateText;
    /**
     * delete_selected_faxjob, deleteAction and actionDelete are three separate ids, as are
     * empty_view, emptyViewId and emptyText, so a lookup or id comparison must use the one
     * declared for that view.
     */
    public static final int delete_selected_faxjob = R.id.delete_selected_faxjob;
    public static final int deleteAction = R.id.deleteAction;
    public static final int detailText = R.id.detailText;
    public static final int doneAction = R.id.doneAction;
    public static final int empty_view = R.id.empty_view;
    public static final int emptyText = R.id.emptyText;
    public static final int emptyViewId = R.id.emptyViewId;
    public static final int fab = R.id.fab;
    public static final int flagImage = R.id.flagImage;
    public static final int free_text = R.id.free_text;
    public static final int headerLayout = R.id.headerLayout;
    public static final int helpButton = R.id.helpButton;
    public static final int hint_text = R.id.hint_text;
    /**
     * hint_text and hintText are distinct ids, like list_view and listViewId, and swipe_refresh
     * and swipeRefresh further down.
     */
    public static final int hintText = R.id.hintText;
    public static final int iconImage = R.id.iconImage;
    public static final int list_view = R.id.list_view;
    public static final int listViewId = R.id.listViewId;
    public static final int messagesList = R.id.messagesList;
    public static final int moreButton = R.id.moreButton;
    public static final int nameEdit = R.id.nameEdit;
    public static final int nameText = R.id.nameText;
    public static final int pager = R.id.pager;
    public static final int paid_text = R.id.paid_text;
    public static final int phoneNumberField = R.id.phoneNumberField;
    public static final int pickContactButton = R.id.pickContactButton;
    public static final int pickFileButton = R.id.pickFileButton;
    public static final int prefixText = R.id.prefixText;
    public static final int progressBar = R.id.progressBar;
    public static final int quota_layout = R.id.quota_layout;
    public static final int redeemButton = R.id.redeemButton;
    public static final int redeemCodeInput = R.id.redeemCodeInput;
    public static final int redeemMessage = R.id.redeemMessage;
    public static final int refreshLayoutId = R.id.refreshLayoutId;
    public static final int reorderAction = R.id.reorderAction;
    public static final int scheduleSwitch = R.id.scheduleSwitch;
    public static final int scheduleText = R.id.scheduleText;
    public static final int search = R.id.search;
    public static final int searchAction = R.id.searchAction;
    public static final int selectAction = R.id.selectAction;
    public static final int selectedIcon = R.id.selectedIcon;
    public static final int submenu_id = R.id.submenu_id;
    public static final int subtitleText = R.id.subtitleText;
    public static final int swipe_refresh = R.id.swipe_refresh;
    public static final int swipeRefresh = R.id.swipeRefresh;
    public static final int sync_login = R.id.sync_login;
    public static final int tab_layout = R.id.tab_layout;
    public static final int thumbnailImage = R.id.thumbnailImage;
    /**
     * titleText and subtitleText are R.id entries distinct from the literal titleViewId and
     * subtitleViewId that FaxDetailFragment reads, so swapping them changes which view is found.
     */
    public static final int titleText = R.id.titleText;
    public static final int toolbar = R.id.toolbar;
    /**
     * The viewId-prefixed names from here to viewIdTitle are R.id references like the rest of this
     * run, not literals, even though they share the prefix of the literal blocks above.
     */
    public static final int viewIdActionButton = R.id.viewIdActionButton;
    public static final int viewIdCheckBox = R.id.viewIdCheckBox;
    public static final int viewIdCount = R.id.viewIdCount;
    public static final int viewIdDetail = R.id.viewIdDetail;
    public static final int viewIdHandle = R.id.viewIdHandle;
    public static final int viewIdIcon = R.id.viewIdIcon;
    public static final int viewIdRow = R.id.viewIdRow;
    public static final int viewIdTitle = R.id.viewIdTitle;
    public static final int warningText = R.id.warningText;
    /**
     * web_view and webView are also two ids; a layout that declares one of them will not be found
     * by looking up the other.
     */
    public static final int web_view = R.id.web_view;
    public static final int webView = R.id.webView;
}
