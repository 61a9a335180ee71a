/*
 * Wraps an AlertDialog around one inflated text field and hands the typed text, untrimmed, to a
 * single OnSubmitListener. Input reaches the listener in two ways: through the positive button,
 * whose click closes the dialog as AlertDialog buttons do, or through the keyboard's editor
 * action, which submits and then hides the dialog itself. The negative button has no listener and
 * only closes. Callers configure the field through the setters, which act on the EditText created
 * in the constructor.
 */
package com.mitato.widgets;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.mitato.R;

/**
 * Simple dialog allowing a user to enter an input value.
 */
public class InputDialog extends AlertDialog {

  private EditText mEditText;
  /**
   * Null until setSubmitListener is called; both submit paths check for it, and without it a
   * submission does nothing.
   */
  private OnSubmitListener mSubmitListener;

  public abstract static class OnSubmitListener {

    public abstract void onSubmit(String input);
  }

  /**
   * Bound to the positive button in init and again by setPositiveLabel, so relabeling keeps the
   * submit behavior.
   */
  private final DialogInterface.OnClickListener mClickListener = new DialogInterface.OnClickListener() {
    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
      if (mSubmitListener != null) {
        mSubmitListener.onSubmit(mEditText.getText().toString());
      }
    }
  };

  /**
   * Handles the soft keyboard's action key and hardware Enter; returning true in every case
   * consumes the event, so TextView skips its own default handling.
   */
  private final TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
      // A hardware Enter reports its key down and its key up; only the down submits.
      if (event != null && event.getAction() == KeyEvent.ACTION_UP) {
        return true;
      }
      if (mSubmitListener != null) {
        mSubmitListener.onSubmit(mEditText.getText().toString());
      }
      // This path bypasses the buttons, so the dialog has to be hidden here.
      hide();
      return true;
    }
  };

  private final View.OnFocusChangeListener mFocusChangeListener = new View.OnFocusChangeListener() {
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
      // Only gaining focus matters; losing focus leaves the soft input mode as it is.
      if (hasFocus) {
        // Show keyboard
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
      }
    }
  };

  public InputDialog(Context context) {
    super(context, R.style.AppCompatAlertDialogStyle);
    init(context);
  }

  private void init(Context context) {
    // Inflated with a null parent, so the root's layout params are not taken from any container;
    // setView then places the view in the dialog body.
    View view = LayoutInflater.from(getContext()).inflate(R.layout.input_dialog, null);
    mEditText = (EditText) view.findViewById(R.id.edittext);
    setView(view);
    mEditText.setOnFocusChangeListener(mFocusChangeListener);
    mEditText.setOnEditorActionListener(mEditorActionListener);

    setButton(BUTTON_POSITIVE, context.getString(R.string.done), mClickListener);
    // A null listener still gives a button that just closes the dialog.
    setButton(BUTTON_NEGATIVE, context.getString(R.string.cancel), (OnClickListener) null);
  }

  public void setInputType(int inputType) {
    mEditText.setInputType(inputType);
  }

  public void setHint(int resourceId) {
    mEditText.setHint(getContext().getString(resourceId));
  }

  public void setMaxLength(int length) {
    // Replaces any filters already on the field with this single length cap.
    mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
  }

  public void setPositiveLabel(int resourceId) {
    // The same click listener is passed again because setButton replaces the whole button
    // definition.
    setButton(BUTTON_POSITIVE, getContext().getString(resourceId), mClickListener);
  }

  public void setSubmitListener(OnSubmitListener submitListener) {
    mSubmitListener = submitListener;
  }
}
