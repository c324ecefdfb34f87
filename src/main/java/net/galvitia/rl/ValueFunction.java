/*
 * Contract for a serializable mapping from states to estimated values, carrying a name, a world
 * and a fixed value for terminal states.
 */
package net.galvitia.rl;

import java.io.Serializable;

public interface ValueFunction extends Serializable 
{
    public double getValue(State state);
    public void setValue(State state, double newValue);
    public void setValueOfTerminalStates(double newValue);
    public String getName();
    public void setName(String name);
    public void setWorld(World w);
}
