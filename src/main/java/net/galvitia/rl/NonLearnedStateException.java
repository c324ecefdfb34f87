package net.galvitia.rl;

/**
 * Extends RuntimeException, but is thrown when we try to recall a state 
 * which has never been learned.
 */
public class NonLearnedStateException extends RuntimeException 
{
	/**
	 * The no-argument form leaves the message null.
	 */
	public NonLearnedStateException(){};
	
	public NonLearnedStateException(String s)
	{
		super(s);
	}
}
