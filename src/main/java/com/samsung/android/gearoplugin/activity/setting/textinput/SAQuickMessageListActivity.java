/*
 * Keeps a local copy of the host manager's message names for one type. refresh() fills it on
 * resume and after each edit or add, and a plain ArrayAdapter shows that same list. Tapping a row
 * or the add button opens one shared edit dialog. Its callback sends the trimmed text to the host
 * manager, by row position for edits, and then reloads the list. A long press passes the type and
 * the row position, as a string, to the delete screen.
 */
package com.samsung.android.gearoplugin.activity.setting.textinput;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.Navigator;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

import java.util.ArrayList;

/**
 * The quick messages of the watch: text templates ("quickMessageType" "text_template", host type
 * 1) or call reject messages ("call_reject", type 2). The host manager keeps them; here they are
 * listed, added, edited by a tap, and a long press opens the delete and reorder screen with that
 * message checked.
 */
public class SAQuickMessageListActivity extends BaseFragment {
    private static final String TAG = SAQuickMessageListActivity.class.getSimpleName();
    /**
     * Applied as an input filter in the edit dialog, so typing stops at 160 characters.
     */
    private static final int MAX_LENGTH = 160;

    private HostManagerInterface mHostManagerInterface;
    private String mDeviceId;
    private String mQuickMessageType;
    private int mType;
    /**
     * Backing list of mAdapter. It is cleared and refilled in place, never replaced, so the
     * adapter keeps seeing the current contents.
     */
    private final ArrayList<String> mMessages = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    private TextView mEmptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.quick_message_list, container, false);
        mHostManagerInterface = HostManagerInterface.getInstance();
        mDeviceId = HostManagerUtils.getCurrentDeviceID(getActivity());
        mQuickMessageType = getActivity().getIntent().getStringExtra("quickMessageType");
        // Any value other than "call_reject", including a missing (null) extra, selects type 1.
        // The type picks the title and which host list is read and written.
        mType = "call_reject".equals(mQuickMessageType) ? 2 : 1;
        Log.d(TAG, "onCreateView type " + mQuickMessageType);
        getActivity().setTitle(mType == 2 ? R.string.quick_message_call_reject_title : R.string.quick_message_text_template_title);

        mEmptyView = (TextView) v.findViewById(R.id.quick_message_empty);
        ListView list = (ListView) v.findViewById(R.id.quick_message_list);
        mAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, mMessages);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The position is the row index in mMessages, which matches the host list index
                // because refresh() copies that list in order.
                showEditDialog(mMessages.get(position), new OnTextListener() {
                    @Override
                    public void onText(String text) {
                        mHostManagerInterface.getTextinputUpdate(mDeviceId, position, text, mType);
                        // Reloads at once so the edited text appears; the list is read back from
                        // the host manager rather than patched locally.
                        refresh();
                    }
                });
            }
        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                Navigator.startSecondLvlFragment(getActivity(), SAQuickMessageDeleteActivity.class,
                        new Navigator.IntentHandler() {
                            @Override
                            public void addDataToIntent(Intent intent) {
                                intent.putExtra("quickMessageType", mQuickMessageType);
                                // The position travels as a String under the "fagmentExtra" key.
                                intent.putExtra("fagmentExtra", String.valueOf(position));
                            }
                        });
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });
        v.findViewById(R.id.quick_message_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Adding starts from an empty text, and the host manager gets only the text and
                // the type, with no position.
                showEditDialog("", new OnTextListener() {
                    @Override
                    public void onText(String text) {
                        mHostManagerInterface.getTextinputString(mDeviceId, text, mType);
                        refresh();
                    }
                });
            }
        });
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume shows changes made while this screen was away, such as on the
        // delete screen opened by a long press.
        refresh();
    }

    private void refresh() {
        mMessages.clear();
        // A null result is treated as an empty list, which makes the empty-state text visible.
        ArrayList<String> names = mHostManagerInterface.getTextinputNames(mDeviceId, mType);
        if (names != null) {
            mMessages.addAll(names);
        }
        // The adapter must be told about the change, because its backing list was changed
        // directly.
        mAdapter.notifyDataSetChanged();
        mEmptyView.setVisibility(mMessages.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private interface OnTextListener {
        void onText(String text);
    }

    /** Asks for the message text; an empty text is not saved. */
    private void showEditDialog(String text, final OnTextListener listener) {
        final EditText edit = new EditText(getActivity());
        edit.setText(text);
        edit.setFilters(new android.text.InputFilter[]{new android.text.InputFilter.LengthFilter(MAX_LENGTH)});
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.quick_message_edit_title)
                .setView(edit)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Trimming comes before the empty check, so a text of only spaces is
                        // dropped too, and the listener gets the trimmed text. Cancel has no
                        // listener and just closes the dialog.
                        String value = edit.getText().toString().trim();
                        if (!TextUtils.isEmpty(value)) {
                            listener.onText(value);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
