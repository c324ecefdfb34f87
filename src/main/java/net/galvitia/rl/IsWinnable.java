package net.galvitia.rl;

/**
 * Classifies a terminal state as a win, a loss or a draw; each predicate is checked on its own.
 */
public interface IsWinnable
{
	/**
	 * Predicate to determine whether the game is in a 
	 * winning end state.
	 *
	 * @return true if we are in a winning terminal state, false otherwise.
	 */
	public boolean isWinState(State currentState);
	
  /**
	 * Predicate to determine whether the game is in
	 * a losing terminal state.
	 *
	 * @return true if we are in a losing terminal state, false otherwise.
	 */
	public boolean isLoseState(State currentState);
  
	/**
	 * Predicate to determine whether the game is in a draw
	 * terminal state.
	 *
	 * @return true if game is a draw, false otherwise.
	 */
	public boolean isDrawState(State currentState);
}
