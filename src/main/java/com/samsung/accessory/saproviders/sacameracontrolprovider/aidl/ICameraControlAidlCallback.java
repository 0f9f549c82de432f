/*
 * This file is auto-generated.  DO NOT MODIFY.
 */
package com.samsung.accessory.saproviders.sacameracontrolprovider.aidl;
/**
 * Defines a binder contract of 23 void calls for camera control requests, such as recording,
 * taking pictures, flash, lens, timer, focus and zoom, and for launch and termination notices. A
 * caller in another process gets a Proxy from asInterface; each Proxy method writes the interface
 * token and its arguments into a Parcel and makes a blocking transact call. The receiving Stub's
 * onTransact checks the token, reads the arguments in the same order, calls the matching abstract
 * method and writes a no-exception status that the Proxy's readException consumes. Both sides must
 * agree on DESCRIPTOR and on the TRANSACTION_ codes. A process-wide fallback registered once
 * through setDefaultImpl runs locally only when a Proxy's transact returns false.
 */
public interface ICameraControlAidlCallback extends android.os.IInterface
{
  /** Default implementation for ICameraControlAidlCallback. */
  public static class Default implements com.samsung.accessory.saproviders.sacameracontrolprovider.aidl.ICameraControlAidlCallback
  {
    /**
     * Every method of Default does nothing and returns, so calls made on it are silently dropped;
     * this makes it usable as the setDefaultImpl fallback or as a base class that overrides only
     * the calls it cares about.
     */
    @Override public void requestCurrentStates() throws android.os.RemoteException
    {
    }
    @Override public void requestStartRecording() throws android.os.RemoteException
    {
    }
    @Override public void requestPauseRecording() throws android.os.RemoteException
    {
    }
    @Override public void requestResumeRecording() throws android.os.RemoteException
    {
    }
    @Override public void requestStopRecording() throws android.os.RemoteException
    {
    }
    @Override public void requestTakePicture() throws android.os.RemoteException
    {
    }
    @Override public void requestCameraTerminate() throws android.os.RemoteException
    {
    }
    @Override public void notifyControllerAppLaunched() throws android.os.RemoteException
    {
    }
    @Override public void notifyControllerAppTerminated() throws android.os.RemoteException
    {
    }
    @Override public void notifyControllerWidgetLaunched() throws android.os.RemoteException
    {
    }
    @Override public void notifyControllerWidgetTerminated() throws android.os.RemoteException
    {
    }
    @Override public void notifyProviderLaunched() throws android.os.RemoteException
    {
    }
    @Override public void notifyProviderTerminated() throws android.os.RemoteException
    {
    }
    /**
     * The device name is ignored here; a subclass must override this to act on it.
     */
    @Override public void notifySuccessMirroring(java.lang.String deviceName) throws android.os.RemoteException
    {
    }
    @Override public void setFlashState(java.lang.String flashState) throws android.os.RemoteException
    {
    }
    @Override public void setLensState(java.lang.String lens) throws android.os.RemoteException
    {
    }
    @Override public void setTimerState(java.lang.String timerState) throws android.os.RemoteException
    {
    }
    /**
     * The touch coordinates are discarded; nothing here validates or clamps them.
     */
    @Override public void setTouchFocus(float x, float y) throws android.os.RemoteException
    {
    }
    @Override public void setZoomLevel(double zoomLevel) throws android.os.RemoteException
    {
    }
    @Override public void requestCancelTimer() throws android.os.RemoteException
    {
    }
    @Override public void requestSwitchToPhoto() throws android.os.RemoteException
    {
    }
    @Override public void requestBurstModeStart() throws android.os.RemoteException
    {
    }
    @Override public void requestBurstModeStop() throws android.os.RemoteException
    {
    }
    /**
     * Default has no Binder behind it, so it can act only as a local object and cannot serve as a
     * transport endpoint.
     */
    @Override
    public android.os.IBinder asBinder() {
      // Returns null rather than a binder; code that needs an IBinder from this object receives
      // nothing usable.
      return null;
    }
  }
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements com.samsung.accessory.saproviders.sacameracontrolprovider.aidl.ICameraControlAidlCallback
  {
    /**
     * This token is written first by every Proxy call and checked by enforceInterface in every
     * Stub case. It is also the key queryLocalInterface uses in asInterface, so both processes
     * must use exactly the same string or every call is rejected.
     */
    private static final java.lang.String DESCRIPTOR = "com.samsung.accessory.saproviders.sacameracontrolprovider.aidl.ICameraControlAidlCallback";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      // Registering this object under DESCRIPTOR lets queryLocalInterface return it directly, so
      // asInterface in the same process hands back the object itself instead of wrapping it in a
      // Proxy.
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.samsung.accessory.saproviders.sacameracontrolprovider.aidl.ICameraControlAidlCallback interface,
     * generating a proxy if needed.
     */
    public static com.samsung.accessory.saproviders.sacameracontrolprovider.aidl.ICameraControlAidlCallback asInterface(android.os.IBinder obj)
    {
      // A null binder yields null rather than a Proxy, so callers must check the result before
      // use.
      if ((obj==null)) {
        return null;
      }
      // This is non-null only when the binder lives in this process and was attached with the same
      // descriptor, which is what the Stub constructor does.
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      // The instanceof check guards against a local object registered under this descriptor that
      // does not implement this interface; such an object falls through to the Proxy path.
      if (((iin!=null)&&(iin instanceof com.samsung.accessory.saproviders.sacameracontrolprovider.aidl.ICameraControlAidlCallback))) {
        return ((com.samsung.accessory.saproviders.sacameracontrolprovider.aidl.ICameraControlAidlCallback)iin);
      }
      // For a remote binder a new Proxy is created on every call and nothing is cached; two calls
      // give two wrappers around the same binder.
      return new com.samsung.accessory.saproviders.sacameracontrolprovider.aidl.ICameraControlAidlCallback.Stub.Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      // The Stub is its own binder, so a Stub passed to another process is transported as this
      // object.
      return this;
    }
    /**
     * The code selects the method. Each case reads its arguments in exactly the order the matching
     * Proxy method wrote them and returns true once handled. Codes not listed here go to Binder's
     * own handling, which covers framework codes and otherwise returns false.
     */
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      java.lang.String descriptor = DESCRIPTOR;
      switch (code)
      {
        // Answers a descriptor query by writing the descriptor, without checking any token,
        // because this framework transaction carries none.
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(descriptor);
          return true;
        }
        case TRANSACTION_requestCurrentStates:
        {
          // enforceInterface reads the token the Proxy wrote first and throws SecurityException if
          // it differs from DESCRIPTOR. It must run before any argument is read, because the token
          // sits ahead of the arguments in the Parcel.
          data.enforceInterface(descriptor);
          this.requestCurrentStates();
          // This writes the status header that the Proxy's readException reads first; if it were
          // left out, the caller would misread the reply. An exception thrown by the method above
          // skips this line, and the Binder framework reports that exception instead.
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_requestStartRecording:
        {
          data.enforceInterface(descriptor);
          this.requestStartRecording();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_requestPauseRecording:
        {
          data.enforceInterface(descriptor);
          this.requestPauseRecording();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_requestResumeRecording:
        {
          data.enforceInterface(descriptor);
          this.requestResumeRecording();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_requestStopRecording:
        {
          data.enforceInterface(descriptor);
          this.requestStopRecording();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_requestTakePicture:
        {
          data.enforceInterface(descriptor);
          this.requestTakePicture();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_requestCameraTerminate:
        {
          data.enforceInterface(descriptor);
          this.requestCameraTerminate();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_notifyControllerAppLaunched:
        {
          data.enforceInterface(descriptor);
          this.notifyControllerAppLaunched();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_notifyControllerAppTerminated:
        {
          data.enforceInterface(descriptor);
          this.notifyControllerAppTerminated();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_notifyControllerWidgetLaunched:
        {
          data.enforceInterface(descriptor);
          this.notifyControllerWidgetLaunched();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_notifyControllerWidgetTerminated:
        {
          data.enforceInterface(descriptor);
          this.notifyControllerWidgetTerminated();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_notifyProviderLaunched:
        {
          data.enforceInterface(descriptor);
          this.notifyProviderLaunched();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_notifyProviderTerminated:
        {
          data.enforceInterface(descriptor);
          this.notifyProviderTerminated();
          reply.writeNoException();
          return true;
        }
        // The single String argument is read after the token, mirroring the Proxy, which writes
        // deviceName right after writeInterfaceToken.
        case TRANSACTION_notifySuccessMirroring:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          // readString gives null when the sender wrote a null String, so the implementation must
          // accept null.
          _arg0 = data.readString();
          this.notifySuccessMirroring(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_setFlashState:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          this.setFlashState(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_setLensState:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          this.setLensState(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_setTimerState:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          this.setTimerState(_arg0);
          reply.writeNoException();
          return true;
        }
        // x is read before y because the Proxy writes x first. For setTouchFocus(0.25f, 0.75f) the
        // Parcel holds 0.25 then 0.75, giving _arg0 = 0.25 and _arg1 = 0.75; swapping the reads
        // here or the writes in the Proxy would swap the coordinates.
        case TRANSACTION_setTouchFocus:
        {
          data.enforceInterface(descriptor);
          float _arg0;
          _arg0 = data.readFloat();
          float _arg1;
          _arg1 = data.readFloat();
          this.setTouchFocus(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_setZoomLevel:
        {
          // The zoom level crosses the binder as a full double, so no precision is lost between
          // the two sides.
          data.enforceInterface(descriptor);
          double _arg0;
          _arg0 = data.readDouble();
          this.setZoomLevel(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_requestCancelTimer:
        {
          data.enforceInterface(descriptor);
          this.requestCancelTimer();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_requestSwitchToPhoto:
        {
          data.enforceInterface(descriptor);
          this.requestSwitchToPhoto();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_requestBurstModeStart:
        {
          data.enforceInterface(descriptor);
          this.requestBurstModeStart();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_requestBurstModeStop:
        {
          data.enforceInterface(descriptor);
          this.requestBurstModeStop();
          reply.writeNoException();
          return true;
        }
        default:
        {
          // Unknown codes, for example one from a peer that declares more methods, are left to
          // Binder. A false result there is what makes a remote Proxy's transact return false and
          // fall back to the default implementation.
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    /**
     * Proxy is the caller-side view of a remote Stub. Every method passes flags 0, so it is a
     * two-way call that blocks the calling thread until the remote method returns or the transport
     * fails.
     */
    private static class Proxy implements com.samsung.accessory.saproviders.sacameracontrolprovider.aidl.ICameraControlAidlCallback
    {
      /**
       * Set once in the constructor and never reassigned; every call goes through this binder.
       */
      private android.os.IBinder mRemote;
      Proxy(android.os.IBinder remote)
      {
        mRemote = remote;
      }
      @Override public android.os.IBinder asBinder()
      {
        // Returns the wrapped remote binder, so calling asInterface on it again produces an
        // equivalent Proxy.
        return mRemote;
      }
      /**
       * This is not part of the interface; it returns the local constant and makes no remote call.
       */
      public java.lang.String getInterfaceDescriptor()
      {
        return DESCRIPTOR;
      }
      /**
       * Each Proxy method below follows the same steps: obtain two Parcels, write the token and
       * the arguments, call transact, use the fallback if the call was not handled, read the
       * status, and recycle both Parcels.
       */
      @Override public void requestCurrentStates() throws android.os.RemoteException
      {
        // Parcels come from a shared pool; the finally block returns them on every path, including
        // the early fallback return and any exception.
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          // The token has to be the first thing in the Parcel, because the Stub's enforceInterface
          // reads it before any argument.
          _data.writeInterfaceToken(DESCRIPTOR);
          // transact throws RemoteException, for example when the remote process has died. It
          // returns false when the remote side did not handle the code.
          boolean _status = mRemote.transact(Stub.TRANSACTION_requestCurrentStates, _data, _reply, 0);
          // The fallback is used only when the call was not handled and a default is registered.
          // When transact returns false and no default exists, execution continues to
          // readException on the reply.
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().requestCurrentStates();
            return;
          }
          // readException reads the status header written by writeNoException, or rethrows the
          // exception the remote side reported, so remote failures surface here in the caller.
          _reply.readException();
        }
        finally {
          // Both Parcels are recycled here; they must not be used after this point, because the
          // pool may hand them to another caller.
          _reply.recycle();
          _data.recycle();
        }
      }
      /**
       * Same sequence as requestCurrentStates; only the transaction code and the fallback method
       * differ.
       */
      @Override public void requestStartRecording() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_requestStartRecording, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().requestStartRecording();
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void requestPauseRecording() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_requestPauseRecording, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().requestPauseRecording();
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void requestResumeRecording() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_requestResumeRecording, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().requestResumeRecording();
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void requestStopRecording() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_requestStopRecording, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().requestStopRecording();
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void requestTakePicture() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_requestTakePicture, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().requestTakePicture();
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void requestCameraTerminate() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_requestCameraTerminate, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().requestCameraTerminate();
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      /**
       * The notify calls use the same blocking two-way sequence, so a notification also waits for
       * the receiver to finish handling it.
       */
      @Override public void notifyControllerAppLaunched() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_notifyControllerAppLaunched, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().notifyControllerAppLaunched();
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void notifyControllerAppTerminated() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_notifyControllerAppTerminated, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().notifyControllerAppTerminated();
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void notifyControllerWidgetLaunched() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_notifyControllerWidgetLaunched, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().notifyControllerWidgetLaunched();
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void notifyControllerWidgetTerminated() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_notifyControllerWidgetTerminated, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().notifyControllerWidgetTerminated();
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void notifyProviderLaunched() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_notifyProviderLaunched, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().notifyProviderLaunched();
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void notifyProviderTerminated() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_notifyProviderTerminated, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().notifyProviderTerminated();
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      /**
       * Calls with arguments differ only in writing those arguments after the token and before
       * transact.
       */
      @Override public void notifySuccessMirroring(java.lang.String deviceName) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // writeString also accepts null, and the Stub then reads it back as null.
          _data.writeString(deviceName);
          boolean _status = mRemote.transact(Stub.TRANSACTION_notifySuccessMirroring, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            // The fallback receives the original argument directly; the already-written Parcel is
            // discarded with the rest.
            getDefaultImpl().notifySuccessMirroring(deviceName);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void setFlashState(java.lang.String flashState) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // The string is sent as is; no value is checked on this side.
          _data.writeString(flashState);
          boolean _status = mRemote.transact(Stub.TRANSACTION_setFlashState, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().setFlashState(flashState);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void setLensState(java.lang.String lens) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(lens);
          boolean _status = mRemote.transact(Stub.TRANSACTION_setLensState, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().setLensState(lens);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void setTimerState(java.lang.String timerState) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(timerState);
          boolean _status = mRemote.transact(Stub.TRANSACTION_setTimerState, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().setTimerState(timerState);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void setTouchFocus(float x, float y) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // x is written before y to match the read order in the Stub's setTouchFocus case.
          _data.writeFloat(x);
          _data.writeFloat(y);
          boolean _status = mRemote.transact(Stub.TRANSACTION_setTouchFocus, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().setTouchFocus(x, y);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void setZoomLevel(double zoomLevel) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Written as a double to match the Stub's readDouble; changing the type on one side only
          // would shift or corrupt the read.
          _data.writeDouble(zoomLevel);
          boolean _status = mRemote.transact(Stub.TRANSACTION_setZoomLevel, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().setZoomLevel(zoomLevel);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      /**
       * From here on the calls take no arguments, so the Parcel carries only the token.
       */
      @Override public void requestCancelTimer() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_requestCancelTimer, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().requestCancelTimer();
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void requestSwitchToPhoto() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_requestSwitchToPhoto, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().requestSwitchToPhoto();
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void requestBurstModeStart() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_requestBurstModeStart, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().requestBurstModeStart();
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      /**
       * This is the last method and uses the highest transaction code.
       */
      @Override public void requestBurstModeStop() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_requestBurstModeStop, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().requestBurstModeStop();
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      /**
       * A single static slot shared by every Proxy in the process. It stays null until
       * setDefaultImpl succeeds, and from then on every Proxy's failed transact is routed to it.
       */
      public static com.samsung.accessory.saproviders.sacameracontrolprovider.aidl.ICameraControlAidlCallback sDefaultImpl;
    }
    /**
     * Codes are numbered consecutively from FIRST_CALL_TRANSACTION in declaration order, and both
     * processes must agree on them. Because FIRST_CALL_TRANSACTION is 1, setZoomLevel's code is 1
     * + 18 = 19. Inserting a method anywhere other than the end would shift the codes of every
     * later method and make peers built with the old numbering call the wrong method.
     */
    static final int TRANSACTION_requestCurrentStates = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_requestStartRecording = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_requestPauseRecording = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_requestResumeRecording = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
    static final int TRANSACTION_requestStopRecording = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
    static final int TRANSACTION_requestTakePicture = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
    static final int TRANSACTION_requestCameraTerminate = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
    static final int TRANSACTION_notifyControllerAppLaunched = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
    static final int TRANSACTION_notifyControllerAppTerminated = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
    static final int TRANSACTION_notifyControllerWidgetLaunched = (android.os.IBinder.FIRST_CALL_TRANSACTION + 9);
    static final int TRANSACTION_notifyControllerWidgetTerminated = (android.os.IBinder.FIRST_CALL_TRANSACTION + 10);
    static final int TRANSACTION_notifyProviderLaunched = (android.os.IBinder.FIRST_CALL_TRANSACTION + 11);
    static final int TRANSACTION_notifyProviderTerminated = (android.os.IBinder.FIRST_CALL_TRANSACTION + 12);
    static final int TRANSACTION_notifySuccessMirroring = (android.os.IBinder.FIRST_CALL_TRANSACTION + 13);
    static final int TRANSACTION_setFlashState = (android.os.IBinder.FIRST_CALL_TRANSACTION + 14);
    static final int TRANSACTION_setLensState = (android.os.IBinder.FIRST_CALL_TRANSACTION + 15);
    static final int TRANSACTION_setTimerState = (android.os.IBinder.FIRST_CALL_TRANSACTION + 16);
    static final int TRANSACTION_setTouchFocus = (android.os.IBinder.FIRST_CALL_TRANSACTION + 17);
    static final int TRANSACTION_setZoomLevel = (android.os.IBinder.FIRST_CALL_TRANSACTION + 18);
    static final int TRANSACTION_requestCancelTimer = (android.os.IBinder.FIRST_CALL_TRANSACTION + 19);
    static final int TRANSACTION_requestSwitchToPhoto = (android.os.IBinder.FIRST_CALL_TRANSACTION + 20);
    static final int TRANSACTION_requestBurstModeStart = (android.os.IBinder.FIRST_CALL_TRANSACTION + 21);
    /**
     * The last code is FIRST_CALL_TRANSACTION + 22, so the 23 methods use codes 1 through 23; a
     * new method would take + 23.
     */
    static final int TRANSACTION_requestBurstModeStop = (android.os.IBinder.FIRST_CALL_TRANSACTION + 22);
    /**
     * Only the first non-null impl is accepted. Once a default is set, any later call returns
     * false and leaves it in place, and passing null always returns false without clearing it. For
     * example, setDefaultImpl(a) returns true, then setDefaultImpl(b) returns false and a stays in
     * place.
     */
    public static boolean setDefaultImpl(com.samsung.accessory.saproviders.sacameracontrolprovider.aidl.ICameraControlAidlCallback impl) {
      if (Stub.Proxy.sDefaultImpl == null && impl != null) {
        Stub.Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }
    /**
     * Returns null until setDefaultImpl has succeeded; Proxy methods check for null before using
     * it.
     */
    public static com.samsung.accessory.saproviders.sacameracontrolprovider.aidl.ICameraControlAidlCallback getDefaultImpl() {
      return Stub.Proxy.sDefaultImpl;
    }
  }
  /**
   * Every method returns void and declares RemoteException. Through a Proxy the caller blocks
   * until the remote call finishes and may see transport failures or rethrown remote exceptions;
   * on a local object from asInterface the call is a plain method call.
   */
  public void requestCurrentStates() throws android.os.RemoteException;
  public void requestStartRecording() throws android.os.RemoteException;
  public void requestPauseRecording() throws android.os.RemoteException;
  public void requestResumeRecording() throws android.os.RemoteException;
  public void requestStopRecording() throws android.os.RemoteException;
  public void requestTakePicture() throws android.os.RemoteException;
  public void requestCameraTerminate() throws android.os.RemoteException;
  /**
   * The notify methods carry no data; the event is identified only by which method is called.
   */
  public void notifyControllerAppLaunched() throws android.os.RemoteException;
  public void notifyControllerAppTerminated() throws android.os.RemoteException;
  public void notifyControllerWidgetLaunched() throws android.os.RemoteException;
  public void notifyControllerWidgetTerminated() throws android.os.RemoteException;
  public void notifyProviderLaunched() throws android.os.RemoteException;
  public void notifyProviderTerminated() throws android.os.RemoteException;
  public void notifySuccessMirroring(java.lang.String deviceName) throws android.os.RemoteException;
  /**
   * Flash, lens and timer states travel as free-form strings; this interface defines no allowed
   * values and checks none.
   */
  public void setFlashState(java.lang.String flashState) throws android.os.RemoteException;
  public void setLensState(java.lang.String lens) throws android.os.RemoteException;
  public void setTimerState(java.lang.String timerState) throws android.os.RemoteException;
  /**
   * The coordinates pass through unchanged; any range or coordinate space is up to the
   * implementation.
   */
  public void setTouchFocus(float x, float y) throws android.os.RemoteException;
  /**
   * The zoom level is passed through without bounds checks on either side of the binder.
   */
  public void setZoomLevel(double zoomLevel) throws android.os.RemoteException;
  public void requestCancelTimer() throws android.os.RemoteException;
  public void requestSwitchToPhoto() throws android.os.RemoteException;
  public void requestBurstModeStart() throws android.os.RemoteException;
  public void requestBurstModeStop() throws android.os.RemoteException;
}
