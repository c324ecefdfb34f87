package net.galvitia.rl;

import java.util.Iterator;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Agent that performs value iteration with a pool of worker threads,
 * each processing a batch of states from a shared iterator.
 */
public class AgentParallelized extends Agent 
{
	//------------------------------------
	//Dynamic Programming Value Iteration 
	//multi threading parameters
	//------------------------------------
	protected int threadsAtATime = 2;

	/**
	 * Static and reset at the start of each performValueIteration call; it only labels log lines.
	 */
	static int uniqueThreadNumber = 0;

	//============================================================================
	// CONSTRUCTOR METHOD 
	//============================================================================
	public AgentParallelized(
			String newName,
			int numThreads		
			)
	{
		super(newName);

		name = newName;
		threadsAtATime = numThreads;
		System.err.println("! Agent " + getName() + " has been created.");		
	}

	public AgentParallelized(
			int numThreads		
			)
	{
		this("ParalellizedAgent", numThreads);
		threadsAtATime = numThreads;
	}

	private synchronized int getUniqueThreadNumber()
	{
		uniqueThreadNumber++;
		return uniqueThreadNumber;
	}

	
	public ValueFunction performValueIteration(final ValueFunction newValueFunction, final ValueFunction valueFunction)
	{
		// valueFunction must be a ValueFunctionHashMap. States come from its keys, not from the
		// world.
		final Iterator stateIterator = ((ValueFunctionHashMap)valueFunction).getKeySetIterator();

		//we are just picking information from the valueFunction, updating it into nextNewValueFunction
		//after we are done iterating, we shift the values into place. This is because of the alogoritmic
		//requirements that no info be used from a next time step that has just been updated on the current 
		//iteration. This should be performed in parallel to the extent possible.
		totalDelta = 0;
		maximumDelta = 0;

		uniqueThreadNumber = 0;

		// The queue holds as many batches as there are threads. When it is full, CallerRunsPolicy
		// runs the batch on the submitting thread, which also throttles submission.
		ArrayBlockingQueue  myJobQueue = new ArrayBlockingQueue(threadsAtATime);
		ThreadPoolExecutor  pool = new ThreadPoolExecutor(
				threadsAtATime, threadsAtATime, 100, TimeUnit.MILLISECONDS, 
				myJobQueue, new ThreadPoolExecutor.CallerRunsPolicy());

		// Submission overlaps with running batches, so extra tasks may be queued; they find the
		// iterator empty and finish at once. The check shares the tasks' lock on the iterator.
		while(true) {
			synchronized(stateIterator)
			{
				if(!stateIterator.hasNext()) break;
			}
			pool.execute(new Runnable() {
				public void run() {
					State currentState = null;

					int myNumber = getUniqueThreadNumber();
					long startTime = System.currentTimeMillis();
					System.out.println(myNumber + " start");
					// Each task drains up to 100000 states; for example, 250000 states need at
					// least three batches.
					for(int i = 0; i < 100000; i++)
					{
						// The tasks share one iterator, so taking a state must be one step.
						synchronized(stateIterator)
						{
							if(!stateIterator.hasNext()) break;
							currentState = (State)stateIterator.next();
						}

						if(currentState != null) performValueIterationUpdateOnState(newValueFunction, valueFunction, currentState);
					}
					System.out.println(myNumber + " done, duration=" + (System.currentTimeMillis() - startTime) + "ms");
				}
			});
		}

		pool.shutdown();
		try {
			// A timeout does not throw here; it is caught by the pool size check below.
			pool.awaitTermination(10000, TimeUnit.SECONDS);
		} catch(Exception e) {
			e.printStackTrace();
		}

		if(pool.getPoolSize() > 0) throw new RuntimeException("There were still threads running and we got here.");

		// This averages over the world's state count, not over the keys actually processed.
		averageDelta = totalDelta / world.getNumberOfStates(); 

		System.out.println("avgDelta = " + averageDelta + " maxDelta was " + maximumDelta + " totalDelta was " + totalDelta);

		return newValueFunction;
	}
}
