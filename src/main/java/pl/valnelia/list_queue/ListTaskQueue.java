/*
 * Caps how many list-item tasks run at once and drops tasks whose list position has left the
 * visible range. executeTask starts a task while fewer than MAX_ACTIVATED are running, and
 * otherwise puts it at the front of a bounded waiting list. When a task finishes or is cancelled,
 * onTaskEnded frees its slot and starts the newest waiting task. removeNotNeededTasks first sets
 * the visible window and then cancels active tasks, or drops waiting ones, that lie outside it.
 */
package pl.valnelia.list_queue;

import java.util.ArrayList;

public class ListTaskQueue
{
	protected int MAX_ACTIVATED = 5;
	protected int MAX_WATING = 10;
	
	protected int firstVisible = -1;
	protected int lastVisible = -1;
	
	protected ArrayList<QueueTask> activated = new ArrayList<QueueTask>();
	protected ArrayList<QueueTask> waiting = new ArrayList<QueueTask>();
	
	public ListTaskQueue()
	{
		
	}
	
	public ListTaskQueue(int max_active , int max_waiting)
	{
		MAX_ACTIVATED = max_active;
		MAX_WATING = max_waiting;
	}
	
	protected boolean checkIfCanStart()
	{
		return (activated.size() < MAX_ACTIVATED);
	}
	
	protected void addToActivated(QueueTask task)
	{
		activated.add(0 , task);
		task.execute(task.params);
	}
	
	protected void addToWaiting(QueueTask task)
	{
		if(waiting.size() >= MAX_WATING)
		{
			// The list is filled at index 0, so the last index holds the oldest entry. With the
			// default of 10, adding an 11th task drops the first one added.
			waiting.remove(MAX_WATING - 1);
		}
		waiting.add(0 , task);
	}
	
	protected boolean checkIfUseless(QueueTask task)
	{
		int position = task.getPosition();
		return (position < firstVisible || position > lastVisible);
	}
	
	protected void removeUselessTasks()
	{
		int size = activated.size();		
		QueueTask task;
		// Active tasks are only cancelled here, not removed, so the indices stay stable during the
		// loop.
		for(int i = 0 ; i < size ;)
		{
			task = activated.get(i);
			if(checkIfUseless(task))
			{
				// cancelled tasks leave the list through onTaskEnded
				i++;
				if(task.isCancelled() == false)
				{
					task.cancel(true);
				}
			}
			else
			{
				i++;
			}
		}
		
		size = waiting.size();		
		for(int i = 0 ; i < size;)
		{
			if(checkIfUseless(waiting.get(i)))
			{
				// The removal shifts the next task into index i, so i is not advanced.
				waiting.remove(i);
				size--;
			}
			else
			{
				i++;
			}
		}
	}
	
	protected void swapFromWatingToActivatedIfCan()
	{
		if(waiting.size() > 0)
		{
			// Takes index 0, so the most recently queued task starts first.
			addToActivated(waiting.get(0));
			waiting.remove(0);
		}
	}
	
	protected void setVisibleByPosition(int position , int first_visible , int last_visible)
	{
		// Widens the window to include position: position 12 with a visible range of 3..10 gives
		// 3..12.
		if(first_visible > position)
		{
			firstVisible = position;
		}
		else
		{
			firstVisible = first_visible;
		}
		
		if(last_visible < position)
		{
			lastVisible = position;
		}
		else
		{
			lastVisible = last_visible;
		}
	}
	
	public void executeTask(QueueTask task)
	{
		if(checkIfCanStart())
		{
			addToActivated(task);
		}
		else
		{
			addToWaiting(task);
		}
	}
	
	public void onTaskEnded(QueueTask task)
	{
		activated.remove(task);
		swapFromWatingToActivatedIfCan();
	}
	
	public void removeNotNeededTasks(int position , int first_visible , int last_visible)
	{
		setVisibleByPosition(position , first_visible , last_visible);
		removeUselessTasks();
	}
}
