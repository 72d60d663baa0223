/*
 * The interface AppLockerRemoteService serves to bound clients (the face-ID companion app among them),
 * written out as the aidl tool generates it from IRemoteService.aidl: Stub (service side) and Proxy
 * (client side).
 */
package com.aidl.remote;

/**
 * Every method is a two-way call with no return value: the Proxy writes the interface token and
 * the arguments, then transacts and waits. The Stub reads the arguments back in the same order and
 * runs the implementation, and any exception it reports comes back to the caller out of
 * readException.
 */
public interface IRemoteService extends android.os.IInterface {

    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements com.aidl.remote.IRemoteService {
        /**
         * Each Proxy call writes this token first and each Stub case checks it with
         * enforceInterface, so both ends must use the same string or the call is rejected with an
         * exception.
         */
        private static final java.lang.String DESCRIPTOR = "com.aidl.remote.IRemoteService";

        /** Construct the stub and attach it to the interface. */
        public Stub() {
            // Registering the stub here makes queryLocalInterface on this binder return the stub
            // itself, which is how asInterface recognises a caller in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into a com.aidl.remote.IRemoteService interface, generating a proxy if needed.
         */
        public static com.aidl.remote.IRemoteService asInterface(android.os.IBinder obj) {
            // A null binder gives null, so callers must check the result before calling through
            // it.
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // In the same process the stub is returned directly and calls skip parceling
            // altogether; any other binder gets a Proxy that parcels each call.
            if (((iin != null) && (iin instanceof com.aidl.remote.IRemoteService))) {
                return ((com.aidl.remote.IRemoteService) iin);
            }
            return new com.aidl.remote.IRemoteService.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
                throws android.os.RemoteException {
            java.lang.String descriptor = DESCRIPTOR;
            // Dispatch on the transaction code. Each case checks the token, reads the arguments in
            // exactly the order the Proxy wrote them, calls the implementation and writes the
            // success marker that the Proxy's readException expects.
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // The framework's descriptor query is answered without a token check.
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_reportCount: {
                    data.enforceInterface(descriptor);
                    int _arg0;
                    _arg0 = data.readInt();
                    java.lang.String _arg1;
                    // appId is read after cnt, matching the write order in Proxy.reportCount;
                    // swapping either side would misread the parcel.
                    _arg1 = data.readString();
                    this.reportCount(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_updateCount: {
                    data.enforceInterface(descriptor);
                    int _arg0;
                    _arg0 = data.readInt();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    this.updateCount(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendCommand: {
                    data.enforceInterface(descriptor);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    this.sendCommand(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_executeCommand: {
                    data.enforceInterface(descriptor);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    this.executeCommand(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setRegistered: {
                    data.enforceInterface(descriptor);
                    boolean _arg0;
                    // Booleans travel as ints, and any non-zero value reads as true, which matches
                    // the Proxy's 1 or 0.
                    _arg0 = (0 != data.readInt());
                    this.setRegistered(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setFaceIdPlusMode: {
                    data.enforceInterface(descriptor);
                    boolean _arg0;
                    _arg0 = (0 != data.readInt());
                    this.setFaceIdPlusMode(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_postRemoteEvent: {
                    data.enforceInterface(descriptor);
                    // No arguments: the interface token is the only thing read.
                    this.postRemoteEvent();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setState: {
                    data.enforceInterface(descriptor);
                    int _arg0;
                    _arg0 = data.readInt();
                    this.setState(_arg0);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Any other code goes to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements com.aidl.remote.IRemoteService {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void reportCount(int cnt, java.lang.String appId) throws android.os.RemoteException {
                // The parcels come from a shared pool, and the finally block returns both of them
                // even when transact or readException throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(cnt);
                    _data.writeString(appId);
                    // Flag 0 makes the call synchronous, so this thread blocks until the service's
                    // method returns. If the service's process has died, transact throws a
                    // RemoteException.
                    mRemote.transact(Stub.TRANSACTION_reportCount, _data, _reply, 0);
                    // After writeNoException on the service side this returns normally; otherwise
                    // it rethrows the exception that was reported.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void updateCount(int cnt, java.lang.String appId) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(cnt);
                    _data.writeString(appId);
                    // Same wire layout as reportCount; only the transaction code differs, so the
                    // Stub calls a different method.
                    mRemote.transact(Stub.TRANSACTION_updateCount, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void sendCommand(java.lang.String command) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(command);
                    // Same wire layout as executeCommand, a single string; only the transaction
                    // code tells the two calls apart.
                    mRemote.transact(Stub.TRANSACTION_sendCommand, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void executeCommand(java.lang.String command) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(command);
                    mRemote.transact(Stub.TRANSACTION_executeCommand, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setRegistered(boolean register) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Sent as 1 or 0 and read back on the Stub side as a non-zero test.
                    _data.writeInt(((register) ? (1) : (0)));
                    mRemote.transact(Stub.TRANSACTION_setRegistered, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setFaceIdPlusMode(boolean register) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(((register) ? (1) : (0)));
                    mRemote.transact(Stub.TRANSACTION_setFaceIdPlusMode, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void postRemoteEvent() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Carries nothing but the interface token.
                    mRemote.transact(Stub.TRANSACTION_postRemoteEvent, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setState(int state) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(state);
                    // The int goes through unchanged; what each state value means is left to the
                    // implementation.
                    mRemote.transact(Stub.TRANSACTION_setState, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION in declaration order, so reordering or
         * inserting methods shifts them. Client and service must then be built from the same
         * interface definition, or calls would land on the wrong method.
         */
        static final int TRANSACTION_reportCount = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_updateCount = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_sendCommand = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_executeCommand = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_setRegistered = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_setFaceIdPlusMode = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_postRemoteEvent = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
        /**
         * setState has the highest code, offset 7.
         */
        static final int TRANSACTION_setState = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
    }

    /**
     * Either argument may be anything the caller passes: writeString accepts null and readString
     * returns it as null.
     */
    public void reportCount(int cnt, java.lang.String appId) throws android.os.RemoteException;

    public void updateCount(int cnt, java.lang.String appId) throws android.os.RemoteException;

    /**
     * Carries one string and returns nothing back to the caller.
     */
    public void sendCommand(java.lang.String command) throws android.os.RemoteException;

    public void executeCommand(java.lang.String command) throws android.os.RemoteException;

    /**
     * Only the boolean crosses the process boundary; what registration changes is up to the
     * implementation.
     */
    public void setRegistered(boolean register) throws android.os.RemoteException;

    /** Turns the face-ID unlock mode on or off. */
    public void setFaceIdPlusMode(boolean register) throws android.os.RemoteException;

    /** The companion has recognised the owner's face: unlock. */
    public void postRemoteEvent() throws android.os.RemoteException;

    /**
     * The state is passed as a bare int with no range check on either side.
     */
    public void setState(int state) throws android.os.RemoteException;
}
