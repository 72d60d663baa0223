/*
 * The binder DaService hands to KeepLiveManager, which binds it only to keep the service alive; it has
 * no methods. Written out as the aidl tool generates it from IDaemonService.aidl.
 */
package com.aidl.daemon;

public interface IDaemonService extends android.os.IInterface {

    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements com.aidl.daemon.IDaemonService {
        private static final java.lang.String DESCRIPTOR = "com.aidl.daemon.IDaemonService";

        /** Construct the stub and attach it to the interface. */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into a com.aidl.daemon.IDaemonService interface, generating a proxy if needed.
         */
        public static com.aidl.daemon.IDaemonService asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.aidl.daemon.IDaemonService))) {
                return ((com.aidl.daemon.IDaemonService) iin);
            }
            return new com.aidl.daemon.IDaemonService.Stub.Proxy(obj);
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
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements com.aidl.daemon.IDaemonService {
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
        }
    }
}
