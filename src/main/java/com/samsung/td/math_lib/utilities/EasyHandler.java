/*
 * Creates one-shot Android Handlers around Callback objects and keeps them in a list. On its first
 * message a handler passes msg.what to the callback, then drops all its pending messages and
 * leaves the list. clear drops pending messages of every handler still listed.
 */
package com.samsung.td.math_lib.utilities;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

public class EasyHandler {
    ArrayList<Handler> mListHandler;

    public EasyHandler(){
        mListHandler = new ArrayList<Handler>();
    }

    public Handler addInstanteHandler(final Callback callback){
        Handler handler = new Handler(new Handler.Callback(){
            @Override
            public boolean handleMessage(Message msg) {

                boolean result = callback.callBack(msg.what);

                Handler parentHandler = callback.getHandler();
                parentHandler.removeCallbacksAndMessages( null );

                mListHandler.remove(parentHandler);
                return result;
            }
        });
        // Linked before the handler is returned, because handleMessage finds the handler through
        // the callback.
        callback.setHandler(handler);
        mListHandler.add(handler);
        return handler;
    }

    public void clear(){

        for (Handler handler : mListHandler){
            handler.removeCallbacksAndMessages( null );
        }
    }

    public static abstract class Callback{
        protected Handler mParentHandler = null;

        protected void setHandler(Handler handler){
            mParentHandler = handler;
        }

        protected Handler getHandler(){
            return mParentHandler;
        }

        protected abstract boolean callBack(int msgId);
    }

}
