/*
 * Defines a Binder interface with five calls: writing and reading settings strings by namespace
 * and key, copying a wallpaper file, and setting or reading system properties. A caller turns an
 * IBinder into the interface with Stub.asInterface. In the same process it gets the local object;
 * otherwise it gets a Proxy that writes each call's arguments into a Parcel and sends them with a
 * transaction code. On the serving side, Stub.onTransact matches that code, reads the arguments
 * back in the same order, calls the implementation and writes the result. Proxy and Stub must
 * agree on the codes, argument order and types of every call.
 */
package com.veldazo.kiosk.launcher;

public interface IPartnerKioskRemoteService extends android.os.IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements 
    IPartnerKioskRemoteService {
        /**
         * Interface token that every Proxy call writes first and that enforceInterface checks on
         * the serving side; both ends must use the same string or the check throws.
         */
        private static final java.lang.String DESCRIPTOR = 
        "com.veldazo.kiosk.launcher.IPartnerKioskRemoteService";
        /** Construct the stub at attach it to the interface. */
        public Stub() {
            // Registers this object under DESCRIPTOR so queryLocalInterface on this binder returns
            // it, which lets asInterface skip the Proxy for callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an 
         * com.veldazo.kiosk.launcher.IPartnerKioskRemoteService
         * interface, generating a proxy if needed.
         */
        public static com.veldazo.kiosk.launcher.IPartnerKioskRemoteService 
                asInterface(
                android.os.IBinder obj) {
            // A null binder yields null rather than a Proxy, so callers must check the result.
            if ((obj == null)) {
                return null;
            }
            // Non-null only when the binder lives in this process and was attached with the same
            // descriptor; calls then go straight to the object without any parceling.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && 
                (iin instanceof 
                        com.veldazo.kiosk.launcher.IPartnerKioskRemoteService))) {
                return ((
                com.veldazo.kiosk.launcher.IPartnerKioskRemoteService) iin);
            }
            // The binder is remote, so it is wrapped and each call is marshalled into a
            // transaction.
            return new 
            com.veldazo.kiosk.launcher.IPartnerKioskRemoteService.Stub.Proxy(
            obj);
        }

        @Override 
        public android.os.IBinder asBinder() {
            // The stub is itself the binder, whereas Proxy returns the remote binder it wraps.
            return this;
        }

        @Override public boolean onTransact(
                int code, 
                android.os.Parcel data, 
                android.os.Parcel reply, 
                int flags)
                            throws android.os.RemoteException {
            // Each case reads arguments in exactly the order the matching Proxy method wrote them;
            // changing the order on one side only would mix up values, for example swapping key
            // and value.
            switch (code) {
                // Answers the framework's descriptor query, with no interface token check.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_putSettingsValueString: {
                    // Throws if the caller's token is not DESCRIPTOR, before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    java.lang.String _arg2;
                    _arg2 = data.readString();
                    this.putSettingsValueString(_arg0, _arg1, _arg2);
                    // Marks success in the reply; the Proxy's readException reads this marker
                    // before anything else.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getSettingsValueString: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    java.lang.String _result = 
                    this.getSettingsValueString(_arg0, _arg1);
                    reply.writeNoException();
                    // The result follows the no-exception marker, matching the Proxy's
                    // readException and then readString.
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_copyWallpaperfile: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    boolean _result = this.copyWallpaperfile(_arg0, _arg1);
                    reply.writeNoException();
                    // A boolean travels as an int, 1 for true and 0 for false; the Proxy treats
                    // any non-zero value as true.
                    reply.writeInt(((_result) ?(1) :(0)));
                    return true;
                }
                case TRANSACTION_setSystemProp: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    this.setSystemProp(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getSystemProp: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    // The second string is handed to the implementation as its defaultValue
                    // argument.
                    java.lang.String _result = this.getSystemProp(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
            }
            // Codes not handled above are passed to Binder's own handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements 
        com.veldazo.kiosk.launcher.IPartnerKioskRemoteService {
            /**
             * Remote binder that every call is sent through; it is set once, at construction.
             */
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
            public void putSettingsValueString(
                    int namespace, 
                    java.lang.String key, 
                    java.lang.String value) throws android.os.RemoteException {
                // Both parcels are taken from the pool and recycled in finally, so they are
                // returned even when transact or readException throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(namespace);
                    _data.writeString(key);
                    _data.writeString(value);
                    // Flags 0 makes this a blocking two-way call: it returns only after the
                    // service has written the reply.
                    mRemote.transact(
                    Stub.TRANSACTION_putSettingsValueString, _data, _reply, 0);
                    // Rethrows any exception the service reported in the reply; this call has no
                    // result, so nothing more is read.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public java.lang.String getSettingsValueString(
                    int namespace, 
                    java.lang.String key) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.lang.String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(namespace);
                    _data.writeString(key);
                    mRemote.transact(
                    Stub.TRANSACTION_getSettingsValueString, _data, _reply, 0);
                    _reply.readException();
                    // Read only after readException has succeeded.
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean copyWallpaperfile(java.lang.String src, 
                    java.lang.String des) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(src);
                    _data.writeString(des);
                    mRemote.transact(
                    Stub.TRANSACTION_copyWallpaperfile, _data, _reply, 0);
                    _reply.readException();
                    // Any non-zero int reads as true, matching the 1 or 0 that the stub writes.
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void setSystemProp(
                    java.lang.String key, 
                    java.lang.String value) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(key);
                    _data.writeString(value);
                    mRemote.transact(
                    Stub.TRANSACTION_setSystemProp, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public java.lang.String getSystemProp(
                    java.lang.String key, 
                    java.lang.String defaultValue)
                                throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.lang.String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(key);
                    _data.writeString(defaultValue);
                    mRemote.transact(
                    Stub.TRANSACTION_getSystemProp, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

        /**
         * Transaction codes start at FIRST_CALL_TRANSACTION and count up in declaration order;
         * Proxy and Stub both use these constants, so reusing or renumbering a code would send
         * calls to the wrong case.
         */
        static final int TRANSACTION_putSettingsValueString = 
        (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_getSettingsValueString = 
        (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_copyWallpaperfile = 
        (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_setSystemProp = 
        (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_getSystemProp = 
        (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
    }

    /**
     * Over IPC the namespace travels as an int and the key and value as strings.
     */
    public void putSettingsValueString(int namespace, 
                                       java.lang.String key, 
                                       java.lang.String value)
                                throws android.os.RemoteException;

    public java.lang.String getSettingsValueString(int namespace, 
                                                   java.lang.String key)
                                throws android.os.RemoteException;

    /**
     * The service's success flag comes back as an int.
     */
    public boolean copyWallpaperfile(java.lang.String src, 
                                     java.lang.String des)
                                throws android.os.RemoteException;
    
    public void setSystemProp(java.lang.String key, java.lang.String value)
            throws android.os.RemoteException;

    /**
     * defaultValue is sent to the service together with the key; the returned string comes from
     * the service.
     */
    public java.lang.String getSystemProp(java.lang.String key, 
                                          java.lang.String defaultValue)
                                throws android.os.RemoteException;
}
