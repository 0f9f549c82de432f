/*
 * Lets the user edit the signature text with a live character count, capped at MAX_LENGTH
 * characters. The starting text comes from the intent's "signature" extra. Done writes the text to
 * SAEmailPreferences and returns it in the same intent with RESULT_OK, while Cancel or the home
 * button return RESULT_CANCELED without saving.
 */
package com.samsung.accessory.saproviders.saemail.setting.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import com.samsung.accessory.saproviders.R;
import com.samsung.accessory.saproviders.saemail.backend.SAEmailPreferences;

/**
 * Edits the signature added to mails sent from the watch. It opens with the "signature" extra;
 * Done saves it (RESULT_OK), Cancel leaves it.
 */
public class SAEmailSettingSignatureActvity extends Activity {
    private static final int MAX_LENGTH = 100;

    private EditText mEditText;
    private TextView mLength;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.saemail_activity_setting_signature);
        setTitle(R.string.setting_edit_signature);

        mEditText = (EditText) findViewById(R.id.signature_editText);
        mLength = (TextView) findViewById(R.id.signature_length_textview);
        TextView max = (TextView) findViewById(R.id.signature_length_max_textview);
        max.setText(String.valueOf(MAX_LENGTH));
        // LengthFilter also applies to the setText below, so input past 100 characters is cut
        // rather than rejected; pasting 120 characters into an empty field keeps the first 100.
        mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_LENGTH)});
        // Registered before the initial setText so afterTextChanged also fills the counter for the
        // starting text, not only for later edits.
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mLength.setText(String.valueOf(s.length()));
            }
        });
        String signature = getIntent().getStringExtra("signature");
        // A missing extra gives an empty field and a count of 0.
        mEditText.setText(signature != null ? signature : "");
        // Puts the cursor after the last character of the loaded text.
        mEditText.setSelection(mEditText.getText().length());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The string resource ids double as the menu item ids, which onOptionsItemSelected
        // compares against.
        menu.add(Menu.NONE, R.string.cancel, 0, R.string.cancel).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(Menu.NONE, R.string.done, 1, R.string.done).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.string.done) {
            save();
            return true;
        } else if (item.getItemId() == R.string.cancel || item.getItemId() == android.R.id.home) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void save() {
        String signature = mEditText.getText().toString();
        SAEmailPreferences.getPreferences(this).setSignturePref(signature);
        // The saved text goes back in the launching intent's "signature" extra, so the caller gets
        // the same value that was written to preferences.
        setResult(RESULT_OK, getIntent().putExtra("signature", signature));
        finish();
    }
}
