/*
 * Base for full-screen accessory update screens: onCreate sets the shared layout, looks up the
 * head, firmware version, size and description views, and fills three ViewStub slots, leaving body
 * and bottom to subclasses. The presenter from getPresenter then pushes texts through the xuiSet
 * methods, which work only after onCreate has found the views. Home and back input and onDestroy
 * are forwarded to that presenter, and firmware lines are drawn with a bullet in a leading margin.
 */
package com.welveza.ui.fullscreen.basefullscreen;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.LeadingMarginSpan;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.sec.android.fotaprovider.R;
import com.sec.android.fotaprovider.common.Log;

public abstract class XUIBaseFullscreenActivity extends Activity implements XUIBaseFullscreenContract.View {
    /**
     * Stays null when the theme provides no action bar, which is why the title setter checks it.
     */
    private ActionBar actionBar = null;

    private TextView tvHeadText = null;

    private TextView tvFirmwareVersion = null;
    private TextView tvFirmwareSize = null;

    private ViewStub viewStubDescription = null;
    private TextView tvDescriptionText = null;

    private ViewStub viewStubBody = null;

    private ViewStub viewStubBottom = null;

    ///////////////////////////////////////////
    // Life Cycle Management

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Log.I("");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.xfotaui_accessory_base_activity);

        actionBar = getActionBar();

        tvHeadText = (TextView) findViewById(R.id.textview_base_activity_head_text);

        tvFirmwareVersion = (TextView) findViewById(R.id.textview_base_activity_firmware_version);
        tvFirmwareSize = (TextView) findViewById(R.id.textview_base_activity_firmware_size);

        viewStubDescription = (ViewStub) findViewById(R.id.base_activity_description);
        // The description slot is filled here rather than by subclasses; its text view exists only
        // after this inflate, so tvDescriptionText is null until then.
        xuiGenerateDescriptionLayout(viewStubDescription);

        viewStubBody = (ViewStub) findViewById(R.id.base_activity_body);
        viewStubBottom = (ViewStub) findViewById(R.id.base_activity_bottom);

        // Subclass hooks run last, after every base view has been found.
        xuiGenerateBodyLayout(viewStubBody);
        xuiGenerateBottomLayout(viewStubBottom);
    }

    ///////////////////////////////////////////
    // Call by Presenter
    ///////////////////////////////////////////

    public void xuiSetActionBarTitleText(String actionBarTitleText) {
        if (actionBar != null) {
            actionBar.setTitle(actionBarTitleText);
        }
    }

    public void xuiSetHeadText(String bodyMaintext) {
        tvHeadText.setText(bodyMaintext);
    }

    public void xuiSetHeadTextColor(int bodyMaintextColor) {
        // Takes a color resource id, not a color value, and resolves it through the resources.
        tvHeadText.setTextColor(getResources().getColor(bodyMaintextColor));
    }

    public void xuiSetFirmwareVersion(String firmwareVersion) {
        // A null or empty version hides the line entirely; the size setter has no such check and
        // always bullets its text.
        if (TextUtils.isEmpty(firmwareVersion)) {
            tvFirmwareVersion.setVisibility(View.GONE);
        } else {
            tvFirmwareVersion.setText(insertBulletTo(firmwareVersion));
        }
    }

    public void xuiSetFirmwareSize(String firmwareSize) {
        tvFirmwareSize.setText(insertBulletTo(firmwareSize));
    }

    public void xuiSetDescriptionText(String descriptionText) {
        tvDescriptionText.setText(descriptionText);
    }

    ///////////////////////////////////////////
    // UI Generate Methods

    private void xuiGenerateDescriptionLayout(ViewStub viewStub) {
        viewStub.setLayoutResource(R.layout.xfotaui_accessory_activity_description_whatsnew);
        viewStub.inflate();

        tvDescriptionText = (TextView) findViewById(R.id.textview_base_activity_description_text);
    }

    /**
     * Sub Class가 override 하는 함수들
     */
    protected abstract void xuiGenerateBodyLayout(ViewStub viewStub);

    protected abstract void xuiGenerateBottomLayout(ViewStub viewStub);

    /**
     * Only text containing a line break gets the bullet margin; single-line text comes back
     * unchanged as a plain String.
     */
    protected CharSequence insertBulletIfNeeded(String str) {
        if (isNeedToInsertBullet(str)) {
            return insertBulletTo(str);
        } else {

            return str;
        }
    }

    private boolean isNeedToInsertBullet(String str) {
        if (!str.contains("\n")) {
            return false;
        } else {
            return true;
        }
    }

    private SpannableString insertBulletTo(String str) {
        SpannableString spannableString = new SpannableString(str);
        LeadingMarginSpan leadingMarginSpan = new LeadingMarginSpan() {
            int fontSizeInPx = getResources().getDimensionPixelSize(R.dimen.activity_base_description_textsize);
            // Half the description font size, rounded to nearest: a 30 px font gives 15.5,
            // truncated to 15, and a 31 px font gives 16.0, so the margin is 30 or 32 px.
            int gapWidth = (int) (fontSizeInPx / 2.0f + 0.5f);

            @Override
            public int getLeadingMargin(boolean first) {
                // Every line under the span is indented by two gaps, so wrapped lines align with
                // the text after the bullet.
                return gapWidth * 2;
            }

            @Override
            public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom, CharSequence text, int start, int end, boolean first, Layout layout) {
                String bulletChar = "";
                // The bullet is drawn only on a paragraph's first line, at x 0 on the line
                // baseline; other lines draw an empty string.
                if (first) {
                    bulletChar = "•";
                }
                c.drawText(bulletChar, 0, baseline, p);
            }
        };
        // The span covers the whole string; exclusive-exclusive means text later added at either
        // end is not bulleted.
        spannableString.setSpan(leadingMarginSpan, 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    ///////////////////////////////////////////
    // Callback Methods for Input Event

    public void xuiOnBackPressed() {
        onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled = false;

        switch (item.getItemId()) {
            // Home goes to the presenter, and with no presenter the press is reported unhandled;
            // other items use the platform handling.
            case android.R.id.home:
                if (getPresenter() != null) {
                    isHandled = getPresenter().onOptionItemSelected(item.getItemId());
                }
                break;

            default:
                isHandled = super.onOptionsItemSelected(item);
                break;
        }

        return isHandled;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean issHandled = false;

        switch (keyCode) {
            // The presenter decides what back does; with no presenter the key is reported
            // unhandled, and other keys go to the platform.
            case KeyEvent.KEYCODE_BACK:
                if (getPresenter() != null) {
                    issHandled = getPresenter().onKeyDown(keyCode);
                }
                break;

            default:
                issHandled =  super.onKeyDown(keyCode, event);
                break;
        }

        return issHandled;
    }

    @Override
    protected void onDestroy() {
        // Presenter teardown runs before the platform onDestroy.
        if (getPresenter() != null) {
            getPresenter().onDestroy();
        }

        super.onDestroy();
    }

    /**
     * Sub Class가 override 하는 함수들
     */
    @Nullable
    protected abstract XUIBaseFullscreenContract.Presenter getPresenter();
}
