/*
 * Builds the set of card providers for one card screen, chosen by fromWhere, and keeps the cards
 * they produce ordered by priority. The constructor creates the providers into providerList and
 * registers each one for backend connection events. The fragment's lifecycle then calls onCreate,
 * onCreateView, onResume or onPause, and finally onDestroy, and each call is forwarded to every
 * provider in list order. onCreateView collects each provider's cards through register into
 * cardList and into a TreeMap keyed by priority, and verify re-keys that map with priorities saved
 * in the "Cards_Order" preferences. Providers call back into the manager to reach the fragment,
 * and a SettingsCardHandler shares providerList to route settings messages to the settings cards.
 */
package com.samsung.android.gearoplugin.activity.infocards.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.samsung.accessory.goproviders.shealthproviders.util.FunctionUtil;
import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.activity.infocards.fragments.BaseCardsFragment;
import com.samsung.android.gearoplugin.activity.infocards.fragments.RecyclerVerticalCardsListFragment;
import com.samsung.android.gearoplugin.cards.BannerCard;
import com.samsung.android.gearoplugin.cards.BatteryCard;
import com.samsung.android.gearoplugin.cards.FeaturedAppCard;
import com.samsung.android.gearoplugin.cards.FeaturedWatchCard;
import com.samsung.android.gearoplugin.cards.SamsungPayCard;
import com.samsung.android.gearoplugin.cards.ShealthCard;
import com.samsung.android.gearoplugin.cards.SmartManagerCard;
import com.samsung.android.gearoplugin.cards.TipsCard;
import com.samsung.android.gearoplugin.cards.setting.SettingsCard1;
import com.samsung.android.gearoplugin.cards.setting.SettingsCard2;
import com.samsung.android.gearoplugin.cards.setting.SettingsCard3;
import com.samsung.android.gearoplugin.cards.setting.SettingsCard4;
import com.samsung.android.gearoplugin.cards.setting.SettingsCard5;
import com.samsung.android.gearoplugin.cards.setting.SettingsCard6;
import com.samsung.android.gearoplugin.cards.setting.SettingsCard7;
import com.samsung.android.gearoplugin.cards.setting.SettingsCard8;
import com.samsung.android.uhm.framework.BaseHostManagerInterface;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class GearCardManager {

    /**
     * Built over providerList before the list is filled; it still sees providers added later
     * because it refers to the same list object.
     */
    private final Handler mSettingsHandler;

    private static final String TAG = "GearCards_SDK:" + GearCardManager.class.getSimpleName();
    /**
     * Cards keyed by priority in ascending order. Created lazily, so it is null until the first
     * card is registered or getAllCard runs.
     */
    private Map<Integer, GearCard> gearCardMap;
    /**
     * Providers in construction order; this order drives lifecycle calls and registration, not
     * display order.
     */
    private List<GearCardCollection> providerList = new ArrayList<>();
    private Context mContext;
    /**
     * Every registered card, kept so that register can refuse a card it already holds.
     */
    private List<GearCard> cardList = new ArrayList<>();
    private BaseCardsFragment mFragment;
    /**
     * A value of 0 selects the tips, battery, Samsung Pay, smart manager, health and settings
     * providers, and 1 selects banner, featured watch and featured app; any other value leaves
     * providerList empty.
     */
    private int fromWhere;

    public GearCardManager(BaseCardsFragment fragment, Context context, int fromWhere) {
        mSettingsHandler = new SettingsCardHandler(providerList);
        Log.d(TAG, "init starts inside plugin");
        mFragment = fragment;
        mContext = context;
        providerList.clear();
        this.fromWhere = fromWhere;

        if (fromWhere == 0) {
        /* Tips, battery, Samsung Pay, smart manager, health and settings cards */
            try {
                TipsCard tipsCard = TipsCard.class.newInstance();
                BatteryCard batteryCard = BatteryCard.class.newInstance();
                SmartManagerCard smartManagerCard = SmartManagerCard.class.newInstance();
                SamsungPayCard samsungPayCard = SamsungPayCard.class.newInstance();

                // These run before the four cards above are added, so the optional health provider
                // and the eight settings providers come first in providerList. Samsung Pay is then
                // added before smart manager, although it was created after it.
                addHealthCardIfNotInstalled();
                addSettingsCards();

                providerList.add(tipsCard);
                providerList.add(batteryCard);
                providerList.add(samsungPayCard);
                providerList.add(smartManagerCard);

                BaseHostManagerInterface.getObject().setListenerForBackendConnection(batteryCard);
                BaseHostManagerInterface.getObject().setListenerForBackendConnection(smartManagerCard);
                BaseHostManagerInterface.getObject().setListenerForBackendConnection(tipsCard);
                BaseHostManagerInterface.getObject().setListenerForBackendConnection(samsungPayCard);

            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        } else if (fromWhere == 1) {
        /* Banner, featured watch and featured app cards */
            try {
                BannerCard bannerCard = BannerCard.class.newInstance();
                FeaturedWatchCard featuredWatchCard = FeaturedWatchCard.class.newInstance();
                FeaturedAppCard featuredAppCard = FeaturedAppCard.class.newInstance();

                providerList.add(bannerCard);
                providerList.add(featuredWatchCard);
                providerList.add(featuredAppCard);
                BaseHostManagerInterface.getObject().setListenerForBackendConnection(bannerCard);
                BaseHostManagerInterface.getObject().setListenerForBackendConnection(featuredWatchCard);
                BaseHostManagerInterface.getObject().setListenerForBackendConnection(featuredAppCard);

            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * setCardManager comes before each provider's onCreate, so a provider can already call back
     * into the manager there. Only the fromWhere 0 set holds settings cards, so only it installs
     * the settings listener, and it skips this when there is no HostManagerInterface instance.
     */
    public void onCreate() {
        for (GearCardCollection cardProvider : providerList) {
            cardProvider.setCardManager(this);
            cardProvider.onCreate();
        }
        if (fromWhere == 0 && HostManagerInterface.getInstance() != null) {
            HostManagerInterface.getInstance().setSettingsSetupListener(mSettingsHandler);
        }
    }

    /**
     * Must be the last call, because afterwards providerList, cardList and gearCardMap are null.
     * The settings listener is reset to null so the host stops delivering settings messages to
     * this handler.
     */
    public void onDestroy() {
        for (GearCardCollection cardProvider : providerList) {
            cardProvider.onDestroy();
        }
        if (fromWhere == 0 && HostManagerInterface.getInstance() != null) {
            HostManagerInterface.getInstance().setSettingsSetupListener(null);
        }
        providerList.clear();
        providerList = null;
        cardList.clear();
        cardList = null;
        if (gearCardMap != null) {
            gearCardMap.clear();
        }
        gearCardMap = null;
    }

    public void onPause() {
        for (GearCardCollection cardProvider : providerList) {
            cardProvider.onPause();
        }
    }

    public void onResume() {
        for (GearCardCollection cardProvider : providerList) {
            cardProvider.onResume();
        }
    }

    /**
     * Asks each provider for its cards in providerList order and registers them; a null set adds
     * nothing. A second call with the same cards adds nothing new, because register refuses cards
     * already in cardList.
     */
    public void onCreateView() {
        for (GearCardCollection cardProvider : providerList) {
            Set<GearCard> gearCards = cardProvider.onCreateView(mContext);
            if (gearCards != null) {
                for (GearCard card : gearCards) {
                    register(card);
                }
            }
        }
    }

    public Handler getmSettingsHandler(){
        return mSettingsHandler;
    }

    /**
     * Returns false for a null card or for one that cardList already contains (judged by
     * GearCard's equals). Otherwise it adds the card to cardList and to gearCardMap under its
     * current priority and returns true.
     */
    private boolean register(GearCard card, boolean invalidateImmediate) {
        Log.d(TAG, "register() card:" + card);
        boolean result = false;
        if (card != null) {
            result = !cardList.contains(card);
            if (!result) {
                Log.e(TAG, "Card with same id already defined");
            } else {
                /* Add card to list */
                cardList.add(card);
                if (gearCardMap == null) {
                    gearCardMap = getMapInstance();
                }
                // The map has one slot per priority: if two cards both have priority 3, only the
                // later one stays in the map, while both stay in cardList.
                gearCardMap.put(card.getPriority(), card);
                result = true;
            }
        }
        Log.w(TAG, "register() result:" + result);
        return result;
    }

    private boolean register(GearCard card) {
        return register(card, true);
    }

    /**
     * Returns a fresh list in ascending priority order, so callers may change it without touching
     * gearCardMap; the list is empty if nothing is registered.
     */
    public List<GearCard> getAllCard() {
        if (gearCardMap == null) {
            gearCardMap = getMapInstance();
        }
        return new ArrayList<GearCard>(gearCardMap.values());
    }

    /**
     * Filters that copy, keeping only cards whose visibility equals desiredVisibility; the map
     * itself is unchanged.
     */
    public List<GearCard> getAllCard(int desiredVisibility) {
        List<GearCard> allCards = getAllCard();
        Iterator<GearCard> iterator = allCards.iterator();
        while (iterator.hasNext()) {
            GearCard card = iterator.next();
            if (card.visibility != desiredVisibility) {
                iterator.remove();
            }
        }
        return allCards;
    }

    /**
     * Adds the health provider only when FunctionUtil reports the health package as UNINSTALLED.
     * Instantiation exceptions pass up to the constructor's catch.
     */
    private void addHealthCardIfNotInstalled() throws IllegalAccessException, InstantiationException {
        FunctionUtil.ShealthPackageStatus shealthPackageStatus = FunctionUtil.getShealthPackageStatus(mContext);
        if (shealthPackageStatus == FunctionUtil.ShealthPackageStatus.UNINSTALLED) {
            ShealthCard shealthCard = ShealthCard.class.newInstance();
            providerList.add(shealthCard);
            BaseHostManagerInterface.getObject().setListenerForBackendConnection(shealthCard);
        }
    }

    /**
     * Adds eight settings providers in the order 5, 1, 2, 3, 4, 6, 7, 8, and registers each one
     * for backend connection events.
     */
    private void addSettingsCards() throws IllegalAccessException, InstantiationException {
        SettingsCard5 settingsCard5 = SettingsCard5.class.newInstance();
        providerList.add(settingsCard5);
        BaseHostManagerInterface.getObject().setListenerForBackendConnection(settingsCard5);
        SettingsCard1 settingsCard1 = SettingsCard1.class.newInstance();
        providerList.add(settingsCard1);
        BaseHostManagerInterface.getObject().setListenerForBackendConnection(settingsCard1);
        SettingsCard2 settingsCard2 = SettingsCard2.class.newInstance();
        providerList.add(settingsCard2);
        BaseHostManagerInterface.getObject().setListenerForBackendConnection(settingsCard2);
        SettingsCard3 settingsCard3 = SettingsCard3.class.newInstance();
        providerList.add(settingsCard3);
        BaseHostManagerInterface.getObject().setListenerForBackendConnection(settingsCard3);
        SettingsCard4 settingsCard4 = SettingsCard4.class.newInstance();
        providerList.add(settingsCard4);
        BaseHostManagerInterface.getObject().setListenerForBackendConnection(settingsCard4);
        SettingsCard6 settingsCard6 = SettingsCard6.class.newInstance();
        providerList.add(settingsCard6);
        BaseHostManagerInterface.getObject().setListenerForBackendConnection(settingsCard6);
        SettingsCard7 settingsCard7 = SettingsCard7.class.newInstance();
        providerList.add(settingsCard7);
        BaseHostManagerInterface.getObject().setListenerForBackendConnection(settingsCard7);
        SettingsCard8 settingsCard8 = SettingsCard8.class.newInstance();
        providerList.add(settingsCard8);
        BaseHostManagerInterface.getObject().setListenerForBackendConnection(settingsCard8);
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<GearCardCollection> getProviderList() {
        return providerList;
    }

    /**
     * Requires gearCardMap to be non-null, which verify checks first. For each card, a priority
     * saved under its id in "Cards_Order" replaces the card's own priority. The default -1 means
     * no saved value, so a stored -1 is ignored as well. The map is not re-keyed here.
     */
    private ArrayList<GearCard> getCardsFromSharedPreference() {
        ArrayList<GearCard> cardList = new ArrayList<>();
        SharedPreferences pref = mContext.getSharedPreferences("Cards_Order", Context.MODE_PRIVATE);
        for (GearCard list : gearCardMap.values()) {
            if (pref.getInt(list.getId(), -1) != -1) {
                list.setPriority(pref.getInt(list.getId(), -1));
            }
            cardList.add(list);
        }
        for (GearCard ll : cardList) {
            Log.d(TAG, "after reading the shared preference : " + ll.toString());
        }
        return cardList;
    }

    /**
     * Re-keys gearCardMap by the saved priorities. For example, card A at priority 1 and card B at
     * priority 2, with A saved as 5, gives {2: B, 5: A}, so B now comes first. Returns at once if
     * no card has been registered and getAllCard has not run.
     */
    public void verify() {
        Log.d(TAG, "verify");
        if (gearCardMap == null) {
            return;
        }
        ArrayList<GearCard> cardList = getCardsFromSharedPreference();
        SharedPreferences pref = mContext.getSharedPreferences("Cards_Order", Context.MODE_PRIVATE);
        if (cardList != null && cardList.size() > 0) {
            List<GearCard> allCardList = getAllCard();
            Map<Integer, GearCard> mapTree = getMapInstance();
            for (GearCard one : allCardList) {
                Log.d(TAG, "verify, one [" + one.id + "]");
                int _priority = pref.getInt(one.getId(), -1);
                if (_priority != -1) {
                    one.setPriority(_priority);
                }
                // Cards that end up sharing a priority collapse into one entry, and the later card
                // in the old order wins.
                mapTree.put(one.getPriority(), one);
            }
            gearCardMap.clear();
            gearCardMap = mapTree;

            for (Map.Entry<Integer, GearCard> list : gearCardMap.entrySet()) {
                Log.d(TAG, "GearCardManager after verify [" + list.getKey() + "]:::::::::::" + list.getValue().getId() + ":::::::" + list.getValue().getPriority());
            }
        }
    }

    /**
     * @return Will return a TreeMap
     */
    private Map<Integer, GearCard> getMapInstance() {
        Log.d(TAG, "getMapInstance");
        // Ascending integer order, so lower priority values come first in getAllCard and verify.
        return new TreeMap<Integer, GearCard>(new Comparator<Integer>() {
            @Override
            public int compare(Integer lhs, Integer rhs) {
                return lhs - rhs;
            }
        });
    }

    /**
     * This and the methods below only forward to the fragment given to the constructor, which is
     * how providers reach the UI.
     */
    public void changedVisibility(Set<GearCard> changeGearCards) {
        mFragment.changedVisibility(changeGearCards);
    }

    public void notifyCardSizeChanged() {
        mFragment.notifyCardSizeChanged();
    }

    public void setAnimationRunning(boolean isRunning) {
        mFragment.setAnimationRunning(isRunning);
    }

    public BaseCardsFragment getFragment() {
        return mFragment;
    }

    public void showIndicator(boolean isShow) {
        mFragment.showIndicator(isShow);
    }

    public void addRecyclerScrollListener(RecyclerVerticalCardsListFragment.RecyclerScrollListener listener) {
        mFragment.addRecyclerScrollListener(listener);
    }
    public void onTouchListner(){
        Log.d(TAG,"onTouchListner:");
        mFragment.onTouchListner();
    }
    public void canVerticalScroll(boolean isNeedBlock){
        Log.d(TAG,"canVerticalScroll:");
        mFragment.canVerticalScroll(isNeedBlock);
    }
}
