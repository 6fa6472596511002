/*
 * Builds and shows non-cancelable AlertDialogs from static helpers: message and alert dialogs with
 * one OK button, two-button confirmation and choice dialogs, a price confirmation, and three
 * text-input dialogs. The message and alert helpers differ only in whether a title and a click
 * listener are given, and showChoiceDialog maps a ButtonType to button labels. The input dialogs
 * share one flow. Each is built with null button listeners, shown, and then given View listeners
 * on its buttons. A DialogActionListener then decides whether a click closes the dialog, while an
 * InputValidator keeps OK enabled only for accepted text.
 */
package fax.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.math.BigDecimal;

import app.fax.ResourceIds;
import util.CurrencyFormatter;

public class DialogHelper {
  /**
   * Decides from the current text whether the OK button of the input dialogs is enabled. It runs
   * once for the initial value and again after every edit, and it is called directly, so it must
   * not be null.
   */
  public interface InputValidator {
    boolean isValid(String text);
  }

  /**
   * Selects only the labels of showChoiceDialog's two buttons; the listeners passed in are
   * attached the same way whichever type is chosen.
   */
  public enum ButtonType {
    OK_CANCEL,
    RETRY_CANCEL,
    YES_NO
  }

  /**
   * Receives the clicks of the input dialogs. shouldDismissOnClick is asked after onConfirm or
   * onCancel has run, so an implementation can keep the dialog open, for example to show an error
   * and let the user try again.
   */
  public interface DialogActionListener {
    boolean shouldDismissOnClick();
    void onConfirm(AlertDialog dialog, String input);
    void onCancel(AlertDialog dialog);
  }

  // Simple message dialog
  public static void showMessageRes(Context context, int resId) {
    // A no-op listener means the OK button simply closes the dialog; with setCancelable(false),
    // that button is the only way the user can close it.
    showMessageResWithListener(context, resId, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {}
    });
  }

  // Message dialog with listener
  public static void showMessageResWithListener(Context context, int resId, DialogInterface.OnClickListener listener) {
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setPositiveButton(ResourceIds.ok, listener);
    builder.setCancelable(false);
    builder.setMessage(resId);
    AlertDialog dialog = builder.create();
    dialog.show();
  }

  // Simple message dialog with string
  public static void showMessage(Context context, String message) {
    showMessageWithListener(context, message, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {}
    });
  }

  // Message dialog with string and listener
  public static void showMessageWithListener(Context context, String message, DialogInterface.OnClickListener listener) {
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setCancelable(false);
    builder.setPositiveButton(ResourceIds.ok, listener);
    builder.setMessage(message);
    AlertDialog dialog = builder.create();
    dialog.show();
  }

  // General alert dialog
  public static void showAlert(Context context, String title, String message) {
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    // A null listener still lets the button close the dialog; the caller just isn't told about the
    // click.
    builder.setPositiveButton(ResourceIds.ok, null);
    builder.setTitle(title);
    builder.setMessage(message);
    builder.setCancelable(false);
    builder.create().show();
  }

  // Alert dialog with listener
  public static void showAlertWithListener(Context context, String title, String message, DialogInterface.OnClickListener listener) {
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setPositiveButton(ResourceIds.ok, listener);
    builder.setCancelable(false);
    builder.setTitle(title);
    builder.setMessage(message);
    builder.create().show();
  }

  // Two button alert dialog
  public static void showTwoButtonAlert(Context context, String title, String message,
                                        DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setPositiveButton(ResourceIds.ok, positiveListener);
    builder.setNegativeButton(ResourceIds.cancel, negativeListener);
    builder.setCancelable(false);
    builder.setTitle(title);
    builder.setMessage(message);
    builder.create().show();
  }

  // Flexible choice dialog
  public static void showChoiceDialog(Context context, String title, String message,
                                      ButtonType buttonType,
                                      DialogInterface.OnClickListener positiveListener,
                                      DialogInterface.OnClickListener negativeListener) {
    AlertDialog.Builder builder = new AlertDialog.Builder(context);

    // OK/Cancel are the defaults. RETRY_CANCEL swaps only the positive label and YES_NO swaps
    // both, so YES_NO yields Yes/No while RETRY_CANCEL yields Retry/Cancel.
    int positiveButtonText = ResourceIds.ok;
    int negativeButtonText = ResourceIds.cancel;

    switch (buttonType) {
      case RETRY_CANCEL:
        positiveButtonText = ResourceIds.retry;
        break;
      case YES_NO:
        positiveButtonText = ResourceIds.yes;
        negativeButtonText = ResourceIds.no;
        break;
      case OK_CANCEL:
      default:
        break;
    }

    builder.setPositiveButton(positiveButtonText, positiveListener);
    builder.setNegativeButton(negativeButtonText, negativeListener);
    builder.setCancelable(false);
    builder.setTitle(title);
    builder.setMessage(message);
    builder.create().show();
  }

  // OK dialog (non-cancellable)
  public static void showOkDialog(Context context, String message, DialogInterface.OnClickListener listener) {
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setPositiveButton(ResourceIds.ok, listener);
    builder.setMessage(message);
    builder.setCancelable(false);
    builder.create().show();
  }

  // Price confirmation dialog
  public static void showPriceRangeDialog(Context context, BigDecimal price, BigDecimal creditAmount,
                                          DialogInterface.OnClickListener positiveListener,
                                          DialogInterface.OnClickListener negativeListener) {
    // Both amounts go through CurrencyFormatter first and are then placed into the confirmation
    // text, with the price as the first argument and the credit amount as the second.
    String priceString = CurrencyFormatter.format(price);
    String creditAmountString = CurrencyFormatter.format(creditAmount);
    String message = ApiManager.getInstance().formatString(ResourceIds.priceConfirmMessage, priceString, creditAmountString);
    String title = ApiManager.getInstance().getString(ResourceIds.priceConfirmTitle);

    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    // The confirm button takes its label from its own resource rather than plain OK.
    builder.setPositiveButton(ResourceIds.priceConfirmButton, positiveListener);
    builder.setNegativeButton(ResourceIds.cancel, negativeListener);
    builder.setCancelable(false);
    builder.setTitle(title);
    builder.setMessage(message);
    builder.create().show();
  }

  // Text input dialog with validation
  public static AlertDialog showTextInputDialog(
      Context context,
      String title,
      String message,
      String hint,
      String initialValue,
      InputValidator validator,
      DialogActionListener listener) {

    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setTitle(title);
    builder.setMessage(message);
    builder.setCancelable(false);

    // Uses the email-address keyboard variant. Unlike the other two input dialogs, the negative
    // button here is labeled with the skip string, not cancel.
    final EditText input = new EditText(context);
    input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
    input.setHint(hint);
    input.setText(initialValue);
    builder.setView(input);

    String okButton = ApiManager.getInstance().getString(ResourceIds.ok);
    String cancelButton = ApiManager.getInstance().getString(ResourceIds.skip);

    // These null listeners are replaced after show(). A listener given to the builder would close
    // the dialog on every click, so shouldDismissOnClick could not keep it open.
    builder.setPositiveButton(okButton, null);
    builder.setNegativeButton(cancelButton, null);

    final AlertDialog dialog = builder.create();
    // show() must come before getButton, because the dialog's buttons are only created when it is
    // first shown and getButton returns null before that.
    dialog.show();

    // Set click listeners to prevent auto-dismiss
    final Button okBtn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
    // Setting the button's own View.OnClickListener bypasses the dialog's automatic dismissal, so
    // the dialog stays open unless dismiss is called below.
    okBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Without a listener, both buttons just close the dialog.
        if (listener != null) {
          listener.onConfirm(dialog, input.getText().toString());

          // Only dismiss if listener says so
          if (listener.shouldDismissOnClick()) {
            dialog.dismiss();
          }
        } else {
          dialog.dismiss();
        }
      }
    });

    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (listener != null) {
          listener.onCancel(dialog);

          // Only dismiss if listener says so
          if (listener.shouldDismissOnClick()) {
            dialog.dismiss();
          }
        } else {
          dialog.dismiss();
        }
      }
    });

    // The initial text was set before the watcher is added, so the watcher never saw it; this call
    // sets the starting state. For example, an empty initialValue with a validator that rejects
    // empty text starts with OK disabled.
    okBtn.setEnabled(validator.isValid(initialValue));

    input.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {}

      @Override
      public void afterTextChanged(Editable s) {
        // Re-checks the text after each edit, so OK toggles on and off as the user types.
        okBtn.setEnabled(validator.isValid(s.toString()));
      }
    });

    // Returned already shown, so the caller can dismiss it later, for example after onConfirm when
    // shouldDismissOnClick returned false.
    return dialog;
  }

  // Password input dialog
  public static AlertDialog showPasswordInputDialog(
      Context context,
      String title,
      String message,
      String hint,
      String initialValue,
      InputValidator validator,
      final DialogActionListener listener) {

    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setTitle(title);
    builder.setMessage(message);
    builder.setCancelable(false);

    final EditText input = new EditText(context);
    // Follows the same flow as showTextInputDialog, but the password variation masks the
    // characters and the negative button says cancel.
    input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    input.setHint(hint);
    input.setText(initialValue);
    builder.setView(input);

    String okButton = ApiManager.getInstance().getString(ResourceIds.ok);
    String cancelButton = ApiManager.getInstance().getString(ResourceIds.cancel);

    builder.setPositiveButton(okButton, null);
    builder.setNegativeButton(cancelButton, null);

    final AlertDialog dialog = builder.create();
    dialog.show();

    final Button okBtn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
    okBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (listener != null) {
          listener.onConfirm(dialog, input.getText().toString());
          if (listener.shouldDismissOnClick()) {
            dialog.dismiss();
          }
        } else {
          dialog.dismiss();
        }
      }
    });

    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (listener != null) {
          listener.onCancel(dialog);
          if (listener.shouldDismissOnClick()) {
            dialog.dismiss();
          }
        } else {
          dialog.dismiss();
        }
      }
    });

    // This is the same initial check as in the text dialog; without it, OK would stay enabled
    // until the first edit whatever the initial value.
    okBtn.setEnabled(validator.isValid(initialValue));

    input.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {}

      @Override
      public void afterTextChanged(Editable s) {
        okBtn.setEnabled(validator.isValid(s.toString()));
      }
    });

    return dialog;
  }

  // Plain text input dialog
  public static AlertDialog showPlainTextInputDialog(
      Context context,
      String title,
      String message,
      String hint,
      String initialValue,
      InputValidator validator,
      final DialogActionListener listener) {

    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setTitle(title);
    builder.setMessage(message);
    builder.setCancelable(false);

    final EditText input = new EditText(context);
    // Text class with no variation, so there is neither an email keyboard nor masking; otherwise
    // this dialog behaves like the password one.
    input.setInputType(InputType.TYPE_CLASS_TEXT);
    input.setHint(hint);
    input.setText(initialValue);
    builder.setView(input);

    String okButton = ApiManager.getInstance().getString(ResourceIds.ok);
    String cancelButton = ApiManager.getInstance().getString(ResourceIds.cancel);

    builder.setPositiveButton(okButton, null);
    builder.setNegativeButton(cancelButton, null);

    final AlertDialog dialog = builder.create();
    dialog.show();

    final Button okBtn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
    okBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (listener != null) {
          listener.onConfirm(dialog, input.getText().toString());
          if (listener.shouldDismissOnClick()) {
            dialog.dismiss();
          }
        } else {
          dialog.dismiss();
        }
      }
    });

    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (listener != null) {
          listener.onCancel(dialog);
          if (listener.shouldDismissOnClick()) {
            dialog.dismiss();
          }
        } else {
          dialog.dismiss();
        }
      }
    });

    okBtn.setEnabled(validator.isValid(initialValue));

    input.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {}

      @Override
      public void afterTextChanged(Editable s) {
        okBtn.setEnabled(validator.isValid(s.toString()));
      }
    });

    return dialog;
  }
}
