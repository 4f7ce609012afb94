/*
 * Runs NclEventDispatcher.dispatchEvent on an AsyncTask worker thread: the first argument passed
 * to execute must be an NclEvent, which doInBackground casts and dispatches, returning nothing.
 */
package dorteRa;

import android.os.AsyncTask;

final class NclEventDispatchTask extends AsyncTask<Object, Object, Void> {
	private NclEventDispatcher dispatcher = null;
	
	NclEventDispatchTask(NclEventDispatcher dispatcher) {
		this.dispatcher = dispatcher;
	}
	
	@Override
	protected void onPreExecute() {
	}
	
	@Override
	protected Void doInBackground(Object ... params) {
		NclEventDispatcher.dispatchEvent((NclEvent)params[0]);
		return null;
	}
	
	@Override
	protected void onProgressUpdate(Object ... progress) {
	}
}
