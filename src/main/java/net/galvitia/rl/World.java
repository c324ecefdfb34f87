package net.galvitia.rl;

import java.util.Iterator;
import java.util.List;

/**
 * Implemented by classes that describe a world for state machine models and Markov Decision
 * Process (MDP) models.
 *
 * (1) Model has states; the starting state is known explicitly.
 * (2) Methods exist for state transitions via actions.
 */
public interface World {

	/**
	 * The value functions here call isTerminalState before any network evaluation, and return
	 * their fixed terminal value for such states. stateIterator and getStateList use raw types, so
	 * callers cast elements to State.
	 */
	public void build();
	public boolean getIsBuilt();
	/** Report back what a World Model looks like, for debugging purpoises. */
	public String toText();

	public Iterator stateIterator();
  	public List getStateList();

	  /** @return the State from which agent begins */
	public State getStartingState();
	public int getNumberOfStates();

	  /**
	   * Get a new State caused by a transition from the old state by some action. If the old
	   * state is an illegal one, just return the old state.
	   *
	   * @param oldState oldState
	   * @param action action
	   * @return another State or the same one if no transition.
	   */
	public State getNewState(State oldState, Action action);

	  /** Some states are terminal states (to support discounted rewards over episodes). */
	public boolean isTerminalState(State state);
}
