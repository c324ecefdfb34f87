/*
 * First-in, first-out buffer for handing objects between threads: put adds at the head and both
 * get methods take from the tail. Every method is synchronized on the queue.
 */
package net.galvitia.rl;

import java.util.LinkedList;

public class Queue
{
	private LinkedList list = new LinkedList();
	
    public synchronized void put(Object v)
	{
			list.addFirst(v);
			notify();
	}

    /**
     * Waits at most once. It returns null on timeout, on interrupt, or if the list is still empty
     * after waking.
     */
    public synchronized Object get(long MAX_TIME)
	{
		try
		{
				if (list.isEmpty())
                {
                    wait(MAX_TIME);
                }
		}
		catch (InterruptedException e)
		{
			System.err.println("Interrupted, but not by a notify() call.");
			return null;
		}

        if (list.isEmpty()) return null;

		return list.removeLast();
	}

		public synchronized Object get()
	{
		try
		{
				while ( list.isEmpty()) wait();
		}
		catch (InterruptedException e)
		{
			System.err.println("Interrupted, but not by a notify() call.");
			return null;
		}

		return list.removeLast();
	}

	public synchronized boolean isEmpty()
	{
		return list.isEmpty();
	}

	public synchronized int size()
	{
		return list.size();
	}
}
