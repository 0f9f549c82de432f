/*
 * A popup built on ProgressDialog that, depending on the category passed at construction, shows
 * either an OK/Cancel confirmation or a single-choice list. Setters store the title, message,
 * button text and Handlers in fields, and onCreate copies them into the views once, so they must
 * be set before the dialog is first shown. User actions are reported only as empty Messages to
 * those Handlers; pressing a button does not dismiss the dialog. The window width comes from
 * calcPopupWidth.
 */
package com.samsung.android.gearoplugin.activity.setting.textinput;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.samsung.android.gearoplugin.R;

import java.util.ArrayList;

public class SACustomDialog extends ProgressDialog {
    /**
     * Category values for the constructor; any other value makes onCreate dismiss the dialog.
     */
    public static final int    OK_CANCEL            = 1;
    public static final int    SINGLE_SELECT        = 2;

    private int mCategory = 0;

    /**
     * Defaults shown if no title or message is set before onCreate.
     */
    private String   mTitle      = "title";
    private String   mMessage    = "message";
    private Handler   mOkHandler     = null;
    /**
     * Empty means the OK button keeps the text from its layout.
     */
    private String   mOkBtnText  = "";
    private Handler   mCancelHandler = null;
    private Handler   mSelectHandler = null;
    
    private Context  mContext    = null;
    private ListView mListView = null;

    public SACustomDialog( Context context, int category ) {
        super(context);
        mContext = context;
        mCategory = category;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        switch ( mCategory ) {
            case OK_CANCEL :
                setContentView(R.layout.dialog_on_cancel_popup_call_reject);

                TextView titleTv = (TextView) findViewById(R.id.textView_callreject1);
                titleTv.setText(mTitle);
                TextView messageTv = (TextView) findViewById(R.id.textView_callreject2);
                messageTv.setText(mMessage);
                findViewById(R.id.btn_cancel_callreject).setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick( View v ){
                        // Cancel and OK each post what=0 to their own handler; neither click
                        // closes the dialog.
                        if ( mCancelHandler != null ){
                            mCancelHandler.sendEmptyMessage( 0 );
                        }
                    }});

                if ( !TextUtils.isEmpty( mOkBtnText ) ){
                    TextView btnTv = (TextView) findViewById(R.id.btn_ok_callreject);
                    btnTv.setText(mOkBtnText);
                }

                findViewById(R.id.btn_ok_callreject).setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick( View v ){
                        if ( mOkHandler != null ){
                            mOkHandler.sendEmptyMessage( 0 );
                        }
                    }});

            break;
            case SINGLE_SELECT :
                setContentView(R.layout.dialog_single_select2);

                // The single-select layout reuses the confirm layout's title and cancel-button
                // ids; no message is set in this mode.
                TextView titleTv2 = (TextView) findViewById(R.id.textView_callreject1);
                titleTv2.setText(mTitle);
                findViewById(R.id.btn_cancel_callreject).setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick( View v ){
                        if ( mCancelHandler != null ){
                            mCancelHandler.sendEmptyMessage( 0 );
                        }
                    }});


                // setListAdapter may already have cached the list view; otherwise it is looked up
                // here.
                if ( mListView == null ){
                    mListView = (ListView)findViewById(R.id.listview_single_select_callreject);
                }
                mListView.setChoiceMode( ListView.CHOICE_MODE_SINGLE );
                
                mListView.setOnItemClickListener( new AdapterView.OnItemClickListener(){
                    @Override
                    public void onItemClick( AdapterView<?> parent, View view, int position, long id ){
                        // uncheck all item 
                        for ( int i = 0; i < parent.getChildCount(); i++ ){
                            // Clears the radio in each row currently attached to the list; rows
                            // scrolled out of view are not children and get their state from the
                            // adapter's getView instead.
                            RadioButton rb = (RadioButton)parent.getChildAt(i).findViewById( R.id.single_select_item_radiobutton );
                            rb.setChecked( false );
                        }
                        
                        RadioButton rb = (RadioButton)view.findViewById( R.id.single_select_item_radiobutton );
                        rb.setChecked( true );
                        
                        if ( mSelectHandler != null ){
                            // The clicked position, not a fixed code, is sent as the message's
                            // what value.
                            mSelectHandler.sendEmptyMessage( position );
                        }
                    }});
            break;
            default:
                // An unknown category closes the dialog before any layout is set, and the width
                // step below is skipped.
                dismiss();
                return;
        }

        // -2 is WRAP_CONTENT, so only the width is fixed and the height follows the content.
        getWindow().setLayout( calcPopupWidth(), -2 );
    }

    /**
     * Calculate popup window width
     * 
     * @return int(popup view width)
     */
    private int calcPopupWidth(){
        int totalWidth = 0;
        // Phones use 95% of the display width, truncated, so 1080 px gives 1026; tablets use a
        // fixed dimension resource instead.
        if (!SAMiniMsgUtils.isTablet()) {
            int defWidth = mContext.getResources().getDisplayMetrics().widthPixels;
            totalWidth = (int) (defWidth * 0.95);
        } else {
            totalWidth = (int) mContext.getResources().getDimension(
                    R.dimen.dialog_width_tablet);
        }
        return totalWidth;
    }

    
    public void setTitleText( String title ) {
        mTitle = title;
    }
    
    public void setTitleText( int id ) {
        // Resolves the string at call time through mContext, which dismiss clears, so this must be
        // called before dismissing.
        mTitle = mContext.getResources().getString( id );
    }
    
    public String getMessageText(){
        return mMessage;
    }
    
    public void setMessageText( String message ) {
        mMessage = message;
    }

    public void setOkHandler( Handler ok ) {
        mOkHandler = ok;
    }

    public void setOkButtonText( String text ) {
        mOkBtnText = text;
    }

    public void setCancelHandler( Handler cancel ) {
        mCancelHandler = cancel;
    }

    public void setSingleSelectHandler( Handler handler ){
        mSelectHandler = handler;
    }

    public void setListAdapter( ArrayList<String> items, int selectNum ){
        // Caches the list view so onCreate reuses it; selectNum is the row getView draws as
        // checked.
        if ( mListView == null ){
            mListView = (ListView)findViewById(R.id.listview_single_select_callreject);
        }

        mListView.setAdapter( new ArrayAdapter<String>( mContext, 
                                                        R.layout.item_single_select,
                                                        R.id.single_select_item_title,
                                                        items ){
            @Override
            public View getView (int position, View convertView, ViewGroup parent){
                View v = super.getView(position, convertView, parent);
                
                // Rows are recycled, so the radio is set both ways on every bind, otherwise a
                // reused row could keep an old check.
                if ( position == selectNum ){
                    ((RadioButton)v.findViewById( R.id.single_select_item_radiobutton )).setChecked( true );
                }else{
                    ((RadioButton)v.findViewById( R.id.single_select_item_radiobutton )).setChecked( false );    
                }
                
                return v;
            }
        });        
    }
    
    @Override
    public void dismiss(){
        // Drops the context and the OK/Cancel handlers before the normal dismiss; the select
        // handler is kept.
        mContext = null;
        mOkHandler = null;
        mCancelHandler = null;
        super.dismiss();
    }
}
