/*
 * Table of rewards keyed first by state and then by action; any pair that was never set gets the
 * default reward. Lookups rely on the equals and hashCode of the states and actions.
 */
package net.galvitia.rl;

import java.util.HashMap;
import java.util.Iterator;

public class ReinforcementFunction
{
    HashMap stateToActionRewardMaps = new HashMap();
    double defaultReinforcement = 0;

    public void setDefaultReinforcement(double newDefault)
    {
        defaultReinforcement=newDefault;
    }

    public double getDefaultReinforcement()
    {
        return defaultReinforcement;
    }

    /**
     * Prints each state, action and reward to standard output and returns a fixed label rather
     * than the table.
     */
    public String toText()
    {
        Iterator i=stateToActionRewardMaps.keySet().iterator();
        while(i.hasNext())
        {
            Object state=i.next();
            System.out.println(state);
            HashMap actionRewardsMap=(HashMap)stateToActionRewardMaps.get(state);
            Iterator j=actionRewardsMap.keySet().iterator();
            while(j.hasNext())
            {
                Object action= j.next();
                System.out.println("\t"+action);
                Double reward=(Double)actionRewardsMap.get(action);
                System.out.println("\t\t"+state+" + "+action+" = "+reward);
            }
        }
        return "reinffunc";

    }

    /**
     * A missing state and a missing action both give the default. For example, with default -1 and
     * only (s, a) set to 5, getReward(s, b) returns -1.
     */
    public double getReward(State state, Action action)
    {
        HashMap actionToRewardMap=(HashMap) stateToActionRewardMaps.get(state);
        if (actionToRewardMap==null) return defaultReinforcement;

        Double reward=(Double) (actionToRewardMap.get(action));
        if (reward==null) return defaultReinforcement;

        return reward.doubleValue();
    }

    /**
     * The resulting state is ignored; the reward depends only on the state and the action.
     */
    public double getReward(State state, Action action, State newState)
    {
        return getReward(state,action);
    }

    /**
     * Creates the inner map the first time a state is set; setting the same pair again overwrites
     * the earlier reward.
     */
    public void setReward(State state, Action action, double newReward)
    {
        HashMap actionToRewardMap=(HashMap) stateToActionRewardMaps.get(state);
        if (actionToRewardMap==null) actionToRewardMap=new HashMap();

        actionToRewardMap.put(action,new Double(newReward));
        stateToActionRewardMaps.put(state,actionToRewardMap);
    }

    private Object createUniqueKeyFrom(State state, Action action)
    {
        return state.toString()+action.toString();
    }
}
