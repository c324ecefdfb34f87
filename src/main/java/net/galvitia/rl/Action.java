package net.galvitia.rl;

/**
 * Every object already has a hashCode, so redeclaring it adds no obligation beyond Object's.
 */
public interface Action
{
   //it quickly became apparent that a class with a hashcode is the only thing
   //that's required to be an Action by the sytem because all working data
   //structure and algorithms hinge on the hashCode values
	public int hashCode();
}
