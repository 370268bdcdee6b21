/*
 * Sends one SendMsg to every connected Wearable node off the main thread, then hands the per-node
 * results to an optional listener on the main thread. doInBackground first collects node ids
 * through getNodes, then sends the message's path and JSON bytes to each node in turn, blocking on
 * each result. onPreExecute and doInBackground both stamp the static lastMessageSend. The client
 * must already be connected for anything to be sent.
 */
package dd.watchmaster.common.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

public class SendMessageTask extends AsyncTask<SendMsg, Void, ArrayList<Pair<MessageKey, MessageApi.SendMessageResult>>> {
	
	public static interface ResultListener{
		public void onResult(ArrayList<Pair<MessageKey, MessageApi.SendMessageResult>> results);
	}
	public static interface WearResultListener {
		public void onResult(SendMessageResultInfo result);
	}
	private final Context mContext;
	private final GoogleApiClient mGoogleApiClient;
	private ResultListener resultListener;
	/**
	 * Static, so every task instance shares it: it is set when a task starts and again after the
	 * node lookup, so it holds the latest send attempt across instances.
	 */
	public static long lastMessageSend;

	public SendMessageTask(Context context, GoogleApiClient client) {
		this(context, client, null);
	}
	
	public SendMessageTask(Context context, GoogleApiClient client, ResultListener resultListener){
		mContext = context;
		mGoogleApiClient = client;
		this.resultListener = resultListener;
	}

	@Override
	protected void onPreExecute() {
		lastMessageSend = System.currentTimeMillis();
	}

	@Override
	protected ArrayList<Pair<MessageKey, MessageApi.SendMessageResult>> doInBackground(SendMsg... args) {
		// Blocks on await(), which is why this runs in doInBackground rather than on the main
		// thread. Without a connection await() would wait for one forever, holding the serial
		// AsyncTask queue, so nothing is sent and the result is empty.
		if (!mGoogleApiClient.isConnected())
			return new ArrayList<Pair<MessageKey, MessageApi.SendMessageResult>>();
		Collection<String> nodes = getNodes();
		lastMessageSend = System.currentTimeMillis();
		
		ArrayList<Pair<MessageKey, MessageApi.SendMessageResult>> result = new ArrayList<Pair<MessageKey, MessageApi.SendMessageResult>>();
		Pair<MessageKey, MessageApi.SendMessageResult> pair;
		// Only args[0] is sent. Each node adds one pair keyed by the same MessageKey, so two nodes
		// give two pairs with equal keys, and no connected nodes leave the list empty.
		for (String node : nodes) {
			MessageApi.SendMessageResult r = Wearable.MessageApi.sendMessage(mGoogleApiClient, node, args[0].getPath(), args[0].getData()).await();
			pair = new Pair<MessageKey, MessageApi.SendMessageResult>(args[0].getKey(), r);
			result.add(pair);
		}


		
		return result;
	}

	@Override
	protected void onPostExecute(ArrayList<Pair<MessageKey, MessageApi.SendMessageResult>> resultInfo) {
		super.onPostExecute(resultInfo);
		// Runs on the main thread after doInBackground; without a listener the results are
		// dropped.
		if(resultListener!=null)resultListener.onResult(resultInfo);
	}
	/**
	 * Get all the nodes connected
	 */
	private Collection<String> getNodes() {
		// A HashSet drops duplicate node ids, so each node is messaged at most once per task.
		HashSet<String> results = new HashSet<String>();

		NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).await();

		for (Node node : nodes.getNodes()) {
			results.add(node.getId());
		}

		return results;
	}
}
