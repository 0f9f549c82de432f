/*
 * Reacts to subscription-info broadcasts by reloading the multi-SIM manager in SAAccessoryConfig,
 * but only when isSecDevice and isInitMultiSimManagerInterface both hold. onReceive passes
 * matching intents to a lazily made static Handler, whose handleMessage runs the reload; the
 * hot-swap broadcast is only logged.
 */
package com.samsung.accessory.saproviders.samessage.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.samsung.accessory.saproviders.samessage.SAAccessoryConfig;

public class SAInsertedSimNumReceiver
  extends BroadcastReceiver
{
  public static final String ACTION_SUBINFO_RECORD_UPDATED = "android.intent.action.ACTION_SUBINFO_RECORD_UPDATED";
  public static final String ACTION_SIM_HOT_SWAP = "com.samsung.intent.action.SIMHOTSWAP";
  
  /**
   * Shared by every receiver instance; created on the first subscription update and kept for the
   * life of the process.
   */
  private static InsertedSimNumHandler sHandler;
  private static final String TAG = "GM/InsertedSimReceiver";
  private static final int EVENT_UPDATE_INSERTED_SIMNUM = 1;
  
  public void onReceive(Context context, Intent intent) 
  {
	  String action ="";
	  if (SAAccessoryConfig.isSecDevice()) {
		  if(SAAccessoryConfig.isInitMultiSimManagerInterface()){
			  // update subscription info when Subscription/Subscription info change.
				action = intent.getAction();			
			  Log.d("GM/InsertedSimReceiver", "onReceive. " + action);  

				if (ACTION_SUBINFO_RECORD_UPDATED.equals(action)) {
					sendToInsertedSimNumHandler(context, EVENT_UPDATE_INSERTED_SIMNUM , intent);
				}else if(ACTION_SIM_HOT_SWAP.equals(action)){
					// support SIM hot swap
					boolean value = intent.getBooleanExtra("REASON", false);
					// Missing extras fall back to false and -1; nothing beyond the log is done
					// with them.
					int simslot = intent.getIntExtra("SIMSLOT", -1);
					Log.d(TAG, "sim slot"+simslot+" is "+value);
				}
		  }
	  }
  }
 
  private static void sendToInsertedSimNumHandler(Context context, int event, Intent intent){
	  sHandler = InsertedSimNumHandler.getInstance(context);
	  // Drops a queued but not yet handled update so only the newest intent is processed.
	  sHandler.removeMessages(event);
	  Message msg = sHandler.obtainMessage(event, intent);
	  sHandler.sendMessage(msg);
	  
	  Log.d(TAG, "sendToInsertedSimNumHandler");
  }

   private static class InsertedSimNumHandler extends Handler {
	 
    private Context mContext;
    private InsertedSimNumHandler(Context context)
    {
      this.mContext = context;
    }

    /**
     * Uses the context of the first call only; contexts passed later are ignored once sHandler
     * exists. Built with Handler's default constructor, it is bound to the calling thread's
     * looper, which for onReceive is the main thread.
     */
    public static InsertedSimNumHandler getInstance(Context context)
    {
      if (SAInsertedSimNumReceiver.sHandler == null)
      {
    	  SAInsertedSimNumReceiver.sHandler = new InsertedSimNumHandler(context);
      }
      return SAInsertedSimNumReceiver.sHandler;
    }
    
    @Override
    public void handleMessage(Message msg)
    {
      int msgEvent = msg.what;
      Intent intent = (Intent)msg.obj;
      
      switch (msgEvent)
      {
      case EVENT_UPDATE_INSERTED_SIMNUM:
    	  // update inserted sim numbers
    	  handleUpdateInsertedSimNum(intent);
   	      break;
      }
    }
    
    /**
     * The intent is not read; each update reloads the whole multi-SIM state from mContext.
     */
    private void handleUpdateInsertedSimNum(Intent intent)
    {
      Log.d("GM/InsertedSimReceiver", "handleUpdateInsertedSimNum()");
      
      SAAccessoryConfig.loadMultiSimManager(mContext);
      Log.d("GM/InsertedSimReceiver", "loadMultiSimManager() end");
    }    
  }
	
}
