/*
 * Runs a service that routes push object ids into one shared IPushAidlInterface stub, whether they
 * arrive as a start intent's pushObjectId extra or from clients that bind and call post.
 */
package dd.watchdesigner.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;

public class NotificaionService extends Service
{
	public static final String INTENT_ACTION = "intent.action.dd.watchdesigner.service.notificaion";

	/**
	 * Serves both entry points; post is synchronized, so calls from start commands and binder
	 * threads run one at a time.
	 */
	IPushAidlInterface.Stub stub = new IPushAidlInterface.Stub()
	{
		@Override
		public synchronized void post(String pushObjectId) throws RemoteException
		{

		};
	};

	public NotificaionService()
	{
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Null when the extra is absent, or when the system restarts the service without an intent.
		String pushObjectId = intent != null ? intent.getStringExtra("pushObjectId") : null;
		try
		{
			// Calls the local stub directly rather than through a Proxy, so no transaction is
			// made.
			stub.post(pushObjectId);
		} catch (RemoteException e)
		{
			e.printStackTrace();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent)
	{
		return stub;
	}
}
