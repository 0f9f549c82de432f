/*
 * Builds one info card that shows whether the health app's package is installed and opens or
 * installs it on tap. onCreateView inflates the layout, binds the views in init, then starts the
 * presenter. updateShealthCardUI, the view callback that receives the package status, sets the
 * texts, icon, colour and spoken descriptions and registers a content observer. That observer
 * rewrites the button's spoken description when a speech setting changes, and onDestroy
 * unregisters it. Every click logs the event and calls FunctionUtil.launchShealth with fixed
 * arguments.
 */
package com.samsung.android.gearoplugin.cards;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.accessory.goproviders.shealthproviders.util.FunctionUtil;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.ShealthStatus;
import com.samsung.android.gearoplugin.activity.ShealthStatusPresenter;
import com.samsung.android.gearoplugin.activity.infocards.model.GearCard;
import com.samsung.android.gearoplugin.activity.infocards.model.GearCardCollection;
import com.samsung.android.gearoplugin.activity.setting.items.LargeSizeTextView;
import com.samsung.android.gearoplugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearoplugin.util.AccessibilityUtils;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.gearoplugin.util.LoggerUtil;
import com.samsung.android.gearoplugin.util.SALogUtil;

import java.util.HashSet;
import java.util.Set;

public class ShealthCard extends GearCardCollection implements HostManagerConnectionInterface, View.OnClickListener, ShealthStatus.View {

    private static final String TAG = ShealthCard.class.getSimpleName();

    /**
     * Set only in onCreateView, and every other method reads it, so onCreateView must run before
     * any of them.
     */
    private Context mContext;

    private ImageView icon;
    private RelativeLayout shealthLayout;
    private TextView shealthHeading;
    private TextView shealthMainText;
    private TextView shealthSubText;
    private LargeSizeTextView btnText;
    private View shealthView;

    /**
     * Filled by setPresenter while the presenter is being constructed; onCreateView calls start()
     * on it right after that construction, so it would still be null if that callback did not
     * happen.
     */
    private ShealthStatus.Presenter mPresenter;
    /**
     * Last status passed to updateShealthCardUI. It is null before the first update, and onClick
     * then takes the not-installed branch because null is not INSTALLED.
     */
    private FunctionUtil.ShealthPackageStatus shealthPackageStatus;

    /**
     * Button label kept so the content observer can rebuild the spoken description without
     * recomputing the strings; it is null until the first UI update.
     */
    private String textButton;

    @Override
    public Set<GearCard> onCreateView(Context context) {
        Log.d(TAG, " inside onCreateView");
        mContext = context;
        // the presenter hands itself back through setPresenter()
        new ShealthStatusPresenter(this, this.mContext);

            /*Create the look of the card and pass
             * it to the list item */
        shealthView = LayoutInflater.from(context).inflate(R.layout.card_shealth, null);

        // Views are bound before the presenter starts, so a status update delivered during start()
        // finds non-null views.
        init();
        mPresenter.start();

            /* Set any parameters of your UI as needed and pass
             * it to the list item */
        final GearCard shealthCard = new GearCard("Shealth Card", 300);
        shealthCard.cardView = shealthView;

        // Returns a set holding just this one card, built as an anonymous HashSet subclass whose
        // initializer adds it.
        return new HashSet<GearCard>() {{
            add(shealthCard);
        }};
    }

    private void init() {
        icon = (ImageView) shealthView.findViewById(R.id.health_image);
        shealthHeading = (LargeSizeTextView) shealthView.findViewById(R.id.tv_shealth_heading);
        shealthMainText = (LargeSizeTextView) shealthView.findViewById(R.id.shealth_text_main);
        shealthSubText = (LargeSizeTextView) shealthView.findViewById(R.id.shealth_text_sub);
        btnText = (LargeSizeTextView) shealthView.findViewById(R.id.shealth_action);
        // The tap area and the button share this listener; onClick tells them apart only by view
        // id.
        shealthView.findViewById(R.id.clickable_area).setOnClickListener(this);
        btnText.setOnClickListener(this);

        // In accessibility show mode the button gets a drawn shape background so it is visible as
        // a button.
        if (Utilities.isAccessibilityShowMode(mContext)) {
            btnText.setBackgroundResource(R.drawable.bg_button_shape_view);
        }

    }

    @Override
    public void onClick(View view) {
        // Only the tap-area id logs the card event; any other view, in practice the button, logs
        // the link event.
        if (view.getId() == R.id.clickable_area) {
            SALogUtil.insertSALog("101", 1007L, "INFO_Health");
        } else {
            SALogUtil.insertSALog("101", 1008L, "INFO_Health_Link");
        }
        // The status only chooses the logged value; the launch below runs with identical arguments
        // in both cases.
        if (shealthPackageStatus == FunctionUtil.ShealthPackageStatus.INSTALLED) {
            Log.d(TAG, "onClick() installed so starting S Health app");
            LoggerUtil.insertLog(mContext, "M103", "OPEN");
        } else {
            Log.d(TAG, "onClick() not installed so starting app store");
            LoggerUtil.insertLog(mContext, "M103", "INSTALL");
        }
        String packageName = mContext.getPackageName();
        String componentName = ShealthCard.class.getSimpleName();
        String serviceControllerId = "app.main";

        String deviceId = HostManagerUtils.getCurrentDeviceID(mContext);
        String action = "view";
        String destinationMenu = "dashboard";
        Log.d(TAG, "packageName: " + packageName + " componentName: " + componentName + " deviceId: " + deviceId);
        // A failed launch is only logged, so a tap never crashes the card.
        try {
            FunctionUtil.launchShealth(mContext, packageName, componentName, serviceControllerId,
                    deviceId, action, destinationMenu);
        } catch (Exception e) {
            Log.e(TAG, "exception while launching the SHealth application");
            e.printStackTrace();
        }
    }

    @Override
    public void setPresenter(ShealthStatus.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void updateShealthCardUI(FunctionUtil.ShealthPackageStatus isInstalled) {
        Log.d(TAG, " updateShealthCardUI isInstalled: ");
        shealthPackageStatus = isInstalled;
        // The preference is read as a string that defaults to "false"; only a case-insensitive
        // "true" (for example "TRUE") adds the stress term, while "yes" or a missing value leaves
        // it off.
        String strStress = HostManagerUtils.getPrefString(mContext, "widgets_app_pref", "is_stress_widget", "false");

        textButton = "";
        // The feature list is built from seven names in a fixed order, and the optional stress
        // term is appended after a comma.
        String strSub = String.format(mContext.getResources().getString(R.string.shealth_card_subtext),
                mContext.getResources().getString(R.string.shealth_card_steps),
                mContext.getResources().getString(R.string.shealth_card_floors),
                mContext.getResources().getString(R.string.shealth_card_exercise),
                mContext.getResources().getString(R.string.shealth_card_heart_rate),
                mContext.getResources().getString(R.string.shealth_card_water),
                mContext.getResources().getString(R.string.shealth_card_caffeine),
                mContext.getResources().getString(R.string.shealth_card_sleep));
        strSub += strStress.equalsIgnoreCase("true") ? ", "
                + mContext.getResources().getString(R.string.shealth_card_stress) : "";
        String strTxt;
        // Only INSTALLED gets the normal colour, icon and open wording; any other status, null
        // included, gets the dimmed icon, disabled colour and install wording.
        if (isInstalled == FunctionUtil.ShealthPackageStatus.INSTALLED) {

            Log.d(TAG, " Shealth package is installed");
            shealthMainText.setTextColor(mContext.getResources().getColor(R.color.normal_text_color));
            icon.setBackground(mContext.getResources().getDrawable(R.drawable.gm_info_health));
            strTxt = String.format(mContext.getResources().getString(R.string.shealth_card_check_data),
                    mContext.getResources().getString(R.string.menu_samsung_health));
            textButton = String.format(mContext.getResources().getString(R.string.shealth_card_open_shealth),
                    mContext.getResources().getString(R.string.menu_samsung_health));
        } else {
            Log.d(TAG, " Shealth package is not installed");
            shealthMainText.setTextColor(mContext.getResources().getColor(R.color.list_text_disabled));
            icon.setBackground(mContext.getResources().getDrawable(R.drawable.gm_info_health_dim));
            strTxt = String.format(mContext.getResources().getString(R.string.shealth_card_install_desc),
                    mContext.getResources().getString(R.string.menu_samsung_health));
            textButton = String.format(mContext.getResources().getString(R.string.shealth_card_install_shealth),
                    mContext.getResources().getString(R.string.menu_samsung_health));
        }
        shealthMainText.setText(strTxt);
        shealthSubText.setText(strSub);
        String strDesc = mContext.getResources().getString(R.string.settings_title_health);
        // The heading's description joins the section title and the main text, so a screen reader
        // announces both when the heading is focused.
        shealthHeading.setContentDescription(strDesc + " " + strTxt);
        btnText.setText(textButton);

        // A speak status of 1 or 2 adds the ", button" role suffix; for a label "Open X" the
        // description becomes "Open X, button", and any other status keeps the plain label.
        int speakStatus = AccessibilityUtils.isSpeakElementTypeAvailableAndEnabled(mContext);
        String strButtonTalkback = textButton;
        if (speakStatus == 2 ||
                speakStatus == 1) {
            strButtonTalkback = strButtonTalkback + ", " +
                    mContext.getResources().getString(R.string.button);
        }
        btnText.setContentDescription(strButtonTalkback);

        try {
            // Registration sits inside the status update, so the observer only starts listening
            // once the button has a label to describe; errors are logged and the UI update still
            // completes.
            AccessibilityUtils.registerObserver(mContext, "pref_speak_roles_key", mObserver);
        } catch (Exception e) {
            Log.e(TAG, "updateShealthCardUI: error while reg observer. Error: " + e);
        }

    }

    @Override
    public void onBackendConnected() {
        Log.d(TAG, "onBackendConnected()");
    }

    @Override
    public void onDestroy() {
        // The parent teardown runs first, then the observer is unregistered; a failure there is
        // only logged so destruction still finishes.
        super.onDestroy();
        try {
            AccessibilityUtils.unregisterObserver(mContext, mObserver);
        } catch (Exception e) {
            Log.e(TAG, "onDestroy: error while unreg observer. Error: " + e);
        }
    }


    /**
     * The Handler is created when the field is initialized, so it binds to the looper of the
     * thread constructing the card, and change callbacks are delivered on that thread.
     */
    private final ContentObserver mObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            Log.d(TAG, "onChange: selfChange: " + selfChange);
            // Speak status 1 or 2 rebuilds the button description with the ", button" role suffix,
            // and any other value drops the suffix. Both read textButton, which stays null until
            // updateShealthCardUI has run.
            int speakStatus = AccessibilityUtils.isSpeakElementTypeAvailableAndEnabled(mContext);
            if (speakStatus == 2 ||
                    speakStatus == 1) {
                String strButtonTalkback = textButton;
                strButtonTalkback = strButtonTalkback + ", " +
                        mContext.getResources().getString(R.string.button);
                btnText.setContentDescription(strButtonTalkback);
            } else {
                btnText.setContentDescription(textButton);

            }
        }
    };
}
