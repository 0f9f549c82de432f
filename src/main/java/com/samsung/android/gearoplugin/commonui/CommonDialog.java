/*
 * Builds, shows and tears down one modal dialog from a shared inflated template, with the title,
 * message area and button row each chosen by an integer type passed to the constructor.
 * createDialog inflates the template, and getResourceID then looks up every sub-view into fields.
 * makeDialogForm hides or shows those sub-views for the three types, and an AlertDialog is then
 * created around the view, given key and dismiss listeners, and shown. Most public setters write
 * straight into the looked-up views, so they need createDialog to have run first and, where they
 * read mContext, need the dialog not yet dismissed. Dismissal clears mContext and mDialog, after
 * which the instance can no longer show anything until createDialog runs again.
 */
package com.samsung.android.gearoplugin.commonui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.ActivityStackManager;
import com.samsung.android.gearoplugin.activity.setting.items.LargeSizeTextView;
import com.samsung.android.gearoplugin.activity.setting.items.SettingDoubleTextItem;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.gearoplugin.util.ShowButtonBackgroundSettingObserver;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Wraps an AlertDialog whose content view is the template layout; one instance holds one dialog at
 * a time in mDialog.
 */
public class CommonDialog {

    private static final String TAG = CommonDialog.class.getSimpleName();
    /**
     * Holds the alternate single-button row that changeButtonTypeForLegalDialog swaps in for the
     * normal button row.
     */
    private LinearLayout mBottomButtonLayout;
    private LargeSizeTextView mBottomOKButton;
    /**
     * Container of the normal button row, or the whole inflated view when the template has no such
     * container; changeButtonTypeForLegalDialog hides whichever it is.
     */
    private View bottom;
    /**
     * Created only when HostManagerUtils.isSupportButtonShapes() is true, so it stays null
     * otherwise and every use of it is null-checked.
     */
    private ShowButtonBackgroundSettingObserver mShowButtonBackgroundSettingObserver;

    // Title Types
    public interface Title_Type {
        int TITLE_NOTHING = 0;
        int TITLE_EXIST = 1;
    }

    // Message Types
    public interface Message_Type {
        int MESSAGE_ONLY_TEXT = 0;
        int MESSAGE_TEXT_CHECKBOX = 1;
        int MESSAGE_IMAGE_TEXT = 2;
        int MESSAGE_IMAGE_TEXT_CHECKBOX = 3;
        int MESSAGE_CIRCLE_PROGRESS = 4;
        int MESSAGE_PROGRESS_BAR = 5;
        int MESSAGE_QUICK_TUTORIAL = 6;
        int MESSAGE_NO_NETWORK = 7;
        int MESSAGE_LINK_TEXT = 10;
        int RADIOBUTTON_MESSAGE = 11;
        int MESSAGE_CIRCLE_PROGRESS_WITHOUT_TEXT = 12;
        int MESSAGE_ESIM_ERROR_TEXT = 13;
        int MESSAGE_ESIM_TEXT_EDITTEXT = 14;
        /**
         * The values are not contiguous: 8 is not assigned, and MESSAGE_WITH_SCROLL is 9 although
         * it is declared last.
         */
        int MESSAGE_WITH_SCROLL = 9;
    }

    // Button Types
    public interface Button_Type {
        int BUTTON_NOTHING = 0;
        int BUTTON_ONLY_OK = 1;
        int BUTTON_ONLY_CANCEL = 2;
        int BUTTON_OK_CANCEL = 3;
        int BUTTON_DELETE_CANCEL = 4;
        int BUTTON_ADD_CANCEL = 5;
        int BUTTON_OK_DISCARD_CANCEL = 6;
        int BUTTON_RESET_CANCEL = 7;
    };

    /**
     * Forwards the observer's boolean straight into initShowButtonBackground, so the OK and Cancel
     * backgrounds follow the setting while the listener stays attached; the dismiss listener
     * detaches it.
     */
    private final ShowButtonBackgroundSettingObserver.OnSettingValueChangeListener mOnSettingValueChangeListener =
            new ShowButtonBackgroundSettingObserver.OnSettingValueChangeListener() {
                @Override
                public void onChange(boolean isChanged) {
                    initShowButtonBackground(isChanged);
                }
            };

    /**
     * Context of this dialog
     */
    protected Context mContext = null;

    /**
     * AlertDialog
     */
    protected AlertDialog mDialog = null;
    /**
     * Dialog type
     */
    private int mTitleType = Title_Type.TITLE_NOTHING;
    /**
     * The three type fields are fixed by the constructor and read by makeDialogForm,
     * setDialogWindowForm, the key-listener choice and the message setters, so they must match the
     * template content the caller expects.
     */
    protected int mMessageType = Message_Type.MESSAGE_ONLY_TEXT;
    private int mButtonType = Button_Type.BUTTON_NOTHING;

    /**
     * TextView
     */
    protected TextView mTitleTV = null;

    private RelativeLayout mEsimErrorMessageLayout = null;

    private RelativeLayout mPopupMessageLayout = null;

    protected SettingDoubleTextItem mMessageModel = null;

    protected SettingDoubleTextItem mMessageEID = null;

    protected SettingDoubleTextItem mMessageAbout = null;

    protected SettingDoubleTextItem mMessageSwVersion = null;

    protected SettingDoubleTextItem mMessageError = null;
    protected TextView mMessageTV = null;

    protected LinkSpanTextView mLinkMessageTV = null;

    protected ImageView mMessageIV = null;

    /**
     * LinerLayout for CheckBox
     */
    protected LinearLayout mLayout_CB_TV = null;

    /**
     * CheckBox
     */
    protected CheckBox mCB = null;
    protected TextView mCBMessageTV = null;

    /**
     * Spacer views whose visibility makeDialogForm flips according to whether a title or buttons
     * are present; both are null-checked because the template may lack them.
     */
    private View mBottomMargin_IV_TV = null;
    private View mBottomMargin_TV_CB = null;

    /**
     * Looked up inside the bottom container, not the whole view; BUTTON_NOTHING hides it without a
     * null check, so the template must provide it.
     */
    private LinearLayout mPopupBtnLayout = null;

    /**
     * TextView for buttons
     */
    private View mPopupButtonBottomMargin = null;

    protected TextView mOkBtn = null;
    protected TextView mMidBtn = null;
    protected View mMidBtnDivider = null;
    protected View mDividerBtn = null;
    protected TextView mCancelBtn = null;
    protected View mCancelBtnDivider = null;

    private RelativeLayout mCircleProgressLayout = null;
    private TextView mCircleProgressTV = null;

    protected RelativeLayout mProgressBarLayout = null;
    protected RelativeLayout mRootView = null;
    protected TextView mProgressBarMessageTV = null;
    protected TextView mProgressBarPercentTV = null;

    protected ProgressBar mProgressBar = null;

    // RadioButton
    protected RelativeLayout mRadionBtnLayout = null;
    private RelativeLayout mTextViewContainer = null;
    protected RadioGroup mRadioGroup = null;


    /**
     * Read by the key listeners installed in createDialog to decide whether Back cancels; only
     * setCancelable(boolean) changes it, so it stays true until that is called after createDialog.
     */
    private boolean mCancelable = true;
    /**
     * The inflated template; null until createDialog runs, which is why getLayout returns null
     * before then.
     */
    private View mView = null;
    /**
     * Only stored and returned here; it has no effect on layout or behaviour within this class.
     */
    private int mDialogType = 0;

    private RelativeLayout mCircleProgressWithoutTextLayout = null;

    private RelativeLayout mEsimConfirmationCodeLayout = null;
    private EditText mConfirmationCodeTextBox = null;

    private int mNavigationColor = Color.TRANSPARENT;

    /**
     * Only records the context and the three types; nothing is inflated until createDialog, so
     * view setters called before that hit null fields.
     */
    public CommonDialog(Context context, int title_type, int message_type, int button_type) {
        mContext = context;
        mTitleType = title_type;
        mMessageType = message_type;
        mButtonType = button_type;
    }

    /**
     * Picks the "show shape" background when the setting is on and the ripple background
     * otherwise, applying it to OK and Cancel only; the middle button is not touched.
     */
    @TargetApi(21)
    private void initShowButtonBackground(boolean state) {
        Log.d(TAG, "initShowButtonBackground() showButtonShape:" + state);
        int backgroundResId;
        if (state) {
            backgroundResId = R.drawable.button_background_vision_show_shape;
        } else {
            backgroundResId = R.drawable.commondialog_button_ripple_effect;
        }
        if (mOkBtn != null) {
            mOkBtn.setBackgroundResource(backgroundResId);
        }
        if (mCancelBtn != null) {
            mCancelBtn.setBackgroundResource(backgroundResId);
        }
    }

    /**
     * Without a context it does nothing at all, leaving mDialog null so the show, cancel and
     * cancelable calls that check mDialog become no-ops.
     */
    public void createDialog() {
        Log.i(TAG, "createDialog()");
        if (mContext != null) {
            LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so the root layout params come from the AlertDialog
            // once setView attaches it.
            mView = inflater.inflate(R.layout.common_dialog_template, null);
            // Must run before makeDialogForm, which dereferences the fields filled here without
            // null checks.
            getResourceID(mView);
            makeDialogForm();
            // The observer only gets its listener here; whether it is registered to watch for
            // changes is up to ShowButtonBackgroundSettingObserver.
            if (HostManagerUtils.isSupportButtonShapes()) {
                mShowButtonBackgroundSettingObserver = new ShowButtonBackgroundSettingObserver(mContext.getContentResolver());
                mShowButtonBackgroundSettingObserver.setOnContentChangeListener(mOnSettingValueChangeListener);
            }

            // The dialog is built only after makeDialogForm, so the view is already shaped for the
            // chosen types when it is attached.
            mDialog = new AlertDialog.Builder(mContext).setView(mView).create();
            // This sets the AlertDialog directly and leaves mCancelable untouched; the Back
            // handling below reads mCancelable, so later changes must go through
            // setCancelable(boolean).
            mDialog.setCancelable(true);

            // Needs mDialog assigned, because setDialogWindowForm does nothing while it is null.
            setDialogWindowForm();

            // Consume all key input while progress is shown; back only cancels when cancelable.
            if ((mMessageType == Message_Type.MESSAGE_CIRCLE_PROGRESS && mButtonType != Button_Type.BUTTON_ONLY_CANCEL) ||
                    mMessageType == Message_Type.MESSAGE_PROGRESS_BAR ||
                    mMessageType == Message_Type.MESSAGE_CIRCLE_PROGRESS_WITHOUT_TEXT) {
                // A circle progress with only a Cancel button takes the other branch instead, so
                // D-pad and Enter still reach the Cancel button; the other two progress types
                // always swallow keys.
                Log.i(TAG, "mMessageType : " + mMessageType);
                Log.i(TAG, "Ignore key input!!!");
                mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
                        if (keyCode == KeyEvent.KEYCODE_BACK && mCancelable) {
                            cancel();
                        }
                        return true;
                    }
                });
            } else {
                mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
                        // On Home it broadcasts an action, opens the launcher, dismisses the
                        // dialog and then asks ActivityStackManager to finish all tracked
                        // activities; mContext is used before the dismiss because the dismiss
                        // listener clears it.
                        if (keyCode == KeyEvent.KEYCODE_HOME) {
                            Log.i(TAG, "handling KEYCODE_HOME");
                            Intent msgIntent = new Intent();
                            msgIntent.setAction("com.samsung.uhm.action.STEALTH_SHUTDOWN");
                            BroadcastHelper.sendBroadcast(mContext, msgIntent);

                            Intent intent = new Intent(Intent.ACTION_MAIN);
                            intent.addCategory(Intent.CATEGORY_HOME);
                            mContext.startActivity(intent);

                            // Dismiss runs before finishAllActivity, so this dialog is closed
                            // before its hosting activities are finished.
                            mDialog.dismiss();

                            ActivityStackManager.getInstance().finishAllActivity();
                        } else if (keyCode == KeyEvent.KEYCODE_BACK &&
                                mCancelable) {
                            cancel();
                        } else if (KeyEvent.KEYCODE_DPAD_UP <= keyCode && keyCode <= KeyEvent.KEYCODE_DPAD_CENTER ||
                                keyCode == KeyEvent.KEYCODE_ENTER) {
                            // Up, down, left, right and center sit in one contiguous key-code
                            // range from DPAD_UP to DPAD_CENTER; returning false for them and
                            // Enter leaves focus movement and clicks to the default handling.
                            return false;
                        }

                        // Every other key, including Back when not cancelable, is reported as
                        // handled so the dialog ignores it.
                        return true;
                    }
                });
            }

            // add dialog destroy listener
            mDialog.setOnDismissListener(mOnDismissListener);

            // Lay the dialog window out within the entire screen.
            mDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);

            // If the host activity is already finishing the dialog is built but never shown, and
            // mDialog still refers to it.
            if (mContext instanceof Activity && ((Activity)mContext).isFinishing()) {
                Log.d(TAG, "current activity is finishing, can't show the dialog");
            } else {
                // BadTokenException is caught and only printed, so a failed show leaves the dialog
                // unshown while createDialog returns normally.
                try {
                    mDialog.show();
                } catch (WindowManager.BadTokenException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Only meaningful for MESSAGE_ESIM_TEXT_EDITTEXT; needs createDialog first because the field
     * is null until the template is inflated.
     */
    public String getConfirmationCodeText() {
        return mConfirmationCodeTextBox.getText().toString();
    }

    /**
     * A circle progress with no buttons is centered on screen; every other combination, including
     * circle progress with buttons, is pinned to the bottom.
     */
    public void setDialogWindowForm(){
        if(mDialog != null){
            if (mMessageType == Message_Type.MESSAGE_CIRCLE_PROGRESS &&
                    mButtonType == Button_Type.BUTTON_NOTHING) {
                mDialog.getWindow().setGravity(Gravity.CENTER);
            } else {
                mDialog.getWindow().setGravity(Gravity.BOTTOM);
            }
            mDialog.getWindow().setBackgroundDrawableResource(R.drawable.common_dialog_background);
        }
    }

    /**
     * Binds each field to its id in the template; findViewById returns null for ids the layout
     * lacks, which is why later code null-checks some of these fields.
     */
    protected void getResourceID(View view) {
        Log.i(TAG, "getResourceID()");
        mRootView = (RelativeLayout) view.findViewById(R.id.common_dialog_root_view);
        mTitleTV = (TextView) view.findViewById(R.id.popup_title_textview);
        mPopupMessageLayout = (RelativeLayout) view.findViewById(R.id.popup_message_layout);
        mMessageTV = (TextView) view.findViewById(R.id.popup_message_textview);
        mLinkMessageTV = (LinkSpanTextView) view.findViewById(R.id.popup_message_link_textview);
        mMessageIV = (ImageView) view.findViewById(R.id.popup_message_imageview);
        mLayout_CB_TV = (LinearLayout) view.findViewById(R.id.checkbox_textview_layout);
        mCB = (CheckBox) view.findViewById(R.id.do_not_show_again_checkbox);
        mCBMessageTV = (TextView) view.findViewById(R.id.do_not_show_again_textview);
        mBottomMargin_TV_CB = view.findViewById(R.id.between_textview_to_checkbox_padding_view);
        mBottomMargin_IV_TV = view.findViewById(R.id.between_imageview_to_textview_padding_view);
        mTextViewContainer = (RelativeLayout) view.findViewById(R.id.popup_message_textview_container);

        // RadioButton
        mRadionBtnLayout = (RelativeLayout) view.findViewById(R.id.radio_btn_layout);
        mRadioGroup = (RadioGroup) view.findViewById(R.id.radio_btn_group);

        // When the template has no bottom container, the whole view is used both for button lookup
        // and as the view changeButtonTypeForLegalDialog hides.
        bottom = view.findViewById(R.id.bottom_button_container);
        if (null == bottom) {
            bottom = view;
        }
        // Button fields are searched only under this container, so the ids must live inside it
        // when it exists.
        setBottomButtonLayouts(bottom);
        mBottomButtonLayout = (LinearLayout) view.findViewById(R.id.legal_button_layout);
        mBottomOKButton = (LargeSizeTextView) view.findViewById(R.id.legal_ok_btn);

        mCircleProgressLayout = (RelativeLayout) view.findViewById(R.id.circle_progress_popup_layout);
        mCircleProgressTV = (TextView) view.findViewById(R.id.circle_progress_message_textview);

        mProgressBarLayout = (RelativeLayout) view.findViewById(R.id.progress_bar_popup_layout);
        mProgressBarMessageTV = (TextView) view.findViewById(R.id.progress_bar_popup_message_textview);
        mProgressBarPercentTV = (TextView) view.findViewById(R.id.progress_bar_popup_percent_textview);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar_popup_progressbar);

        mCircleProgressWithoutTextLayout = (RelativeLayout) view.findViewById(R.id.circle_progress_popup_without_text_layout);

        mEsimErrorMessageLayout = (RelativeLayout) view.findViewById(R.id.popup_message_ESIM_layout);
        mMessageModel = (SettingDoubleTextItem) view.findViewById(R.id.double_tv_model_number);
        mMessageEID = (SettingDoubleTextItem) view.findViewById(R.id.double_tv_eid);
        mMessageAbout = (SettingDoubleTextItem) view.findViewById(R.id.double_tv_about);
        mMessageSwVersion = (SettingDoubleTextItem) view.findViewById(R.id.double_tv_sw_version);
        mMessageError = (SettingDoubleTextItem) view.findViewById(R.id.double_tv_error);

        mEsimConfirmationCodeLayout = (RelativeLayout) view.findViewById(R.id.popup_esim_confirmation_code_layout);
        mConfirmationCodeTextBox = (EditText) view.findViewById(R.id.editText_confirmation_code);

    }

    /**
     * Applies the dialog theme to the host activity itself, so it changes that activity's theme
     * and not just this dialog; non-activity contexts are left unchanged.
     */
    protected void setActivityTheme(){
        if(mContext != null && mContext instanceof Activity){
            Activity activity = (Activity) mContext;
            // Set dialog's theme
            activity.setTheme(R.style.DialogTheme);
        }
    }

    /**
     * Runs three independent switches, for title, message and buttons; each only sets visibility,
     * margins or labels, and types with no case leave the inflated defaults untouched.
     */
    protected void makeDialogForm() {
        Log.i(TAG, "makeDialogForm()");
        setActivityTheme();
        // Check dialog type and set the dialog UI.
        switch (mTitleType) {
            // With no title the circle progress gets 20dp above and below, and the image-to-text
            // spacer is shown to keep spacing at the top.
            case Title_Type.TITLE_NOTHING:
                mTitleTV.setVisibility(View.GONE);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.setMargins(0, UIUtils.convertDpToPx(mContext, 20), 0, UIUtils.convertDpToPx(mContext, 20));
                if (mCircleProgressLayout != null) {
                    mCircleProgressLayout.setLayoutParams(params);
                }
                if (mBottomMargin_IV_TV != null) {
                    mBottomMargin_IV_TV.setVisibility(View.VISIBLE);
                }
                break;
            // With a title the circle progress keeps only a 16dp bottom margin, since the title
            // already provides space above it.
            case Title_Type.TITLE_EXIST:
                mTitleTV.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams paramsForProgressBar = new RelativeLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                paramsForProgressBar.setMargins(0, 0, 0, UIUtils.convertDpToPx(mContext, 16));
                if (mCircleProgressLayout != null) {
                    mCircleProgressLayout.setLayoutParams(paramsForProgressBar);
                }
                if (mBottomMargin_IV_TV != null) {
                    mBottomMargin_IV_TV.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }

        // Each message case shows its own section and hides the others it knows about; sections a
        // case does not mention keep their visibility from the template.
        switch (mMessageType) {
            case Message_Type.MESSAGE_ONLY_TEXT:
                mPopupMessageLayout.setVisibility(View.VISIBLE);
                mProgressBarLayout.setVisibility(View.GONE);
                mCircleProgressLayout.setVisibility(View.GONE);
                mCircleProgressWithoutTextLayout.setVisibility(View.GONE);

                mMessageIV.setVisibility(View.GONE);
                mLayout_CB_TV.setVisibility(View.GONE);
                break;
            case Message_Type.MESSAGE_TEXT_CHECKBOX:
                mPopupMessageLayout.setVisibility(View.VISIBLE);
                mProgressBarLayout.setVisibility(View.GONE);
                mCircleProgressLayout.setVisibility(View.GONE);
                mCircleProgressWithoutTextLayout.setVisibility(View.GONE);

                mMessageIV.setVisibility(View.GONE);
                mLayout_CB_TV.setVisibility(View.VISIBLE);
                break;
            case Message_Type.MESSAGE_IMAGE_TEXT:
                mPopupMessageLayout.setVisibility(View.VISIBLE);
                mProgressBarLayout.setVisibility(View.GONE);
                mCircleProgressLayout.setVisibility(View.GONE);
                mCircleProgressWithoutTextLayout.setVisibility(View.GONE);

                mMessageIV.setVisibility(View.VISIBLE);
                mLayout_CB_TV.setVisibility(View.GONE);
                break;
            case Message_Type.MESSAGE_IMAGE_TEXT_CHECKBOX:
                mPopupMessageLayout.setVisibility(View.VISIBLE);
                mProgressBarLayout.setVisibility(View.GONE);
                mCircleProgressLayout.setVisibility(View.GONE);
                mCircleProgressWithoutTextLayout.setVisibility(View.GONE);

                mMessageIV.setVisibility(View.VISIBLE);
                mLayout_CB_TV.setVisibility(View.VISIBLE);
                break;
            case Message_Type.MESSAGE_CIRCLE_PROGRESS:
                mPopupMessageLayout.setVisibility(View.GONE);
                mProgressBarLayout.setVisibility(View.GONE);
                mCircleProgressLayout.setVisibility(View.VISIBLE);
                mCircleProgressWithoutTextLayout.setVisibility(View.GONE);
                break;
            case Message_Type.MESSAGE_PROGRESS_BAR:
                mPopupMessageLayout.setVisibility(View.GONE);
                mCircleProgressLayout.setVisibility(View.GONE);
                if (mCircleProgressWithoutTextLayout != null) {
                    mCircleProgressWithoutTextLayout.setVisibility(View.GONE);
                }
                mProgressBarLayout.setVisibility(View.VISIBLE);
                break;
            // The template is left exactly as inflated for this type.
            case Message_Type.MESSAGE_QUICK_TUTORIAL:
                // Do nothing.
                break;
            case Message_Type.MESSAGE_NO_NETWORK:
                mPopupMessageLayout.setVisibility(View.VISIBLE);
                mProgressBarLayout.setVisibility(View.GONE);
                mCircleProgressLayout.setVisibility(View.GONE);
                mCircleProgressWithoutTextLayout.setVisibility(View.GONE);
                mMessageIV.setVisibility(View.GONE);
                mLayout_CB_TV.setVisibility(View.GONE);
                mTextViewContainer.setVisibility(View.VISIBLE);
                break;
            case Message_Type.MESSAGE_LINK_TEXT:
                mTextViewContainer.setVisibility(View.GONE);
                mLinkMessageTV.setVisibility(View.VISIBLE);
                mPopupMessageLayout.setVisibility(View.VISIBLE);
                mProgressBarLayout.setVisibility(View.GONE);
                mCircleProgressLayout.setVisibility(View.GONE);
                mCircleProgressWithoutTextLayout.setVisibility(View.GONE);

                mMessageIV.setVisibility(View.GONE);
                mLayout_CB_TV.setVisibility(View.GONE);
                break;
            case Message_Type.MESSAGE_WITH_SCROLL:
                // Looked up on mView directly rather than through a field, so the template must
                // contain this id or this line throws.
                mView.findViewById(R.id.popup_scroll_layout).setVisibility(View.VISIBLE);
                mPopupMessageLayout.setVisibility(View.GONE);
                mProgressBarLayout.setVisibility(View.GONE);
                mCircleProgressLayout.setVisibility(View.GONE);
                mCircleProgressWithoutTextLayout.setVisibility(View.GONE);
                mMessageIV.setVisibility(View.GONE);
                mLayout_CB_TV.setVisibility(View.GONE);
                break;
            case Message_Type.RADIOBUTTON_MESSAGE:
                mRadionBtnLayout.setVisibility(View.VISIBLE);
                mPopupMessageLayout.setVisibility(View.VISIBLE);
                mCircleProgressWithoutTextLayout.setVisibility(View.GONE);
                mProgressBarLayout.setVisibility(View.GONE);
                mCircleProgressLayout.setVisibility(View.GONE);
                mMessageIV.setVisibility(View.GONE);
                mLayout_CB_TV.setVisibility(View.GONE);
                break;

            case Message_Type.MESSAGE_CIRCLE_PROGRESS_WITHOUT_TEXT:
                mPopupMessageLayout.setVisibility(View.GONE);
                mProgressBarLayout.setVisibility(View.GONE);
                mCircleProgressLayout.setVisibility(View.GONE);
                mCircleProgressWithoutTextLayout.setVisibility(View.VISIBLE);
                break;

            case Message_Type.MESSAGE_ESIM_ERROR_TEXT:
                mEsimErrorMessageLayout.setVisibility(View.VISIBLE);
                mPopupMessageLayout.setVisibility(View.GONE);
                mProgressBarLayout.setVisibility(View.GONE);
                mCircleProgressLayout.setVisibility(View.GONE);
                mCircleProgressWithoutTextLayout.setVisibility(View.GONE);
                mMessageIV.setVisibility(View.GONE);
                mLayout_CB_TV.setVisibility(View.GONE);
                break;

            case Message_Type.MESSAGE_ESIM_TEXT_EDITTEXT:
                mEsimConfirmationCodeLayout.setVisibility(View.VISIBLE);
                mEsimErrorMessageLayout.setVisibility(View.GONE);
                mPopupMessageLayout.setVisibility(View.GONE);
                mProgressBarLayout.setVisibility(View.GONE);
                mCircleProgressLayout.setVisibility(View.GONE);
                mCircleProgressWithoutTextLayout.setVisibility(View.GONE);
                mMessageIV.setVisibility(View.GONE);
                mLayout_CB_TV.setVisibility(View.GONE);
                break;

            default:
                break;
        }

        // Button cases hide or relabel buttons without null checks (apart from the spacers), so
        // the bottom container must hold the OK, Cancel and divider views.
        switch (mButtonType) {
            // With no buttons the spacer between text and checkbox is shown instead, so the
            // message does not sit flush against the dialog edge.
            case Button_Type.BUTTON_NOTHING:
                mPopupBtnLayout.setVisibility(View.GONE);
                if (mPopupButtonBottomMargin != null) {
                    mPopupButtonBottomMargin.setVisibility(View.GONE);
                }
                if (mBottomMargin_TV_CB != null) {
                    mBottomMargin_TV_CB.setVisibility(View.VISIBLE);
                }
                break;
            case Button_Type.BUTTON_ONLY_OK:
                mCancelBtn.setVisibility(View.GONE);
                mCancelBtnDivider.setVisibility(View.GONE);
                if (mBottomMargin_TV_CB != null) {
                    mBottomMargin_TV_CB.setVisibility(View.GONE);
                }
                break;
            case Button_Type.BUTTON_ONLY_CANCEL:
                mOkBtn.setVisibility(View.GONE);
                if (mBottomMargin_TV_CB != null) {
                    mBottomMargin_TV_CB.setVisibility(View.GONE);
                }
                break;
            case Button_Type.BUTTON_OK_CANCEL:
                if (mBottomMargin_TV_CB != null) {
                    mBottomMargin_TV_CB.setVisibility(View.GONE);
                }
                break;
            case Button_Type.BUTTON_DELETE_CANCEL:
                if (mBottomMargin_TV_CB != null) {
                    mBottomMargin_TV_CB.setVisibility(View.GONE);
                }
                // Only the OK button is relabelled; its click listener is still the one set
                // through setOkBtnListener.
                mOkBtn.setText(R.string.menu_actionbar_remove);
                    mOkBtn.setContentDescription(mContext.getString(R.string.menu_actionbar_remove) + "," +
                            mContext.getString(R.string.button_tts));
                break;
            case Button_Type.BUTTON_OK_DISCARD_CANCEL:
                // This is the only case that reveals the middle button and its divider; for every
                // other type they keep their template visibility.
                mMidBtn.setVisibility(View.VISIBLE);
                mMidBtnDivider.setVisibility(View.VISIBLE);
                if (mBottomMargin_TV_CB != null) {
                    mBottomMargin_TV_CB.setVisibility(View.GONE);
                }
                break;
            case Button_Type.BUTTON_ADD_CANCEL:
                if (mBottomMargin_TV_CB != null) {
                    mBottomMargin_TV_CB.setVisibility(View.GONE);
                }
                mOkBtn.setText(R.string.menu_add);
                break;
            case Button_Type.BUTTON_RESET_CANCEL:
                if (mBottomMargin_TV_CB != null) {
                    mBottomMargin_TV_CB.setVisibility(View.GONE);
                }
                mOkBtn.setText(R.string.reset);
                break;
            default:
                break;
        }

        Log.i(TAG, "mTitleType : " + mTitleType);
        Log.i(TAG, "mMessageType : " + mMessageType);
        Log.i(TAG, "mButtonType : " + mButtonType);
    }

    /**
     * Re-shows the existing dialog; after dismiss, mDialog is null and this does nothing until
     * createDialog runs again.
     */
    public void show() {
        if (mDialog != null) {
            mDialog.show();
        }
    }

    /**
     * Skipped entirely while the host activity is finishing, and in that case mDialog and mContext
     * are kept.
     */
    public void dismiss() {
        if (mDialog != null && !(mContext instanceof Activity && ((Activity)mContext).isFinishing())) {
            try {
                mDialog.dismiss();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } finally {
                // Cleared even when dismiss throws, so a second dismiss call is a no-op and any
                // later setter that reads mContext will fail.
                mDialog = null;
                mContext = null;
            }
        }
    }

    /**
     * Unlike dismiss, this keeps the fields itself; cancelling leads to dismissal, and the dismiss
     * listener then clears them.
     */
    public void cancel() {
        if (mDialog != null) {
            mDialog.cancel();
        }
    }

    /**
     * Shrinks the title to 19dip once the TextView reports two or more lines for the new text.
     */
    public void setTitle(String title) {
        mTitleTV.setText(title);
        if (mTitleTV.getLineCount() >= 2) {
            mTitleTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19);
        }
    }

    /**
     * Returns the view the current message type writes into: circle progress, progress bar and
     * link types each have their own, and every other type uses the plain message view.
     */
    public TextView getMessageTextView() {
        TextView messageTextView;
        switch (mMessageType) {
            case Message_Type.MESSAGE_CIRCLE_PROGRESS:
                messageTextView = mCircleProgressTV;
                break;
            case Message_Type.MESSAGE_PROGRESS_BAR:
                messageTextView = mProgressBarMessageTV;
                break;
            case Message_Type.MESSAGE_LINK_TEXT:
                messageTextView = mLinkMessageTV;
                break;
            default:
                messageTextView = mMessageTV;
                break;
        }
        return messageTextView;
    }

    /**
     * Routes the text to the view matching mMessageType; the default case also makes the plain
     * message container visible and gives it scrolling, while NO_NETWORK shows the text without
     * scrolling.
     */
    public void setMessage(String message) {
        switch (mMessageType) {
            case Message_Type.MESSAGE_CIRCLE_PROGRESS:
                mCircleProgressTV.setText(message);
                mCircleProgressTV.setMovementMethod(new ScrollingMovementMethod());
                break;
            case Message_Type.MESSAGE_PROGRESS_BAR:
                mProgressBarMessageTV.setText(message);
                break;
            // NO_NETWORK skips the scrolling movement method that the default case adds.
            case Message_Type.MESSAGE_NO_NETWORK:
                mTextViewContainer.setVisibility(View.VISIBLE);
                mMessageTV.setText(message);
                break;
            default:
                mTextViewContainer.setVisibility(View.VISIBLE);
                mMessageTV.setText(message);
                mMessageTV.setMovementMethod(new ScrollingMovementMethod());
                break;
        }
    }

    /**
     * Same routing as the String version, but it always ends by making mMessageTV link-clickable,
     * even when the text went to a progress view.
     */
    public void setMessage(SpannableStringBuilder message) {
        switch (mMessageType) {
            case Message_Type.MESSAGE_CIRCLE_PROGRESS:
                mCircleProgressTV.setText(message);
                mCircleProgressTV.setMovementMethod(new ScrollingMovementMethod());
                break;
            case Message_Type.MESSAGE_PROGRESS_BAR:
                mProgressBarMessageTV.setText(message);
                break;
            case Message_Type.MESSAGE_NO_NETWORK:
                mTextViewContainer.setVisibility(View.VISIBLE);
                mMessageTV.setText(message);
                break;
            default:
                mTextViewContainer.setVisibility(View.VISIBLE);
                mMessageTV.setText(message);
                mMessageTV.setMovementMethod(new ScrollingMovementMethod());
                break;
        }
        // Runs after the switch, so LinkMovementMethod replaces any ScrollingMovementMethod set
        // just above and spans in the text can receive clicks.
        mMessageTV.setLinksClickable(true);
        mMessageTV.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Always targets mMessageTV regardless of message type, and, unlike setMessage, does not make
     * the text container visible.
     */
    public void setMessageFromHtml(String message) {
        mMessageTV.setLinksClickable(true);
        mMessageTV.setMovementMethod(LinkMovementMethod.getInstance());
        mMessageTV.setText(Html.fromHtml(message));
    }

    public void setTextToCheckBox(String message) {
        mCBMessageTV.setText(message);
    }

    /**
     * The accessibility description is the label followed by a space and the button suffix; the
     * cancel and delete variants join with a comma instead.
     */
    public void setTextToOkBtn(String text) {
        mOkBtn.setText(text);
        mOkBtn.setContentDescription(text + " " + mContext.getString(R.string.button_tts));
    }

    public void setTextToMidBtn(String text) {
        mMidBtn.setText(text);
    }

    public void setTextToCancelBtn(String text) {
        mCancelBtn.setText(text);
        // Needs mContext, so calling this after the dialog is dismissed throws.
        mCancelBtn.setContentDescription(text + "," +
                mContext.getString(R.string.button_tts));
    }

    /**
     * Disabling also dims to half opacity, so the state is visible as well as enforced; the OK
     * variant below does the same.
     */
    public void setCancelBtnEnable(boolean enabled) {
        mCancelBtn.setEnabled(enabled);
        mCancelBtn.setAlpha(enabled ? 1.0f : 0.5f);
    }

    public void setImageToImageView(int resId) {
        mMessageIV.setImageResource(resId);
    }

    public void setMaxHeightToTextView(int maxHeight) {
        mMessageTV.setMaxHeight(maxHeight);
    }

    public void setOkBtnEnable(boolean enabled) {
        mOkBtn.setEnabled(enabled);
        mOkBtn.setAlpha(enabled ? 1.0f : 0.5f);
    }

    /**
     * The listener goes on the whole checkbox-and-text row, not on the CheckBox; pairing it with
     * setCheckCB toggles the box on a row tap.
     */
    public void setCheckBoxListener(View.OnClickListener l) {
        mLayout_CB_TV.setOnClickListener(l);
    }

    public void setOkBtnListener(View.OnClickListener l) {
        mOkBtn.setOnClickListener(l);
    }

    public void setMidBtnListener(View.OnClickListener l) {
        mMidBtn.setOnClickListener(l);
    }

    public void setCancelBtnListener(View.OnClickListener l) {
        mCancelBtn.setOnClickListener(l);
    }

    /**
     * Replaces the class's own dismiss listener, so after this call dismissal no longer clears
     * mContext or mDialog nor detaches the observer listener.
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener l) {
        mDialog.setOnDismissListener(l);
    }

    /**
     * Replaces the key listener installed by createDialog, dropping its Home and Back handling;
     * needs createDialog first since mDialog is dereferenced.
     */
    public void setOnKeyListener(DialogInterface.OnKeyListener onKeyListener){
        mDialog.setOnKeyListener(onKeyListener);
    }

    /**
     * Touches the middle button too, so the template must provide it even when it is hidden.
     */
    public void setFocusToButtons() {
        mOkBtn.setFocusable(true);
        mMidBtn.setFocusable(true);
        mCancelBtn.setFocusable(true);
    }

    /**
     * Flips the checkbox state: checked becomes unchecked and unchecked becomes checked.
     */
    public void setCheckCB() {
        if (mCB.isChecked()) {
            mCB.setChecked(false);
        } else {
            mCB.setChecked(true);
        }
    }

    public void setHideCB(){
        mCB.setVisibility(View.GONE);
        mCBMessageTV.setVisibility(View.GONE);
    }

    public boolean isCheckedCB() {
        return mCB.isChecked();
    }

    /**
     * Reports false both before createDialog and after dismissal, when mDialog is null.
     */
    public boolean isShowing() {
        return mDialog != null ? mDialog.isShowing() : false;
    }

    /**
     * Gives callers access to any view in the template by id; returns null before createDialog has
     * inflated it.
     */
    public View getLayout(int resId) {
        return (mView != null) ? mView.findViewById(resId) : null;
    }

    /**
     * Updates both the AlertDialog and mCancelable so outside taps and the custom Back handling
     * agree; before createDialog it only logs and changes neither.
     */
    public void setCancelable(boolean value) {
        if (mDialog != null) {
            mDialog.setCancelable(value);
            mCancelable = value;
        } else {
            Log.d(TAG, "mDialog is null. please create dialog first.");
        }
    }

    /**
     * Needs createDialog first; before that only a log line is written.
     */
    public void setCanceledOnTouchOutside(boolean value) {
        if (mDialog != null) {
            mDialog.setCanceledOnTouchOutside(value);
        } else {
            Log.d(TAG, "mDialog is null. please create dialog first.");
        }
    }

    /**
     * Logs the value and switches the bar out of indeterminate mode so that later setProgress
     * values are drawn.
     */
    public void setProgressBarBgTint(int color) {
        Log.d(TAG, "setProgressBarBgTint : " + color);
        mProgressBar.setIndeterminate(false);
    }

    /**
     * Upper bound used to clamp progress, matching the percent shown beside the bar.
     */
    private final int MAX_PERCENTAGE_VALUE = 100;

    /**
     * Values above 100 are clamped, so 150 shows a full bar and "100%"; values at or below 100
     * pass unchanged.
     */
    public void setProgressForProgressBar(int progress) {
        Log.d(TAG, "setProgressForProgressBar : " + progress);
        if (progress > MAX_PERCENTAGE_VALUE) {
            progress = MAX_PERCENTAGE_VALUE;
        }
        mProgressBar.setProgress(progress);
        if (mContext != null) {
            // Formats the number with the configuration locale, so digits follow the user's
            // locale, e.g. 42 gives "42%" under an English locale; after dismissal mContext is
            // null and only the bar is updated.
            Locale current = mContext.getResources().getConfiguration().locale;
            NumberFormat nf = NumberFormat.getNumberInstance(current);
            String progresslevel = nf.format(progress) + "%";
            mProgressBarPercentTV.setText(progresslevel);
        }
    }

    /**
     * Searches only under the given view, which is the bottom container or, when it is missing,
     * the whole template.
     */
    private void setBottomButtonLayouts(View v) {

        mPopupBtnLayout = (LinearLayout) v.findViewById(R.id.popup_button_layout);
        mPopupButtonBottomMargin = v.findViewById(R.id.bottom_margin_for_button_layout);

        mOkBtn = (TextView) v.findViewById(R.id.ok_btn);
        mMidBtn = (TextView) v.findViewById(R.id.mid_btn);
        mMidBtnDivider = v.findViewById(R.id.mid_btn_divider);
        mCancelBtn = (TextView) v.findViewById(R.id.cancel_btn);
        mCancelBtnDivider = v.findViewById(R.id.cancel_button_divider);
    }

    public TextView getMidBtn() {
        return mMidBtn;
    }

    /**
     * Stored for callers to tag the dialog; getDialogType returns the same value and nothing else
     * here reads it.
     */
    public void setDialogType(int dialogType){
        mDialogType = dialogType;
    }

    public int getDialogType(){
        return mDialogType;
    }

    /**
     * Returns the template's root layout, or null before createDialog.
     */
    public RelativeLayout getView(){
        return mRootView;
    }

    public AlertDialog getDialog() {
        return mDialog;
    }

    /**
     * Appends the given view to the radio group in the template; meant for RADIOBUTTON_MESSAGE,
     * where makeDialogForm shows the group's layout.
     */
    public void addRadioBtn(View view){
        mRadioGroup.addView(view);
    }

    public RadioGroup getRadioGroup(){
        return mRadioGroup;
    }


    /**
     * Fills the value line of each of the five label/value rows in the error layout, in the order
     * model, EID, about, software version, error.
     */
    public void setEsimErrorDialogSubTexts(String model,String eID,String about,String version,String error)
    {
        mMessageModel.setSubText(model);
        mMessageEID.setSubText(eID);
        mMessageAbout.setSubText(about);
        mMessageSwVersion.setSubText(version);
        mMessageError.setSubText(error);
    }

    /**
     * Joins the five rows as a label line then a value line, with a blank line between rows and no
     * trailing newline, e.g. "L1\nV1\n\nL2\nV2\n\n...\nL5\nV5".
     */
    public String getCompleteTextFromTheDialogEsim(){
        StringBuilder finalText = new StringBuilder();
        finalText.append(mMessageModel.getTextString()).append("\n")
                .append(mMessageModel.getSubText()).append("\n")
                .append("\n")
                .append(mMessageEID.getTextString()).append("\n")
                .append(mMessageEID.getSubText()).append("\n")
                .append("\n")
                .append(mMessageAbout.getTextString()).append("\n")
                .append(mMessageAbout.getSubText()).append("\n")
                .append("\n")
                .append(mMessageSwVersion.getTextString()).append("\n")
                .append(mMessageSwVersion.getSubText()).append("\n")
                .append("\n")
                .append(mMessageError.getTextString()).append("\n")
                .append(mMessageError.getSubText());
        Log.d(TAG,"getCompleteTextFromTheDialogEsim Error String created: "+finalText.toString());
        return finalText.toString();
    }

    /**
     * When no bottom container exists, bottom is the whole template view, so this call would hide
     * the entire dialog content.
     */
    public void changeButtonTypeForLegalDialog(){
        bottom.setVisibility(View.GONE);
        mBottomButtonLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Only has an effect after changeButtonTypeForLegalDialog has made the alternate row visible.
     */
    public void setLegalDialogOkBtnListener(View.OnClickListener l){
        mBottomOKButton.setOnClickListener(l);
    }

    /**
     * Default dismiss handler attached in createDialog; replacing it through setOnDismissListener
     * skips this cleanup.
     */
    protected DialogInterface.OnDismissListener mOnDismissListener = new DialogInterface.OnDismissListener() {

        @Override
        public void onDismiss(DialogInterface dialog) {
            Log.i(TAG, "DialogInterface.OnDismissListener - onDismiss()");
            // Clears the references so show, cancel and the cancelable setters become no-ops
            // afterwards, and detaches the observer listener so setting changes no longer reach
            // these buttons.
            mContext = null;
            mDialog = null;
            if(mShowButtonBackgroundSettingObserver != null) {
                mShowButtonBackgroundSettingObserver.setOnContentChangeListener(null);
            }
        }
    };
}
