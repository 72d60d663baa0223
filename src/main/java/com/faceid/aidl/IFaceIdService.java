/*
 * The interface of the face-ID companion app's service (com.applock.faceid.service.FaceIdRemoteService)
 * that LockActivity and LockScreenManager bind, written out as the aidl tool generates it from
 * IFaceIdService.aidl: Stub (service side) and Proxy (client side).
 */
package com.faceid.aidl;

/**
 * Before a call crosses processes, both sides must agree on DESCRIPTOR and on the TRANSACTION_
 * numbers. If either differs, enforceInterface rejects the call, or the call is routed to the
 * wrong method.
 */
public interface IFaceIdService extends android.os.IInterface {

    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements com.faceid.aidl.IFaceIdService {
        /**
         * The interface token. Proxy writes it at the head of every call, and onTransact checks it
         * before running the method.
         */
        private static final java.lang.String DESCRIPTOR = "com.faceid.aidl.IFaceIdService";

        /** Construct the stub and attach it to the interface. */
        public Stub() {
            // attachInterface registers this object under DESCRIPTOR, so queryLocalInterface on
            // this binder returns the Stub itself.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into a com.faceid.aidl.IFaceIdService interface, generating a proxy if needed.
         */
        public static com.faceid.aidl.IFaceIdService asInterface(android.os.IBinder obj) {
            // A null binder, for example before the service is connected, yields null, so callers
            // must check the result.
            if ((obj == null)) {
                return null;
            }
            // In the service's own process this finds the Stub registered by the constructor.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.faceid.aidl.IFaceIdService))) {
                // That local Stub is returned as is, so calls are plain Java calls with no
                // parceling.
                return ((com.faceid.aidl.IFaceIdService) iin);
            }
            // A binder from another process gets a Proxy, which marshals every call into a
            // transaction.
            return new com.faceid.aidl.IFaceIdService.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
                throws android.os.RemoteException {
            java.lang.String descriptor = DESCRIPTOR;
            switch (code) {
                // This answers a descriptor query without checking a token, since the query
                // carries none.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_isFaceIdEnabled: {
                    // The token is the first thing in data; a mismatch throws SecurityException
                    // before the method runs.
                    data.enforceInterface(descriptor);
                    boolean _result = this.isFaceIdEnabled();
                    // The success header goes before the result, matching the Proxy's
                    // readException followed by readInt.
                    reply.writeNoException();
                    // The boolean travels as an int, 1 or 0.
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_startRecognition: {
                    data.enforceInterface(descriptor);
                    this.startRecognition();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stopRecognition: {
                    data.enforceInterface(descriptor);
                    this.stopRecognition();
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Codes outside this interface fall through to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements com.faceid.aidl.IFaceIdService {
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
            public boolean isFaceIdEnabled() throws android.os.RemoteException {
                // Both parcels come from the platform pool, and the finally block returns them
                // even when transact or readException throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 makes this a blocking two-way call, so the calling thread waits until
                    // the service replies.
                    mRemote.transact(Stub.TRANSACTION_isFaceIdEnabled, _data, _reply, 0);
                    // An exception the service wrote into the reply is rethrown here, before any
                    // result is read.
                    _reply.readException();
                    // Any nonzero value reads as true, so 1 from onTransact gives true and 0 gives
                    // false.
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void startRecognition() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The same sequence as isFaceIdEnabled, with nothing to read after the header.
                    mRemote.transact(Stub.TRANSACTION_startRecognition, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void stopRecognition() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_stopRecognition, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Each code is FIRST_CALL_TRANSACTION plus the method's position, 0 to 2, so the order
         * must be the same in client and service.
         */
        static final int TRANSACTION_isFaceIdEnabled = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_startRecognition = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_stopRecognition = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    }

    /** Whether the companion has a face enrolled and face unlock switched on. */
    public boolean isFaceIdEnabled() throws android.os.RemoteException;

    /** Starts looking for the owner's face; on success the companion calls IRemoteService.postRemoteEvent(). */
    public void startRecognition() throws android.os.RemoteException;

    /** Stops looking. */
    public void stopRecognition() throws android.os.RemoteException;
}
