package net.galvitia.rl;

import java.util.Iterator;
import java.util.List;
import java.util.Random;

//========================================================================
//    Agent.java - Reinforcement Learning Agent for Dynamic Programming
//========================================================================

public class Agent 
{
	//----------------------------------------------------------------------------
	//Individual Agent STATE Information
	//----------------------------------------------------------------------------
	
	//------------------------------------
	//Conspicuous State 
	//------------------------------------
	protected State state; 
	/**
	 * Only getAllPossibleActions is used from the policy. Every state reached must offer at least
	 * one action, terminal states included, or the update methods throw.
	 */
	protected ActionSet policy;             //Action Set is a complete map from states to actions.
	protected World world;
	protected ReinforcementFunction reinforcementFunction;  

	protected String name;              //just a nice identifier for debugging
	
	//------------------------------------
	//Random Number Generator
	//------------------------------------
	protected final long DEFAULT_RANDOM_NUMBER_SEED = 12345;
	/**
	 * A fixed seed gives the same exploration sequence on every run unless initializeRandomSeed is
	 * called.
	 */
	protected Random random = new Random(DEFAULT_RANDOM_NUMBER_SEED);

	//------------------------------------
	//Dynamic Programming Value Iteration 
	//Parameters
	//------------------------------------
	//Temporal discounting factor from Bellman Equation for Markov Decision Processes
	public double discountFactor = 1.0;
	//set to 1.0 for pure greedy, purely correct optimal solutions
	//values like 0.8 to 0.95 to induce exploratory behavior during Trajectory Sampling (grid world)
	public double greed = 1.0;
	
	//epsilon is the learning rate. 1.0 is for a complete remapping to occur with every new experience.
	public double epsilon = 1.0;
	
	
	//------------------------------------
	//Debugging Statistics
	//------------------------------------
	double maximumDelta;
	double averageDelta;
	/**
	 * Reset to zero at the start of each sweep or trajectory, then summed from the absolute value
	 * of each update's delta.
	 */
	double totalDelta;

	//------------------------------------
	//Fast Value Iteration Fields
	//------------------------------------
	protected int callNumber = 0; //counts the calls to performValueIteration
	
	
	//============================================================================
	// CONSTRUCTOR METHOD 
	//============================================================================
	public Agent()
	{
		this("agent");
	}

	/**
	 * Only the name is set here; world, policy and reinforcement function must be set through
	 * their setters before any iteration or trajectory.
	 */
	public Agent(String newName)
	{
		name = newName;
		System.out.println("-----------------------------------------------------------------------------------------------");
		System.out.println("  RL Agent " + VERSION + " rl-agent@mail.example");
		System.out.println("-----------------------------------------------------------------------------------------------");
		
		System.out.println("UPDATE_ONLY_WHEN_GREEDY = " + UPDATE_ONLY_WHEN_GREEDY);
	}

	public void setWorld(World newWorld)
	{
		world = newWorld;
	}

	//Just in case we need to regenerate the same Random sequence or reseed
	public void initializeRandomSeed(long newSeed)
	{
		random = new Random(newSeed);
	}

	/**
	 * One Bellman backup for a single state. It reads only from valueFunction and writes only to
	 * newValueFunction, so states updated earlier in the same sweep never feed later ones.
	 */
	protected void performValueIterationUpdateOnState(
			ValueFunction newValueFunction, 
			ValueFunction valueFunction, 
			State currentState
			)
	{
		//map the graph from 's/initialState'

		//Most optimal value-action function - terminating condition
		//max(a) E{r(s,a,s') + gamma * V(sc)}
		List allPossibleActions = policy.getAllPossibleActions(currentState);

		if(allPossibleActions.size() > 0) {
			// The first action seeds the maximum. Because the loop below uses a strict >, ties
			// keep the earliest listed action.
			Action maxAction = (Action)allPossibleActions.get(0);
			State newState = world.getNewState(currentState, maxAction);
			double reinforcement = reinforcementFunction.getReward(currentState, maxAction, newState);	
			double nextStateValue = valueFunction.getValue(newState);

			// Worked example: reward -1, discount 0.9 and V(s') = 10 give -1 + 0.9 * 10 = 8.
			double maximizeMe = reinforcement + (discountFactor * nextStateValue);

			for(int i = 1; i < allPossibleActions.size(); i++)
			{

				Action testAction = (Action)allPossibleActions.get(i);
				State testNewState = world.getNewState(currentState, testAction);
				double testReinforcement = reinforcementFunction.getReward(currentState, testAction, testNewState);	
				double testNextStateValue = valueFunction.getValue(testNewState);

				double testMaximizeMe = testReinforcement + (discountFactor * testNextStateValue);

				if(testMaximizeMe > maximizeMe)  
				{
					maxAction = testAction;
					reinforcement = testReinforcement;
					nextStateValue = testNextStateValue;
					maximizeMe = testMaximizeMe;
					newState = testNewState;
				}
			}

			//item definition of the current state's value function
			double oldValue = valueFunction.getValue(currentState);
			// The delta is the backed-up value minus the old one. With backup 8 and old value 5
			// the delta is 3; epsilon 1.0 stores 8, and epsilon 0.5 stores 5 + 0.5 * 3 = 6.5.
			double newDelta = reinforcement + (discountFactor * nextStateValue) - oldValue;

			//SEE THESE LINES?? THEY ARE THE VALUE FUNCTION UPDATE FUNCTION:
			//*****************************************************************************
			if(newValueFunction instanceof ValueFunctionResidualAlgorithmLinear || 
				newValueFunction instanceof ValueFunctionResidualAlgorithmPerceptron) {
				// The residual value functions get the full target and the successor state, not
				// the epsilon-blended value.
				double newValue = (reinforcement + (discountFactor * nextStateValue));
				getBestActionForValueFrom(newState, valueFunction, policy);

				if(newValueFunction instanceof ValueFunctionResidualAlgorithmLinear)
					((ValueFunctionResidualAlgorithmLinear) newValueFunction).setValue(currentState, newState, newValue, discountFactor);
				
				if(newValueFunction instanceof ValueFunctionResidualAlgorithmPerceptron)
					((ValueFunctionResidualAlgorithmPerceptron) newValueFunction).setValue(currentState, newState, newValue, discountFactor);
			} else
				newValueFunction.setValue(currentState, (oldValue + (epsilon * newDelta)));

			//*****************************************************************************

			totalDelta += Math.abs(newDelta);
			if(Math.abs(newDelta) > maximumDelta) maximumDelta = Math.abs(newDelta);
		} else {
			throw new RuntimeException("\nArrived at a state (" + currentState + ") from which no action exists. " + 
					"This is not allowed by this framework.\nE.g., from a terminal states, " + 
					"you should specify actions returning to the terminal state.");
			
		}
	}

	//Debugging facilities
	public static int printStartStateValueEvery = 10000;
	/**
	 * This counter is static, so all agents share it. It is reset only at the end of a trajectory
	 * that reached the print threshold.
	 */
	static int printStartStateValueCounter = 0;

	/**
	 * Experience is based on some physical interaction with the real world. 
	 * 
	 * @param newValueFunction
	 * @param valueFunction
	 * @param startState
	 * @param reinforcement
	 * @param nextState
	 */
	public void experience(
			ValueFunction newValueFunction, 
			ValueFunction valueFunction, 
			State startState, 
			State nextState,
			double reinforcement
			)
	{
		// A single TD update from an observed transition. Note that nextState comes before
		// reinforcement in the parameter list. With epsilon 1.0 this stores reinforcement +
		// discount * V(nextState).
		double newDelta = reinforcement + (discountFactor * valueFunction.getValue(nextState)) -
		valueFunction.getValue(startState);
		newValueFunction.setValue(startState, valueFunction.getValue(startState) + (epsilon * newDelta));	
	}

	/**
	 * When true, a step taken at random still moves the agent on, but leaves the value of the
	 * state it left unchanged.
	 */
	public static boolean UPDATE_ONLY_WHEN_GREEDY = true;
	//newValueFunction vs valueFunction: we need two value function matrices, because without considering all states
	//updates in place can create surprising bugs in the iteration. e.g., if high level state gets updated 
	//and then later, on a penultimate move one bases a translation on an outdated version of the level states
	public void performValueIterationTrajectorySample(
			ValueFunction newValueFunction, 
			ValueFunction valueFunction
			)
	{
		//we are just picking information from the valueFunction, updating it into nextNewValueFunction
		//after we are done iterating, we shift the values into place. This is because of the alogoritmic
		//requirements that no info be used from a next time step that has just been updated on the current 
		//iteration. This should be performed in parallel to the extent possible.

		int pathLength = 0;
		// The delta total covers this one trajectory only.
		totalDelta = 0;

		// There is no step limit; the loop ends only when the world reports a terminal state.
		State currentState = world.getStartingState();

		printStartStateValueCounter++;
		if(printStartStateValueCounter >= printStartStateValueEvery) System.out.print(" V(startState) = " + valueFunction.getValue(currentState));

		// This is overwritten on every step before it is read.
		boolean wasGreedy = true;

		while(! world.isTerminalState(currentState) ) 
		{
			pathLength++;
			List allPossibleActions = policy.getAllPossibleActions(currentState);

			if(allPossibleActions.size() > 0) {
				//Be greedy a fraction 'greed' of the time; since
				//random.nextDouble() is always below 1.0,
				//greed = 1.00 will always be guaranteed greedy.
				Action maxAction = (Action)allPossibleActions.get(0);
				State newState = world.getNewState(currentState, maxAction);
				double reinforcement = reinforcementFunction.getReward(currentState, maxAction, newState);	
				double nextStateValue = valueFunction.getValue(newState);

				double maximizeMe = reinforcement + (discountFactor * nextStateValue);

				// Example: with greed 0.9, about one step in ten takes the random branch below.
				if(random.nextDouble() < greed) 
				{
					wasGreedy = true;
					for(int i = 1; i < allPossibleActions.size(); i++)
					{
						Action testAction = (Action)allPossibleActions.get(i);
						State testNewState = world.getNewState(currentState, testAction);
						double testReinforcement = reinforcementFunction.getReward(currentState, testAction, testNewState);	
						double testNextStateValue = valueFunction.getValue(testNewState);

						double testMaximizeMe = testReinforcement + (discountFactor * testNextStateValue);

						if(testMaximizeMe > maximizeMe)  
						{
							maxAction = testAction;
							reinforcement = testReinforcement;
							nextStateValue = testNextStateValue;
							maximizeMe = testMaximizeMe;
							newState = testNewState;
						}
					}	
				} else //random action
				{
					//And explores when it's randomly chosen to
					wasGreedy = false;

					//choose random action
					int randomActionNumber = (int)(random.nextDouble() * allPossibleActions.size());
					// nextDouble is below 1.0, so the index stays within 0 to size-1. With size 4,
					// a draw of 0.76 gives index 3. The random pick may equal the greedy action
					// but still counts as non-greedy.
					maxAction = (Action)allPossibleActions.get(randomActionNumber);
					newState = world.getNewState(currentState, maxAction);
					reinforcement = reinforcementFunction.getReward(currentState, maxAction, newState);	
					nextStateValue = valueFunction.getValue(newState);
				}

				//item definition of the current state's value function
				if(UPDATE_ONLY_WHEN_GREEDY && (wasGreedy != true))
				{
					//do not update this state
					currentState = newState;	
				} else
				{	
					// Both the old value and the successor value come from valueFunction, never
					// from newValueFunction.
					double oldValue = valueFunction.getValue(currentState);
					double newDelta = reinforcement + (discountFactor * nextStateValue) - oldValue;

					//SEE THESE LINES?? THEY ARE THE VALUE FUNCTION UPDATE FUNCTION:
					//*****************************************************************************
					if(newValueFunction instanceof ValueFunctionResidualAlgorithmLinear || 
					   newValueFunction instanceof ValueFunctionResidualAlgorithmPerceptron) {
						double newValue = (reinforcement + (discountFactor * nextStateValue));
						getBestActionForValueFrom(newState, valueFunction, policy);

						if(newValueFunction instanceof ValueFunctionResidualAlgorithmLinear)
							((ValueFunctionResidualAlgorithmLinear) newValueFunction).setValue(currentState, newState, newValue, discountFactor);
						
						// Here the perceptron receives the epsilon-blended value, while the linear
						// function receives the raw target.
						if(newValueFunction instanceof ValueFunctionResidualAlgorithmPerceptron)
							((ValueFunctionResidualAlgorithmPerceptron) newValueFunction).setValue(currentState, newState, (oldValue + (epsilon * newDelta)), discountFactor);
					} else
						newValueFunction.setValue(currentState, (oldValue + (epsilon * newDelta)));
					
					//*****************************************************************************

					totalDelta += Math.abs(newDelta);

					//probabilistic setting: can realistically end up at different states even when
					//error-free execution of same action
					currentState = newState;
				}
			} else {
				throw new RuntimeException("\nArrived at a state (" + currentState + ") from which no action exists. " + 
				"This is not allowed by this framework.\nE.g., from a terminal states, " + 
				"you should specify actions returning to the terminal state.");
			}
		} //end: loop from start to end
		
		// Called once per trajectory, after all of its steps have been applied.
		if(newValueFunction instanceof ValueFunctionResidualAlgorithmLinear)
		{
			ValueFunctionResidualAlgorithmLinear v = (ValueFunctionResidualAlgorithmLinear) newValueFunction;
			v.storeWeightChangesIfNonIncremental();
			System.out.print(" deltaW " + v.getTotalIncrementalWeightChangeAndReset() + " ");
		}
		
		if(newValueFunction instanceof ValueFunctionResidualAlgorithmPerceptron)
		{
			ValueFunctionResidualAlgorithmPerceptron v = (ValueFunctionResidualAlgorithmPerceptron) newValueFunction;
			v.storeWeightChangesIfNonIncremental();
		} 

		// The counter is reset here, so the start-state print and this summary always come from
		// the same trajectory.
		if(printStartStateValueCounter >= printStartStateValueEvery) {
			System.out.println(" Trajectory length = " + pathLength + " total delta = " + totalDelta);
			printStartStateValueCounter = 0;
		}
	}

	//newValueFunction vs valueFunction: we need two value function matrices, because without considering all states
	//updates in place can create surprising bugs in the iteration. e.g., if high level state gets updated 
	//and then later, on a penultimate move one bases a translation on an outdated version of the level states
	public ValueFunction performValueIteration(
			ValueFunction newValueFunction, 
			ValueFunction valueFunction
			)
	{
		// One full sweep over world.stateIterator(). It returns newValueFunction; swapping it in
		// for the next sweep is left to the caller.
		State maximumDeltaState = null;
		Action maximumDeltaAction = null;

		//debugging
		int stateNumber = 0;
		long lastUpdatePrinted = System.currentTimeMillis();
		int statesProcessedThisCall = 0;
		
		callNumber++;

		//we are just picking information from the valueFunction, updating it into nextNewValueFunction
		//after we are done iterating, we shift the values into place. This is because of the alogoritmic
		//requirements that no info be used from a next time step that has just been updated on the current 
		//iteration. This should be performed in parallel to the extent possible.
		totalDelta = 0;
		maximumDelta = 0; 
		
		//one hundredth of the number of states, at least 1
		int fractionSize = 100; 
		int fraction = world.getNumberOfStates() / fractionSize;
		if(fraction == 0) fraction = 1;
	
		Iterator stateIterator = world.stateIterator();
		
		// Failing here also keeps averageDelta below from dividing by a zero state count.
		if(!stateIterator.hasNext()) {
			throw new RuntimeException("Value Iteration has no states to iterate through; if using regular value iteration make sure safe mode is enabled (valueFunctionSafety=true) because the agent iterates over the state keys in the value function.");
		}
 	
		while(stateIterator.hasNext()) 
		{
			//it helps to remember that there is no such thing 
			//as a null state for World and ValueFunction 
			State currentState = (State)stateIterator.next();
			try {
				statesProcessedThisCall++;

				performValueIterationUpdateOnState(newValueFunction, valueFunction, currentState);

				// Prints progress at most every 10 seconds. The percentage uses integer math: 2500
				// of 10000 states prints 25.
				if((System.currentTimeMillis() - lastUpdatePrinted) > 10000)
				{
					System.out.println(statesProcessedThisCall + " states processed (" + (100 * statesProcessedThisCall / world.getNumberOfStates())  + "%)");
					lastUpdatePrinted = System.currentTimeMillis();
				}
			} catch (RuntimeException e) {
				// Names the failing state, then rethrows the same exception so the caller still
				// sees it.
				System.err.println("The error occured while exploring from state " + currentState);
				throw(e);
			}
			stateNumber++;
		} // end of state iteration loop
		
		if(newValueFunction instanceof ValueFunctionResidualAlgorithmLinear)
		{
			ValueFunctionResidualAlgorithmLinear v = (ValueFunctionResidualAlgorithmLinear) newValueFunction;	
			v.storeWeightChangesIfNonIncremental();
			System.out.println("Total weight change if incremental: " + v.getTotalIncrementalWeightChangeAndReset());
		}
		
		if(newValueFunction instanceof ValueFunctionResidualAlgorithmPerceptron)
		{
			ValueFunctionResidualAlgorithmPerceptron v = (ValueFunctionResidualAlgorithmPerceptron) newValueFunction;
			v.storeWeightChangesIfNonIncremental();
		} 

		// Example: a total delta of 30 over 100 states gives an average of 0.3.
		averageDelta = totalDelta / stateNumber; 

		System.out.println("\navgDelta = " + averageDelta + " maxDelta was " + maximumDelta + " totalDelta was " + totalDelta + " for " + stateNumber + " iterated states.");

		return newValueFunction;
	}

	/**
	 * Returns null when the state has no actions. Starting at negative infinity lets any finite
	 * value win, and ties keep the first action found.
	 */
	public Action getBestActionForValueFrom(State s, ValueFunction vf, ActionSet p)
	{
		double maxValue = Double.NEGATIVE_INFINITY;
		Action result = null;

		//go through all possible actions until you find the best one 
		for(Iterator i = p.getAllPossibleActions(s).iterator(); i.hasNext(); )
		{
			Action a = (Action) i.next();
			// This keeps the first action as the answer when every value is NaN or negative
			// infinity, since > never holds then.
			if(result == null) result = a; //just arbitrarily set an action

			//although above framework only needs V for terminal states, here it's used to 
			//just apply a reward to new state, so assume everyone is terminal and needs 
			//a perfectly correct value
			State newState = world.getNewState(s, a); 
			double newStateValue = vf.getValue(newState);

			double reward = reinforcementFunction.getReward(s, a, newState);

			double maximizeMe = reward + (discountFactor * newStateValue);
			if(maximizeMe > maxValue) 
			{
				maxValue = maximizeMe;
				result = a;
			}	
		}

		return result;
	}

	public double getDiscountFactor() {
		return discountFactor;
	}

	public void setDiscountFactor(double discountFactor) {
		this.discountFactor = discountFactor;
	}

	public void setEpsilon(double epsilon) {
		this.epsilon = epsilon;
	}
	
	public double getMaximumDelta() {
		return maximumDelta;
	}
	
	public double getAverageDelta() {
		return averageDelta;
	}

	public double getTotalDelta() {
		return totalDelta;
	}

	private final static String VERSION = "v1.57 January 27, 2006";

	public void setState(State newState)
	{
		state = newState;
		// A null state throws a NullPointerException here.
		System.err.println("Agent " + getName() + ": \"Acknowledged, I have been moved to state '" + newState.toString()  +"'.\"");
	}


	public void setPolicy(ActionSet newPolicy)
	{
		policy = newPolicy;
		System.err.println("Agent " + getName() + ": \"Acknowledged, I have received a Policy.\"");
	}

	public void setReinforcementFunction(ReinforcementFunction newReinforcementFunction)
	{
		reinforcementFunction = newReinforcementFunction;
	}

	public String getName()
	{
		return name;
	}

	//matrix arithmetic helpers
	private double[][] multiply(double a, double[][] v)
	{
		// Assumes at least one row and rows no longer than the first.
		double[][] result = new double[v.length][v[0].length]; //should work for a Nx1 matrix 
		for(int i = 0; i < v.length; i++)
			for(int j = 0; j < v[i].length; j++)
				result[i][j] = a * v[i][j];
		return result;
	}
	
	private double[][] add(double[][] a, double[][] b)
	{
		// b must have at least the shape of a.
		double[][] result = new double[a.length][a[0].length]; //should work for a Nx1 matrix 
		for(int i = 0; i < a.length; i++)
			for(int j = 0; j < a[i].length; j++)
				result[i][j] = a[i][j] + b[i][j];
		return result;
	}

	//==========================================================================
	// setGreed on the fly
	//==========================================================================
	public void setGreed(double greed) 
	{
		// Can be changed between trajectories, for example lowered to explore and then raised to
		// 1.0 for purely greedy runs.
		this.greed = greed;
	}
}
