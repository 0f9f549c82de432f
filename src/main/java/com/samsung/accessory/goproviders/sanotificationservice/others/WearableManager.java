/*
 * Tracks the actions a notification offers to a wearable and routes the device's replies back to
 * the right action executor. makeProtocol reads a notification's wearable extender, gives each
 * action a new id, registers its executor in mActionMap and hands the actions, flattened pages and
 * images to WearableJsonBuilder. mapSeqNumberToWearableActions then records in mNotiMap which
 * action ids belong to a window id, so that execute can find an executor by the id the device
 * returns and remove can drop all executors of a window. Both maps belong to the instance, while
 * the context lives in a static field.
 */
package com.samsung.accessory.goproviders.sanotificationservice.others;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.samsung.accessory.goproviders.sanotificationservice.util.NSLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WearableManager {
    private static final String TAG = "WearableManager";
    private static final String ACTION_ID = "action_id";
    private static final String RESULTS = "results";
    /**
     * Limit on the action ids kept for one window id, enforced by the put override of mNotiMap.
     */
    private static final int MAX_ACTION_CAPACITY = 50;

    /**
     * Static, so constructing a new manager replaces the context that every instance uses for
     * package resources and for running executors.
     */
    public static Context gMainServiceContext = null;

    /**
     * Next id handed to an action; it only grows, so ids stay distinct across all notifications
     * handled by this instance and are not reused after removals.
     */
    private int mNextActionId = 3;

    // Deepest page level found by the latest extractPages run.
    private int mPageMaxDepth = 0;



    @SuppressLint("UseSparseArrays")
    public WearableManager(Context Ctr) {
        this.gMainServiceContext = Ctr;
    }

    public String makeProtocol(Notification noti, String packagName) {
        try {
            NSLog.v(TAG, "Make extender protocol for");

            // Retrieve Actions from notification and put it to mActionMap.
            List<WearableAction> actions = extractActions(noti);
            if (actions == null || actions.size() == 0) {
                NSLog.d(TAG, "Action:: there is no available action.");
            } else {
                for (WearableAction action : actions) {
                    NSLog.d2(TAG, "Action:: Put action for id : " + action.getId());
                    // Executors are registered before the JSON is built, so an id can already be
                    // executed although no window is linked to it until
                    // mapSeqNumberToWearableActions runs.
                    mActionMap.put(action.getId(), action.getExecutor());
                }
            }

            int pageMaxDepth = 0;
            List<Notification> wearablePages = new ArrayList<>();
            // extractPages reports depth through mPageMaxDepth instead of a return value, so the
            // field is reset before the recursion and read back afterwards.
            mPageMaxDepth = 0;
            extractPages(noti, wearablePages, pageMaxDepth);
            pageMaxDepth = mPageMaxDepth;

            if (wearablePages.size() == 0) {
                NSLog.d(TAG, "No Pages");
            } else {
                NSLog.v(TAG, "# Pages = " + wearablePages.size() + ", MaxDepth = " + pageMaxDepth);
            }

            Bitmap backGround = extractBackground(noti, packagName);
            Bitmap contentIcon = extractContentIcon(noti, packagName);
            boolean isHintHideIcon = extractHintHide(noti);

            if (backGround == null) {
                NSLog.v(TAG, "No BackGround Found");
            }

            String mResultStr = WearableJsonBuilder.buildJson(packagName, actions, wearablePages, backGround, contentIcon, isHintHideIcon);
            NSLog.p(TAG, "[JSON_BUILDER] WExtender JSON :", mResultStr);

            return mResultStr;

        } catch (Exception e) {
            NSLog.e(TAG, e.getMessage(), e);

        }
        // Any exception during extraction or JSON building is logged and reported as null;
        // executors registered above stay in mActionMap in that case.
        return null;
    }

    // Executor for actions, key corresponds to action id
    private final Map<Integer, WearableActionExecutor> mActionMap = new HashMap<Integer, WearableActionExecutor>();
    /**
     * Maps a window id to the action ids shown in it, in insertion order. The put override trims
     * one entry per call: when the list holds more than 50 ids, its first id is removed from the
     * list and its executor from mActionMap. For example 49 stored ids plus 3 new ones give 52,
     * one is dropped and 51 are stored.
     */
    private final Map<String, ArrayList<Integer>> mNotiMap = new LinkedHashMap<String,  ArrayList<Integer>>() {

        @Override
        public ArrayList<Integer> put(String key, ArrayList<Integer> value) {
            if(value == null) {
                return super.put(key, value);
            } else {
                if(value.size() > MAX_ACTION_CAPACITY) {
                    NSLog.d(TAG, "Action:: max no. reached : remove " + value.get(0));
                    mActionMap.remove(value.remove(0));
                }
                return super.put(key, value);
            }
        }
    };


    public void mapSeqNumberToWearableActions(String windowId, String contentProp) {
        try {
            // The ids are read back from the JSON that makeProtocol produced, so this runs with
            // that string after makeProtocol; malformed JSON or a missing actions key is caught
            // before any put and leaves the maps unchanged.
            JSONArray action = (new JSONObject(contentProp)).getJSONArray("actions");
            if(action.length() > 0) {
                ArrayList<Integer> actionsIds = new ArrayList<Integer>(action.length());
                for(int i = 0; i < action.length(); i++) {
                    actionsIds.add(i, ((JSONObject)action.get(i)).getInt(ACTION_ID));
                    NSLog.d(TAG, "Action:: actionsId " + actionsIds.get(i));
                }
                NSLog.d(TAG, "Action:: Put actionsIds for windowId " + windowId);

                if(!mNotiMap.containsKey(windowId)) {
                    NSLog.d(TAG, "Action:: First noti ever");
                    mNotiMap.put(windowId, actionsIds);
                } else {
                    // A repeated window id keeps its earlier ids first and appends the new ones,
                    // so an update of the same notification leaves the earlier actions mapped.
                    int existActionLength = mNotiMap.get(windowId).size();
                    ArrayList<Integer> tmp = new ArrayList<Integer>(actionsIds.size() + existActionLength);
                    tmp.addAll(0, mNotiMap.get(windowId));
                    tmp.addAll(existActionLength, actionsIds);
                    mNotiMap.put(windowId, tmp);

                    NSLog.d(TAG, "Action:: mNotiMap size : " + mNotiMap.get(windowId).size());
                }
            }
        } catch (JSONException e) {
            NSLog.d(TAG, "mapSeqNumberToWearableActions Exception");
        }

        return;
    }

    private List<WearableAction> extractActions(Notification noti) {
        List<WearableAction> wearableActions = new ArrayList<WearableAction>();
        NotificationCompat.WearableExtender extender = new NotificationCompat.WearableExtender(noti);
        List<NotificationCompat.Action> actions = extender.getActions();
        if (actions != null) {
            Iterator<NotificationCompat.Action> iter = actions.iterator();
            while (iter.hasNext()) {
                NotificationCompat.Action action = iter.next();
                NSLog.d(TAG, "Action Found = " + action.title);
                // Ids are assigned in the extender's action order, so the id order in the JSON
                // matches that list.
                wearableActions.add(new WearableAction(mNextActionId++, action));

            }
        } else {
            NSLog.d(TAG, "[WearExtender]Action is not Found");
        }

        return wearableActions;
    }

    /**
     * Walks pages depth first: the direct pages of a notification are added together, then each
     * page's own pages follow. For a root with pages A and B where A has page A1, the list becomes
     * A, B, A1 and the maximum depth recorded is 1.
     */
    private void extractPages(Notification noti, List<Notification> wearablePages, int pageDepth) {
        NotificationCompat.WearableExtender wExtender = new NotificationCompat.WearableExtender(noti);
        List<Notification> pages = wExtender.getPages();
        if (pages != null && !pages.isEmpty()) {
            wearablePages.addAll(pages);
            mPageMaxDepth = Math.max(mPageMaxDepth, pageDepth);
            NSLog.d(TAG, "Page Found, Size = " + pages.size() + ", Depth = " + pageDepth);

            for (Notification nextDepthPage : pages) {
                NSLog.d(TAG, "Extracting for = " + nextDepthPage.toString());
                extractPages(nextDepthPage, wearablePages, pageDepth + 1);
            }
        } else {
            NSLog.d(TAG, "Empty page list");
        }
    }

    /*
    * Hint hide or not.
    *@param noti
    * */
    private boolean extractHintHide(Notification noti) {
        NotificationCompat.WearableExtender extender = new NotificationCompat.WearableExtender(noti);
        return extender.getHintHideIcon();
    }

    private Bitmap extractContentIcon(Notification noti, String packageName) {
        NotificationCompat.WearableExtender extender = new NotificationCompat.WearableExtender(noti);
        PackageManager pm = gMainServiceContext.getPackageManager();
        Bitmap result = null;

        try {

            // The content icon id is decoded from the posting package's resources; a package that
            // cannot be found yields null.
            result = BitmapFactory.decodeResource(pm.getResourcesForApplication(packageName), extender.getContentIcon());
        } catch (PackageManager.NameNotFoundException e) {
            NSLog.e(TAG, "package not found : " + packageName);
        }
        return result;
    }

    /*
    * Extract background from Wearable extender, falling back to the notification icon
    * @param noti
    * */
    private Bitmap extractBackground(Notification noti, String packageName) {
        NotificationCompat.WearableExtender extender = new NotificationCompat.WearableExtender(noti);
        Bitmap background = extender.getBackground();
        // Without an extender background, the notification's icon resource from the posting
        // package is decoded instead; a package that cannot be found returns null.
        if (background == null) {
            PackageManager pm = gMainServiceContext.getPackageManager();
            Resources res;
            try {
                res = pm.getResourcesForApplication(packageName);
            } catch (PackageManager.NameNotFoundException e) {
                NSLog.e(TAG, "package not found : " + packageName);
                return null;
            }

            background = BitmapFactory.decodeResource(res, noti.icon);
        }
        return background;
    }

    /*
    * Runs the executor registered for the action id in jsonResults,
    * passing it the "results" array. Returns true if an executor was found.
    */
    public boolean execute(String jsonResults) {
        boolean result = false;
        try {

            JSONObject results = new JSONObject(jsonResults);

            // Malformed text or a missing action_id or results key is logged and returns false.
            int actionId = results.getInt(ACTION_ID);
            WearableActionExecutor executor = mActionMap.get(actionId);
            if (executor == null) {
                NSLog.d(TAG, "Action:: there is no information for action id " + actionId);
            } else {
                executor.execute(gMainServiceContext, results.getJSONArray(RESULTS));
                result = true;
            }

        } catch (JSONException e) {
            NSLog.e(TAG, e.getMessage(), e);
        }
        return result;
    }

    /*
    * Removes the action ids mapped to the given window id, together with
    * their executors in mActionMap.
    * Returns true if there were actions for the window id.
    */
    public boolean remove(String Windowid) {

        // The whole id list of the window is taken out at once and each of its executors is
        // dropped from mActionMap; mNextActionId is not rewound, so removed ids are not handed out
        // again.
        ArrayList<Integer> actionIds = mNotiMap.remove(Windowid);
        if(actionIds == null) {
            NSLog.d(TAG, "Action:: no actions for " + Windowid);
            return false;
        } else {
            NSLog.d(TAG, "Action:: Remove actions for " + Windowid);
            for(Integer id : actionIds) {
                NSLog.d2(TAG, "Action:: remove actionId " + id);
                mActionMap.remove(id);
            }

            NSLog.d(TAG, "Action:: remove actions for " + Windowid + " done!");
            return true;
        }
    }


}
