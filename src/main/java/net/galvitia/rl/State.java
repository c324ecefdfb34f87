package net.galvitia.rl;

import java.io.Serializable;

/**
 * The type of every state. Serializable, because value functions are saved with their states as
 * keys; equals and hashCode decide which stored value a state finds.
 */
public interface State extends Serializable
{
	/**
	 * The name of the value function patch this state belongs to; PolicyExtractor loads
	 * "PATCHES/<this name>.obj.gz" for states that implement SubdivisionIdentification.
	 */
	public String getPatchName();
}
