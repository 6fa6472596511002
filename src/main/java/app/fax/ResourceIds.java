/*
 * Gathers int identifiers used as resource IDs in one final class: first a block of fixed numeric
 * literals, then aliases of fields from the generated R class, including one plurals entry.
 * Callers such as the contact-number dialog pass them to getString, formatString and dialog calls.
 * As static final int fields initialized with literals, the first block is inlined into each
 * caller at compile time, so callers must be recompiled when a literal changes. The aliased
 * entries take their values from R.
 */
package app.fax;

import com.gartaza.fax886.R;

public final class ResourceIds {
    /**
     * Names in the literal block follow a letter-plus-suffix pattern and are not in sorted order,
     * as with the D1 and D2 entries placed among the J entries; lookups go by name, so order has
     * no effect.
     */
    public static final int resUpperA = 2132017247;
    public static final int resUpperA0 = 2132017389;
    public static final int resUpperA1 = 2132019345;
    public static final int resUpperA2 = 2132019470;

    public static final int resUpperB = 2132017248;
    public static final int resUpperB0 = 2132017390;
    public static final int resUpperB1 = 2132019346;
    public static final int resUpperB2 = 2132019471;
    public static final int resUpperC = 2132017249;
    public static final int resUpperC0 = 2132017391;
    public static final int resUpperC1 = 2132019347;
    public static final int resUpperC2 = 2132019473;
    public static final int resUpperD = 2132017250;
    public static final int resUpperD0 = 2132018070;

    public static final int resUpperE = 2132017276;
    public static final int resUpperE0 = 2132018073;
    public static final int resUpperE1 = 2132019352;
    public static final int resUpperE2 = 2132019475;
    public static final int resUpperF = 2132017277;
    public static final int resUpperF0 = 2132018075;
    public static final int resUpperF1 = 2132019353;
    public static final int resUpperF2 = 2132019487;
    public static final int resUpperG = 2132017278;
    public static final int resUpperG0 = 2132018083;


    public static final int resUpperG1 = 2132019355;
    public static final int resUpperG2 = 2132019523;
    public static final int resUpperH = 2132017279;
    public static final int resUpperH0 = 2132018085;
    public static final int resUpperH1 = 2132019374;
    public static final int resUpperH2 = 2132019526;
    public static final int resUpperI = 2132017280;
    public static final int resUpperI0 = 2132019018;
    public static final int resUpperI1 = 2132019377;
    public static final int resUpperI2 = 2132019528;

    public static final int resUpperJ = 2132017281;
    public static final int resUpperJ0 = 2132019032;
    public static final int resUpperJ1 = 2132019380;

    public static final int resUpperD1 = 2132019351;
    public static final int resUpperD2 = 2132019474;
    public static final int resUpperJ2 = 2132019529;
    public static final int resUpperK = 2132017283;
    public static final int resUpperK0 = 2132019034;
    public static final int resUpperK1 = 2132019382;
    public static final int resUpperK2 = 2132019530;
    public static final int resUpperL = 2132017289;
    public static final int resUpperL0 = 2132019035;
    public static final int resUpperL1 = 2132019392;


    public static final int resUpperL2 = 2132019532;
    public static final int resUpperM = 2132017290;
    public static final int resUpperM0 = 2132019036;
    /**
     * Title of the contact-number dialog.
     */
    public static final int resUpperM1 = 2132019393;
    public static final int resUpperM2 = 2132019542;
    public static final int resUpperN = 2132017291;
    public static final int resUpperN0 = 2132019037;
    public static final int resUpperN1 = 2132019394;
    public static final int resUpperN2 = 2132019544;
    public static final int resUpperO = 2132017292;
    public static final int resUpperO0 = 2132019038;
    public static final int resUpperO1 = 2132019397;

    public static final int resUpperP = 2132017294;
    public static final int resUpperP0 = 2132019039;
    public static final int resUpperP1 = 2132019399;
    public static final int resUpperQ = 2132017295;
    public static final int resUpperQ0 = 2132019040;
    public static final int resUpperQ1 = 2132019400;
    public static final int resUpperR = 2132017300;
    public static final int resUpperR0 = 2132019043;
    public static final int resUpperR1 = 2132019401;
    public static final int resUpperS = 2132017302;
    public static final int resUpperS0 = 2132019046;
    public static final int resUpperS1 = 2132019402;
    public static final int resUpperT = 2132017304;
    public static final int resUpperT0 = 2132019049;
    public static final int resUpperT1 = 2132019403;
    public static final int resUpperU = 2132017305;
    public static final int resUpperU0 = 2132019051;
    public static final int resUpperU1 = 2132019404;

    public static final int resLowerA = 2132017153;
    public static final int resUpperV = 2132017307;
    public static final int resUpperV0 = 2132019054;
    public static final int resUpperV1 = 2132019406;
    public static final int resUpperW = 2132017308;
    public static final int resUpperW0 = 2132019055;
    public static final int resUpperW1 = 2132019407;
    public static final int resUpperX = 2132017309;
    public static final int resUpperX0 = 2132019056;
    public static final int resUpperX1 = 2132019408;
    public static final int resUpperY = 2132017310;
    public static final int resUpperY0 = 2132019057;
    public static final int resUpperY1 = 2132019411;

    public static final int resUpperZ = 2132017312;
    public static final int resUpperZ0 = 2132019059;
    public static final int resUpperZ1 = 2132019415;

    public static final int resLowerA0 = 2132017316;

    public static final int resLowerA1 = 2132019060;
    public static final int resLowerA2 = 2132019416;

    public static final int resLowerB = 2132017196;
    public static final int resLowerB0 = 2132017329;
    public static final int resLowerB1 = 2132019061;
    public static final int resLowerB2 = 2132019419;

    public static final int resLowerC = 2132017197;
    public static final int resLowerC0 = 2132017334;
    public static final int resLowerC1 = 2132019062;
    public static final int resLowerC2 = 2132019420;

    public static final int resLowerD = 2132017198;
    public static final int resLowerD0 = 2132017335;
    public static final int resLowerD1 = 2132019063;
    public static final int resLowerD2 = 2132019421;

    public static final int resLowerE = 2132017199;
    public static final int resLowerE0 = 2132017342;
    public static final int resLowerE1 = 2132019181;
    public static final int resLowerE2 = 2132019423;
    /**
     * Label of that dialog's negative button, which dismisses it.
     */
    public static final int resLowerF = 2132017200;
    public static final int resLowerF0 = 2132017344;
    public static final int resLowerF1 = 2132019182;
    public static final int resLowerF2 = 2132019425;
    public static final int resLowerG = 2132017202;
    public static final int resLowerG0 = 2132017346;
    public static final int resLowerG1 = 2132019302;
    public static final int resLowerG2 = 2132019426;
    /**
     * Label of that dialog's positive button.
     */
    public static final int resLowerH = 2132017203;
    public static final int resLowerH0 = 2132017350;
    public static final int resLowerH1 = 2132019304;
    public static final int resLowerH2 = 2132019427;
    public static final int resLowerI = 2132017204;
    public static final int resLowerI0 = 2132017356;
    public static final int resLowerI1 = 2132019305;
    public static final int resLowerI2 = 2132019428;
    public static final int resLowerJ = 2132017205;
    public static final int resLowerJ0 = 2132017358;
    public static final int resLowerJ1 = 2132019309;
    public static final int resLowerJ2 = 2132019430;
    public static final int resLowerK = 2132017208;
    public static final int resLowerK0 = 2132017359;
    public static final int resLowerK1 = 2132019311;
    public static final int resLowerK2 = 2132019431;
    public static final int resLowerL = 2132017209;
    public static final int resLowerL0 = 2132017360;
    public static final int resLowerL1 = 2132019312;
    public static final int resLowerL2 = 2132019432;
    public static final int resLowerM = 2132017211;
    public static final int resLowerM0 = 2132017361;
    public static final int resLowerM1 = 2132019313;
    public static final int resLowerM2 = 2132019441;
    public static final int resLowerN = 2132017213;
    public static final int resLowerN0 = 2132017362;
    public static final int resLowerN1 = 2132019314;
    public static final int resLowerN2 = 2132019442;
    public static final int resLowerO = 2132017214;
    public static final int resLowerO0 = 2132017363;
    public static final int resLowerO1 = 2132019315;
    public static final int resLowerO2 = 2132019443;
    public static final int resLowerP = 2132017215;
    public static final int resLowerP0 = 2132017367;
    public static final int resLowerP1 = 2132019316;
    public static final int resLowerP2 = 2132019444;
    public static final int resLowerQ = 2132017217;
    public static final int resLowerQ0 = 2132017370;
    public static final int resLowerQ1 = 2132019317;
    public static final int resLowerQ2 = 2132019447;
    /**
     * Message of the prompt shown when exactly one country is loaded, read through ApiManager.
     */
    public static final int resLowerR = 2132017219;
    public static final int resLowerR0 = 2132017371;
    /**
     * Format string filled with two arguments, the normalized number and then the country name,
     * for the invalid-number alert.
     */
    public static final int resLowerR1 = 2132019318;
    public static final int resLowerR2 = 2132019449;
    public static final int resLowerS = 2132017220;
    public static final int resLowerS0 = 2132017374;
    /**
     * Title of the invalid-number alert shown after a contact pick.
     */
    public static final int resLowerS1 = 2132019319;
    public static final int resLowerS2 = 2132019451;
    public static final int resLowerT = 2132017221;
    public static final int resLowerT0 = 2132017375;
    public static final int resLowerT1 = 2132019326;
    public static final int resLowerT2 = 2132019453;
    public static final int resLowerU = 2132017222;
    public static final int resLowerU0 = 2132017381;
    public static final int resLowerU1 = 2132019327;
    public static final int resLowerU2 = 2132019456;
    public static final int resLowerV = 2132017227;
    public static final int resLowerV0 = 2132017382;
    public static final int resLowerV1 = 2132019328;
    public static final int resLowerV2 = 2132019463;
    public static final int resLowerW = 2132017228;
    public static final int resLowerW0 = 2132017383;
    public static final int resLowerW1 = 2132019334;
    public static final int resLowerW2 = 2132019464;
    public static final int resLowerX = 2132017229;
    public static final int resLowerX0 = 2132017384;
    public static final int resLowerX1 = 2132019342;
    public static final int resLowerX2 = 2132019465;
    public static final int resLowerY = 2132017245;
    public static final int resLowerY0 = 2132017387;
    public static final int resLowerY1 = 2132019343;
    public static final int resLowerY2 = 2132019466;
    public static final int resLowerZ = 2132017246;
    public static final int resLowerZ0 = 2132017388;
    public static final int resLowerZ1 = 2132019344;
    public static final int resLowerZ2 = 2132019467;
    /**
     * Each alias copies the R field of the same name, so near-duplicate pairs such as
     * loadDataFailed and load_data_failed refer to distinct R fields.
     */
    public static final int accountDeletedMessage = R.string.accountDeletedMessage;
    public static final int actionModeSubtitle = R.string.actionModeSubtitle;
    public static final int actionModeTitle = R.string.actionModeTitle;
    public static final int addDocument = R.string.addDocument;
    public static final int addRecipient = R.string.addRecipient;
    public static final int addToFavoriteLabel = R.string.addToFavoriteLabel;
    public static final int answerNo = R.string.answerNo;
    public static final int answerYes = R.string.answerYes;
    public static final int apiLevelLabel = R.string.apiLevelLabel;
    public static final int appVersionLabel = R.string.appVersionLabel;
    public static final int attachmentExists = R.string.attachmentExists;
    public static final int attachmentSize = R.string.attachmentSize;
    public static final int attachmentsTooLarge = R.string.attachmentsTooLarge;
    public static final int billingUrl = R.string.billingUrl;
    public static final int cancel = R.string.cancel;
    public static final int cancelJobConfirmMessage = R.string.cancelJobConfirmMessage;
    public static final int cancelJobLabel = R.string.cancelJobLabel;
    public static final int cancelledLabel = R.string.cancelledLabel;
    public static final int cancellingMessage = R.string.cancellingMessage;
    public static final int chooseCsvFileTitle = R.string.chooseCsvFileTitle;
    public static final int chooseImages = R.string.chooseImages;
    public static final int choosePdf = R.string.choosePdf;
    public static final int clearAllConfirmMessage = R.string.clearAllConfirmMessage;
    public static final int commentLabel = R.string.commentLabel;
    public static final int completedCountFormat = R.string.completedCountFormat;
    public static final int completedDateLabel = R.string.completedDateLabel;
    public static final int completedLabel = R.string.completedLabel;
    public static final int confirm_select_unfinished = R.string.confirm_select_unfinished;
    public static final int coverAddress = R.string.coverAddress;
    public static final int coverAddressLabel = R.string.coverAddressLabel;
    public static final int coverAttachmentLabel = R.string.coverAttachmentLabel;
    public static final int coverAttachmentNote = R.string.coverAttachmentNote;
    public static final int coverPageHeader = R.string.coverPageHeader;
    public static final int coverPageLabel = R.string.coverPageLabel;
    public static final int coverPageTitle = R.string.coverPageTitle;
    public static final int coverPreviewTitle = R.string.coverPreviewTitle;
    public static final int coverRecipientFormat = R.string.coverRecipientFormat;
    public static final int coverRecipientLabel = R.string.coverRecipientLabel;
    public static final int coverRecipientName = R.string.coverRecipientName;
    public static final int coverRecipientNumber = R.string.coverRecipientNumber;
    public static final int coverSender = R.string.coverSender;
    public static final int coverSenderLabel = R.string.coverSenderLabel;
    public static final int coverTitle = R.string.coverTitle;
    public static final int createdDateLabel = R.string.createdDateLabel;
    public static final int credits = R.string.credits;
    public static final int creditsArgument = R.string.creditsArgument;
    public static final int creditsFormat = R.string.creditsFormat;
    public static final int creditsLabel = R.string.creditsLabel;
    public static final int defaultWebviewToPdfMethod = R.string.defaultWebviewToPdfMethod;
    public static final int delete_confirm_message = R.string.delete_confirm_message;
    public static final int deleteAccountConfirmMessage = R.string.deleteAccountConfirmMessage;
    public static final int deleteAccountProgressMessage = R.string.deleteAccountProgressMessage;
    public static final int deleteAllConfirmation = R.string.deleteAllConfirmation;
    public static final int deleteConfirmMessage = R.string.deleteConfirmMessage;
    public static final int deletedToast = R.string.deletedToast;
    public static final int deleteLabel = R.string.deleteLabel;
    public static final int deletePendingConfirmMessage = R.string.deletePendingConfirmMessage;
    public static final int deliveredDateLabel = R.string.deliveredDateLabel;
    public static final int discard = R.string.discard;
    public static final int documentsHeader = R.string.documentsHeader;
    public static final int draftLabel = R.string.draftLabel;
    public static final int editNameHint = R.string.editNameHint;
    public static final int editNameTitle = R.string.editNameTitle;
    public static final int emailDialogCancel = R.string.emailDialogCancel;
    public static final int emailDialogMessage = R.string.emailDialogMessage;
    public static final int emailSaveFailed = R.string.emailSaveFailed;
    public static final int empty_fax_list = R.string.empty_fax_list;
    public static final int empty_list_format = R.string.empty_list_format;
    public static final int empty_list_item = R.string.empty_list_item;
    public static final int emptyListDetail = R.string.emptyListDetail;
    public static final int emptyListFormat = R.string.emptyListFormat;
    public static final int emptyListSubject = R.string.emptyListSubject;
    public static final int emptyListText = R.string.emptyListText;
    public static final int emptySearchText = R.string.emptySearchText;
    public static final int enterPasswordFor = R.string.enterPasswordFor;
    public static final int entriesDeletedMessage = R.string.entriesDeletedMessage;
    public static final int entryCountFormat = R.string.entryCountFormat;
    public static final int error_no_data = R.string.error_no_data;
    public static final int errorCountLabel = R.string.errorCountLabel;
    public static final int exampleAreaCode = R.string.exampleAreaCode;
    public static final int exampleCountryCode = R.string.exampleCountryCode;
    public static final int exampleLocalNumber = R.string.exampleLocalNumber;
    public static final int favoriteAddedMessage = R.string.favoriteAddedMessage;
    public static final int favoriteDialogHint = R.string.favoriteDialogHint;
    public static final int favoriteDialogMessage = R.string.favoriteDialogMessage;
    public static final int favoriteDialogTitle = R.string.favoriteDialogTitle;
    public static final int favoritesTitle = R.string.favoritesTitle;
    public static final int fax_jobs_deleted = R.string.fax_jobs_deleted;
    public static final int faxNumberCount = R.string.faxNumberCount;
    public static final int faxNumbersParam = R.string.faxNumbersParam;
    public static final int feedbackBodyIntro = R.string.feedbackBodyIntro;
    public static final int feedbackEmail = R.string.feedbackEmail;
    public static final int feedbackSubject = R.string.feedbackSubject;
    public static final int feedbackSubjectPrefix = R.string.feedbackSubjectPrefix;
    public static final int fileTooLargeMessage = R.string.fileTooLargeMessage;
    public static final int generatingPdf = R.string.generatingPdf;
    public static final int importCsv = R.string.importCsv;
    public static final int importHelpTitle = R.string.importHelpTitle;
    public static final int importProgressTitle = R.string.importProgressTitle;
    public static final int inAppRequestTitle = R.string.inAppRequestTitle;
    public static final int initUserFailed = R.string.initUserFailed;
    public static final int installSnapfaxMessage = R.string.installSnapfaxMessage;
    public static final int invalidEmailMessage = R.string.invalidEmailMessage;
    public static final int invalidRedeemCode = R.string.invalidRedeemCode;
    public static final int itemListTitle = R.string.itemListTitle;
    public static final int languageCode = R.string.languageCode;
    public static final int languageLabel = R.string.languageLabel;
    public static final int load_data_failed = R.string.load_data_failed;
    public static final int loadDataFailed = R.string.loadDataFailed;
    public static final int loadErrorMessage = R.string.loadErrorMessage;
    public static final int loadFailedMessage = R.string.loadFailedMessage;
    public static final int loadingData = R.string.loadingData;
    public static final int loadingError = R.string.loadingError;
    public static final int loadingFiles = R.string.loadingFiles;
    public static final int loadingMessage = R.string.loadingMessage;
    public static final int loadingUser = R.string.loadingUser;
    public static final int monthly_quota = R.string.monthly_quota;
    public static final int monthlyCreditsLabel = R.string.monthlyCreditsLabel;
    public static final int monthlyPlanTitle = R.string.monthlyPlanTitle;
    public static final int networkUnavailable = R.string.networkUnavailable;
    public static final int newFavoriteHint = R.string.newFavoriteHint;
    public static final int newFavoriteMessage = R.string.newFavoriteMessage;
    public static final int newFavoriteTitle = R.string.newFavoriteTitle;
    public static final int no = R.string.no;
    public static final int no_search_result = R.string.no_search_result;
    public static final int noAccountMessage = R.string.noAccountMessage;
    public static final int noImagesFound = R.string.noImagesFound;
    public static final int noSearchResultsMessage = R.string.noSearchResultsMessage;
    public static final int notificationChannelDescription = R.string.notificationChannelDescription;
    public static final int notificationChannelName = R.string.notificationChannelName;
    public static final int noValue = R.string.noValue;
    public static final int ok = R.string.ok;
    public static final int okText = R.string.okText;
    public static final int optionCancel = R.string.optionCancel;
    public static final int optionDetails = R.string.optionDetails;
    public static final int optionNewFax = R.string.optionNewFax;
    public static final int osVersionLabel = R.string.osVersionLabel;
    public static final int pageCountFormat = R.string.pageCountFormat;
    public static final int pagesFormat = R.string.pagesFormat;
    public static final int passwordHint = R.string.passwordHint;
    public static final int pendingCountFormat = R.string.pendingCountFormat;
    public static final int permissionDeniedMessage = R.string.permissionDeniedMessage;
    public static final int phoneNumberExampleFormat = R.string.phoneNumberExampleFormat;
    public static final int priceConfirmButton = R.string.priceConfirmButton;
    public static final int priceConfirmMessage = R.string.priceConfirmMessage;
    public static final int priceConfirmTitle = R.string.priceConfirmTitle;
    public static final int priceLoadFailedMessage = R.string.priceLoadFailedMessage;
    public static final int pricePerPage = R.string.pricePerPage;
    public static final int priceRequestTitle = R.string.priceRequestTitle;
    public static final int processing = R.string.processing;
    public static final int queuedDateLabel = R.string.queuedDateLabel;
    public static final int ratesListTitle = R.string.ratesListTitle;
    public static final int recipientExists = R.string.recipientExists;
    public static final int recipientsHeader = R.string.recipientsHeader;
    public static final int redeemSucceeded = R.string.redeemSucceeded;
    public static final int refreshConfirmMessage = R.string.refreshConfirmMessage;
    public static final int renameHint = R.string.renameHint;
    public static final int renameMessage = R.string.renameMessage;
    public static final int renameTitle = R.string.renameTitle;
    public static final int reportBodyLabel = R.string.reportBodyLabel;
    public static final int reportBusyLabel = R.string.reportBusyLabel;
    public static final int reportCompletedOnColumn = R.string.reportCompletedOnColumn;
    public static final int reportCreatedLabel = R.string.reportCreatedLabel;
    /**
     * Comes from R.plurals rather than R.string, so it must be resolved with getQuantityString and
     * a count, not getString.
     */
    public static final int reportFailedRecipients = R.plurals.reportFailedRecipients;
    public static final int reportFinishedLabel = R.string.reportFinishedLabel;
    public static final int reportJobSection = R.string.reportJobSection;
    public static final int reportNoAnswerLabel = R.string.reportNoAnswerLabel;
    public static final int reportNoCoverPageLabel = R.string.reportNoCoverPageLabel;
    public static final int reportReasonColumn = R.string.reportReasonColumn;
    public static final int reportRecipientColumn = R.string.reportRecipientColumn;
    public static final int reportRecipientsSection = R.string.reportRecipientsSection;
    public static final int reportReferenceLabel = R.string.reportReferenceLabel;
    public static final int reportSenderLabel = R.string.reportSenderLabel;
    public static final int reportSentPagesColumn = R.string.reportSentPagesColumn;
    public static final int reportStatusLabel = R.string.reportStatusLabel;
    public static final int reportSubjectLabel = R.string.reportSubjectLabel;
    public static final int reportTitle = R.string.reportTitle;
    public static final int requestDestinations = R.string.requestDestinations;
    public static final int requestMessage = R.string.requestMessage;
    public static final int restore_confirm_message = R.string.restore_confirm_message;
    public static final int retry = R.string.retry;
    public static final int save = R.string.save;
    public static final int saveDraftQuestion = R.string.saveDraftQuestion;
    public static final int scannedDocumentTitle = R.string.scannedDocumentTitle;
    public static final int scheduledOnTitle = R.string.scheduledOnTitle;
    public static final int scheduleNotSet = R.string.scheduleNotSet;
    public static final int searchEmptyText = R.string.searchEmptyText;
    public static final int selected_count = R.string.selected_count;
    public static final int selectedCountFormat = R.string.selectedCountFormat;
    public static final int sendFeedbackChooserTitle = R.string.sendFeedbackChooserTitle;
    public static final int sentCountLabel = R.string.sentCountLabel;
    public static final int sentLabel = R.string.sentLabel;
    public static final int shareChooserTitle = R.string.shareChooserTitle;
    public static final int skip = R.string.skip;
    public static final int statusHeader = R.string.statusHeader;
    public static final int templateUnavailable = R.string.templateUnavailable;
    public static final int transmissionReportLabel = R.string.transmissionReportLabel;
    public static final int updateSettingsRetryMessage = R.string.updateSettingsRetryMessage;
    public static final int userIdLabel = R.string.userIdLabel;
    public static final int userIdPositiveButton = R.string.userIdPositiveButton;
    public static final int webViewTitle = R.string.webViewTitle;
    public static final int yes = R.string.yes;
    public static final int yesValue = R.string.yesValue;

}
