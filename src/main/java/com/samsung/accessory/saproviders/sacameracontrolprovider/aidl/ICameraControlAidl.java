/*
 * This file is auto-generated.  DO NOT MODIFY.
 */
package com.samsung.accessory.saproviders.sacameracontrolprovider.aidl;
/**
 * Binder contract of 22 camera notifications plus two calls that add or remove an
 * ICameraControlAidlCallback. Stub runs on the serving side and Proxy on the calling side. Both
 * must agree on every method's transaction code and on the order of its arguments.
 */
public interface ICameraControlAidl extends android.os.IInterface
{
  /** Default implementation for ICameraControlAidl. */
  public static class Default implements com.samsung.accessory.saproviders.sacameracontrolprovider.aidl.ICameraControlAidl
  {
    /**
     * Every Default method has an empty body, so a call has no effect. An instance can be
     * installed with Stub.setDefaultImpl to answer proxy calls whose transaction the remote side
     * did not handle.
     */
    @Override public void onCameraStarted() throws android.os.RemoteException
    {
    }
    @Override public void onCameraTerminated() throws android.os.RemoteException
    {
    }
    @Override public void onPictureTaken(java.lang.String capturePath, android.graphics.Bitmap bitmap) throws android.os.RemoteException
    {
    }
    @Override public void onStartRecording() throws android.os.RemoteException
    {
    }
    @Override public void onPauseRecording() throws android.os.RemoteException
    {
    }
    @Override public void onResumeRecording() throws android.os.RemoteException
    {
    }
    @Override public void onStopRecording(java.lang.String filePath, java.lang.String thumbnailPath) throws android.os.RemoteException
    {
    }
    @Override public void onSetCameraState(java.lang.String modeName, int isSupported, int timestamp) throws android.os.RemoteException
    {
    }
    @Override public void onSetPreviewState(int previewWidth, int previewHeight) throws android.os.RemoteException
    {
    }
    @Override public void onSetLensState(java.lang.String lens) throws android.os.RemoteException
    {
    }
    @Override public void onSetFlashState(java.lang.String flashState) throws android.os.RemoteException
    {
    }
    @Override public void onSetTimerState(java.lang.String timerState) throws android.os.RemoteException
    {
    }
    @Override public void onTimerStart() throws android.os.RemoteException
    {
    }
    @Override public void onCancelTimer() throws android.os.RemoteException
    {
    }
    @Override public void onSetOrientationState(int orientationState) throws android.os.RemoteException
    {
    }
    @Override public void onBurstModeStart() throws android.os.RemoteException
    {
    }
    @Override public void onBurstModeStop(java.lang.String capturePath, android.graphics.Bitmap bitmap) throws android.os.RemoteException
    {
    }
    @Override public void onPictureTakenCount(int count) throws android.os.RemoteException
    {
    }
    @Override public void onSetZoomLevel(double zoomLevel) throws android.os.RemoteException
    {
    }
    @Override public void onSetZoomRange(double minZoomLevel, double maxZoomLeve, double zoomStep) throws android.os.RemoteException
    {
    }
    @Override public void onError(java.lang.String errorType) throws android.os.RemoteException
    {
    }
    @Override public void onSetCurrentStates(java.lang.String modeName, int isSupported, java.lang.String lensState, java.lang.String flashState, java.lang.String timerState, double zoomLevel, double minZoomLevel, double maxZoomLevel, double zoomStep, int timestamp, int previewWidth, int previewHeight) throws android.os.RemoteException
    {
    }
    /**
     * Reports the callback as not registered and ignores it.
     */
    @Override public boolean registerCallback(com.samsung.accessory.saproviders.sacameracontrolprovider.aidl.ICameraControlAidlCallback cb) throws android.os.RemoteException
    {
      return false;
    }
    @Override public boolean unregisterCallback(com.samsung.accessory.saproviders.sacameracontrolprovider.aidl.ICameraControlAidlCallback cb) throws android.os.RemoteException
    {
      return false;
    }
    /**
     * No Binder backs a Default instance, so it has no binder object to hand to another process.
     */
    @Override
    public android.os.IBinder asBinder() {
      return null;
    }
  }
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements com.samsung.accessory.saproviders.sacameracontrolprovider.aidl.ICameraControlAidl
  {
    /**
     * Interface token. Every Proxy call writes it first, and every Stub case checks it with
     * enforceInterface. It is also the key that attachInterface and queryLocalInterface use, so a
     * change on one side alone makes every call fail.
     */
    private static final java.lang.String DESCRIPTOR = "com.samsung.accessory.saproviders.sacameracontrolprovider.aidl.ICameraControlAidl";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      // Registering this object under DESCRIPTOR lets asInterface in the same process return the
      // stub itself instead of a Proxy.
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.samsung.accessory.saproviders.sacameracontrolprovider.aidl.ICameraControlAidl interface,
     * generating a proxy if needed.
     */
    public static com.samsung.accessory.saproviders.sacameracontrolprovider.aidl.ICameraControlAidl asInterface(android.os.IBinder obj)
    {
      // A null binder yields null, so callers must check the result before calling through it.
      if ((obj==null)) {
        return null;
      }
      // queryLocalInterface returns an object only when the binder is a stub living in this
      // process. Calls then go straight to the Java object with no parceling, and exceptions
      // propagate directly.
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof com.samsung.accessory.saproviders.sacameracontrolprovider.aidl.ICameraControlAidl))) {
        return ((com.samsung.accessory.saproviders.sacameracontrolprovider.aidl.ICameraControlAidl)iin);
      }
      // Otherwise each call on the result is marshalled through a new Proxy. Nothing is cached, so
      // every asInterface call here creates one.
      return new com.samsung.accessory.saproviders.sacameracontrolprovider.aidl.ICameraControlAidl.Stub.Proxy(obj);
    }
    /**
     * The stub is itself the Binder, so writing it into a Parcel lets another process reach this
     * object.
     */
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    /**
     * Runs for each incoming call. It picks the case by transaction code, reads the arguments in
     * exactly the order the matching Proxy method wrote them, calls the implementation, and fills
     * the reply.
     */
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      java.lang.String descriptor = DESCRIPTOR;
      switch (code)
      {
        // Answers the descriptor query with DESCRIPTOR; this case reads no token from data.
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(descriptor);
          return true;
        }
        case TRANSACTION_onCameraStarted:
        {
          // enforceInterface reads the token the proxy wrote and throws SecurityException if it
          // differs from DESCRIPTOR, so a parcel meant for another interface never reaches the
          // implementation.
          data.enforceInterface(descriptor);
          this.onCameraStarted();
          // Writes the header that Proxy.readException expects. It must come before any result
          // value, as in the registerCallback case.
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onCameraTerminated:
        {
          data.enforceInterface(descriptor);
          this.onCameraTerminated();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onPictureTaken:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          // readString returns null when the sender wrote null, so onPictureTaken may receive a
          // null capturePath.
          _arg0 = data.readString();
          android.graphics.Bitmap _arg1;
          // The int is a presence flag. 0 means the sender passed null and no Bitmap data follows;
          // any other value means a parceled Bitmap comes next. This mirrors the writeInt(1) or
          // writeInt(0) in Proxy.onPictureTaken.
          if ((0!=data.readInt())) {
            _arg1 = android.graphics.Bitmap.CREATOR.createFromParcel(data);
          }
          else {
            _arg1 = null;
          }
          this.onPictureTaken(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onStartRecording:
        {
          data.enforceInterface(descriptor);
          this.onStartRecording();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onPauseRecording:
        {
          data.enforceInterface(descriptor);
          this.onPauseRecording();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onResumeRecording:
        {
          data.enforceInterface(descriptor);
          this.onResumeRecording();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onStopRecording:
        {
          data.enforceInterface(descriptor);
          // filePath is read before thumbnailPath, the order Proxy.onStopRecording writes them.
          // Swapping either side would exchange the two paths without raising any error.
          java.lang.String _arg0;
          _arg0 = data.readString();
          java.lang.String _arg1;
          _arg1 = data.readString();
          this.onStopRecording(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onSetCameraState:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          // Reads modeName, then isSupported, then timestamp. The two ints share one Parcel type,
          // so reordering one side would swap them silently.
          _arg0 = data.readString();
          int _arg1;
          _arg1 = data.readInt();
          int _arg2;
          _arg2 = data.readInt();
          this.onSetCameraState(_arg0, _arg1, _arg2);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onSetPreviewState:
        {
          data.enforceInterface(descriptor);
          // Width comes first, then height: a sender passing 1920 and 1080 gives width 1920 and
          // height 1080 here.
          int _arg0;
          _arg0 = data.readInt();
          int _arg1;
          _arg1 = data.readInt();
          this.onSetPreviewState(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onSetLensState:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          this.onSetLensState(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onSetFlashState:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          this.onSetFlashState(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onSetTimerState:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          this.onSetTimerState(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onTimerStart:
        {
          data.enforceInterface(descriptor);
          this.onTimerStart();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onCancelTimer:
        {
          data.enforceInterface(descriptor);
          this.onCancelTimer();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onSetOrientationState:
        {
          data.enforceInterface(descriptor);
          int _arg0;
          _arg0 = data.readInt();
          this.onSetOrientationState(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onBurstModeStart:
        {
          data.enforceInterface(descriptor);
          this.onBurstModeStart();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onBurstModeStop:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          android.graphics.Bitmap _arg1;
          // Uses the same presence flag as onPictureTaken, so the Bitmap argument may be null.
          if ((0!=data.readInt())) {
            _arg1 = android.graphics.Bitmap.CREATOR.createFromParcel(data);
          }
          else {
            _arg1 = null;
          }
          this.onBurstModeStop(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onPictureTakenCount:
        {
          data.enforceInterface(descriptor);
          int _arg0;
          _arg0 = data.readInt();
          this.onPictureTakenCount(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onSetZoomLevel:
        {
          data.enforceInterface(descriptor);
          // Zoom values travel as 64-bit doubles, so the level arrives exactly as sent.
          double _arg0;
          _arg0 = data.readDouble();
          this.onSetZoomLevel(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onSetZoomRange:
        {
          data.enforceInterface(descriptor);
          double _arg0;
          // The order is minimum, maximum, then step. Sending 1.0, 8.0 and 0.1 yields minZoomLevel
          // 1.0, maxZoomLeve 8.0 and zoomStep 0.1.
          _arg0 = data.readDouble();
          double _arg1;
          _arg1 = data.readDouble();
          double _arg2;
          _arg2 = data.readDouble();
          this.onSetZoomRange(_arg0, _arg1, _arg2);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onError:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          this.onError(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onSetCurrentStates:
        {
          // Reads twelve values in a fixed order: a string, an int, three strings, four doubles
          // and three ints. A Parcel carries no field names, so reading one value out of place
          // shifts every later field.
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          int _arg1;
          _arg1 = data.readInt();
          java.lang.String _arg2;
          _arg2 = data.readString();
          java.lang.String _arg3;
          _arg3 = data.readString();
          java.lang.String _arg4;
          _arg4 = data.readString();
          double _arg5;
          _arg5 = data.readDouble();
          double _arg6;
          _arg6 = data.readDouble();
          double _arg7;
          _arg7 = data.readDouble();
          double _arg8;
          _arg8 = data.readDouble();
          int _arg9;
          _arg9 = data.readInt();
          int _arg10;
          _arg10 = data.readInt();
          int _arg11;
          _arg11 = data.readInt();
          this.onSetCurrentStates(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5, _arg6, _arg7, _arg8, _arg9, _arg10, _arg11);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_registerCallback:
        {
          data.enforceInterface(descriptor);
          com.samsung.accessory.saproviders.sacameracontrolprovider.aidl.ICameraControlAidlCallback _arg0;
          // readStrongBinder gives the caller's callback binder, or null if none was sent.
          // asInterface turns it into a local object or a Proxy, through which the implementation
          // can call back into the client.
          _arg0 = com.samsung.accessory.saproviders.sacameracontrolprovider.aidl.ICameraControlAidlCallback.Stub.asInterface(data.readStrongBinder());
          boolean _result = this.registerCallback(_arg0);
          reply.writeNoException();
          // The boolean result is sent as int 1 or 0 after the no-exception header, and the proxy
          // reads any nonzero value as true.
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        case TRANSACTION_unregisterCallback:
        {
          data.enforceInterface(descriptor);
          com.samsung.accessory.saproviders.sacameracontrolprovider.aidl.ICameraControlAidlCallback _arg0;
          _arg0 = com.samsung.accessory.saproviders.sacameracontrolprovider.aidl.ICameraControlAidlCallback.Stub.asInterface(data.readStrongBinder());
          // Same decoding as registerCallback. The callback arrives as a possibly new Proxy
          // object, so an implementation must match callbacks by their binder rather than by
          // object identity.
          boolean _result = this.unregisterCallback(_arg0);
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        // Codes not listed above go to Binder.onTransact. It handles the framework's built-in
        // codes and returns false for the rest, which makes the caller's transact return false.
        default:
        {
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    private static class Proxy implements com.samsung.accessory.saproviders.sacameracontrolprovider.aidl.ICameraControlAidl
    {
      private android.os.IBinder mRemote;
      Proxy(android.os.IBinder remote)
      {
        mRemote = remote;
      }
      /**
       * Returns the remote binder, so passing this proxy on through another Parcel hands over the
       * original remote object.
       */
      @Override public android.os.IBinder asBinder()
      {
        return mRemote;
      }
      /**
       * Not part of ICameraControlAidl; it returns the same token that the stub checks.
       */
      public java.lang.String getInterfaceDescriptor()
      {
        return DESCRIPTOR;
      }
      @Override public void onCameraStarted() throws android.os.RemoteException
      {
        // Parcels come from a shared pool and must be returned. The finally block recycles both
        // whether transact succeeds, returns false or throws.
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          // The token must come first in the data parcel, because each Stub case starts with
          // enforceInterface.
          _data.writeInterfaceToken(DESCRIPTOR);
          // Flags 0 make the call blocking: the thread waits until the remote onTransact returns.
          // transact throws RemoteException, for example DeadObjectException, if the serving
          // process has died.
          boolean _status = mRemote.transact(Stub.TRANSACTION_onCameraStarted, _data, _reply, 0);
          // A false status means the remote side did not handle the code. If a default
          // implementation is installed, the call is repeated on it locally and the reply is never
          // read; otherwise control falls through to readException.
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onCameraStarted();
            return;
          }
          // Rethrows an exception that the remote side recorded in the reply, or returns quietly
          // after writeNoException.
          _reply.readException();
        }
        finally {
          // The return inside try still runs this finally block, so both parcels are recycled on
          // the fallback path too.
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void onCameraTerminated() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_onCameraTerminated, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onCameraTerminated();
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void onPictureTaken(java.lang.String capturePath, android.graphics.Bitmap bitmap) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // capturePath goes first as a nullable string, then the Bitmap behind its presence flag,
          // the order in which the Stub reads them.
          _data.writeString(capturePath);
          // A null bitmap sends only the 0 flag; a non-null one sends 1 followed by the Bitmap's
          // own parcel form.
          if ((bitmap!=null)) {
            _data.writeInt(1);
            bitmap.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_onPictureTaken, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onPictureTaken(capturePath, bitmap);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void onStartRecording() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_onStartRecording, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onStartRecording();
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void onPauseRecording() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_onPauseRecording, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onPauseRecording();
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void onResumeRecording() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_onResumeRecording, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onResumeRecording();
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void onStopRecording(java.lang.String filePath, java.lang.String thumbnailPath) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // filePath is written before thumbnailPath, matching the reads in the Stub.
          _data.writeString(filePath);
          _data.writeString(thumbnailPath);
          boolean _status = mRemote.transact(Stub.TRANSACTION_onStopRecording, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onStopRecording(filePath, thumbnailPath);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void onSetCameraState(java.lang.String modeName, int isSupported, int timestamp) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // One string and two ints, in the order modeName, isSupported, timestamp.
          _data.writeString(modeName);
          _data.writeInt(isSupported);
          _data.writeInt(timestamp);
          boolean _status = mRemote.transact(Stub.TRANSACTION_onSetCameraState, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onSetCameraState(modeName, isSupported, timestamp);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void onSetPreviewState(int previewWidth, int previewHeight) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Width and then height, each as a 32-bit int.
          _data.writeInt(previewWidth);
          _data.writeInt(previewHeight);
          boolean _status = mRemote.transact(Stub.TRANSACTION_onSetPreviewState, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onSetPreviewState(previewWidth, previewHeight);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void onSetLensState(java.lang.String lens) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(lens);
          boolean _status = mRemote.transact(Stub.TRANSACTION_onSetLensState, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onSetLensState(lens);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void onSetFlashState(java.lang.String flashState) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(flashState);
          boolean _status = mRemote.transact(Stub.TRANSACTION_onSetFlashState, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onSetFlashState(flashState);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void onSetTimerState(java.lang.String timerState) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(timerState);
          boolean _status = mRemote.transact(Stub.TRANSACTION_onSetTimerState, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onSetTimerState(timerState);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void onTimerStart() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_onTimerStart, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onTimerStart();
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void onCancelTimer() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_onCancelTimer, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onCancelTimer();
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void onSetOrientationState(int orientationState) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // The orientation is sent as a single int; neither side checks its range.
          _data.writeInt(orientationState);
          boolean _status = mRemote.transact(Stub.TRANSACTION_onSetOrientationState, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onSetOrientationState(orientationState);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void onBurstModeStart() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_onBurstModeStart, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onBurstModeStart();
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void onBurstModeStop(java.lang.String capturePath, android.graphics.Bitmap bitmap) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // The end of a burst uses the same layout as onPictureTaken: a nullable path, then a
          // flagged Bitmap.
          _data.writeString(capturePath);
          if ((bitmap!=null)) {
            _data.writeInt(1);
            bitmap.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_onBurstModeStop, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onBurstModeStop(capturePath, bitmap);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void onPictureTakenCount(int count) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // The count is sent unchecked as one int, so any value, negative included, passes
          // through unchanged.
          _data.writeInt(count);
          boolean _status = mRemote.transact(Stub.TRANSACTION_onPictureTakenCount, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onPictureTakenCount(count);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void onSetZoomLevel(double zoomLevel) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // writeDouble keeps the full double, so 2.5 arrives as exactly 2.5.
          _data.writeDouble(zoomLevel);
          boolean _status = mRemote.transact(Stub.TRANSACTION_onSetZoomLevel, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onSetZoomLevel(zoomLevel);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void onSetZoomRange(double minZoomLevel, double maxZoomLeve, double zoomStep) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Three doubles: minimum, maximum, step. The Stub assigns them by position, so only
          // their order ties each value to its parameter.
          _data.writeDouble(minZoomLevel);
          _data.writeDouble(maxZoomLeve);
          _data.writeDouble(zoomStep);
          boolean _status = mRemote.transact(Stub.TRANSACTION_onSetZoomRange, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onSetZoomRange(minZoomLevel, maxZoomLeve, zoomStep);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void onError(java.lang.String errorType) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(errorType);
          boolean _status = mRemote.transact(Stub.TRANSACTION_onError, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onError(errorType);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void onSetCurrentStates(java.lang.String modeName, int isSupported, java.lang.String lensState, java.lang.String flashState, java.lang.String timerState, double zoomLevel, double minZoomLevel, double maxZoomLevel, double zoomStep, int timestamp, int previewWidth, int previewHeight) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          // Writes the twelve values in parameter order, matching the twelve reads in the Stub
          // case. Adding a field means changing both sides and the interface method together.
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(modeName);
          _data.writeInt(isSupported);
          _data.writeString(lensState);
          _data.writeString(flashState);
          _data.writeString(timerState);
          _data.writeDouble(zoomLevel);
          _data.writeDouble(minZoomLevel);
          _data.writeDouble(maxZoomLevel);
          _data.writeDouble(zoomStep);
          _data.writeInt(timestamp);
          _data.writeInt(previewWidth);
          _data.writeInt(previewHeight);
          boolean _status = mRemote.transact(Stub.TRANSACTION_onSetCurrentStates, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onSetCurrentStates(modeName, isSupported, lensState, flashState, timerState, zoomLevel, minZoomLevel, maxZoomLevel, zoomStep, timestamp, previewWidth, previewHeight);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public boolean registerCallback(com.samsung.accessory.saproviders.sacameracontrolprovider.aidl.ICameraControlAidlCallback cb) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Sends the callback's Binder, or a null binder when cb is null; asInterface on the
          // serving side turns that back into a null callback.
          _data.writeStrongBinder((((cb!=null))?(cb.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_registerCallback, _data, _reply, 0);
          // On the fallback path the default implementation's own boolean is returned and the
          // reply is left unread.
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().registerCallback(cb);
          }
          _reply.readException();
          // Reads the int that the Stub wrote after the exception header: 1 becomes true and 0
          // becomes false.
          _result = (0!=_reply.readInt());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        // _result was copied out before finally recycled the reply, so returning it does not touch
        // the recycled parcel.
        return _result;
      }
      @Override public boolean unregisterCallback(com.samsung.accessory.saproviders.sacameracontrolprovider.aidl.ICameraControlAidlCallback cb) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongBinder((((cb!=null))?(cb.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_unregisterCallback, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().unregisterCallback(cb);
          }
          _reply.readException();
          _result = (0!=_reply.readInt());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      /**
       * One default implementation shared by every Proxy in the process; it stays null until
       * setDefaultImpl sets it.
       */
      public static com.samsung.accessory.saproviders.sacameracontrolprovider.aidl.ICameraControlAidl sDefaultImpl;
    }
    /**
     * Codes run in declaration order, one after another from IBinder.FIRST_CALL_TRANSACTION;
     * onPictureTaken, for example, is FIRST_CALL_TRANSACTION + 2. Inserting a method in the middle
     * renumbers every later one, so client and server must be built from the same list.
     */
    static final int TRANSACTION_onCameraStarted = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_onCameraTerminated = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_onPictureTaken = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_onStartRecording = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
    static final int TRANSACTION_onPauseRecording = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
    static final int TRANSACTION_onResumeRecording = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
    static final int TRANSACTION_onStopRecording = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
    static final int TRANSACTION_onSetCameraState = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
    static final int TRANSACTION_onSetPreviewState = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
    static final int TRANSACTION_onSetLensState = (android.os.IBinder.FIRST_CALL_TRANSACTION + 9);
    static final int TRANSACTION_onSetFlashState = (android.os.IBinder.FIRST_CALL_TRANSACTION + 10);
    static final int TRANSACTION_onSetTimerState = (android.os.IBinder.FIRST_CALL_TRANSACTION + 11);
    static final int TRANSACTION_onTimerStart = (android.os.IBinder.FIRST_CALL_TRANSACTION + 12);
    static final int TRANSACTION_onCancelTimer = (android.os.IBinder.FIRST_CALL_TRANSACTION + 13);
    static final int TRANSACTION_onSetOrientationState = (android.os.IBinder.FIRST_CALL_TRANSACTION + 14);
    static final int TRANSACTION_onBurstModeStart = (android.os.IBinder.FIRST_CALL_TRANSACTION + 15);
    static final int TRANSACTION_onBurstModeStop = (android.os.IBinder.FIRST_CALL_TRANSACTION + 16);
    static final int TRANSACTION_onPictureTakenCount = (android.os.IBinder.FIRST_CALL_TRANSACTION + 17);
    static final int TRANSACTION_onSetZoomLevel = (android.os.IBinder.FIRST_CALL_TRANSACTION + 18);
    static final int TRANSACTION_onSetZoomRange = (android.os.IBinder.FIRST_CALL_TRANSACTION + 19);
    static final int TRANSACTION_onError = (android.os.IBinder.FIRST_CALL_TRANSACTION + 20);
    static final int TRANSACTION_onSetCurrentStates = (android.os.IBinder.FIRST_CALL_TRANSACTION + 21);
    static final int TRANSACTION_registerCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 22);
    /**
     * The last of the 24 codes, FIRST_CALL_TRANSACTION + 23.
     */
    static final int TRANSACTION_unregisterCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 23);
    /**
     * Only the first non-null implementation is accepted. A later call, or a call with null,
     * returns false and leaves the installed one in place.
     */
    public static boolean setDefaultImpl(com.samsung.accessory.saproviders.sacameracontrolprovider.aidl.ICameraControlAidl impl) {
      if (Stub.Proxy.sDefaultImpl == null && impl != null) {
        Stub.Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }
    /**
     * Returns null until setDefaultImpl succeeds; until then proxies have no fallback.
     */
    public static com.samsung.accessory.saproviders.sacameracontrolprovider.aidl.ICameraControlAidl getDefaultImpl() {
      return Stub.Proxy.sDefaultImpl;
    }
  }
  /**
   * Every method declares RemoteException because a call through a Proxy can fail in transport. A
   * call on a stub in the same process goes straight to the implementation.
   */
  public void onCameraStarted() throws android.os.RemoteException;
  public void onCameraTerminated() throws android.os.RemoteException;
  /**
   * capturePath and bitmap may each be null after crossing Binder, because the proxy encodes a
   * null Bitmap as flag 0 and writes a null string as null.
   */
  public void onPictureTaken(java.lang.String capturePath, android.graphics.Bitmap bitmap) throws android.os.RemoteException;
  public void onStartRecording() throws android.os.RemoteException;
  public void onPauseRecording() throws android.os.RemoteException;
  public void onResumeRecording() throws android.os.RemoteException;
  /**
   * Carries two path strings only, filePath before thumbnailPath; no file contents travel with the
   * call.
   */
  public void onStopRecording(java.lang.String filePath, java.lang.String thumbnailPath) throws android.os.RemoteException;
  /**
   * isSupported is a plain int; its meaning rests with the two implementations.
   */
  public void onSetCameraState(java.lang.String modeName, int isSupported, int timestamp) throws android.os.RemoteException;
  public void onSetPreviewState(int previewWidth, int previewHeight) throws android.os.RemoteException;
  public void onSetLensState(java.lang.String lens) throws android.os.RemoteException;
  public void onSetFlashState(java.lang.String flashState) throws android.os.RemoteException;
  public void onSetTimerState(java.lang.String timerState) throws android.os.RemoteException;
  public void onTimerStart() throws android.os.RemoteException;
  public void onCancelTimer() throws android.os.RemoteException;
  public void onSetOrientationState(int orientationState) throws android.os.RemoteException;
  public void onBurstModeStart() throws android.os.RemoteException;
  public void onBurstModeStop(java.lang.String capturePath, android.graphics.Bitmap bitmap) throws android.os.RemoteException;
  public void onPictureTakenCount(int count) throws android.os.RemoteException;
  public void onSetZoomLevel(double zoomLevel) throws android.os.RemoteException;
  public void onSetZoomRange(double minZoomLevel, double maxZoomLeve, double zoomStep) throws android.os.RemoteException;
  public void onError(java.lang.String errorType) throws android.os.RemoteException;
  /**
   * Covers the fields of onSetCameraState, onSetLensState, onSetFlashState, onSetTimerState,
   * onSetZoomLevel, onSetZoomRange and onSetPreviewState in one transaction. Orientation is not
   * among them.
   */
  public void onSetCurrentStates(java.lang.String modeName, int isSupported, java.lang.String lensState, java.lang.String flashState, java.lang.String timerState, double zoomLevel, double minZoomLevel, double maxZoomLevel, double zoomStep, int timestamp, int previewWidth, int previewHeight) throws android.os.RemoteException;
  /**
   * Returns the implementation's answer; the Default implementation returns false.
   */
  public boolean registerCallback(com.samsung.accessory.saproviders.sacameracontrolprovider.aidl.ICameraControlAidlCallback cb) throws android.os.RemoteException;
  public boolean unregisterCallback(com.samsung.accessory.saproviders.sacameracontrolprovider.aidl.ICameraControlAidlCallback cb) throws android.os.RemoteException;
}
