package org.synetec.rl.reading;

/**
 * The reading policy for the parallel world: attend-next-word moves the window only while its
 * first word is identified and the center of attention is before the last word.
 */
public class ReadingPolicyParallel extends ReadingPolicy {

	public ReadingPolicyParallel(SentenceWorldParallel world) {
		super(world);
	}

	@Override
	protected boolean canAttendNextWord(ReadingState s) {
		return s.isIdentified()
			&& ((ReadingStateParallelRelative) s).getCenterOfAttentionID() + 1 < world.getNumWords();
	}
}
