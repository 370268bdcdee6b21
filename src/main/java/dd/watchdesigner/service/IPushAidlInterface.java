/*
 * Defines a Binder interface with a single call, post, that carries one string across processes.
 * Stub is the receiving side: its constructor registers it under DESCRIPTOR, and onTransact
 * unpacks incoming transactions and calls the implementer's post. asInterface gives callers the
 * local Stub when the binder lives in the same process, or else a Proxy that writes the interface
 * token and the string into a Parcel and sends them with transact. Both sides must use the same
 * descriptor and transaction code.
 */
package dd.watchdesigner.service;

import android.os.IBinder;
import android.os.RemoteException;

public interface IPushAidlInterface extends android.os.IInterface
{
	/**
	 * Local-side IPC implementation stub class.
	 */
	public static abstract class Stub extends android.os.Binder implements IPushAidlInterface
	{
		private static final java.lang.String DESCRIPTOR = "dd.watchdesigner.service.IPushAidlInterface";

		/**
		 * Construct the stub at attach it to the interface.
		 */
		public Stub()
		{
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an IPushAidlInterface interface, generating a proxy if needed.
		 */
		public static IPushAidlInterface asInterface(android.os.IBinder obj)
		{
			// A null binder maps to null; a binder from the same process returns its registered
			// object, so no parceling takes place.
			if ((obj == null))
			{
				return null;
			}
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof dd.watchdesigner.service.IPushAidlInterface)))
			{
				return ((dd.watchdesigner.service.IPushAidlInterface) iin);
			}
			return new Proxy(obj);
		}

		@Override
		public android.os.IBinder asBinder()
		{
			return this;
		}

		@Override
		public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
		{
			String descriptor = DESCRIPTOR;
			switch (code)
			{
				case INTERFACE_TRANSACTION:
				{
					reply.writeString(descriptor);
					return true;
				}
				case TRANSACTION_post:
				{
					// The call is refused unless the incoming token matches the one the Proxy
					// writes first.
					data.enforceInterface(descriptor);
					java.lang.String _arg0;
					_arg0 = data.readString();
					this.post(_arg0);
					reply.writeNoException();
					return true;
				}
				default:
				{
					return super.onTransact(code, data, reply, flags);
				}
			}
		}

		private static class Proxy implements IPushAidlInterface
		{
			private android.os.IBinder mRemote;

			Proxy(android.os.IBinder remote)
			{
				mRemote = remote;
			}

			@Override
			public android.os.IBinder asBinder()
			{
				return mRemote;
			}

			public java.lang.String getInterfaceDescriptor()
			{
				return DESCRIPTOR;
			}

			@Override
			public void post(String pushObjectId) throws RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(pushObjectId);
					mRemote.transact(Stub.TRANSACTION_post, _data, _reply, 0);
					// If the remote side recorded an exception in the reply, it is thrown here in
					// the caller.
					_reply.readException();
				} finally
				{
					// Both parcels come from a pool and go back to it even when transact throws.
					_reply.recycle();
					_data.recycle();
				}
			}
		}

		/**
		 * The code of the only call; the Proxy sends it and onTransact switches on it, so both
		 * must agree.
		 */
		static final int TRANSACTION_post = (IBinder.FIRST_CALL_TRANSACTION + 0);
	}

	public void post(String pushObjectId) throws RemoteException;
}
