/*
 * Drives a fragment that remotely locks or unlocks the connected watch and edits the owner contact
 * text shown on it. A tap on the switch row leads to unlockGear, to lockGear, or, when PIN input
 * is supported, to a PIN dialog. After that dialog a random-number request is sent, and its reply
 * is combined with the PIN, SHA-256 hashed and sent with the lock request. Each request shows a
 * connecting dialog and arms a 10-second timeout message on LockGearResponseHandler; the response
 * or the timeout dismisses it, and the flags isResponseFromGearReceived and
 * isLockGearCheckTimedOut decide which one wins. refreshUI rebuilds the switch and texts from the
 * stored screenlock preference on resume, after success, after a timeout and when the status
 * broadcast arrives.
 */
package com.samsung.android.gearoplugin.activity.findwearable;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.setting.items.SettingSingleTextWithSwitchItem;
import com.samsung.android.gearoplugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearoplugin.commonui.CommonDialog;
import com.samsung.android.gearoplugin.commonui.CustomDialog;
import com.samsung.android.gearoplugin.constant.GlobalConst;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.gearoplugin.util.LoggerUtil;
import com.samsung.android.gearoplugin.util.SALogUtil;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Objects;

import org.json.JSONObject;

/**
 * Setup happens in stages: onCreateView binds the views, onActivityCreated sets mContext, and
 * onStart installs the response handler and reads the device id and feature flags. The emoji
 * toast, the dialogs and refreshUI all use mContext, so they rely on onActivityCreated having run
 * first.
 */
public class HMLockGearFromFMG extends BaseFragment {
    private static final String TAG = HMLockGearFromFMG.class.getSimpleName();

    /**
     * Message what value for the 10-second timeout, handled in the same switch as the two JSON
     * response codes.
     */
    private static final int FMG_LOCK_START_CONNECTION_TIMEOUT = 1;
    /**
     * Maximum contact text length. The LengthFilter in init enforces it, the warning text shows
     * it, and reaching it makes mErrorMessage visible.
     */
    public static final int CONTACTINFO_MAX_INPUT_LENGTH = 32;
    public static final String SHA256 = "SHA-256";
    private TextView mErrorMessage;
    private Context mContext;

    /**
     * Broadcast action that FindMyWatchReceiver listens for; when it arrives, the screen is
     * redrawn from the stored lock state.
     */
    final private static String ACTION_GET_WEARABLE_SCREENLOCK_STATUS =
            "com.samsung.android.app.watchmanager.widget.getwearablelockstatus.LOCK";

    private HostManagerInterface mHostManagerInterface = null;
    private LockGearResponseHandler mLockGearResponseHandler;
    /**
     * Set true when a lock or random response arrives before the timeout, and cleared by each new
     * request. The timeout branch acts only while this is false.
     */
    private boolean isResponseFromGearReceived;
    /**
     * Set by the timeout branch so that one late response is ignored. That late response then
     * resets it to false.
     */
    private boolean isLockGearCheckTimedOut;
    private FindMyWatchReceiver mFindMyWatchReceiver;

    private View mRootView;
    private CommonDialog mScanningCustomDialog;
    private Switch mLockOnOffSwitch;
    private RelativeLayout mLockOnOffLayout;
    private LinearLayout mLockGearImageLayout;
    private TextView mLockMessage;
    private TextView mOnOffTextView;
    private String mBTAddress;
    private SettingSingleTextWithSwitchItem masterSwitch;
    private boolean mIsContactInfoSupported;
    private boolean mIsInputPINSupported;
    /**
     * True when the connect type equals CONNECT_TYPE_BT. Over that link, a watch without
     * remoteunlock support only gets a toast instead of a request.
     */
    private boolean isBTConnection;
    private CustomDialog mContactInfoDialog = null;
    /**
     * PIN typed in the dialog. It is kept until the random reply arrives and is then placed in
     * front of the random string before hashing.
     */
    private String mInputPin = null;
    private EditText mContactInfoEditText = null;
    private TextView mContactInfoText = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.activity_hm_lock_gear_from_fmg, container, false);
        init();
        return mRootView;
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        android.util.Log.d(TAG, "onActivityCreated()");
        // mContext is the host activity and is cast to Activity in showUnableToConnectPopup. Until
        // this runs it is null, which showGearLockScanningPopup treats as finishing.
        mContext = getActivity();
    }

    private void init() {
        mLockOnOffLayout = mRootView.findViewById(R.id.switch_container);
        mLockOnOffSwitch = mRootView.findViewById(R.id.switch_btn);
        mOnOffTextView = mRootView.findViewById(R.id.switch_text);
        masterSwitch = mRootView.findViewById(R.id.master_switch_id);
        mContactInfoEditText = mRootView.findViewById(R.id.edit_contact_info);
        mLockGearImageLayout = mRootView.findViewById(R.id.lock_gear_image);
        mLockMessage = mRootView.findViewById(R.id.fmg_lock_message);
        // Scrolling lets the long message, which gains legal text when unlocked, scroll inside its
        // own view, while clicks on the view itself are turned off.
        mLockMessage.setMovementMethod(new ScrollingMovementMethod());
        mLockMessage.setClickable(false);
        mLockMessage.setLongClickable(false);
        mLockMessage.setLinksClickable(true);
        mErrorMessage = mRootView.findViewById(R.id.fmg_textview_error_msg);
        mContactInfoText = mRootView.findViewById(R.id.text_contact_info);
        // Private IME options ask the keyboard to turn off prediction and image, sticker, GIF and
        // emoticon input, alongside the emoji filter added below.
        mContactInfoEditText.setPrivateImeOptions("inputType=PredictionOff;disableEmoticonInput=true;"
                + "disableImage=true;disableSticker=true;disableGifKeyboard=true");

        // err_msg is the same view as mErrorMessage. Its text is the warning with the 32-character
        // limit filled in, and it is shown only when the length filter trims input.
        TextView err_msg = mRootView.findViewById(R.id.fmg_textview_error_msg);
        err_msg.setText(String.format(getString(R.string.maximum_size_warning_lock_gear), CONTACTINFO_MAX_INPUT_LENGTH));

        mContactInfoEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Length is measured after trimming, so text made only of spaces counts as empty
                // and brings back the hint. Any length under 32 hides the warning; for example,
                // deleting one character from a 32-character text hides it.
                int nameLength = mContactInfoEditText.getText().toString().trim().length();
                if (nameLength == 0) {
                    mContactInfoEditText.setHint(R.string.FMG_contact_info_hint_edittext);
                }
                if (nameLength < CONTACTINFO_MAX_INPUT_LENGTH) {
                    mErrorMessage.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // Filters run in order: the first drops a lone newline and rejects emoji, then the second
        // caps the length.
        mContactInfoEditText.setFilters(new InputFilter[]{new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Only a source exactly equal to a newline is dropped. A paste that holds a
                // newline among other characters passes this check.
                if ("\n".equals(source)) {
                    source = "";
                } else {
                    boolean hasEmoji = HostManagerUtils.hasEmoji(source);
                    if (hasEmoji) {
                        Toast.makeText(mContext, mContext.getString(R.string.invalid_rename_character), Toast.LENGTH_SHORT).show();
                        // Returning the replaced part of dest keeps the current text unchanged, so
                        // the whole insertion is rejected; for example, typing an emoji after abc
                        // leaves abc.
                        source = dest.subSequence(dstart, dend);
                    }
                }
                return source;
            }
        }, new InputFilter.LengthFilter(CONTACTINFO_MAX_INPUT_LENGTH) {
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // The base filter returns null when the edit fits and a trimmed or empty
                // replacement otherwise, so any non-null result means the 32-character cap was
                // hit. For example, pasting 10 characters into a 28-character text keeps 4 of them
                // and shows the warning.
                CharSequence rst = super.filter(source, start, end, dest, dstart, dend);
                if (rst != null) {
                    mErrorMessage.setVisibility(View.VISIBLE);
                }
                return rst;
            }
        }});

        mContactInfoEditText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A click moves the cursor to the end and shows it, because the cursor is hidden
                // again whenever an editor action ends.
                mContactInfoEditText.setSelection(mContactInfoEditText.getText().length());
                mContactInfoEditText.setCursorVisible(true);
            }
        });

        mContactInfoEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the Done action saves and sends the text. Every editor action still clears
                // focus and hides the cursor, and returning false leaves the default handling in
                // place.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    sendContactInfoToGear();
                }

                mContactInfoEditText.clearFocus();
                mContactInfoEditText.setCursorVisible(false);
                return false;
            }
        });
        // Restores the saved text into both the edit field and the label. A blank or
        // whitespace-only value leaves the hint and the label's default text.
        String contactInfo = getActivity().getSharedPreferences("bnr_FMG_OWNER_CONTACT_INFO", Context.MODE_PRIVATE).getString("contactInfo", "");
        if (!contactInfo.trim().isEmpty()) {
            mContactInfoEditText.setText(contactInfo);
            mContactInfoText.setText(contactInfo);
        }
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart()");
        super.onStart();
        // A new handler on each start replaces the previous one and is registered as the listener.
        // Its switch handles the two response codes and the timeout message.
        mLockGearResponseHandler = new LockGearResponseHandler();
        mHostManagerInterface = HostManagerInterface.getInstance();
        if (mHostManagerInterface != null) {
            mHostManagerInterface.setControlRemotelyFMGSetupListener(mLockGearResponseHandler);
        }
        // This device id is the address used for the feature checks, the preference reads and
        // every outgoing JSON message.
        mBTAddress = HostManagerUtils.getCurrentDeviceID(mContext);
        int mConnectType = HostManagerUtils.getConnectedType(mBTAddress);
        Log.d(TAG, "Connect Type = " + mConnectType);
        isBTConnection = mConnectType == GlobalConst.CONNECT_TYPE_BT;
        mIsContactInfoSupported =  Utilities.isSupportFeatureWearable(mBTAddress, "support.fmg.ownerinfo");
        mLockOnOffLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The row is made unclickable so that repeated taps cannot start parallel
                // requests. refreshUI or the PIN dialog's cancel handler makes it clickable again.
                mLockOnOffLayout.setClickable(false);
                // Without remote unlock support, a Bluetooth link only shows a toast and sends
                // nothing. Any other link, or a watch that has the support, goes on to
                // onClickLockGearOnOff.
                if (!Utilities.isSupportFeatureWearable(mBTAddress, "support.fmg.remoteunlock")) {
                    if (isBTConnection) {
                        Toast.makeText(mContext, getResources().getString(R.string.lock_gear_toast_message), Toast.LENGTH_SHORT).show();
                    } else {
                        onClickLockGearOnOff();
                    }
                } else {
                    onClickLockGearOnOff();
                }
            }
        });
        mIsInputPINSupported = Utilities.isSupportFeatureWearable(mBTAddress, "support.fmg.remotepinunlock");
        Log.d(TAG, "mIsInputPINSupported = " + mIsInputPINSupported);
    }
    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");
        // refreshUI runs on every resume, so the switch matches the stored preference when the
        // user comes back to this screen.
        refreshUI();
        IntentFilter stopAlertIntentFilter = new IntentFilter(ACTION_GET_WEARABLE_SCREENLOCK_STATUS);
        // Only senders holding this permission can deliver the broadcast. The receiver is
        // registered once per view, on the first resume, and unregistered in onDestroyView.
        if (mFindMyWatchReceiver == null) {
            mFindMyWatchReceiver = new FindMyWatchReceiver();
            getActivity().registerReceiver(mFindMyWatchReceiver, stopAlertIntentFilter, "com.samsung.accessory.permission.ACCESSORY_FRAMEWORK", null);
        }

    }
    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView");
        super.onDestroyView();
        try {
            if (mFindMyWatchReceiver != null) {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered. Either way the field is cleared, so the next onResume registers a
                // fresh receiver.
                getActivity().unregisterReceiver(mFindMyWatchReceiver);
                mFindMyWatchReceiver = null;
            }
        } catch (IllegalArgumentException e) {
            mFindMyWatchReceiver = null;
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        if (mLockGearResponseHandler != null) {
            mLockGearResponseHandler = null;
        }
        // Clearing the listener on the singleton stops it holding this fragment's handler after
        // destruction.
        HostManagerInterface.getInstance().setControlRemotelyFMGSetupListener(null);
        if (mContactInfoDialog != null) {
            if (mContactInfoDialog.isShowing()) {
                mContactInfoDialog.dismiss();
            }
            mContactInfoDialog.setOkHandler(null);
            mContactInfoDialog.setCancelHandler(null);
            mContactInfoDialog = null;
        }
        SALogUtil.insertSALog("303", 1000L, "Up button");
    }

    @Override
    protected void customizeActionBar() {
        mActionBarHelper.removeAllActionBarButtons();
        mActionBarHelper.setActionBarTitle(R.string.remote_lock_text);
    }

    private void onClickLockGearOnOff() {
        Log.d(TAG, "onClickLockGearOnOff");

        // The switch mirrors the stored state, so checked means locked and the tap asks for an
        // unlock. Unchecked leads to locking, through the PIN dialog when PIN input is supported.
        if (mLockOnOffSwitch.isChecked()) {
            Log.d(TAG, "onClickLockGearOnOff :: isChecked Lock(On) -> Unlock(Off)" + mLockOnOffSwitch.isChecked());
            SALogUtil.insertSALog("303", 3030L, "Remote lock", "On->Off");
            SALogUtil.insertSALog("303", 3016L, "Remote lock_Switch_Status", "1");
            unlockGear();
        } else {
            Log.d(TAG, "onClickLockGearOnOff :: isChecked Unlock(Off) -> Lock(On)" + mLockOnOffSwitch.isChecked());
            if (mIsInputPINSupported) {
                showPinInputLockDialog();
            } else {
                lockGear();
            }
            SALogUtil.insertSALog("303", 3030L, "Remote lock", "Off->On");
            SALogUtil.insertSALog("303", 3016L, "Remote lock_Switch_Status", "0");
        }
        mErrorMessage.setVisibility(View.GONE);
    }

    @SuppressLint("HandlerLeak")
    private void showPinInputLockDialog() {
        Log.d(TAG, "showPinInputLockDialog()");
        final CustomDialog pin_dialog = new CustomDialog(getActivity(), 14);
        pin_dialog.setTitleText(getString(R.string.FMG_PIN_dialog_title));

        // Outside touches and the back key do not close the dialog, so it ends only through its OK
        // or cancel handler.
        pin_dialog.setCanceledOnTouchOutside(false);
        Objects.requireNonNull(pin_dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(0));
        pin_dialog.setCancelable(false);

        pin_dialog.setOkHandler(new Handler() {

            @Override
            public void handleMessage(Message msg) {
                String pin = pin_dialog.getMessageText();

                // An empty PIN keeps the dialog open and shows a toast. A non-empty PIN is stored
                // and the random request is sent before the dialog closes.
                if (TextUtils.isEmpty(pin)) {
                    Toast.makeText(mContext, R.string.FMG_empty_pin_toast_msg,
                            Toast.LENGTH_SHORT).show();
                } else {
                    android.util.Log.d(TAG, "handleMessage: Entered PIN");
                    mInputPin = pin;
                    sendRequestForRandom();
                    pin_dialog.dismiss();
                }
            }
        });
        pin_dialog.setCancelHandler(new Handler() {
            public void handleMessage(Message msg) {
                // Cancelling sends nothing and restores the row's clickability, which the row
                // click had turned off.
                mLockOnOffLayout.setClickable(true);
                mLockOnOffLayout.invalidate();
                pin_dialog.dismiss();
            }
        });
        pin_dialog.show();
    }

    private void sendRequestForRandom() {
        Log.d(TAG, "sendRequestForRandom ");
        // Opens the connecting dialog and arms the 10-second timeout before sending, so a watch
        // that never answers ends in the unable-to-connect popup.
        showGearLockScanningPopup(false);
        isLockGearCheckTimedOut = false;
        isResponseFromGearReceived = false;
        mLockGearResponseHandler.sendEmptyMessageDelayed(FMG_LOCK_START_CONNECTION_TIMEOUT, 10000);
        JSONObject jsonObject = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_LOCK_RANDOM_REQ, mBTAddress);
        HostManagerInterface.getInstance().sendJSONDataFromApp(mBTAddress, GlobalConst.JSON_MESSAGE_FMG_LOCK_GEAR_RAND_REQUEST, jsonObject.toString());
    }

    private void unlockGear() {
        Log.d(TAG, "unlockGear()");
        LoggerUtil.insertLog(mContext, "C018", "Gear Unlock");
        // Send message for unlocking a gear.
        showGearLockScanningPopup(false);
        isLockGearCheckTimedOut = false;
        isResponseFromGearReceived = false;
        mLockGearResponseHandler.sendEmptyMessageDelayed(FMG_LOCK_START_CONNECTION_TIMEOUT, 10000);
        sendRequestToLockGear("unlock");
    }

    private void lockGear() {
        Log.d(TAG, "lockGear()");
        LoggerUtil.insertLog(mContext, "C018", "Gear Lock");
        // Send message for locking a gear.
        showGearLockScanningPopup(false);
        isLockGearCheckTimedOut = false;
        isResponseFromGearReceived = false;
        mLockGearResponseHandler.sendEmptyMessageDelayed(FMG_LOCK_START_CONNECTION_TIMEOUT, 10000);
        // The saved contact text, which is empty when none was saved, goes with the lock request
        // only when the watch supports owner info.
        String contactInfo = getActivity().getSharedPreferences("bnr_FMG_OWNER_CONTACT_INFO", Context.MODE_PRIVATE).getString("contactInfo", "");

        if (mIsContactInfoSupported) {
            sendRequestToLockGearWithContactInfo("lock", contactInfo);
        } else {
            sendRequestToLockGear("lock");
        }
    }

    /**
     * hash is the lowercase hex SHA-256 of the PIN followed by the random string. The connecting
     * dialog opened by sendRequestForRandom stays up; no second dialog is created.
     */
    private void lockGearWithPIN(String hash) {
        Log.d(TAG, "lockGearWithPIN()");
        LoggerUtil.insertLog(mContext, "C018", "Gear Lock");
        // Send message for locking a gear. The random request's timeout gives way to this
        // request's own 10-second timeout.
        isResponseFromGearReceived = false;
        mLockGearResponseHandler.removeMessages(FMG_LOCK_START_CONNECTION_TIMEOUT);
        mLockGearResponseHandler.sendEmptyMessageDelayed(FMG_LOCK_START_CONNECTION_TIMEOUT, 10000);
        String contactInfo = getActivity().getSharedPreferences("bnr_FMG_OWNER_CONTACT_INFO", Context.MODE_PRIVATE).getString("contactInfo", "");

        if (mIsContactInfoSupported) {
            sendRequestToLockGearWithContactInfoAndPIN("lock", contactInfo, hash);
        } else {
            sendRequestToLockGearWithPIN("lock", hash);
        }
    }

    /**
     * Created in onStart on the main thread, so it runs there, and the flags and views are only
     * touched from that one thread.
     */
    private class LockGearResponseHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GlobalConst.JSON_MESSAGE_FMG_LOCK_GEAR_RESPONSE:
                    // Dismisses the connecting dialog and removes every pending message, including
                    // the timeout, before the flag is checked.
                    showGearLockScanningPopup(true);

                    mLockGearResponseHandler.removeCallbacksAndMessages(null);
                    // If the timeout already fired, this late response is dropped and the flag is
                    // reset, so the next response is processed normally.
                    if (!isLockGearCheckTimedOut) {
                        Bundle lockGearbdl = msg.getData();
                        String lockGearResult = lockGearbdl.getString("RESULT");

                        isResponseFromGearReceived = true;
                        if (lockGearResult != null && !lockGearResult.isEmpty()) {
                            Log.d(TAG, "JSON_MESSAGE_FMG_LOCK_GEAR_RESPONSE. lockGearResult : " + lockGearResult);
                            if (lockGearResult.equals("success")) {
                                String flag_remotelock_string = "";
                                if (mHostManagerInterface != null) {
                                    // The toast is chosen from the stored screenlock value after
                                    // the response, not from the request that was sent. gearLock
                                    // means locked; anything else, including the empty string used
                                    // when the interface is missing, means unlocked.
                                    flag_remotelock_string = mHostManagerInterface.getPreferenceWithFilename(mBTAddress, "screenlock", "screenlock_key");
                                }
                                boolean flag_remotelock = "gearLock".equals(flag_remotelock_string);
                                Log.d(TAG, "flag_remotelock" + flag_remotelock);
                                if (flag_remotelock) {
                                    Toast.makeText(mContext, getResources().getString(R.string.gear_lock_success), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(mContext, getResources().getString(R.string.gear_unlock_success), Toast.LENGTH_SHORT).show();
                                }

                                mErrorMessage.setVisibility(View.GONE);
                                // isAdded guards refreshUI, which calls getActivity, against
                                // running on a detached fragment.
                                if (isAdded()) {
                                    refreshUI();
                                }
                            }
                            // Received fail from the watch, show unable to connect popup.
                            else if (lockGearResult.equals("fail")) {
                                showUnableToConnectPopup();
                            } else {
                                Log.d(TAG, "JSON_MESSAGE_FMG_LOCK_GEAR_RESPONSE. lockGearResult is wrong " + lockGearResult);
                            }
                        } else {
                            Log.d(TAG, "JSON_MESSAGE_FMG_LOCK_GEAR_RESPONSE. lockGearResult is null ");
                        }
                    } else {
                        isLockGearCheckTimedOut = false;
                        Log.d(TAG, "Response to find Gear Status timed out");
                    }
                    break;

                case GlobalConst.JSON_MESSAGE_FMG_LOCK_GEAR_RAND_RESPONSE:
                    // This branch does not cancel the timeout set in sendRequestForRandom.
                    // lockGearWithPIN replaces it with the lock request's own timeout; otherwise it
                    // still fires later, but it does nothing because isResponseFromGearReceived is
                    // set true below.
                    if (!isLockGearCheckTimedOut) {
                        Bundle lockGearbdl = msg.getData();
                        // The random string arrives in the RANDOM bundle entry. When it is null or
                        // empty, only a log line follows.
                        String randomNumberResult = lockGearbdl.getString("RANDOM");

                        isResponseFromGearReceived = true;
                        if (randomNumberResult != null && !randomNumberResult.isEmpty()) {
                            Log.d(TAG, "JSON_MESSAGE_FMG_LOCK_GEAR_RAND_RESPONSE. randomNumberResult : " + randomNumberResult);
                            String randomNumber = lockGearbdl.getString("RANDOM");
                            if (randomNumber != null && randomNumber.isEmpty()) {
                                return;
                            }

                            if (mInputPin.isEmpty()) {
                                return;
                            }

                            try {
                                // The hash input is the PIN followed directly by the random
                                // string. For example, PIN 1234 with random 5678 hashes the text
                                // 12345678, and the resulting 64 hex digits are lowercased before
                                // sending.
                                String combinedData = mInputPin + randomNumber;
                                String hash = sha256(combinedData).toLowerCase();
                                lockGearWithPIN(hash);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.d(TAG, "Error sending hash " + e.getMessage());
                                showUnableToConnectPopup();
                            }

                        } else {
                            Log.d(TAG, "JSON_MESSAGE_FMG_LOCK_GEAR_RAND_RESPONSE. randomNumberResult is null ");
                        }
                    } else {
                        isLockGearCheckTimedOut = false;
                        Log.d(TAG, "Response to find Gear Status timed out");
                    }
                    break;

                case FMG_LOCK_START_CONNECTION_TIMEOUT:
                    // Acts only when no response arrived. It dismisses the dialog, marks the
                    // timeout so one late response is dropped, shows the failure popup and redraws
                    // from the stored state.
                    if (!isResponseFromGearReceived) {
                        isResponseFromGearReceived = false;
                        showGearLockScanningPopup(true);
                        isLockGearCheckTimedOut = true;
                        showUnableToConnectPopup();
                        if (isAdded()) {
                            refreshUI();
                        }
                        Log.d(TAG, "Response to find Gear Status timed out");
                    }
                    break;
            }
        }
    }

    /**
     * Redraws entirely from stored data. The screenlock preference, where gearLock means locked,
     * sets the switch, texts and visibility only when the watch supports remote unlock; otherwise
     * only the row's clickability and the contact label are updated.
     */
    private void refreshUI() {
        Log.d(TAG, "refreshUI");
        mLockOnOffLayout.setClickable(true);
        mLockOnOffLayout.invalidate();
        if (Utilities.isSupportFeatureWearable(mBTAddress, "support.fmg.remoteunlock")) {
            String flag_remotelock_string = "";
            if (mHostManagerInterface != null) {
                flag_remotelock_string = mHostManagerInterface.getPreferenceWithFilename(mBTAddress, "screenlock", "screenlock_key");
            }
            boolean flag_remotelock = "gearLock".equals(flag_remotelock_string);
            Log.d(TAG, "flag_remotelock" + flag_remotelock);
            mLockOnOffSwitch.setChecked(flag_remotelock);
            if (flag_remotelock) {
                mOnOffTextView.setText(R.string.on_text);
                masterSwitch.setStyle(true);
                if (mIsContactInfoSupported) {
                    mContactInfoEditText.setVisibility(View.VISIBLE);
                }
                mLockGearImageLayout.setVisibility(View.VISIBLE);
                mLockMessage.setText(R.string.lock_gear_text);
            } else {
                mOnOffTextView.setText(R.string.off_text);
                masterSwitch.setStyle(false);
                if (mIsContactInfoSupported) {
                    Log.d(TAG, "dismiss edit text view and keypad");
                    // The keyboard is hidden before the edit field is removed, so it does not stay
                    // up after the field disappears in the unlocked state.
                    InputMethodManager imm = (InputMethodManager) mContactInfoEditText.getContext().
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mContactInfoEditText.getWindowToken(), 0);
                    mContactInfoEditText.setVisibility(View.GONE);
                }
                mLockGearImageLayout.setVisibility(View.GONE);
                // The unlocked message adds the legal text after a blank line; the locked message
                // shows only the lock text.
                String lock_message_off_str = mContext.getString(R.string.lock_gear_text) + "\n\n"
                        + mContext.getString(R.string.lock_gear_legal_text);
                mLockMessage.setText(lock_message_off_str);
            }
        }
        // The label always shows the saved text, even when it is empty, unlike init, which fills
        // it only for non-blank values.
        String contactInfo = getActivity().getSharedPreferences("bnr_FMG_OWNER_CONTACT_INFO", Context.MODE_PRIVATE).getString("contactInfo", "");
        mContactInfoText.setText(contactInfo);
    }

    public class FindMyWatchReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // getActivity returns null once the fragment is detached; the broadcast is then
            // ignored, because refreshUI needs the activity.
            if (getActivity() == null) {
                Log.d(TAG, "isFinishing....");
            } else {
                final String action = intent.getAction();
                Log.d(TAG, "FindMyWatchReceiver:" + action);
                if (ACTION_GET_WEARABLE_SCREENLOCK_STATUS.equals(intent.getAction())) {
                    refreshUI();
                }
            }
        }
    }

    private void sendContactInfoToGear() {
        Log.d(TAG, "sendContactInfoToGear");
        // The trimmed text is what gets stored and sent, so leading and trailing spaces never
        // reach the watch. An empty result is saved as well.
        String newContactInfo = mContactInfoEditText.getText().toString().trim();
        Log.d(TAG, "onClickContactInformation DONE BUTTON contactInfo " + newContactInfo);
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("bnr_FMG_OWNER_CONTACT_INFO", Context.MODE_PRIVATE).edit();
        editor.putString("contactInfo", newContactInfo);
        editor.apply();
        // The text is saved first with apply and then sent only if the watch is currently locked.
        // The logged value only records whether it is empty.
        updateContactInfoToGear(newContactInfo);
        refreshUI();
        sendGSIMLogs(newContactInfo);
        InputMethodManager controlkeypad = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard state rather than hiding it, so the result depends on
        // whether the keyboard is shown at that moment.
        controlkeypad.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }

    private void updateContactInfoToGear(String newContactInfo) {
        String flag_remotelock_string = "";
        if (mHostManagerInterface != null) {
            flag_remotelock_string = mHostManagerInterface.getPreferenceWithFilename(mBTAddress, "screenlock", "screenlock_key");
        }
        boolean flag_remotelock = "gearLock".equals(flag_remotelock_string);
        Log.d(TAG, "flag_remotelock updateContactInfoToGear()" + flag_remotelock);
        // While the watch is unlocked nothing is sent; the saved text goes out with the next lock
        // request instead.
        if (flag_remotelock) {
            sendRequestToLockGearWithContactInfo("update", newContactInfo);
        }
    }

    private void sendGSIMLogs(String newContactInfo) {
        if (newContactInfo.equals("")) {
            LoggerUtil.insertLog(mContext, "C025", "0");
        } else {
            LoggerUtil.insertLog(mContext, "C025", "1000");
        }
    }

    /**
     * The four request senders differ only in message type and extra fields. All of them use the
     * same lock request code, so a single response case handles every one.
     */
    private void sendRequestToLockGearWithContactInfo(String requestType, String ownerContactInfo) {
        Log.d(TAG, "sendRequestToLockGear " + requestType + " ownerContactInfo " + ownerContactInfo);
        JSONObject jsonObject = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_LOCK_DEVICE_REQ_CONTACT_INFO, mBTAddress, requestType, ownerContactInfo);
        HostManagerInterface.getInstance().sendJSONDataFromApp(mBTAddress, GlobalConst.JSON_MESSAGE_FMG_LOCK_GEAR_REQUEST, jsonObject.toString());
    }

    private void sendRequestToLockGearWithContactInfoAndPIN(String requestType, String ownerContactInfo, String hash) {
        Log.d(TAG, "sendRequestToLockGear " + requestType + " ownerContactInfo " + ownerContactInfo);
        JSONObject jsonObject = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_LOCK_DEVICE_REQ_CONTACT_INFO_AND_PIN, mBTAddress, requestType, ownerContactInfo, hash);
        HostManagerInterface.getInstance().sendJSONDataFromApp(mBTAddress, GlobalConst.JSON_MESSAGE_FMG_LOCK_GEAR_REQUEST, jsonObject.toString());
    }

    private void sendRequestToLockGear(String requestType) {
        Log.d(TAG, "sendRequestToLockGear " + requestType);
        JSONObject jsonObject = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_LOCK_DEVICE_REQ, mBTAddress, requestType);
        HostManagerInterface.getInstance().sendJSONDataFromApp(mBTAddress, GlobalConst.JSON_MESSAGE_FMG_LOCK_GEAR_REQUEST, jsonObject.toString());
    }

    private void sendRequestToLockGearWithPIN(String requestType, String hash) {
        Log.d(TAG, "sendRequestToLockGear " + requestType);
        JSONObject jsonObject = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_LOCK_DEVICE_REQ_WITH_PIN, mBTAddress, requestType, hash);
        HostManagerInterface.getInstance().sendJSONDataFromApp(mBTAddress, GlobalConst.JSON_MESSAGE_FMG_LOCK_GEAR_REQUEST, jsonObject.toString());
    }

    /**
     * true dismisses the dialog and clears the reference. false builds a new dialog and overwrites
     * the field with it.
     */
    private void showGearLockScanningPopup(boolean isDismiss) {
        Log.d(TAG, "showGearLockScanningPopup() isDismiss = " + isDismiss + " mScanningCustomDialog " + mScanningCustomDialog);
        // A null context means onActivityCreated has not run yet, and in that case the call does
        // nothing.
        if (mContext == null) {
            Log.d(TAG, "showGearLockScanningPopup::isfinishing..");
            return;
        }
        if (isDismiss) {
            Log.d(TAG, "dismissing dialog");
            if (mScanningCustomDialog != null && mScanningCustomDialog.isShowing()) {
                try {
                    mScanningCustomDialog.dismiss();
                } catch (Exception e) {
                    Log.d(TAG, "Exception occured " + e);
                    e.printStackTrace();
                } finally {
                    // The finally block clears the reference even if dismiss throws, so a later
                    // dismiss call skips it.
                    mScanningCustomDialog = null;
                }
            }
        } else {
            mScanningCustomDialog = new CommonDialog(mContext, 0, 4, 0);
            mScanningCustomDialog.createDialog();
            mScanningCustomDialog.setMessage(mContext.getString(R.string.connecting_popup_message));
            mScanningCustomDialog.setCanceledOnTouchOutside(false);
            mScanningCustomDialog.setCancelBtnListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cancel button only closes the dialog. The request and its timeout keep
                    // running, so a later response or timeout is still handled.
                    mScanningCustomDialog.dismiss();
                }
            });
        }
    }

    private void showUnableToConnectPopup() {
        Log.d(TAG, "showUnableToConnectPopup()");
        // Skipped when the context is null or the activity is finishing, so no dialog is attached
        // to a window that is going away.
        if (mContext == null || ((Activity) mContext).isFinishing()) {
            Log.d(TAG, "mContext is null or Activity is not running ");
            return;
        }
        final CommonDialog commonDialog;
        commonDialog = new CommonDialog(mContext, 1, 0, 1);
        commonDialog.createDialog();
        commonDialog.setTitle(mContext.getString(R.string.unable_to_connect_popup_title));
        commonDialog.setMessage(mContext.getString(R.string.unable_to_connect_popup_message));
        commonDialog.setOkBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonDialog.dismiss();
            }
        });
    }

    @SuppressLint("InlinedApi")
    private MessageDigest getDigest(String algorithm) {
        try {
            return MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private byte[] sha256(byte[] data) {
        @SuppressLint("InlinedApi") MessageDigest d = getDigest(SHA256);
        return d.digest(data);
    }

    /**
     * Hashes the UTF-8 bytes of the string and returns uppercase hex; the caller lowercases the
     * result.
     */
    private String sha256(String data) throws UnsupportedEncodingException {
        return toHex(sha256(data.getBytes("UTF-8")));
    }

    private static String toHex(byte[] data) {
        // Each byte becomes two hex digits, so a 32-byte SHA-256 digest gives 64 characters.
        // Masking with 0xFF turns a negative byte such as -1 into 255, which prints as FF.
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte aData : data) {
            sb.append(String.format("%02X", aData & 0xFF));
        }
        return sb.toString();
    }
}
