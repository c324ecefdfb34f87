package net.galvitia.rl;

import java.util.List;

/**
 * A policy in its widest sense: the actions that may be taken from each state.
 */
public interface ActionSet
{
	/**
	 * @return the Actions possible from the state; never empty, terminal states included.
	 */
	public List getAllPossibleActions(State state);
}
