/*
 * Builds the card view, then decides where the battery figures come from. Constructing
 * BatteryStatusPresenter is relied on to call setPresenter; the card never stores the constructed
 * object itself. If mPresenter is set, the presenter is started and is asked again on connect, on
 * backend binding and on refresh. Otherwise a host manager listener fills the text from the
 * watch's own messages, and later hooks leave that path alone. onDestroy undoes whichever path
 * onCreateView chose.
 */
package com.samsung.android.gearoplugin.cards;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.BatteryStatus;
import com.samsung.android.gearoplugin.activity.BatteryStatusPresenter;
import com.samsung.android.gearoplugin.activity.infocards.model.GearCard;
import com.samsung.android.gearoplugin.activity.infocards.model.GearCardCollection;
import com.samsung.android.hostmanager.aidl.BatteryCardBatteryInformation;

import java.util.HashSet;
import java.util.Set;

/**
 * The Home tab's battery card: the watch's battery level and charging state, as
 * BatteryStatusPresenter follows them; dimmed while the watch is disconnected. For a watch that sends
 * its own battery card info the presenter stays detached, and the card shows what the host manager
 * hands on from the watch.
 */
public class BatteryCard extends GearCardCollection implements BatteryStatus.View, HostManagerConnectionInterface {
    private BatteryStatus.Presenter mPresenter;
    private Context mContext;
    private View mCardView;
    private TextView mLevelText;
    private final GearCard mCard = new GearCard("Battery Card", 200);

    @Override
    public Set<GearCard> onCreateView(Context context) {
        mContext = context;
        mCardView = LayoutInflater.from(context).inflate(R.layout.card_battery, null);
        mLevelText = mCardView.findViewById(R.id.battery_card_level);
        mCard.cardView = mCardView;
        // mPresenter is non-null after this line only if setPresenter was called during the
        // construction.
        new BatteryStatusPresenter(this, context);
        if (mPresenter != null) {
            mPresenter.start();
        } else {
            // The message's Bundle carries a BatteryCardBatteryInformation under this key; the
            // level arrives as a string and is parsed to an int.
            HostManagerInterface.getInstance().setBatteryCardInfoListener(new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    BatteryCardBatteryInformation info = msg.getData().getParcelable("WearableBatteryUsageInfo");
                    setBatteryIconImage(Integer.parseInt(info.getBatteryLevel()), info.getChargingMode());
                    return true;
                }
            }));
        }
        Set<GearCard> cards = new HashSet<GearCard>();
        cards.add(mCard);
        return cards;
    }

    @Override
    public void onDestroy() {
        // Tears down whichever source was chosen; passing null drops the listener.
        if (mPresenter != null) {
            mPresenter.onDestroy();
        } else {
            HostManagerInterface.getInstance().setBatteryCardInfoListener(null);
        }
    }

    @Override
    public void setPresenter(BatteryStatus.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void deviceConnected() {
        mCardView.setAlpha(1f);
        // Restores full opacity and asks the presenter for fresh status. On the listener path,
        // nothing is asked for here.
        if (mPresenter != null) {
            mPresenter.getBatteryStatus();
        }
    }

    @Override
    public void deviceDisconnected() {
        mCardView.setAlpha(0.4f);
    }

    @Override
    public void showConnectedUPSStatus() {
        mCardView.setAlpha(1f);
    }

    @Override
    public void setBatteryIconImage(int level, int chargingState) {
        // For example, level 80 with chargingState 1 gives the battery_level text for 80, a space
        // and the charging text. With chargingState 0 or below, only the level text is shown.
        mLevelText.setText(mContext.getString(R.string.battery_level, level)
                + (chargingState > 0 ? " " + mContext.getString(R.string.battery_charging) : ""));
    }

    /** The host manager is bound: the battery state can be asked for. */
    @Override
    public void onBackendConnected() {
        if (mPresenter != null) {
            mPresenter.getBatteryStatus();
        }
    }

    @Override
    public void refreshBatteryStatus() {
        if (mPresenter != null) {
            mPresenter.getBatteryStatus();
        }
    }
}
