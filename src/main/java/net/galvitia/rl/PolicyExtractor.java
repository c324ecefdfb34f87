/*
 * Walks one episode greedily through a test world. At each state it asks the naive action set for
 * the candidate actions, scores each one by its immediate reward plus the discounted value of the
 * state it leads to, and takes the best. It repeats until the world reports a terminal state or
 * the action cap is passed. The visited states, their values, the chosen actions and the rewards
 * are then formatted into a text report. In patch mode the value function is swapped for a gzipped
 * serialized patch whenever the current state names a patch other than the loaded one. Call
 * forceInitialState before extractOptimalPolicy to start somewhere other than the world's starting
 * state.
 */
package net.galvitia.rl;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.GZIPInputStream;

/**
*   This class takes a naive policy and a ValueFunction.  It will take
*   actions which are from the naive policy but choose the "best" ones
*   according to the value function (choosing the possible state with
*   the highest-ranking valued when it moves).
*/
public class PolicyExtractor
{
    /**
     * Static switch shared by every instance. When true, extraction requires states that implement
     * SubdivisionIdentification and loads value-function patches from disk as it moves. Candidate
     * states outside the loaded patch are then skipped rather than fatal.
     */
    public static boolean DYNAMICALLY_LOAD_VALUE_FUNCTION_PATCHES=false;
    /**
     * Cap on the number of chosen actions for this instance; passing it ends extraction with a
     * failure message instead of looping forever.
     */
    public static final int MAXIMUM_ALLOWED_NUM_ACTIONS=1000;
    /**
     * These three lists grow in step: one action, the state it was taken from and that state's
     * value per step. The terminal state and its value are added at the end, so the two state
     * lists end one entry longer than the action list. They are not cleared between calls.
     */
    List optimalActions=new ArrayList();
    List visitedStates=new ArrayList();
    List visitedStateValues=new ArrayList();

    /**
     * Never reset, so the count runs across every call on this instance.
     */
    int totalNumActions=0;

    /**
     * When null, extraction starts from the test world's starting state.
     */
    State forcedInitialState=null;

    public void forceInitialState(State s)
    {
        forcedInitialState=s;
    }

    /**
     * Returns the report text. If the cap is exceeded, it instead returns a message naming the
     * last two visited states and actions. When patches are loaded, the valueFunction parameter is
     * reassigned locally, so the caller's reference keeps the original object.
     */
    public String extractOptimalPolicy(ActionSet naivePolicy, ValueFunction valueFunction, World trainedWorld, World testWorld, ReinforcementFunction rf, double discountFactor)
    {
        boolean reachedTerminalState=false;
        StringBuffer tempResult=new StringBuffer("");

        State currentState=forcedInitialState;
        ArrayList rewards=new ArrayList();

        System.err.println("POLICY EXTRACTOR STARTED");
        System.err.println("Naive Policy describing possible actions: "+naivePolicy.getClass());

        if (currentState==null)
        {
            currentState=testWorld.getStartingState();
        }
        
        while (!reachedTerminalState)
        {
            System.out.println("CRNT: "+currentState);
            List possibleActions=naivePolicy.getAllPossibleActions(currentState);
            System.out.println("PSBL: "+possibleActions);

            Action nextAction=null;
            double maxValue=-Double.MAX_VALUE;

            if (DYNAMICALLY_LOAD_VALUE_FUNCTION_PATCHES)
            {
                // States should implement SubdivisionIdentification in order to do
                // this sort of thing.  Since we can't know how the states tell us
                // which patch we're in, we can't imagine the value function algorithm
                // can either.

                if (!(currentState instanceof SubdivisionIdentification))
                {
                    throw new RuntimeException("Sorry, but states of type "+currentState.getClass()+" do not implement"+
                        " subdivision identification and so we don't know what patch of value function to load.");
                }

                // Is the old loaded value function the right patch?

                if ( (valueFunction==null) ||
                     (!valueFunction.getName().equals( currentState.getPatchName()) ) )
                {
                    // If not, then we need to change over to that patch.

                    if (valueFunction==null)
                    {
                        System.out.print("(No value function loaded yet.) ");
                    }
                    else if (!valueFunction.getName().equals( currentState.getPatchName()) )
                    {
                        System.out.print("(Name of loaded value function ("+valueFunction.getName()+") does not match required patch ("+currentState.getPatchName()+").");
                    }

                    // Patch files are looked up as PATCHES/<patch name>.obj.gz; for example, a
                    // state whose patch name is a7 loads PATCHES/a7.obj.gz.
                    valueFunction=loadValueFunction("PATCHES/"+currentState.getPatchName());
                    // Makes states outside the patch score as low as possible when the loaded map
                    // is not in safe mode. In safe mode the lookup throws NonLearnedStateException
                    // instead, and patch mode catches it below.
                    if (valueFunction instanceof ValueFunctionHashMap)
                    {
                        ((ValueFunctionHashMap)valueFunction).setValueOfNonStoredStates(-Double.MAX_VALUE);
                    }
                }
            }

            // If there is only one possible action, do it without consulting the value function.
            if (possibleActions.size()==1)
            {
               // With a single option the value function is never consulted, so the action is
               // taken even if its result lies outside the current patch.
               nextAction=(Action) possibleActions.get(0);
            }
            else
            {
                // Now actually check which action will be "best."
                Iterator i=possibleActions.iterator();
                while (i.hasNext())
                {
                    Action testAction=(Action)i.next();
                    State nextState=testWorld.getNewState(currentState, testAction);
                    try
                    {
                        System.out.println("TEST: "+testAction+" => "+nextState+" = "+
                            rf.getReward(currentState,testAction,nextState)+"+"+
                            discountFactor*valueFunction.getValue(nextState));

                        // One-step lookahead: reward + discount * V(next). Because the test is >=,
                        // ties go to the later action in the list. For example, with discount 0.9,
                        // reward 0 and V(next) = 0.5 for two actions, both score 0.45 and the
                        // second is kept. Since maxValue starts at -Double.MAX_VALUE, any finite
                        // score beats it, so the first candidate whose value can be read is always
                        // chosen at least provisionally.
                        if ( rf.getReward(currentState,testAction,nextState) + discountFactor*valueFunction.getValue(nextState) >= maxValue)
                        {
                            nextAction=testAction;
                            maxValue=rf.getReward(currentState,testAction,nextState) + discountFactor*valueFunction.getValue(nextState);
                        }
                    }
                    catch (NonLearnedStateException e)
                    {
                        if (DYNAMICALLY_LOAD_VALUE_FUNCTION_PATCHES)
                        {
                            // If we don't know the value of the state, assume it's
                            // not that great to go there and keep looking.
                            System.out.println("Ignoring non-trained state (outside of patch): "+nextState);
                        }
                        else
                        {
                            // Whoops, this is a fatal error.
                            // If we are not reading from the value function hash map
                            // how could we not know the value of internal states?
                            throw e;
                        }
                    }
                }
            }
            System.out.println("BEST: "+nextAction);
            // In patch mode every action may lead outside the patch; then there is none to take.
            if (nextAction==null && DYNAMICALLY_LOAD_VALUE_FUNCTION_PATCHES)
            {
                throw new NonLearnedStateException("No action from "+currentState+" leads to a state with a known value.");
            }

            // The count is raised before the cap check, so the action that would be number 1001 is
            // never taken or recorded.
            totalNumActions++;
            if (totalNumActions>MAXIMUM_ALLOWED_NUM_ACTIONS)
            {
                return "PolicyExtractor failed, never reached terminal state.\n"+
                "Got stuck doing:"+visitedStates.get(visitedStates.size()-2)+" <-> "+visitedStates.get(visitedStates.size()-1)+"\n"+
                "Most recent actions: "+optimalActions.get(optimalActions.size()-2)+" and "+optimalActions.get(optimalActions.size()-1);
            }

            optimalActions.add(nextAction);
            visitedStates.add(currentState);
            // Records the value of the state being left, not of the state reached.
            visitedStateValues.add(new Double(valueFunction.getValue(currentState)));
            State previousState=currentState;
            // The move is computed again from the world rather than reused from the scoring loop,
            // and the reward is taken for this same transition.
            currentState=testWorld.getNewState(currentState, nextAction);
            double reward=rf.getReward(previousState, nextAction, currentState);
            rewards.add(new Double(reward));
            System.out.println("TOOK: "+nextAction);
            System.out.println("--->: "+currentState+"\n");

            // On a terminal state its value is also recorded, which is why the state and value
            // lists end one longer than the action list.
            if (testWorld.isTerminalState(currentState))
            {
                reachedTerminalState=true;
                System.out.println("PolicyExtractor: "+currentState+" is a terminal state, stopping.");
                visitedStates.add(currentState);
                visitedStateValues.add(new Double(valueFunction.getValue(currentState)));
            }
        }
        System.err.println("POLICY EXTRACTOR ENDED.\n");
        tempResult.append("\n\nVisited States:\n"+displayList(visitedStates,"visitedStates")+"\n");
        tempResult.append("\n\nVisited Values:\n"+displayList(visitedStateValues,"visitedValues")+"\n");
        tempResult.append("\n\nOptimal Actions:\n"+displayList(optimalActions,"optimalActions")+"\n");
        // rewards is local, so the sum covers this call only, unlike the instance-level lists
        // above.
        tempResult.append("Total Rewards:"+rewards+" Sum: "+sumOf(rewards)+"\n\n");
        return tempResult.toString();
    }

     private String showVector(double[] x)
    {
        StringBuffer result=new StringBuffer();
        result.append("[");
        for(int i=0;i<x.length;i++)
        {
            result.append(x[i]+" ");
        }
        result.append("]");
        return result.toString();
    }


    /**
     * Builds one line per element from the prefix, the index and the element, for example
     * "visitedStates 0 - <state>".
     */
    private String displayList(List list, String prefix)
    {
        String result="";
        for(int i=0;i<list.size();i++)
        {
            result=result+prefix+" "+i+" - "+list.get(i);
            result=result+"\n";
        }
        return result;
    }

    private String displayListClean(List list)
    {
        String result="";
        for(int i=0;i<list.size();i++)
        {
            result=result+list.get(i);
            result=result+"\n";
        }

        result=result.replaceAll("\\[","");
        result=result.replaceAll("\\]","");
        result=result.replaceAll("state","");

        return result;
    }

    /**
     * Every element must be a Double, or the cast throws ClassCastException; an empty list sums to
     * 0.
     */
    private double sumOf(List ofDoubles)
    {
        Iterator i=ofDoubles.iterator();

        double sum=0;
        while (i.hasNext())
        {
            sum += ((Double)i.next()).doubleValue();
        }
        return sum;
    }

    public List getOptimalActions()
    {
        return optimalActions;
    }

    public void setOptimalActions(List optimalActions)
    {
        this.optimalActions = optimalActions;
    }

    /**
     * Reads one serialized ValueFunction from <filename>.obj.gz through a gzip stream. Any
     * failure, from a missing file to a class that cannot be read, is printed and rethrown as a
     * RuntimeException, which ends extraction.
     */
    private ValueFunction loadValueFunction(String filename)
    {
        System.out.println("Loading pre-existing value function "+filename+".");
        
        ObjectInputStream in=null;
        try
        {
            in=new ObjectInputStream(new GZIPInputStream(new FileInputStream(filename+".obj.gz")));
            ValueFunction vf = (ValueFunction) in.readObject();
            System.out.println("Value function of type "+vf.getClass()+" loaded from "+filename);

            if (vf instanceof ValueFunctionResidualAlgorithmLinear)
            {
                    System.out.println("ValueFunction is linear network!");
            }

            if (vf instanceof ValueFunctionResidualAlgorithmPerceptron)
            {
                System.out.println("ValueFunction is perceptron network!");
            }
            
            return vf;
        }
        catch (Exception e)
        {
            System.out.println("Reading value function from file "+filename+" failed.\n");
            e.printStackTrace();
            throw new RuntimeException("Value Function loading failed.");
        }
        finally
        {
            // The file is closed whether the patch loaded or not.
            try
            {
                if (in!=null) in.close();
            }
            catch (Exception e)
            {
            }
        }
    }

    
}
