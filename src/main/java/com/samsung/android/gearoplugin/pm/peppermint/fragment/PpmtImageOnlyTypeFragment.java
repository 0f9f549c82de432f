/*
 * Shows one content item as a card with title, text and an optional image, and opens its first web
 * link when tapped. newInstance packs the item into the arguments; onCreateView reads it back,
 * binds the views and registers this fragment as click listener. onClick then uses the stored item
 * for logging and navigation.
 */
package com.samsung.android.gearoplugin.pm.peppermint.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.pm.peppermint.IPpmtContents;
import com.samsung.android.gearoplugin.pm.peppermint.PpmtContents;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.gearoplugin.util.LoggerUtil;
import com.samsung.android.gearoplugin.util.SALogUtil;

public class PpmtImageOnlyTypeFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = ("PM:" + PpmtImageOnlyTypeFragment.class.getSimpleName());
    /**
     * Set in onCreateView from the arguments; onClick does nothing while it is null.
     */
    IPpmtContents ppmt;

    /**
     * The arguments hold the item under "ppmt" and its image path under "id"; ppmt must not be
     * null, because getImage is called on it.
     */
    public static PpmtImageOnlyTypeFragment newInstance(IPpmtContents ppmt) {
        PpmtImageOnlyTypeFragment pageFragment = new PpmtImageOnlyTypeFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("ppmt", ppmt);
        bundle.putString("id", ppmt.getImage());
        pageFragment.setArguments(bundle);
        return pageFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ppmt_image_only_layout, container, false);
        // The cast requires the stored item to be a PpmtContents, not just any IPpmtContents.
        this.ppmt = (PpmtContents) getArguments().getSerializable("ppmt");
        ImageView imageView = (ImageView) view.findViewById(R.id.ppmt_image);
        TextView title = (TextView) view.findViewById(R.id.content_title);
        TextView content = (TextView) view.findViewById(R.id.content_text);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.text_box_layout);
        title.setText(this.ppmt.getContentTitle());
        content.setText(this.ppmt.getContentText());
        // The root view and the text box both get this listener, so a tap on either runs onClick.
        view.setOnClickListener(this);
        layout.setOnClickListener(this);
        // The image is decoded straight from the file path; if decoding fails or there is no
        // activity, the image view keeps its layout defaults.
        if (this.ppmt.getImage() != null) {
            Drawable res = Drawable.createFromPath(this.ppmt.getImage());
            if (!(res == null || getActivity() == null)) {
                imageView.setImageDrawable(res);
                // This cast needs the image view's parent to be a LinearLayout.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                // Width is twice the 95dp height, capped at 202dp; if conversion gives 285 px for
                // 95dp and 606 for 202dp, width is 570 and the cap is not hit.
                int width = HostManagerUtils.convertDpToPx(getActivity(), 95) * 2;
                int maxWidth = HostManagerUtils.convertDpToPx(getActivity(), 202);
                if (width > maxWidth) {
                    width = maxWidth;
                }
                params.width = width;
                params.height = HostManagerUtils.convertDpToPx(getActivity(), 95);
                imageView.setLayoutParams(params);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            }
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        String url = "";
        if (this.ppmt != null) {
            int i;
            String[] urls = this.ppmt.getUrl();
            String[] urlTypes = this.ppmt.getUrlType();
            // Takes the first URL whose type is exactly "url"; urlTypes must be at least as long
            // as urls, with no null entry before the match. If nothing matches, url stays empty.
            for (i = 0; i < urls.length; i++) {
                if (urlTypes[i].equals("url")) {
                    url = urls[i];
                    break;
                }
            }
            String id = this.ppmt.getId();
            Log.d(TAG, "onClick() id" + id + ", start to GSIM logging (click rate)");
            // Click logging runs on every tap, even when no link is opened.
            LoggerUtil.insertLog(getContext(), "P020", id, "1000");
            SALogUtil.insertSALog("101", 1046L, "INFO_PPMT");
            if (!url.isEmpty()) {
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                startActivity(intent);
            }
        }
    }
}
