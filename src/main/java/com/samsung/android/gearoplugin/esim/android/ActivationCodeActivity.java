/*
 * Screen fragment where the user types an eSIM activation code by hand. onCreate reads the device
 * ID from the hosting activity's intent, and onCreateView wires the keyboard's Next action to a
 * check of the code. A code passes when the second '$'-separated token is a full web URL. If it
 * passes and the device supports this activation type, a profile download request is sent and the
 * host activity finishes with RESULT_OK. An invalid code shows an error text and clears the field.
 */
package com.samsung.android.gearoplugin.esim.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ActivationCodeActivity extends BaseFragment {

    private static final String TAG = ActivationCodeActivity.class.getSimpleName();
    private TextView invalidCodeMsg;

    private String mDeviceId;
    private String from;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras come from the host activity's intent, not fragment arguments; if "deviceid" is
        // absent mDeviceId stays null and is passed on unchanged to eSIMUtil.
        mDeviceId = getActivity().getIntent().getStringExtra("deviceid");
        from = getActivity().getIntent().getStringExtra("from");
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activation_code_layout, container, false);
        final EditText activation_code_edittext = (EditText) view.findViewById(R.id.activation_code_text);
        invalidCodeMsg = (TextView) view.findViewById(R.id.invalid_code);
        // Focus is requested before forcing the soft keyboard, so typing goes straight into the
        // code field.
        activation_code_edittext.requestFocus();
        final InputMethodManager imgr =
                (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
        imgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        activation_code_edittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the Next action is consumed; any other action returns false so the system's
                // default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    EsimLog.d(TAG, "setOkBtnListener()::next onClick()");

                    CharSequence displayContents =  activation_code_edittext.getText();
                    // Empty input does nothing visible, but the action is still reported as
                    // handled.
                    if (!TextUtils.isEmpty(displayContents)) {
                        if(isValidQRcode(displayContents.toString())) {
                            invalidCodeMsg.setVisibility(View.INVISIBLE);

                            // A valid code on a device without this support hides the error and
                            // stays on screen without sending anything.
                            if (eSIMUtil.isSupportESIM2Activation(mDeviceId)) {
                                eSIMUtil.sendProfileDownload(mDeviceId, "activation_code", displayContents.toString());
                                Intent intent = new Intent();
                                // The result is set before finish so the caller receives
                                // RESULT_OK, with an empty intent as the data.
                                getActivity().setResult(Activity.RESULT_OK, intent);
                                imgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
                                getActivity().finish();
                            }
                        } else {
                            invalidCodeMsg.setVisibility(View.VISIBLE);
                            activation_code_edittext.setText("");
                        }
                    }
                    handled = true;
                }
                return handled;
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if(mActionBarHelper != null){
            mActionBarHelper.setActionBarTitle(getString(R.string.title_activation_code));
        }
    }

    /**
     * Splits on '$' with StringTokenizer, which skips empty tokens, so "LPA:1$$addr$id" yields
     * "LPA:1", "addr", "id". With at least two tokens, the first is discarded and only the second
     * is checked as a URL; later tokens are ignored.
     */
    private boolean isValidQRcode(String qrcode) {
        boolean ret = false;
        StringTokenizer st = new StringTokenizer(qrcode, "$");
        EsimLog.d(TAG, "isValidQRcode st.countTokens() : " + st.countTokens());
        //Valid QR code : LPA:$<SMDP $ address>$<MatchingID>$<ConFirmationCodeFlag>
        if (st.countTokens() >= 2) {
            // The nextToken() inside this log call is what skips the first token, so removing the
            // log line would make the first token be checked as the URL.
            EsimLog.d(TAG, "isValidQRcode 1 " + st.nextToken());
            String url = st.nextToken();
            if (isValidUrl(url)) {
                ret = true;
            }
        }
        EsimLog.d(TAG, "isValidQRcode " + ret);
        return ret;
    }

    private boolean isValidUrl(String url) {
        EsimLog.d(TAG, "isValidUrl  " + url);
        Pattern p = Patterns.WEB_URL;
        Matcher m = p.matcher(url);
        // matches() requires the whole token to fit Patterns.WEB_URL; a URL with extra text before
        // or after it is rejected.
        return m.matches();
    }

}
