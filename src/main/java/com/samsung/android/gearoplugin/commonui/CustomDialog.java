/*
 * A progress-dialog subclass that builds one of many pop-up forms, chosen by the category code
 * given to the constructor: connect and disconnect spinners, OK/cancel prompts, checkbox prompts,
 * rename and PIN entry, confirmation code, single-select lists and a more-information panel. The
 * caller constructs the dialog, sets title, message and Handlers through the setters, then shows
 * it. onCreate inflates the matching layout, fills in the stored text and wires each button to
 * post an empty message to the caller's Handler. Text-entry forms share two input filters and the
 * invalidInputFlag field, and on OK they write the typed text back into mMessage for
 * getMessageText. The list setters fill the single-select ListView and post the tapped row index,
 * and dismiss drops the context and handlers before closing.
 */
package com.samsung.android.gearoplugin.commonui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.ActivityStackManager;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.hostmanager.aidl.MyAppsSetup;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;

import java.util.ArrayList;

/**
 * Every form is built once in onCreate, so the category and every value onCreate reads (title,
 * message, PPR details, more-info text) must be set before the first show(); changing them
 * afterwards does not rebuild the views.
 */
public class CustomDialog extends ProgressDialog {

    private static final String TAG = CustomDialog.class.getSimpleName();
    /**
     * Category codes passed to the constructor and switched on in onCreate; a value with no
     * matching case reaches the default branch, which dismisses the dialog straight away.
     */
    public static final int CONNECT = 1;
    public static final int DISCONNECT = 2;
    public static final int OK_CANCEL = 3;
    public static final int RENAME = 4;
    public static final int SAVE = 5;
    public static final int RENAME_NO_PRIVATE_IME = 6;
    public static final int SINGLE_SELECT = 7;
    public static final int OK_CANCEL_CHECK = 9;
    public static final int OK = 10;
    public static final int RESTORE_FAIL = 13;
    public static final int INPUT_PIN = 14;
    public static final int OK_CHECK = 15;
    public static final int LOCATION_EULA = 19;
    public static final int CONTACT_INFO_FMG = 20;
    /**
     * RENAME_MAX_INPUT_LENGTH and FMD_PIN_MAX_MIN_INPUT_LENGTH are character limits, not
     * categories; the PIN limit of 4 has the same value as RENAME, so only the category constants
     * belong in the constructor.
     */
    public static final int RENAME_MAX_INPUT_LENGTH = 32;
    /**
     * The PIN limit is both the maximum the length filter enforces and the minimum the text
     * watcher needs before enabling OK, so OK becomes usable only at exactly four digits.
     */
    public static final int FMD_PIN_MAX_MIN_INPUT_LENGTH = 4;
    public static final int OK_CANCEL_CHECK_IMAGE = 25;
    public static final int NO_RADIO_SINGLE_SELECT = 26;
    public static final int MORE_INFORMATION = 27;
    public static final int PPR_TERMS_AND_CONDITIONS = 28;
    public static final int CONFIRMATION_CODE = 24;
    /**
     * Sent as the message 'what' by every OK, cancel, discard and save button; onBackPressed sends
     * -1 instead, so a cancel handler can tell a back press from a cancel tap.
     */
    public static final int FIRST_INDEX = 0;
    /**
     * Passed to TextView.setTextSize(float), which takes scaled pixels, for the title of the
     * custom sort list.
     */
    private static final int SORT_BY_TITLE_SIZE = 18;
    protected Context mContext;
    private String mMoreLinkText;
    private String mMoreText;
    /**
     * Fixed by the constructor and read only in onCreate to pick the layout and wiring.
     */
    private int mCategory = 0;
    /**
     * Visibility applied to the image area of the OK_CANCEL_CHECK_IMAGE form; with the default
     * GONE the image stays hidden.
     */
    private int mImageVisible = View.GONE;
    /**
     * Placeholder text that appears in the dialog if setTitleText or setMessageText is not called
     * before show().
     */
    private String mTitle = "title";
    /**
     * Both input and output for the edit forms: they show this text first, and their OK button
     * overwrites it with what was typed before notifying the OK handler.
     */
    private String mMessage = "message";
    /**
     * Every handler is optional; each listener checks for null, so a missing handler makes that
     * tap do nothing. Messages are empty, so only 'what' carries data.
     */
    private Handler mOkHandler = null;
    private Handler mCancelHandler = null;
    private Handler mSelectHandler = null;
    /**
     * Receives 0 or 1 from checkbox rows; which value means checked differs between forms, as
     * noted at each form.
     */
    private Handler mShowCheckHandler = null;
    private Handler mDiscardHandler = null;
    /**
     * Looked up lazily by the single-select branch and by every list setter, so whichever runs
     * first caches the view for the rest.
     */
    private ListView mListView = null;
    private String mConnectDeviceName = null;
    private boolean isVerizon = false;
    /**
     * Read only by the PPR_TERMS_AND_CONDITIONS form and set through setPprDialog.
     */
    String mNetworkName = "Dummy";
    int mPprType = 0;
    /**
     * Shared between the length filters and the text watchers: a filter sets it when it trims
     * input and shows the error, and a watcher clears it and hides the error once the trimmed
     * length drops below the limit.
     */
    private boolean invalidInputFlag = false;


    /**
     * Thirty-two character limit for the rename and contact forms that also turns the field red
     * and shows the error line when input is cut.
     */
    public InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(RENAME_MAX_INPUT_LENGTH) {
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                int dstart, int dend) {
            // LengthFilter returns null when the edit fits and non-null when it trims or drops it.
            // Example: with 30 characters present and 5 pasted, only 2 fit, so it returns the
            // first 2 and the error is shown. The views are looked up by id on every call, so the
            // filter only works in a layout with editText_devicename and textview_error_msg.
            CharSequence rst = super.filter(source, start, end, dest, dstart, dend);
                        if(rst != null) {
                            invalidInputFlag = true;
                            int color = mContext.getResources().getColor(R.color.dialog_error_message_color);
                            findViewById(R.id.editText_devicename).getBackground().setColorFilter(color, PorterDuff.Mode.SRC_IN);
                            findViewById(R.id.textview_error_msg).setVisibility(View.VISIBLE);
                        }
            return rst;
        }
    };

    /**
     * Listed before the length filter in every filter array, so the length check sees this
     * filter's output rather than the raw input.
     */
    public InputFilter inputFilter = new InputFilter() {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                int dstart, int dend) {
            // A lone newline becomes empty text, so pressing Enter adds no line break to the name.
            if("\n".equals(source)) {
                return "";
            }
            boolean hasEmoji = HostManagerUtils.hasEmoji(source);
            if(hasEmoji) {
                Toast.makeText(mContext, mContext.getString(R.string.invalid_rename_character), Toast.LENGTH_SHORT).show();
                // Returning the slice of dest being replaced cancels the edit: for a plain
                // insertion dstart equals dend, so nothing is inserted; for a replacement the old
                // text stays.
                return dest.subSequence(dstart, dend);
            }
            // Returning source accepts the input unchanged for the next filter.
            return source;
        }
    };

    ArrayList<MyAppsSetup> appList = null;

    /**
     * Only stores the context and category; no views exist until onCreate runs on the first
     * show().
     */
    public CustomDialog(Context context, int category) {
        super(context);
        Log.i(TAG, "CustomDialog() - Constructor");
        mContext = context;
        mCategory = category;
    }

    @SuppressLint("CutPasteId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets the window background before any layout is inflated, for every category including
        // the default one.
        makeDialogForm();

        switch (mCategory) {
            // An unknown category closes the dialog at once; dismiss also clears the context and
            // handlers.
            default:
                dismiss();
                break;
            case CONNECT: {
                setContentView(R.layout.dialog_connect_popup);

                // Set Gear Image
                ImageView imageView = (ImageView) findViewById(R.id.imageView_gear);
                // The device name picks the picture shown; it stays null unless assigned elsewhere
                // in the class.
                HostManagerUtils.setImageViewBackground(imageView, mConnectDeviceName);

                TextView cancelBtn = (TextView) findViewById(R.id.cancel_btn);
                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mCancelHandler != null) {
                            mCancelHandler.sendEmptyMessage(FIRST_INDEX);
                        }
                    }
                });

                // Above API level 19 the cancel button is hidden, so on those devices only a back
                // press (cancel handler gets -1) or code can leave this form.
                if (Build.VERSION.SDK_INT > 19)
                    cancelBtn.setVisibility(View.GONE);

                // Null checks let this form run with a layout that lacks the title or message
                // view, unlike the other branches.
                TextView titleTB = (TextView) findViewById(R.id.textView_popuptitle);
                if (titleTB != null) {
                    titleTB.setText(mTitle);
                }

                TextView messageTB = (TextView) findViewById(R.id.textView_message);
                if (messageTB != null) {
                    messageTB.setText(mMessage);
                }

                // Starts the endless spinner; DISCONNECT below uses the same call.
                startConnectUI();
                break;
            }
            case DISCONNECT:
                setContentView(R.layout.dialog_disconnect_popup);
                ((TextView) findViewById(R.id.textView_popuptitle)).setText(mTitle);
                ((TextView) findViewById(R.id.textView_message)).setText(mMessage);
                startConnectUI();
                break;
            case PPR_TERMS_AND_CONDITIONS:
                setContentView(R.layout.dialog_ppr_terms_and_conditions);

                TextView topText = ((TextView) findViewById(R.id.top_text));
                // The network name is formatted into the placeholder of the first terms string.
                topText.setText(mContext.getString(R.string.ppr_dialog_terms_and_conditions_text1, mNetworkName));

                // Type 1 keeps only the first terms block, type 2 only the second, and any other
                // value leaves both visible.
                if (mPprType == 1) {
                    findViewById(R.id.layout_ppr2).setVisibility(View.GONE);
                } else if (mPprType == 2) {
                    findViewById(R.id.layout_ppr1).setVisibility(View.GONE);
                }

                // Only OK is wired here; a back press goes through onBackPressed to the cancel
                // handler.
                findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOkHandler != null)
                            mOkHandler.sendEmptyMessage(FIRST_INDEX);
                    }
                });
                break;
            // Three categories share one layout and differ only in the tweaks at the end of the
            // case.
            case OK_CANCEL:
            case OK:
            case RESTORE_FAIL:
                setContentView(R.layout.dialog_ok_cancel_popup);
                ((TextView) findViewById(R.id.textView_popuptitle)).setText(mTitle);
                ((TextView) findViewById(R.id.textView_message)).setText(mMessage);
                Button cancelBtn = (Button) findViewById(R.id.btn_cancel);
                View divider = (View) findViewById(R.id.btn_divider);

                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mCancelHandler != null) {
                            mCancelHandler.sendEmptyMessage(FIRST_INDEX);
                        }
                    }
                });

                Button okBtn = (Button) findViewById(R.id.btn_ok);
                okBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOkHandler != null) {
                            mOkHandler.sendEmptyMessage(FIRST_INDEX);
                        }
                    }
                });

                // RESTORE_FAIL relabels OK as try again and keeps cancel; OK hides cancel;
                // OK_CANCEL leaves both buttons as the layout has them.
                if (mCategory == RESTORE_FAIL) {
                    okBtn.setText(R.string.restore_try_again);
                }else if (mCategory == RESTORE_FAIL) {
                    cancelBtn.setVisibility(View.GONE);
                    divider.setVisibility(View.GONE);
                } else if (mCategory == OK) {
                    cancelBtn.setVisibility(View.GONE);
                }
                break;
            case RENAME: {
                setContentView(R.layout.dialog_rename_popup);

                ((TextView)findViewById(R.id.textView_popuptitle)).setText(mTitle);

                // Clears any red tint on the field's background; the length filter sets that tint
                // when it trims input.
                findViewById(R.id.editText_devicename).getBackground().clearColorFilter();
                final EditText edit = (EditText)findViewById(R.id.editText_devicename);
                final TextView btn_ok = (TextView) findViewById(R.id.ok_btn);

                edit.setText(mMessage);
                // Selecting everything makes the first keystroke replace the whole old name.
                edit.selectAll();
                // The emoji/newline filter runs first, then the 32-character limit.
                edit.setFilters(new InputFilter[] {inputFilter, lengthFilter});
                // These private options are passed to the input method; this form asks for
                // prediction and emoticon input to be off.
                edit.setPrivateImeOptions("inputType=PredictionOff;" + "disableEmoticonInput=true;");
                edit.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Trimmed length, so a name of only spaces counts as 0 and disables OK;
                        // for example "  " gives 0 and "a " gives 1.
                        int nameLength = edit.getText().toString().trim().length();
                        if (nameLength == 0) {
                            btn_ok.setEnabled(false);
                            btn_ok.setAlpha(0.5f);
                        } else {
                            btn_ok.setEnabled(true);
                            btn_ok.setAlpha(1.0f);
                        }

                        // The error stays while the flag is set and the length is still 32;
                        // deleting a character brings it to 31 and clears both the tint and the
                        // error line.
                        if (invalidInputFlag && nameLength < RENAME_MAX_INPUT_LENGTH) {
                            invalidInputFlag = false;
                            findViewById(R.id.editText_devicename).getBackground().clearColorFilter();
                            findViewById(R.id.textview_error_msg).setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });

                findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mCancelHandler != null) {
                            mCancelHandler.sendEmptyMessage(FIRST_INDEX);
                        }
                    }
                });

                btn_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stores the raw, untrimmed text before notifying, so the OK handler can
                        // read it back with getMessageText.
                        mMessage = ((EditText)findViewById(R.id.editText_devicename)).getText().toString();

                        if (mOkHandler != null) {
                            mOkHandler.sendEmptyMessage(FIRST_INDEX);
                        }
                    }
                });
                
                // Clearing these window flags lets the EditText take focus and receive the soft
                // keyboard; with SOFT_INPUT_STATE_ALWAYS_VISIBLE the keyboard opens together with
                // the dialog.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                break;
            }
            // Three-way form: cancel goes to the cancel handler, discard to the discard handler,
            // and save to the OK handler.
            case SAVE:
                setContentView(R.layout.dialog_save_popup);
                ((TextView) findViewById(R.id.textView_popuptitle)).setText(mTitle);
                ((TextView) findViewById(R.id.textView_message)).setText(mMessage);

                findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mCancelHandler != null) {
                            mCancelHandler.sendEmptyMessage(FIRST_INDEX);
                        }
                    }
                });

                findViewById(R.id.btn_discard).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mDiscardHandler != null) {
                            mDiscardHandler.sendEmptyMessage(FIRST_INDEX);
                        }
                    }
                });

                findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOkHandler != null) {
                            mOkHandler.sendEmptyMessage(FIRST_INDEX);
                        }
                    }
                });
                break;
            // Identical to RENAME except for the private input-method options, which here also ask
            // to turn off image, sticker and GIF input.
            case RENAME_NO_PRIVATE_IME: {
                setContentView(R.layout.dialog_rename_popup);

                ((TextView)findViewById(R.id.textView_popuptitle)).setText(mTitle);

                findViewById(R.id.editText_devicename).getBackground().clearColorFilter();
                final EditText edit = (EditText)findViewById(R.id.editText_devicename);
                final TextView btn_ok = (TextView) findViewById(R.id.ok_btn);

                edit.setText(mMessage);
                edit.selectAll();
                edit.setFilters(new InputFilter[] {inputFilter, lengthFilter});
                edit.setPrivateImeOptions("inputType=PredictionOff;" +
                        "disableEmoticonInput=true;" +
                        "disableImage=true;" +
                        "disableSticker=true;" +
                        "disableGifKeyboard=true");
                edit.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        int nameLength = edit.getText().toString().trim().length();
                        if (nameLength == 0) {
                            btn_ok.setEnabled(false);
                            btn_ok.setAlpha(0.5f);
                        } else {
                            btn_ok.setEnabled(true);
                            btn_ok.setAlpha(1.0f);
                        }

                        if (invalidInputFlag && nameLength < RENAME_MAX_INPUT_LENGTH) {
                            invalidInputFlag = false;
                            findViewById(R.id.editText_devicename).getBackground().clearColorFilter();
                            findViewById(R.id.textview_error_msg).setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });

                findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mCancelHandler != null) {
                            mCancelHandler.sendEmptyMessage(FIRST_INDEX);
                        }
                    }
                });

                btn_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMessage = ((EditText)findViewById(R.id.editText_devicename)).getText().toString();
                        if (mOkHandler != null) {
                            mOkHandler.sendEmptyMessage(FIRST_INDEX);
                        }
                    }
                });
                
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                break;
            }
            case SINGLE_SELECT:
                setContentView(R.layout.dialog_single_select);
                ((TextView)findViewById(R.id.textView_popuptitle)).setText(mTitle);
                ((TextView)findViewById(R.id.textView_popuptitle)).setMaxHeight(UIUtils.convertDpToPx(mContext, 280));
                findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mCancelHandler != null) {
                            mCancelHandler.sendEmptyMessage(FIRST_INDEX);
                        }
                    }
                });

                // Only needed if no list setter ran before this; otherwise the cached view is
                // reused.
                if (mListView == null) {
                    mListView = (ListView) findViewById(R.id.listview_single_select);
                }

                mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Unchecks the radio in every row currently on screen, then checks the
                        // tapped row, so one radio stays on among the visible rows.
                        int parentChildCount = parent.getChildCount();
                        for (int i = 0; i < parentChildCount; i++) {
                            ((RadioButton)parent.getChildAt(i).findViewById(R.id.single_select_item_radiobutton)).setChecked(false);
                        }

                        ((RadioButton)view.findViewById(R.id.single_select_item_radiobutton)).setChecked(true);

                        if (mSelectHandler != null) {
                            // The row index is delivered as 'what', posted 200 ms later rather
                            // than at once.
                            mSelectHandler.sendEmptyMessageDelayed(position, 200L);
                        }
                    }
                });
                break;
            // Checkbox prompt whose message scrolls when it is longer than the view.
            case OK_CANCEL_CHECK:
                setContentView(R.layout.dialog_ok_cancel_check_popup);
                ((TextView) findViewById(R.id.textView_popuptitle)).setText(mTitle);
                ((TextView) findViewById(R.id.textView_message)).setText(mMessage);
                ((TextView) findViewById(R.id.textView_message)).setMovementMethod(new ScrollingMovementMethod());
                final CheckBox checkBox = ((CheckBox) findViewById(R.id.show_again_CheckBox));
                // The whole row flips the box, and only when a handler is set: checking sends 0
                // and unchecking sends 1.
                findViewById(R.id.show_again_check_Linear).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mShowCheckHandler != null) {
                            if (checkBox.isChecked()) {
                                checkBox.setChecked(false);
                                mShowCheckHandler.sendEmptyMessage(1);
                            } else {
                                checkBox.setChecked(true);
                                mShowCheckHandler.sendEmptyMessage(0);
                            }
                        }
                    }
                });

                findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mCancelHandler != null) {
                            mCancelHandler.sendEmptyMessage(FIRST_INDEX);
                        }
                    }
                });

                findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOkHandler != null) {
                            mOkHandler.sendEmptyMessage(FIRST_INDEX);
                        }
                    }
                });
                break;
            case INPUT_PIN: {
                setContentView(R.layout.dialog_input_pin);
                ((TextView)findViewById(R.id.textView_popuptitle)).setText(mTitle);

                // Four-digit PIN entry: digits only, OK disabled until all four are present.
                final EditText editTextPin = (EditText)findViewById(R.id.editText_pin);
                editTextPin.getBackground().clearColorFilter();

                final TextView errorMsg = (TextView) findViewById(R.id.textview_error_msg);
                // The error text is prepared with the limit 4 formatted in; it stays hidden until
                // the filter below trims input.
                errorMsg.setText(String.format(mContext.getResources().getString(R.string.maximum_size_warning_lock_gear), FMD_PIN_MAX_MIN_INPUT_LENGTH ));
                final TextView btn_ok = (TextView) findViewById(R.id.ok_btn);
                // OK starts disabled because the field starts empty.
                btn_ok.setEnabled(false);
                btn_ok.setAlpha(0.5f);

                // Inline four-character limit that tints this field directly. Example: with 4
                // digits present, a fifth has no room, so super.filter returns empty text, which
                // is non-null, so the digit is dropped and the error line appears.
                editTextPin.setFilters(new InputFilter[] { inputFilter,new InputFilter.LengthFilter(FMD_PIN_MAX_MIN_INPUT_LENGTH){
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        CharSequence rst = super.filter(source, start, end, dest, dstart, dend);
                                    if(rst != null) {
                                        invalidInputFlag = true;
                                        int color = mContext.getResources().getColor(R.color.dialog_error_message_color);
                                        editTextPin.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_IN);
                                        findViewById(R.id.textview_error_msg).setVisibility(View.VISIBLE);
                                    }
                        return rst;
                    }
                } });
                editTextPin.setPrivateImeOptions("inputType=number;" + "PredictionOff;" +
                        "disableEmoticonInput=true;" +
                        "disableImage=true;" +
                        "disableSticker=true;" +
                        "disableGifKeyboard=true");
                // Limits key input to the ten digit characters, on top of the number input type
                // requested from the input method.
                editTextPin.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
                editTextPin.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        int pinLength = editTextPin.getText().toString().trim().length();
                        // Below 4 OK is disabled; since the filter stops at 4, OK is enabled only
                        // when the length is exactly 4.
                        if (pinLength < FMD_PIN_MAX_MIN_INPUT_LENGTH) {
                            btn_ok.setEnabled(false);
                            btn_ok.setAlpha(0.5f);
                        } else {
                            btn_ok.setEnabled(true);
                            btn_ok.setAlpha(1.0f);
                        }

                        // After a rejected fifth digit the length is still 4, so the error stays
                        // visible until a digit is deleted and the length falls to 3.
                        if (invalidInputFlag && pinLength < FMD_PIN_MAX_MIN_INPUT_LENGTH) {
                            invalidInputFlag = false;
                            editTextPin.getBackground().clearColorFilter();
                            errorMsg.setText(String.format(mContext.getResources().getString(R.string.maximum_size_warning_lock_gear), FMD_PIN_MAX_MIN_INPUT_LENGTH ));
                            errorMsg.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });

                findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mCancelHandler != null) {
                            mCancelHandler.sendEmptyMessage(FIRST_INDEX);
                        }
                    }
                });

                btn_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The entered PIN replaces mMessage before the OK handler is notified, so
                        // the handler reads it with getMessageText.
                        mMessage = ((EditText)findViewById(R.id.editText_pin)).getText().toString();
                        if (mOkHandler != null) {
                            mOkHandler.sendEmptyMessage(FIRST_INDEX);
                        }
                    }
                });
                
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                break;
            }
            // Reuses the checkbox layout as a single-button prompt by hiding the cancel button and
            // its divider.
            case OK_CHECK:
                setContentView(R.layout.dialog_ok_cancel_check_popup);
                ((TextView) findViewById(R.id.textView_popuptitle)).setText(mTitle);
                ((TextView) findViewById(R.id.textView_message)).setText(mMessage);

                final CheckBox okCheckBox = ((CheckBox) findViewById(R.id.show_again_CheckBox));
                findViewById(R.id.btn_divider).setVisibility(View.GONE);
                ((Button) findViewById(R.id.btn_cancel)).setVisibility(View.GONE);

                findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOkHandler != null) {
                            mOkHandler.sendEmptyMessage(FIRST_INDEX);
                        }
                    }
                });
                ((LinearLayout)findViewById(R.id.show_again_check_Linear)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d(TAG,"Dialog CheckBox Clicked...");

                        // The mapping here is the reverse of OK_CANCEL_CHECK: a tap that checks
                        // the box sends 1 and a tap that unchecks it sends 0, and the message goes
                        // out before the box is flipped.
                        if (mShowCheckHandler != null) {
                            if (okCheckBox.isChecked()) {
                                mShowCheckHandler.sendEmptyMessage(0);
                                okCheckBox.setChecked(false);
                            } else {
                                mShowCheckHandler.sendEmptyMessage(1);
                                okCheckBox.setChecked(true);
                            }
                        }
                        else Log.d(TAG,"Check handler instance is null.");
                    }
                });
                break;
            case LOCATION_EULA: {
                setContentView(R.layout.dialog_ok_cancel_check_popup);
                ((TextView) findViewById(R.id.textView_popuptitle)).setText(mTitle);
                ((TextView) findViewById(R.id.textView_message)).setText(Html.fromHtml(mMessage));

                ((TextView) findViewById(R.id.textView_message)).setMovementMethod(LinkMovementMethod.getInstance());
                ((TextView) findViewById(R.id.textView_message)).setMaxLines(12);

                findViewById(R.id.textView_message).setVerticalFadingEdgeEnabled(true);
                findViewById(R.id.textView_message).setVerticalScrollBarEnabled(true);
                findViewById(R.id.textView_message).setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
                findViewById(R.id.textView_message).setScrollbarFadingEnabled(true);

                final LinearLayout checkBoxLayoutEula = ((LinearLayout) findViewById(R.id.show_again_check_Linear));
                final CheckBox eulaCheckBox = ((CheckBox) findViewById(R.id.show_again_CheckBox));
                TextView textView = (TextView)findViewById(R.id.tv_dnsa);
                final Button okButton = (Button) findViewById(R.id.btn_ok);
                textView.setText(R.string.cmw_agree);
                eulaCheckBox.setClickable(true);
                // This click listener only logs; the checked-state listener below is what enables
                // or disables OK.
                eulaCheckBox.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Log.d(TAG, "onClick I agree chk box");

                    }
                });
                eulaCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        Log.d(TAG, "onCheckedChanged I agree");

                        // Checking enables OK at full opacity and sends 0; unchecking disables it
                        // at half opacity and sends 1.
                        if (isChecked) {
                            okButton.setEnabled(true);
                            okButton.setAlpha(1.0f);
                            if (mShowCheckHandler != null) {
                                mShowCheckHandler.sendEmptyMessage(0);
                            }
                        }
                        else {
                            okButton.setEnabled(false);
                            okButton.setAlpha(0.5f);
                            if (mShowCheckHandler != null) {
                                mShowCheckHandler.sendEmptyMessage(1);
                            }
                        }
                    }
                });

                // Row taps flip the box only when a handler is set; setChecked fires the
                // checked-state listener above, so the OK button also follows row taps.
                checkBoxLayoutEula.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (mShowCheckHandler != null) {
                            if (eulaCheckBox.isChecked()) {
                                eulaCheckBox.setChecked(false);
                                mShowCheckHandler.sendEmptyMessage(1);
                            } else {
                                eulaCheckBox.setChecked(true);
                                mShowCheckHandler.sendEmptyMessage(0);
                            }
                        }
                    }
                });

                findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mCancelHandler != null) {
                            mCancelHandler.sendEmptyMessage(FIRST_INDEX);
                        }
                    }
                });

                findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOkHandler != null) {
                            mOkHandler.sendEmptyMessage(FIRST_INDEX);
                        }
                    }
                });
                break;
            }
            case CONTACT_INFO_FMG:{
                setContentView(R.layout.dialog_rename_popup);
                TextView title = (TextView) findViewById(R.id.textView_popuptitle);
                title.setText(mTitle);
                // Bold condensed title, with the family requested by name.
                title.setTypeface(Typeface.create("sec-roboto-condensed", Typeface.BOLD));
                findViewById(R.id.editText_devicename).getBackground().clearColorFilter();
                final EditText edit = (EditText) findViewById(R.id.editText_devicename);
                final TextView btn_ok = (TextView) findViewById(R.id.ok_btn);
                // An empty starting value shows a hint instead; otherwise the current value is
                // shown and selected.
                if(mMessage.equals("")) {
                    edit.setHint(R.string.enter_text_gear_lock);
                } else {
                    edit.setText(mMessage);
                    edit.selectAll();
                }
                // Moving the cursor to the end replaces the select-all above, so for "abc" the
                // cursor sits at position 3 with nothing selected.
                edit.setSelection(edit.getText().toString().length());
                edit.setFilters(new InputFilter[]{inputFilter, lengthFilter});
                final TextView err_msg = (TextView) findViewById(R.id.textview_error_msg);
                err_msg.setText(String.format(mContext.getResources().getString(R.string.maximum_size_warning_lock_gear), RENAME_MAX_INPUT_LENGTH));

                edit.setPrivateImeOptions("inputType=PredictionOff;" +
                        "disableEmoticonInput=true;" +
                        "disableImage=true;" +
                        "disableSticker=true;" +
                        "disableGifKeyboard=true");
                // OK starts disabled and is enabled only once the text differs from the starting
                // value.
                btn_ok.setEnabled(false);
                btn_ok.setAlpha(.5f);
                edit.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        int nameLength = edit.getText().toString().trim().length();
                        // Compares the full, untrimmed text with the starting value: with "Home"
                        // to start, typing "Home " enables OK, going back to "Home" disables it,
                        // and clearing the field enables it because "" differs from "Home".
                        if (mMessage.equals(edit.getText().toString())) {
                            btn_ok.setEnabled(false);
                            btn_ok.setAlpha(0.5f);
                        } else {
                            btn_ok.setEnabled(true);
                            btn_ok.setAlpha(1.0f);
                        }
                        // When the field is cleared the hint is set again; if the starting value
                        // was empty, the hint was already set above.
                        if (nameLength == 0) {
                            if(!mMessage.equals("")) {
                                edit.setHint(R.string.enter_text_gear_lock);
                            }
                        }

                        if (invalidInputFlag && nameLength < RENAME_MAX_INPUT_LENGTH) {
                            invalidInputFlag = false;
                            findViewById(R.id.editText_devicename).getBackground().clearColorFilter();
                            findViewById(R.id.textview_error_msg).setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });

                findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mCancelHandler != null) {
                            mCancelHandler.sendEmptyMessage(FIRST_INDEX);
                        }
                    }
                });

                btn_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // On OK the typed text becomes mMessage, which the handler reads with
                        // getMessageText.
                        mMessage = ((EditText) findViewById(R.id.editText_devicename)).getText().toString();

                        if (mOkHandler != null) {
                            mOkHandler.sendEmptyMessage(FIRST_INDEX);
                        }
                    }
                });

                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                break;
            }
            case CONFIRMATION_CODE:
                setContentView(R.layout.dialog_confirmation_code_popup);
                ((TextView) findViewById(R.id.textView_popuptitle)).setText(mTitle);
                ((TextView) findViewById(R.id.textView_popupmessage)).setText(mMessage);

                // No filters or text watcher here, so any text is accepted and OK is always
                // usable.
                EditText edit = (EditText)findViewById(R.id.editText_confirmation_code);
                edit.setHint(R.string.confirmation_code_hint);

                findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mCancelHandler != null)
                            mCancelHandler.sendEmptyMessage(FIRST_INDEX);
                    }
                });

                findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMessage = ((EditText) findViewById(R.id.editText_confirmation_code)).getText().toString();

                        if (mOkHandler != null)
                            mOkHandler.sendEmptyMessage(FIRST_INDEX);
                    }
                });

                // Only the focus flags are cleared; unlike the other edit forms, the soft keyboard
                // is not forced open.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

                break;


            case OK_CANCEL_CHECK_IMAGE:
                setContentView(R.layout.dialog_ok_cancel_check_image_popup);
                ((TextView) findViewById(R.id.textView_popuptitle)).setText(mTitle);
                ((TextView) findViewById(R.id.textView_message)).setText(mMessage);
                ((TextView) findViewById(R.id.textView_message)).setMovementMethod(new ScrollingMovementMethod());

                findViewById(R.id.dialogImageLayout).setVisibility(mImageVisible);
                // When this flag is set, the image area gets a fixed picture and the message
                // height is capped at 280 dp.
                if (isVerizon) {
                    ((ImageView) findViewById(R.id.imageView1)).setBackgroundResource(R.drawable.gm_account_image);
                    ((TextView) findViewById(R.id.textView_message)).setMaxHeight(UIUtils.convertDpToPx(mContext, 280));
                }

                // Same mapping as OK_CANCEL_CHECK: a tap that checks the box sends 0 and a tap
                // that unchecks it sends 1.
                final CheckBox checkBox2 = ((CheckBox) findViewById(R.id.show_again_CheckBox));
                findViewById(R.id.show_again_check_Linear).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mShowCheckHandler != null) {
                            if (checkBox2.isChecked()) {
                                checkBox2.setChecked(false);
                                mShowCheckHandler.sendEmptyMessage(1);
                            } else {
                                checkBox2.setChecked(true);
                                mShowCheckHandler.sendEmptyMessage(0);
                            }
                        }
                    }
                });

                findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mCancelHandler != null) {
                            mCancelHandler.sendEmptyMessage(FIRST_INDEX);
                        }
                    }
                });

                findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOkHandler != null) {
                            mOkHandler.sendEmptyMessage(FIRST_INDEX);
                        }
                    }
                });
                break;

                // This Dialog is used when no radio button in a single select dialog
            case NO_RADIO_SINGLE_SELECT:
                // Shares the single-select layout but sets no row click listener; the list setters
                // wire row taps.
                setContentView(R.layout.dialog_single_select);
                ((TextView)findViewById(R.id.textView_popuptitle)).setText(mTitle);

                TextView tv = (TextView) findViewById(R.id.btn_cancel);
                // The spoken description is the button text, three spaces, then the button label
                // string for screen readers.
                tv.setContentDescription(tv.getText() + "   " + mContext.getString(R.string.button_tts));

                findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mCancelHandler != null) {
                            mCancelHandler.sendEmptyMessage(FIRST_INDEX);
                        }
                    }
                });

                break;

            case MORE_INFORMATION: {
                setContentView(R.layout.dialog_more_info);
                final TextView info = (TextView) findViewById(R.id.information);
                info.setText(mMoreText);
                final TextView moreinfo = (TextView) findViewById(R.id.moreinfo);
                // OR-ing in the underline flag keeps the view's other paint flags.
                moreinfo.setPaintFlags(moreinfo.getPaintFlags()
                        | Paint.UNDERLINE_TEXT_FLAG);
                moreinfo.setText(mMoreLinkText);
                info.setMovementMethod(new ScrollingMovementMethod());
                // Tapping the link shows the information text and hides the link; nothing brings
                // the link back.
                moreinfo.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        info.setVisibility(View.VISIBLE);
                        moreinfo.setVisibility(View.GONE);

                    }
                });

                findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOkHandler != null) {
                            mOkHandler.sendEmptyMessage(FIRST_INDEX);
                        }
                    }
                });

                findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel closes the dialog directly and sends nothing to the cancel
                        // handler.
                        dismiss();
                    }
                });
                break;
            }
        }
    }

    /**
     * Public and also called by onCreate before any layout is set, so calling it again only resets
     * the window background.
     */
    public void makeDialogForm() {
        getWindow().setBackgroundDrawableResource(R.drawable.tutorial_dialog_background);
    }

    /**
     * Link text comes first, body text second; only the MORE_INFORMATION form reads them, in
     * onCreate.
     */
    public void setMoreText(String linkText, String moreText) {
        this.mMoreText = moreText;
        this.mMoreLinkText = linkText;
    }

    //Method used to deliver the PPR Dialog variable details from the instance outside the class
    public void setPprDialog(String networkName, int pprType) {
        // Read by the PPR branch of onCreate, so these must be set before the dialog is first
        // shown.
        mNetworkName = networkName;
        mPprType = pprType;
    }

    public void setTitleText(String title) {
        this.mTitle = title;
    }

    public void setTitleText(int id) {
        // Resolves the string through mContext when called, so it must run before dismiss, which
        // sets mContext to null.
        this.mTitle = mContext.getResources().getString(id);
    }

    public void setMessageText(String message) {
        this.mMessage = message;
    }

    public String getMessageText() {
        // After OK in an edit form this is the typed text; otherwise it is the value last set, or
        // "message" by default.
        return this.mMessage;
    }

    public void setOkHandler(Handler ok) {
        // The setters only store the Handler; messages are later posted to it from the view
        // listeners.
        this.mOkHandler = ok;
    }

    public void setCancelHandler(Handler cancel) {
        this.mCancelHandler = cancel;
    }

    public void setSingleSelectHandler(Handler handler) {
        this.mSelectHandler = handler;
    }

    public void setDiscardHandler(Handler discard) {
        this.mDiscardHandler = discard;
    }

    /**
     * The radio is checked on row selectNum, and selectNum also scrolls that row to the
     * top.
     */
    public void setListAdapter(String[] items, final int selectNum) {
        // The list view comes from the inflated layout, so this must run after onCreate has set
        // the single-select content; before that no list view is found.
        if (mListView == null) {
            mListView = (ListView) findViewById(R.id.listview_single_select);
        }

        // The base adapter binds the row text, then the radio is set explicitly for every row, so
        // a recycled row never keeps an old check mark.
        mListView.setAdapter(new ArrayAdapter<String>(mContext, R.layout.item_single_select, R.id.single_select_item_title, items) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                if (position == selectNum) {
                    ((RadioButton)v.findViewById(R.id.single_select_item_radiobutton)).setChecked(true);
                } else {
                    ((RadioButton)v.findViewById(R.id.single_select_item_radiobutton)).setChecked(false);
                }
                return v;
            }
        });

        // Lists of more than 9 items get a fixed height of 435 dp; at density 2.0 that is 435 ×
        // 2.0 + 0.5 = 870.5, truncated to 870 px. Shorter lists keep the layout's height.
        if (items.length > 9) {
            ViewGroup.LayoutParams params = mListView.getLayoutParams();

            params.height = (int)(435 * mContext.getResources().getDisplayMetrics().density + 0.5f);

            mListView.setLayoutParams(params);
            mListView.requestLayout();
        }

        mListView.setSelectionFromTop(selectNum, 0);
    }

    //This listAdapter is for Left radio button
    public void setListAdapter_left(ArrayList<String> nameArrayList, final ArrayList<String> numberArrayList, final int selectNum) {
        // Must also run after onCreate, for the same reason as the other list setters.
        if (mListView == null) {
            mListView = (ListView) findViewById(R.id.listview_single_select);
        }

        mListView.setAdapter(new ArrayAdapter<String>(mContext, R.layout.item_single_select_left_button, R.id.single_select_item_title, nameArrayList) {
            @Override
            public View getView(int position,View convertView,ViewGroup parent) {
                // Inflates its own row when no recycled view is given and does not call super, so
                // the base adapter's text binding is not used; the name and number are set by
                // hand.
                View v = convertView;
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.item_single_select_left_button, null);
                }

                // numberArrayList needs an entry at every index of nameArrayList, since both are
                // read with the same position.
                if(nameArrayList.size() > 0) {
                    TextView mName = (TextView) v.findViewById(R.id.single_select_item_title);
                    // In right-to-left layouts the name is aligned right to match the reading
                    // direction.
                    if (ViewCompat.getLayoutDirection(v) == ViewCompat.LAYOUT_DIRECTION_RTL) {
                        mName.setGravity(Gravity.RIGHT);
                    }
                    TextView mNumber = (TextView) v.findViewById(R.id.single_select_item_sub);
                    if (mName != null) {
                        mName.setText(nameArrayList.get(position));
                    }
                    if (mNumber != null) {
                        mNumber.setText(numberArrayList.get(position));
                    }
                }
                return v;
            }

        });

        // Same behavior as the single-select branch: uncheck the visible rows, check the tapped
        // one, post the index after 200 ms.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int parentChildCount = parent.getChildCount();
                for (int i = 0; i < parentChildCount; i++) {
                    ((RadioButton)parent.getChildAt(i).findViewById(R.id.single_select_item_radiobutton)).setChecked(false);
                }
                ((RadioButton)view.findViewById(R.id.single_select_item_radiobutton)).setChecked(true);
                if (mSelectHandler != null) {
                    mSelectHandler.sendEmptyMessageDelayed(position, 200L);
                }
            }
        });
        // Same fixed 435 dp height once there are more than 9 names.
        if (nameArrayList.size() > 9) {
            ViewGroup.LayoutParams params = mListView.getLayoutParams();

            params.height = (int)(435 * mContext.getResources().getDisplayMetrics().density + 0.5f);

            mListView.setLayoutParams(params);
            mListView.requestLayout();
        }
    }


    public void setListAdapter_custom_dialog(Context context, ArrayList<String> stringArrayList, final int selectNum,final int fontSize) {
        if (mListView == null) {
            mListView = (ListView) findViewById(R.id.listview_single_select);
        }
        // Replaces the dialog's context with the one passed in; the adapter, the string lookups
        // and DptoPxConvert all use it from here on.
        mContext=context;
        // RelativeLayout parameters assume the list sits inside a RelativeLayout; they give it
        // full width, natural height, an 8 dp bottom margin and 20 dp side padding.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                (RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        // At density 3.0 this is 8 × 3.0 + 0.5 = 24.5, truncated to 24 px.
        int listviewMarginBottomInDP = DptoPxConvert(8);
        params.setMargins(0,0,0,listviewMarginBottomInDP);
        mListView.setPadding(DptoPxConvert(20),0,DptoPxConvert(20),
                0); //left and right padding
        mListView.setLayoutParams(params);

        // This is to modify the title to have the paddings of the sort by dialog
        int listviewTitlePaddingTopInDP = DptoPxConvert(16);
        int listviewTitlePaddingBottomInDP = DptoPxConvert(12);
        int listviewTitlePaddingLeft_RightInDP = DptoPxConvert(24);
        TextView popUpTitleText = (TextView)findViewById(R.id.textView_popuptitle);
        popUpTitleText.setTypeface(Typeface.create("sans-serif-condensed", Typeface.BOLD));
        // Size 18 in scaled pixels, with top, side and bottom padding of 16, 24 and 12 dp.
        popUpTitleText.setTextSize(SORT_BY_TITLE_SIZE);
        popUpTitleText.setPadding(listviewTitlePaddingLeft_RightInDP,listviewTitlePaddingTopInDP,listviewTitlePaddingLeft_RightInDP,
                listviewTitlePaddingBottomInDP);

        mListView.setAdapter(new ArrayAdapter<String>(mContext, R.layout.item_sort_by_dialog, R.id.single_select_item_title, stringArrayList) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                TextView singleItemText = (TextView)v.findViewById(R.id.single_select_item_title);
                if (ViewCompat.getLayoutDirection(v) == ViewCompat.LAYOUT_DIRECTION_RTL) {
                    singleItemText.setGravity(Gravity.RIGHT);
                }
                // The caller's font size is applied in scaled pixels to every row each time it is
                // bound.
                singleItemText.setTextSize(fontSize);
                // The radio marks selectNum, and unlike the other adapters each row's spoken
                // description says whether it is selected.
                if (position == selectNum) {
                    ((RadioButton)v.findViewById(R.id.single_select_item_radiobutton)).setChecked(true);
                    v.setContentDescription(stringArrayList.get(position) + "   "
                            + mContext.getString(R.string.accs_opt_selected_tts));
                } else {
                    ((RadioButton)v.findViewById(R.id.single_select_item_radiobutton)).setChecked(false);
                    v.setContentDescription(stringArrayList.get(position) + "   "
                            + mContext.getString(R.string.accs_opt_not_selected_tts));
                }
                return v;
            }
        });
        // The tap handling matches the other radio lists: uncheck the visible rows, check the
        // tapped one, post the index after 200 ms.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int parentChildCount = parent.getChildCount();
                for (int i = 0; i < parentChildCount; i++) {
                    ((RadioButton)parent.getChildAt(i).findViewById(R.id.single_select_item_radiobutton)).setChecked(false);
                }
                ((RadioButton)view.findViewById(R.id.single_select_item_radiobutton)).setChecked(true);
                if (mSelectHandler != null) {
                    mSelectHandler.sendEmptyMessageDelayed(position, 200L);
                }
            }
        });

        // Scrolls so the selected row sits at the top of the list.
        mListView.setSelectionFromTop(selectNum, 0);
    }

    private int DptoPxConvert(int dpValue) {
        // Multiplies dp by the screen density and adds 0.5 before truncating, which rounds to the
        // nearest pixel; for example 20 dp at density 2.625 is 52.5 + 0.5 = 53.0, giving 53 px.
        return (int) (dpValue * mContext.getResources().getDisplayMetrics().density + 0.5);
    }

    public void setListAdapter(ArrayList<String> stringArrayList, final int selectNum) {
        if (mListView == null) {
            mListView = (ListView) findViewById(R.id.listview_single_select);
        }

        // The radio state is set on every bind, as in the array version.
        mListView.setAdapter(new ArrayAdapter<String>(mContext, R.layout.item_single_select, R.id.single_select_item_title, stringArrayList) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                // The row at selectNum is the checked one. selectNum also controls scrolling.
                if(position == selectNum) {
                    ((RadioButton)v.findViewById(R.id.single_select_item_radiobutton)).setChecked(true);
                } else {
                    ((RadioButton)v.findViewById(R.id.single_select_item_radiobutton)).setChecked(false);
                }
                return v;
            }
        });


        // Same fixed 435 dp height once there are more than 9 entries.
        if(stringArrayList.size() > 9) {
            ViewGroup.LayoutParams params = mListView.getLayoutParams();

            params.height = (int)(435 * mContext.getResources().getDisplayMetrics().density + 0.5f);

            mListView.setLayoutParams(params);
            mListView.requestLayout();
        }

        // 9999 means no item is to be selected
        if(selectNum != 9999){
            mListView.setSelectionFromTop(selectNum, 0);
        }
    }

    /**
     * Supports showing items to be enabled/disabled
     * @param isEnabledList - accepts array of booleans which decides whether an item will be enabled or disabled (true - enabled, false - disabled)
     */
    public void setListAdapter(String[] items, final boolean[] isEnabledList) {
        if (mListView == null) {
            mListView = (ListView) findViewById(R.id.listview_single_select);
        }

        // Uses the no-radio row layout, so rows show only text, in grey when disabled.
        mListView.setAdapter(new ArrayAdapter<String>(mContext, R.layout.item_no_radio_single_select, R.id.single_select_item_title, items) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);

                RelativeLayout layout = (RelativeLayout)v.findViewById(R.id.single_select_item_layout);
                TextView textView = (TextView)v.findViewById(R.id.single_select_item_title);
                if (ViewCompat.getLayoutDirection(v) == ViewCompat.LAYOUT_DIRECTION_RTL) {
                    textView.setGravity(Gravity.RIGHT);
                }
                // Indexed by row position, so isEnabledList needs at least as many entries as
                // items.
                boolean isEnabled = isEnabledList[position];

                Log.d(TAG, "setListAdapter() - position : "+position+", isEnabled : "+isEnabled);
                if (isEnabled) {
                    textView.setTextColor(mContext.getResources().getColor(R.color.normal_text_color));
                } else {
                    textView.setTextColor(mContext.getResources().getColor(R.color.list_text_disabled));
                }

                // Disabling the row's layout makes the row look disabled; the click listener below
                // is what actually ignores taps on it.
                layout.setEnabled(isEnabled);

                return v;
            }
        });

        // The list's own click sound is off, so disabled rows tap silently; enabled rows turn
        // sound back on and play the click themselves.
        mListView.setSoundEffectsEnabled(false);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // A tap on a disabled row is ignored entirely: no sound and no message to the
                // select handler.
                if (isEnabledList[position]) {
                    view.setSoundEffectsEnabled(true);
                    view.playSoundEffect(SoundEffectConstants.CLICK);
                    if (mSelectHandler != null) {
                        mSelectHandler.sendEmptyMessageDelayed(position, 200L);
                    }
                }
            }
        });

        if(items.length > 9) {
            ViewGroup.LayoutParams params = mListView.getLayoutParams();

            params.height = (int)(435 * mContext.getResources().getDisplayMetrics().density + 0.5f);

            mListView.setLayoutParams(params);
            mListView.requestLayout();
        }
    }

    /**
     * Single select list without radio buttons where every item is enabled.
     */
    public void setListAdapter(String[] items) {
        if (mListView == null) {
            mListView = (ListView) findViewById(R.id.listview_single_select);
        }

        // Uses a separate no-radio row layout and treats every row as enabled with normal text
        // color.
        mListView.setAdapter(new ArrayAdapter<String>(mContext, R.layout.item_no_radio_single_select_esim, R.id.single_select_item_title, items) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);

                RelativeLayout layout = (RelativeLayout)v.findViewById(R.id.single_select_item_layout);
                TextView textView = (TextView)v.findViewById(R.id.single_select_item_title);
                if (ViewCompat.getLayoutDirection(v) == ViewCompat.LAYOUT_DIRECTION_RTL) {
                    textView.setGravity(Gravity.RIGHT);
                }
                Log.d(TAG, "setListAdapter() - position : "+position);
                textView.setTextColor(mContext.getResources().getColor(R.color.normal_text_color));

                layout.setEnabled(true);

                return v;
            }
        });

        mListView.setSoundEffectsEnabled(false);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // Every tap plays the click sound and posts the row index to the select
                    // handler after 200 ms.
                    view.setSoundEffectsEnabled(true);
                    view.playSoundEffect(SoundEffectConstants.CLICK);
                    if (mSelectHandler != null) {
                        mSelectHandler.sendEmptyMessageDelayed(position, 200L);
                }
            }
        });

        if(items.length > 9) {
            ViewGroup.LayoutParams params = mListView.getLayoutParams();

            params.height = (int)(435 * mContext.getResources().getDisplayMetrics().density + 0.5f);

            mListView.setLayoutParams(params);
            mListView.requestLayout();
        }
    }

    // Starts the endless rotating progress animation
    private void startConnectUI(){
        Log.d(TAG, "startConnectUI");
        // If the layout has no progress image, or the animation resource fails to load, no
        // animation starts.
        ImageView tweenRotate = (ImageView) findViewById(R.id.imageView_progressbar);

        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.rotate);

        if(tweenRotate != null && animation != null){
            // fillAfter keeps the last frame after each run, and RESTART starts every repeat from
            // the beginning.
            animation.setFillAfter(true);
            animation.setRepeatMode(Animation.RESTART);
            tweenRotate.startAnimation(animation);

            // -1 is Animation.INFINITE; it is set on the same Animation object that is already
            // running.
            animation.setRepeatCount(-1);
        }
    }

    @Override
    public void dismiss() {
        // References are dropped before closing, so any listener that fires later finds null
        // handlers and sends nothing. The select handler is not cleared here.
        mContext = null;
        mOkHandler = null;
        mCancelHandler = null;
        mShowCheckHandler = null;
        mDiscardHandler = null;
        // Any exception thrown by the platform dismiss is caught and ignored.
        try{
            super.dismiss();
        }catch(Exception e){

        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the Home key gets special handling; every key, Home included, is still passed on to
        // the platform at the end.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_HOME:
                Log.d(TAG, "dispatchKeyEvent :: KEYCODE_HOME");

                // Acting only on ACTION_DOWN keeps one Home press from running this twice, once on
                // press and once on release.
                if( event.getAction()== KeyEvent.ACTION_DOWN){
                    /*notify UHM of the stealth shutdown*/
                    Intent stealthShutDownIntent = new Intent();
                    // The stealth-shutdown action is broadcast before anything is closed.
                    stealthShutDownIntent.setAction("com.samsung.uhm.action.STEALTH_SHUTDOWN");
                    BroadcastHelper.sendBroadcast(mContext, stealthShutDownIntent);

                    // The home screen is launched while mContext is still set; dismiss, called
                    // next, clears mContext, so this order cannot be swapped.
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    mContext.startActivity(intent);
                    dismiss();
                    // After the dialog closes, every activity the stack manager tracks is
                    // finished.
                    ActivityStackManager.getInstance().finishAllActivity();

                }

                break;

        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so a back press does not close the dialog by itself; the cancel
        // handler gets -1 and decides what to do, and with no handler the key does nothing.
        if(mCancelHandler!=null) {
            mCancelHandler.sendEmptyMessage(-1);
        }
    }
}
