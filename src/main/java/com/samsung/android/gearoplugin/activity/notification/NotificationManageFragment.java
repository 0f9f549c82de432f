/*
 * Lists the phone's notifying apps for the current watch, each with a switch for whether its
 * notifications go to the watch. The inner adapter reloads the list from the host manager on every
 * resume. It binds each row with a label, a cached icon and the app's mark. Each toggle is written
 * straight to the host manager and also to the in-memory app. Icons come from a PNG in the cache
 * directory, drawn from the installed package's icon the first time it is needed.
 */
package com.samsung.android.gearoplugin.activity.notification;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.samsung.android.gearoplugin.NSHostManager;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.hostmanager.aidl.NotificationApp;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * "Manage notifications": every phone app with a switch that decides whether its notifications
 * are shown on the watch. A change is stored through the notification manager of the host.
 */
public class NotificationManageFragment extends BaseFragment {
    private static final String TAG = NotificationManageFragment.class.getSimpleName();
    /** Flag for getNotificationList: all apps, sorted. */
    private static final int LIST_ALL = 15;

    private String mDeviceId;
    private AppListAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.notification_manage, container, false);
        getActivity().setTitle(R.string.manage_notifications);
        mDeviceId = HostManagerUtils.getCurrentDeviceID(getActivity());
        mAdapter = new AppListAdapter(getActivity());
        ((ListView) root.findViewById(R.id.notification_manage_list)).setAdapter(mAdapter);
        return root;
    }

    /**
     * Reloading on each resume keeps the list current after returning from another screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        mAdapter.refresh();
    }

    private class AppListAdapter extends BaseAdapter implements INotificationListAdapter {
        private final Context mContext;
        private final List<NotificationApp> mApps = new ArrayList<>();

        AppListAdapter(Context context) {
            mContext = context;
        }

        @Override
        public void refresh() {
            // Cleared first, so a null answer leaves an empty list rather than stale rows.
            mApps.clear();
            List<NotificationApp> list = NSHostManager.getInstance().getNotificationList(mDeviceId, LIST_ALL, true);
            if (list != null) {
                mApps.addAll(list);
            }
            Log.d(TAG, "refresh, apps : " + mApps.size());
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mApps.size();
        }

        @Override
        public NotificationApp getItem(int position) {
            return mApps.get(position);
        }

        @Override
        public long getItemId(int position) {
            return mApps.get(position).getAppId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView != null ? convertView
                    : LayoutInflater.from(mContext).inflate(R.layout.notification_manage_item, parent, false);
            final NotificationApp app = mApps.get(position);
            ((TextView) row.findViewById(R.id.notification_manage_item_label)).setText(app.getLabel());
            ((ImageView) row.findViewById(R.id.notification_manage_item_icon)).setImageBitmap(loadIcon(app));
            Switch sw = (Switch) row.findViewById(R.id.notification_manage_item_switch);
            // The listener must be removed before setChecked. A recycled row still carries the
            // listener of the app it showed before, and that listener would store this app's mark
            // against the other app.
            sw.setOnCheckedChangeListener(null);
            sw.setChecked(app.getMark());
            sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Updating the in-memory app keeps the switch right when the row is rebound
                    // before the next refresh.
                    app.setMark(isChecked);
                    NSHostManager.getInstance().setNotificationAppMarked(mDeviceId, app.getAppId(), isChecked, true);
                }
            });
            return row;
        }

        /** The app's icon from the cache file, made from the package's icon the first time. */
        private Bitmap loadIcon(NotificationApp app) {
            // One file per package and user, so the same package under two users gets two icon
            // files.
            String path = NotiUtils.getAppIconName(mContext, app.getPackageName(), app.getUserId());
            File file = new File(path);
            if (file.exists()) {
                return BitmapFactory.decodeFile(path);
            }
            try {
                Drawable icon = mContext.getPackageManager().getApplicationIcon(app.getPackageName());
                // Drawables without an intrinsic size report -1, and createBitmap needs positive
                // sizes, so each side is at least 1 pixel.
                int size = Math.max(1, icon.getIntrinsicWidth());
                Bitmap bitmap = Bitmap.createBitmap(size, Math.max(1, icon.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
                // Bounds match the bitmap, so the drawable is scaled to fill it.
                icon.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                icon.draw(new Canvas(bitmap));
                // Creates the cache subdirectory on first use.
                file.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                return bitmap;
            } catch (PackageManager.NameNotFoundException | IOException e) {
                return null;
            }
        }
    }
}
