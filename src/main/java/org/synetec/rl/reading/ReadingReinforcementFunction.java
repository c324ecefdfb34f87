package org.synetec.rl.reading;

import net.galvitia.rl.Action;
import net.galvitia.rl.ReinforcementFunction;
import net.galvitia.rl.State;

/**
 * Rewards a step onto a terminal state with the terminal reinforcement, a step that identifies
 * the attended word with the identification reward, and any other step with the default.
 */
public class ReadingReinforcementFunction extends ReinforcementFunction {

	protected SentenceWorld world;
	protected double rewardForSuccessfulIdentification = 0;
	protected double reinforcementForActionsOntoTerminalState = 0;

	public ReadingReinforcementFunction(SentenceWorld world) {
		this.world = world;
	}

	public void setRewardForSuccessfulIdentification(double r) {
		rewardForSuccessfulIdentification = r;
	}

	public void setReinforcementsForActionsOntoTerminalState(double r) {
		reinforcementForActionsOntoTerminalState = r;
	}

	@Override
	public double getReward(State state, Action action, State newState) {
		if (world.isTerminalState(newState))
			return reinforcementForActionsOntoTerminalState;
		ReadingState s = (ReadingState) state;
		ReadingState n = (ReadingState) newState;
		boolean alreadyKnown = s.isIdentified() && s.getAttendedWordID() == n.getAttendedWordID();
		if (n.isIdentified() && !alreadyKnown)
			return rewardForSuccessfulIdentification;
		return getDefaultReinforcement();
	}
}
