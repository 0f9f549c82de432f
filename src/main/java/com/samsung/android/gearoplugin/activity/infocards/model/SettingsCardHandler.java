/*
 * Routes settings messages from the host to specific settings card providers. On the first
 * message, it builds a map from card name to provider out of the manager's provider list, which it
 * holds weakly. For each message it picks the target by msg.what, casts it to its settings card
 * class and calls the matching refresh method. Messages for cards missing from the map, and other
 * what values, get only the base Handler call.
 */
package com.samsung.android.gearoplugin.activity.infocards.model;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.samsung.android.gearoplugin.cards.CardsName;
import com.samsung.android.gearoplugin.cards.setting.SettingsCard2;
import com.samsung.android.gearoplugin.cards.setting.SettingsCard4;
import com.samsung.android.gearoplugin.cards.setting.SettingsCard6;
import com.samsung.android.gearoplugin.cards.setting.SettingsCard7;
import com.samsung.android.gearoplugin.constant.GlobalConst;
import com.samsung.android.gearoplugin.util.Log;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.samsung.android.hostmanager.constant.eSIMConstant;
import com.samsung.android.hostmanager.msgid.SettingJsonMsg;

public class SettingsCardHandler extends Handler {

    private static final String TAG = SettingsCardHandler.class.getSimpleName();
    /**
     * Filled lazily. It stays empty, and filling is retried on the next message, until the
     * provider list can be reached and is non-empty. Once it is filled, providers added later are
     * not picked up.
     */
    private Map<String, GearCardCollection> cardsMap=new HashMap<>();
    /**
     * Weak, so this handler alone does not keep the manager's list alive; get() can return null
     * once the list is collected.
     */
    private WeakReference<List<GearCardCollection>> providerListWeakReference;

    SettingsCardHandler(List<GearCardCollection> providerList) {
        providerListWeakReference = new WeakReference<>(providerList);
    }

    @Override
            public void handleMessage(Message msg) {
        Log.d(TAG, "msg : " + msg);

        if(cardsMap.isEmpty()){
            initCardsMap();
        }

        if(cardsMap!=null) {
            switch (msg.what) {

                case GlobalConst.JSON_MESSAGE_CHANGE_SETTING_MOBILE_NETWORK_FROM_WEARABLE:// mobile network state delivered in the message data
                    GearCardCollection card=cardsMap.get(CardsName.SETTING_CARD6);
                    if(card!=null) {
                        Log.d(TAG, "handleMessage: calling loadCallforwardingSetting(mobNetSt)");
                        Bundle mobileNetworkBundle = msg.getData();
                        // getData returns an empty Bundle when the message has none, and getInt
                        // then yields 0 for the missing "mobileNetwork" key.
                        int mobNetSt = mobileNetworkBundle.getInt("mobileNetwork");
                        ((SettingsCard6) card).loadCallforwardingSetting(mobNetSt);
                   }
                    break;
                case GlobalConst.JSON_MESSAGE_CHANGE_SETTING_AUTO_CFD_FROM_WEARABLE:
                case GlobalConst.JSON_MESSAGE_CALL_FORWARDING_MENU_HIDDEN_STATE_FROM_WEARABLE:
                case GlobalConst.JSON_MESSAGE_CALL_FORWARDING_MENU_REFRESH:
                case GlobalConst.JSON_MESSAGE_UPDATE_NUMBERSYNC_REGISTER_FROM_WEARABLE:// reload call forwarding setting
                    // Four message types share one refresh that reloads call forwarding without
                    // taking any value from the message.
                    GearCardCollection cardCF=cardsMap.get(CardsName.SETTING_CARD6);
                    if(cardCF!=null) {
                        Log.d(TAG, "handleMessage: calling loadCallforwardingSetting");
                        ((SettingsCard6) cardCF).loadCallforwardingSetting();
                    }
                    break;
                case eSIMConstant.OPERATOR_INFO_DETAILS_AVAILABLE:// operator data returned
                    GearCardCollection cardOpInfo=cardsMap.get(CardsName.SETTING_CARD4);
                    if(cardOpInfo!=null) {
                        Log.d(TAG, "handleMessage: calling handleOperatorInfoDetailsAvailable");
                        ((SettingsCard4) cardOpInfo).handleOperatorInfoDetailsAvailable(msg);
                    }
                    break;
                case eSIMConstant.OPERATOR_INFO_UNAVAILABLE_BT_DISCONNECTED:// handle Bt is disconnected
                    GearCardCollection cardOpInfoBTdis=cardsMap.get(CardsName.SETTING_CARD4);
                    if(cardOpInfoBTdis!=null) {
                        Log.d(TAG, "handleMessage: calling OPERATOR_INFO_UNAVAILABLE_BT_DISCONNECTED");
                        ((SettingsCard4) cardOpInfoBTdis).handleOperatorInfoNotAvailable();
                    }
                    break;
                case SettingJsonMsg.JSON_MESSAGE_SEND_FULLSETTING_UI_UPDATE_REQUEST_FROM_WEARABLE:// refresh mirroring and accessibility menu visibility
                    // One full-settings update refreshes two cards, each checked on its own, so a
                    // missing card 2 does not stop card 7.
                    GearCardCollection cardMirroring = cardsMap.get(CardsName.SETTING_CARD2);
                    Log.d(TAG, "handleMessage: calling setSettingMirroringMenuVisibility");
                    if (cardMirroring != null) {
                        ((SettingsCard2) cardMirroring).setSettingMirroringMenuVisibility();
                    }
                    GearCardCollection card7=cardsMap.get(CardsName.SETTING_CARD7);
                    Log.d(TAG, "handleMessage: calling setAccessibilityMenuVisibility");
                    if (card7!=null) {
                        ((SettingsCard7)card7).setAccessibilityMenuVisibility();
                    }
                    break;
            }
            // Reached for every what value, matched or not, after the switch.
            super.handleMessage(msg);
        }
    }

    /**
     * Skips providers with an empty name, and when two providers share a name the later one in
     * list order wins. getCardName must not return null, or isEmpty throws.
     */
    private void initCardsMap() {
        List<GearCardCollection> providerList=providerListWeakReference.get();
        if(providerList!=null && !providerList.isEmpty()){
            for (GearCardCollection card : providerList) {
                if(!card.getCardName().isEmpty()){
                    cardsMap.put(card.getCardName(),card);
                }
            }
        }
    }
}
