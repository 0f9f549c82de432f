/*
 * Pulls display text out of a notification's RemoteViews without inflating them. Both methods take
 * the expanded layout when there is one, read the private mActions list by reflection, write each
 * action to a Parcel and read it back in the order the code expects: tag, view id, method name,
 * one skipped int, then a CharSequence. Only entries with tag 2 and method "setText" yield text.
 * parse matches those texts against internal view ids looked up by name, putting the title into
 * line1 and the other lines into line2. parseForCustom ignores view ids and stores every non-empty
 * text in the notification unit's extra extender JSON under "custom_texts".
 */
package com.samsung.accessory.goproviders.sanotificationservice.others;

import android.app.Notification;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.samsung.accessory.goproviders.sanotificationservice.util.NSLog;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParseAlgorithm {
    private static final String TAG = "ParseAlgorithm";

    /**
     * Order matters: each name is looked up as a field of com.android.internal.R$id, and the
     * non-title names are appended to line2 in this order; a name missing on the device is skipped
     * on its own.
     */
    private final String[] viewNameToBeParsed = new String[]{
            "title",
            "text2",
            "inbox_text0",
            "inbox_text1",
            "inbox_text2",
            "inbox_text3",
            "inbox_text4",
            "inbox_text5",
            "inbox_text6",
            "inbox_more",
            "big_text",
            "text"
    };

    /**
     * Notification whose bigContentView or contentView is read by both parse methods.
     */
    private final Notification notification;

    public ParseAlgorithm(Notification noti) {
        notification = noti;
    }

    /**
     * Fills caller-owned buffers: line1 gets the title and line2 gets newline-terminated text
     * lines; a null buffer returns without clearing either one.
     */
    public void parse(StringBuffer line1, StringBuffer line2) {
        if (line1 == null || line2 == null) {
            NSLog.e(TAG, "Either line1 or line2 is null, returning");
            return;
        }
        // Both buffers are emptied first, so any earlier content is lost even when parsing fails.
        line1.setLength(0);
        line2.setLength(0);


        try {
            RemoteViews views;
            // If both views are null, the getClass call below throws and the outer
            // RuntimeException handler leaves the buffers empty.
            if (notification.bigContentView != null) {
                views = notification.bigContentView;
            } else {
                views = notification.contentView;
            }
            Field field;
            // Below API 21 the field is looked up on the views' own class; from 21 on, on its
            // superclass.
            if (Build.VERSION.SDK_INT < 21) {
                field = views.getClass().getDeclaredField("mActions");
            } else {
                Class<?> rvClass = views.getClass();
                field = rvClass.getSuperclass().getDeclaredField("mActions");
            }
            // The field is private, so access must be opened before get.
            field.setAccessible(true);

            @SuppressWarnings("unchecked")
            ArrayList<Parcelable> actions = (ArrayList<Parcelable>) field
                    .get(views);

            // Find the setText() reflection actions for each view to be parsed
            for (int j = 0; j < viewNameToBeParsed.length; j++) {
                try {
                    Class<?> clasz = Class.forName("com.android.internal.R$id");
                    Field fielz = clasz.getField(viewNameToBeParsed[j]);
                    int id = fielz.getInt(null);

                    for (Parcelable action : actions) {
                        Parcel parcel = Parcel.obtain();

                        // Recycled bitmaps are skipped without being written to the parcel.
                        if (action instanceof Bitmap && ((Bitmap) action).isRecycled()) {
                            NSLog.v(TAG, " isRecycled:" + ((Bitmap) action).isRecycled());
                            continue;
                        }

                        action.writeToParcel(parcel, 0);
                        parcel.setDataPosition(0);
                        int tag = parcel.readInt();

                        if (tag != 2) {/* Mean it's not a method*/
                            parcel.recycle();
                            continue;
                        }
                        // Reads the target view id and the method name that follow the tag.
                        int viewId = parcel.readInt();
                        String methodName = parcel.readString();

                        if (methodName == null || !(methodName.equals("setText"))) {
                            parcel.recycle();
                            continue;

                        }
                        // Skips the int that sits between the method name and the CharSequence
                        // value.
                        parcel.readInt();

                        final CharSequence cs = TextUtils.CHAR_SEQUENCE_CREATOR
                                .createFromParcel(parcel);

                        if (cs == null) {
                            parcel.recycle();
                            continue;
                        }

                        String value = cs.toString();
                        // The text is decoded for every setText action, but only kept when its
                        // view id matches the current name's id.
                        if (id == viewId) {
                            NSLog.v(TAG, " View matched  " + viewNameToBeParsed[j]);

                            // Only the first matching title action is taken, and it always goes to
                            // line1.
                            if (viewNameToBeParsed[j].equalsIgnoreCase("title")) {
                                line1.append(value);
                                parcel.recycle();
                                break;
                            } else {
                                // Empty text is dropped and repeats are suppressed: with line2
                                // already "Hi\n", another "Hi" is not appended and the scan goes
                                // on to later actions for the same name.
                                if (!value.equals("") && !line2.toString().contains(value + "\n")) {
                                    line2.append(value + "\n");
                                    parcel.recycle();
                                    break;
                                } else if (line1.length() == 0 && line2.length() == 0 && id == 2131099892 /* R.id.summary_text */) {
                                    line2.append(value);
                                    parcel.recycle();
                                    break;
                                }
                            }
                        }

                        parcel.recycle();
                    }

                } catch (RuntimeException e) {
                    e.printStackTrace();
                } catch (NoSuchFieldException e) {
                    NSLog.e(TAG, "do not have field " + viewNameToBeParsed[j]);
                } catch (Exception e) {
                    NSLog.e(TAG, "Big Error accessing object!", e);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            NSLog.e(TAG, "Big Could not access mActions!", e);
        }
    }


    /**
     * Unlike parse, it does not filter by view id: every non-empty setText text is collected in
     * action order, and the own class is tried before the superclass whatever the API level.
     */
    public void parseForCustom(NotificationUnit sNotification) {
        try {
            RemoteViews views;
            if (notification.bigContentView != null) {
                views = notification.bigContentView;
            } else {
                views = notification.contentView;
            }
            Field field;
            // If the own class lacks the field, the superclass is tried; if that also lacks it,
            // the exception reaches the outer handler and the extender is left unchanged.
            try {
                field = views.getClass().getDeclaredField("mActions");
            } catch (NoSuchFieldException e) {
                field = null;
            }
            NSLog.d(TAG, "mAction found in normal class?");
            if (field == null) {
                Class<?> rvClass = views.getClass();
                field = rvClass.getSuperclass().getDeclaredField("mActions");
                NSLog.d(TAG, "mAction found in super class?");
            }

            if (field == null) {
                NSLog.d(TAG, "mAction not found ");
                return;
            }
            field.setAccessible(true);

            @SuppressWarnings("unchecked")
            ArrayList<Parcelable> actions = (ArrayList<Parcelable>) field
                    .get(views);

            try{
                // The extender must already hold a JSON object string; otherwise the exception is
                // caught below and nothing is written.
                JSONObject json = new JSONObject(sNotification.getExtraExtender());
                JSONArray jsonArray = new JSONArray();
                int action_id = sNotification.getActions().size();
                NSLog.v(TAG, "action_id: " + action_id);
                for (Parcelable action : actions) {
                    Parcel parcel = Parcel.obtain();
                    action.writeToParcel(parcel, 0);
                    parcel.setDataPosition(0);
                    NSLog.v(TAG, "action class: " + action.getClass());
                    int tag = parcel.readInt();
                    NSLog.v(TAG, "action tag: " + tag);
                    if (tag != 2) {
                        parcel.recycle();
                        continue;
                    }
                    // The view id is read past and ignored here.
                    parcel.readInt();
                    String methodName = parcel.readString();
                    if (methodName == null || !(methodName.equals("setText"))) {
                        parcel.recycle();
                        continue;
                    }
                    parcel.readInt();

                    final CharSequence cs = TextUtils.CHAR_SEQUENCE_CREATOR
                            .createFromParcel(parcel);

                    if (cs == null) {
                        parcel.recycle();
                        continue;
                    }

                    String value = cs.toString();
                    // Empty strings are dropped but repeats are kept: texts "A", "", "A" give
                    // ["A","A"].
                    if (!value.equals("")) {
                        NSLog.v(TAG, "custom textView parsed");
                        NSLog.v(TAG, "value: " + value);
                        jsonArray.put(value);
                    }
                    parcel.recycle();
                }
                // Overwrites any earlier "custom_texts" value and writes the whole object back as
                // a string.
                json.put("custom_texts", jsonArray);
                sNotification.setExtraExtender(json.toString());
            } catch (Exception e) {
                NSLog.e(TAG, "Big Error accessing object!", e);
            }
        } catch (Exception e) {
            NSLog.e(TAG, "Big Could not access mActions!", e);
        }
    }

}
