/*
 * Chooses the reading policy for a world: a ReadingPolicyParallel when the world is a
 * SentenceWorldParallel, otherwise a plain ReadingPolicy.
 */
package org.synetec.rl.reading;

public class Toolbox {

	public static ReadingPolicy createSimpleReadingPolicy(SentenceWorld sWorld) {
		ReadingPolicy readingPolicy
			= new ReadingPolicy(sWorld);
		if(sWorld instanceof SentenceWorldParallel) {
			readingPolicy = new ReadingPolicyParallel((SentenceWorldParallel) sWorld);
		}
		return readingPolicy;
	}
	
}
