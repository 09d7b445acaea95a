/*
 * An AsyncTask that runs through a ListTaskQueue. executeForQueue stores the queue, params and
 * position, and the queue then starts the task. On finish or cancel, the task reports back so the
 * queue frees its slot.
 */
package pl.valnelia.list_queue;

import android.os.AsyncTask;

public class QueueTask<E, F, G> extends AsyncTask<E, F, G>
{
	protected int position = -1;
	protected ListTaskQueue queue = null;
	public E[] params = null;
	
	public int getPosition()
	{
		return position;
	}
	
	@Override
	protected G doInBackground( E... params )
	{
		// Subclasses supply the work; the base returns null.
		return null;
	}

	@Override
	protected void onPostExecute(G result)
	{
		if(queue != null)
		{
			queue.onTaskEnded(this);
		}
	}

	@Override
	protected void onCancelled()
	{
		if(queue != null)
		{
			queue.onTaskEnded(this);
		}
	}
	
	public void executeForQueue(ListTaskQueue queue , int position , E... params)
	{
		this.queue = queue;
		this.params = params;
		this.position = position;
		// With a null queue the task is never started.
		if(this.queue != null)
		{
			this.queue.executeTask(this);
		}
	}
}
