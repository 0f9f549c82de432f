/*
 * Defines a Binder interface for installing, cancelling, removing, querying and launching apps,
 * with each call crossing processes as a numbered transaction. A client wraps the service's
 * IBinder with Stub.asInterface and calls the returned Proxy, which writes the interface token and
 * the arguments into a Parcel, makes a blocking transact, checks the reply for a remote exception
 * and only then reads a result. On the service side a subclass of Stub supplies the methods, and
 * onTransact reads each transaction's arguments in the order the Proxy wrote them, calls the
 * method and writes the outcome back. Requests that take an observer pass its binder along, so the
 * service can answer through ICheckAppInstallStateCallback, ICancelInstallCallback or
 * ICheckAppUnInstallStateCallback.
 */
package com.samsung.android.aidl;

import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import java.util.List;

/**
 * Store-facing service of the host manager: installs, removes and queries watch apps.
 */
public interface ICheckAppInstallState extends IInterface {
    /**
     * Each method has a fixed transaction code, counted from 1 in declaration order (this one is
     * 1, checkGMState is 22); Proxy and onTransact must use the same code and argument order, so
     * inserting or reordering methods changes which method a peer's call reaches.
     */
    void installViaPackageName(String hPackageName, ICheckAppInstallStateCallback observer) throws RemoteException;

    void installWGT(String absolutePathOfWGTFile, ICheckAppInstallStateCallback observer) throws RemoteException;

    void skipCompanionDeeplinkPopup(String pkgName, boolean skip) throws RemoteException;

    /**
     * The Uri may be null; the Proxy sends a presence marker ahead of it so the service receives
     * null instead of a broken parcel.
     */
    void installWGTOverN(Uri uri, ICheckAppInstallStateCallback observer) throws RemoteException;

    void installWGTinAPKOverN(String hPackageName, Uri uri, ICheckAppInstallStateCallback observer) throws RemoteException;

    String checkInstalledWGTVersionName(String appId) throws RemoteException;

    void checkGearState(String packageName, String fileSize, ICheckAppInstallStateCallback observer) throws RemoteException;

    void installWGTinAPK(String hPackageName, String signatureFilePath, ICheckAppInstallStateCallback observer) throws RemoteException;

    void installWGTinAPKFromGearStore(String hPackageName, String absolutePathOfAPKFile, String signatureFilePath, ICheckAppInstallStateCallback observer) throws RemoteException;

    /**
     * Returns whatever int the service writes; the meaning of each value is set by the service
     * implementation, not here.
     */
    int getInstallingState(String hPackageName) throws RemoteException;

    int getInstalledResult(String hPackageName) throws RemoteException;

    void cancelInstall(String hPackageName, ICancelInstallCallback observer) throws RemoteException;

    void prepareInstall(String hPackageName) throws RemoteException;

    String checkInstalledWGTVersion(String appId) throws RemoteException;

    /**
     * May come back as null rather than an empty list when the service returns null.
     */
    List<String> getInstalledWGTPackageInfo() throws RemoteException;

    byte[] getImageByteArray(String packageName) throws RemoteException;

    String getWearableInfo(int infoId) throws RemoteException;

    int isAppRemovable(String packageName, String appType) throws RemoteException;

    void removeApp(String hPackageName, String appType, ICheckAppUnInstallStateCallback observer) throws RemoteException;

    boolean isAppExecutable(String packageName, boolean isProviderAppInstalled) throws RemoteException;

    int executeApp(String packageName, boolean isProviderAppInstalled) throws RemoteException;

    int checkGMState() throws RemoteException;

    /**
     * Service-side base: a subclass implements the interface methods, and the Binder framework
     * hands incoming calls to onTransact, which dispatches them by code.
     */
    public static abstract class Stub extends Binder implements ICheckAppInstallState {
        /**
         * Written as the first item of every request and returned for INTERFACE_TRANSACTION; it
         * also keys attachInterface and queryLocalInterface, so both sides must use the identical
         * string or enforceInterface rejects each call.
         */
        private static final String DESCRIPTOR = "com.samsung.android.aidl.ICheckAppInstallState";

        private static class Proxy implements ICheckAppInstallState {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Every Proxy method follows the same steps: obtain two pooled parcels, write the
             * token and then the arguments, transact with flags 0 so the thread waits for the
             * reply, then call readException before reading any result.
             */
            public void installViaPackageName(String hPackageName, ICheckAppInstallStateCallback observer) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(hPackageName);
                    // A null observer goes out as a null binder; on the service side
                    // asInterface(null) returns null, so the implementation receives a null
                    // observer.
                    _data.writeStrongBinder(observer != null ? observer.asBinder() : null);
                    // Code 1 must match case 1 in onTransact; a code the service does not know
                    // falls to Binder.onTransact and no method runs.
                    this.mRemote.transact(1, _data, _reply, 0);
                    // Rethrows an exception the service side recorded in the reply; it must be the
                    // first read, because onTransact writes the no-exception header before any
                    // result.
                    _reply.readException();
                } finally {
                    // The finally block returns both parcels to the pool even when transact or
                    // readException throws; any result has already been read, since the return
                    // value is computed before finally runs.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void installWGT(String absolutePathOfWGTFile, ICheckAppInstallStateCallback observer) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(absolutePathOfWGTFile);
                    _data.writeStrongBinder(observer != null ? observer.asBinder() : null);
                    this.mRemote.transact(2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void skipCompanionDeeplinkPopup(String pkgName, boolean skip) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(pkgName);
                    // Booleans travel as ints, 1 or 0; case 3 treats any nonzero value as true.
                    _data.writeInt(skip ? 1 : 0);
                    this.mRemote.transact(3, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void installWGTOverN(Uri uri, ICheckAppInstallStateCallback observer) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Presence marker, then the Uri: for a null uri only 0 is written, and case 4
                    // reads 0 and passes null; for a non-null uri it writes 1 followed by the
                    // Uri's own parcel form.
                    if (uri != null) { _data.writeInt(1); uri.writeToParcel(_data, 0); } else { _data.writeInt(0); }
                    _data.writeStrongBinder(observer != null ? observer.asBinder() : null);
                    this.mRemote.transact(4, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void installWGTinAPKOverN(String hPackageName, Uri uri, ICheckAppInstallStateCallback observer) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(hPackageName);
                    // Order here is name, marker with optional Uri, then observer binder, which is
                    // exactly the order case 5 reads them in.
                    if (uri != null) { _data.writeInt(1); uri.writeToParcel(_data, 0); } else { _data.writeInt(0); }
                    _data.writeStrongBinder(observer != null ? observer.asBinder() : null);
                    this.mRemote.transact(5, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public String checkInstalledWGTVersionName(String appId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(appId);
                    this.mRemote.transact(6, _data, _reply, 0);
                    _reply.readException();
                    // Read only after readException succeeds; the string can be null if the
                    // service returned null.
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void checkGearState(String packageName, String fileSize, ICheckAppInstallStateCallback observer) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeString(fileSize);
                    _data.writeStrongBinder(observer != null ? observer.asBinder() : null);
                    this.mRemote.transact(7, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void installWGTinAPK(String hPackageName, String signatureFilePath, ICheckAppInstallStateCallback observer) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(hPackageName);
                    _data.writeString(signatureFilePath);
                    _data.writeStrongBinder(observer != null ? observer.asBinder() : null);
                    this.mRemote.transact(8, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void installWGTinAPKFromGearStore(String hPackageName, String absolutePathOfAPKFile, String signatureFilePath, ICheckAppInstallStateCallback observer) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(hPackageName);
                    _data.writeString(absolutePathOfAPKFile);
                    _data.writeString(signatureFilePath);
                    _data.writeStrongBinder(observer != null ? observer.asBinder() : null);
                    this.mRemote.transact(9, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public int getInstallingState(String hPackageName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(hPackageName);
                    this.mRemote.transact(10, _data, _reply, 0);
                    _reply.readException();
                    // The int is returned unchanged; this layer gives no meaning to its values.
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public int getInstalledResult(String hPackageName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(hPackageName);
                    this.mRemote.transact(11, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void cancelInstall(String hPackageName, ICancelInstallCallback observer) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(hPackageName);
                    _data.writeStrongBinder(observer != null ? observer.asBinder() : null);
                    // The ICancelInstallCallback binder goes out as a strong binder, so case 12
                    // can rebuild it with ICancelInstallCallback.Stub.asInterface.
                    this.mRemote.transact(12, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void prepareInstall(String hPackageName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(hPackageName);
                    this.mRemote.transact(13, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public String checkInstalledWGTVersion(String appId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(appId);
                    this.mRemote.transact(14, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public List<String> getInstalledWGTPackageInfo() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(15, _data, _reply, 0);
                    _reply.readException();
                    // Rebuilds the list that case 15 wrote with writeStringList; a null list on
                    // the service side comes back as null, not as an empty list.
                    return _reply.createStringArrayList();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public byte[] getImageByteArray(String packageName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(packageName);
                    this.mRemote.transact(16, _data, _reply, 0);
                    _reply.readException();
                    // Rebuilds the array case 16 wrote with writeByteArray; a null array there
                    // arrives as null here.
                    return _reply.createByteArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public String getWearableInfo(int infoId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(infoId);
                    this.mRemote.transact(17, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public int isAppRemovable(String packageName, String appType) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeString(appType);
                    this.mRemote.transact(18, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void removeApp(String hPackageName, String appType, ICheckAppUnInstallStateCallback observer) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(hPackageName);
                    _data.writeString(appType);
                    _data.writeStrongBinder(observer != null ? observer.asBinder() : null);
                    this.mRemote.transact(19, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public boolean isAppExecutable(String packageName, boolean isProviderAppInstalled) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeInt(isProviderAppInstalled ? 1 : 0);
                    this.mRemote.transact(20, _data, _reply, 0);
                    _reply.readException();
                    // Case 20 writes 1 for true and 0 for false, so any nonzero int is read as
                    // true.
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public int executeApp(String packageName, boolean isProviderAppInstalled) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeInt(isProviderAppInstalled ? 1 : 0);
                    this.mRemote.transact(21, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public int checkGMState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(22, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

        }

        /**
         * Registers this object under DESCRIPTOR, so queryLocalInterface on this binder returns it
         * and asInterface in the same process can skip the Proxy.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the binder's own object when it is a local
         * ICheckAppInstallState (calls are then direct, with no parceling), and otherwise a new
         * Proxy around the binder on each call.
         */
        public static ICheckAppInstallState asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof ICheckAppInstallState)) {
                return new Proxy(obj);
            }
            return (ICheckAppInstallState) iin;
        }

        /**
         * The Stub is itself the binder that clients receive and pass to asInterface.
         */
        public IBinder asBinder() {
            return this;
        }

        /**
         * Each case checks the token, reads the arguments in the Proxy's order, calls the
         * implementation, then writes the no-exception header and any result in that order; when
         * the implementation throws, the Binder framework can report the exception in the reply
         * instead, which the Proxy's readException rethrows.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1: {
                    // Rejects a parcel whose leading token is not this interface's descriptor
                    // before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    // For a caller in another process this yields a Proxy of the callback, for one
                    // in the same process the caller's own Stub, and null when the Proxy sent a
                    // null binder.
                    ICheckAppInstallStateCallback _arg1 = ICheckAppInstallStateCallback.Stub.asInterface(data.readStrongBinder());
                    installViaPackageName(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    ICheckAppInstallStateCallback _arg1 = ICheckAppInstallStateCallback.Stub.asInterface(data.readStrongBinder());
                    installWGT(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case 3: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    boolean _arg1 = data.readInt() != 0;
                    skipCompanionDeeplinkPopup(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case 4: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the presence marker the Proxy wrote: 0 gives a null Uri, any other
                    // value means a Uri follows and is rebuilt through Uri.CREATOR.
                    Uri _arg0 = (data.readInt() != 0 ? Uri.CREATOR.createFromParcel(data) : null);
                    ICheckAppInstallStateCallback _arg1 = ICheckAppInstallStateCallback.Stub.asInterface(data.readStrongBinder());
                    installWGTOverN(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case 5: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    Uri _arg1 = (data.readInt() != 0 ? Uri.CREATOR.createFromParcel(data) : null);
                    ICheckAppInstallStateCallback _arg2 = ICheckAppInstallStateCallback.Stub.asInterface(data.readStrongBinder());
                    installWGTinAPKOverN(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case 6: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    String _result = checkInstalledWGTVersionName(_arg0);
                    reply.writeNoException();
                    // The result goes after the no-exception header, matching the Proxy's
                    // readException then readString order.
                    reply.writeString(_result);
                    return true;
                }
                case 7: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    ICheckAppInstallStateCallback _arg2 = ICheckAppInstallStateCallback.Stub.asInterface(data.readStrongBinder());
                    checkGearState(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case 8: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    ICheckAppInstallStateCallback _arg2 = ICheckAppInstallStateCallback.Stub.asInterface(data.readStrongBinder());
                    installWGTinAPK(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case 9: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    String _arg2 = data.readString();
                    ICheckAppInstallStateCallback _arg3 = ICheckAppInstallStateCallback.Stub.asInterface(data.readStrongBinder());
                    installWGTinAPKFromGearStore(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    return true;
                }
                case 10: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    int _result = getInstallingState(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case 11: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    int _result = getInstalledResult(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case 12: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    // The cancel observer uses its own interface's asInterface, since its binder
                    // carries ICancelInstallCallback's descriptor, not the install callback's.
                    ICancelInstallCallback _arg1 = ICancelInstallCallback.Stub.asInterface(data.readStrongBinder());
                    cancelInstall(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case 13: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    prepareInstall(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case 14: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    String _result = checkInstalledWGTVersion(_arg0);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case 15: {
                    data.enforceInterface(DESCRIPTOR);
                    List<String> _result = getInstalledWGTPackageInfo();
                    reply.writeNoException();
                    // A null list is written with a marker that createStringArrayList on the Proxy
                    // turns back into null.
                    reply.writeStringList(_result);
                    return true;
                }
                case 16: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    byte[] _result = getImageByteArray(_arg0);
                    reply.writeNoException();
                    reply.writeByteArray(_result);
                    return true;
                }
                case 17: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    String _result = getWearableInfo(_arg0);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case 18: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    int _result = isAppRemovable(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case 19: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    ICheckAppUnInstallStateCallback _arg2 = ICheckAppUnInstallStateCallback.Stub.asInterface(data.readStrongBinder());
                    removeApp(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case 20: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    boolean _arg1 = data.readInt() != 0;
                    boolean _result = isAppExecutable(_arg0, _arg1);
                    reply.writeNoException();
                    // Encodes the boolean as 1 or 0 for the Proxy's readInt() != 0 check.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case 21: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    boolean _arg1 = data.readInt() != 0;
                    int _result = executeApp(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case 22: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = checkGMState();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                // Standard Binder request for the interface name; it is answered without reading
                // the data parcel or checking a token.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Binder.onTransact handles the remaining framework codes and returns false
                    // for any unknown code, which tells the caller the transaction was not
                    // handled.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
