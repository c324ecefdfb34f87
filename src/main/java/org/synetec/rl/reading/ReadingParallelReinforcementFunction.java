/*
 * Rewards a step by how many words of the attention window it newly identifies. It matches each
 * new slot to the old slot holding the same word, because the window can shift between steps.
 */
package org.synetec.rl.reading;

import net.galvitia.rl.Action;
import net.galvitia.rl.State;

/**
 * For the parallel world: the identification reward for each word of the attention window that
 * the step newly identifies.
 */
public class ReadingParallelReinforcementFunction extends ReadingReinforcementFunction {

	public ReadingParallelReinforcementFunction(SentenceWorld world) {
		super(world);
	}

	@Override
	public double getReward(State state, Action action, State newState) {
		// A move onto a terminal state gets the fixed reward whatever it identifies.
		if (world.isTerminalState(newState))
			return reinforcementForActionsOntoTerminalState;
		ReadingStateParallelRelative s = (ReadingStateParallelRelative) state;
		ReadingStateParallelRelative n = (ReadingStateParallelRelative) newState;
		int newlyIdentified = 0;
		for (int i = 0; i < n.attWindowIdentified.length; i++) {
			int wordID = n.getBeginningOfAttWindow() + i;
			// Maps the new slot onto the old window; if the old window began at word 4 and the new
			// one at 5, new slot 0 is word 5, which was old slot 1.
			int oldSlot = wordID - s.getBeginningOfAttWindow();
			boolean known = oldSlot >= 0 && oldSlot < s.attWindowIdentified.length && s.attWindowIdentified[oldSlot];
			// Slots past the sentence's last word are not counted.
			if (wordID < world.getNumWords() && n.attWindowIdentified[i] && !known)
				newlyIdentified++;
		}
		// Two words identified in one step earn twice the identification reward.
		if (newlyIdentified > 0)
			return newlyIdentified * rewardForSuccessfulIdentification;
		return getDefaultReinforcement();
	}
}
