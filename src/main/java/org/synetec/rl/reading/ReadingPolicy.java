package org.synetec.rl.reading;

import java.util.ArrayList;
import java.util.List;

import net.galvitia.rl.ActionSet;
import net.galvitia.rl.State;

/**
 * The actions open to the reader in each state. Every successor stays among the states the
 * world's stateIterator enumerates: a terminal state offers only remain; while the attended word
 * can not be moved on from, attend-this-word, alone and, while no saccade is being programmed,
 * with each saccade request; once it can, attend-next-word, joined by attend-this-word only when
 * ALLOW_SIMULTANEOUS_ATTNEXT_AND_IDENT and by the saccade requests only when
 * ALLOW_SIMULTANEOUS_SACREQ_AND_ATTNEXT.
 */
public class ReadingPolicy implements ActionSet {

	/** Saccade requests reach at most this many characters either way. */
	public static final int MAX_SACCADE_DISTANCE = 10;

	protected SentenceWorld world;
	protected boolean ALLOW_SIMULTANEOUS_SACREQ_AND_ATTNEXT = false;
	protected boolean ALLOW_SIMULTANEOUS_ATTNEXT_AND_IDENT = false;

	public ReadingPolicy(SentenceWorld world) {
		this.world = world;
	}

	public void setALLOW_SIMULTANEOUS_SACREQ_AND_ATTNEXT(boolean b) {
		ALLOW_SIMULTANEOUS_SACREQ_AND_ATTNEXT = b;
	}

	public void setALLOW_SIMULTANEOUS_ATTNEXT_AND_IDENT(boolean b) {
		ALLOW_SIMULTANEOUS_ATTNEXT_AND_IDENT = b;
	}

	/** Whether attend-next-word moves attention on from this state. */
	protected boolean canAttendNextWord(ReadingState s) {
		return s.isIdentified() && !world.isLastWordID(s.getAttendedWordID());
	}

	public List getAllPossibleActions(State state) {
		ReadingState s = (ReadingState) state;
		List result = new ArrayList();
		if (world.isTerminalState(s)) {
			result.add(new ReadingAction(true, false, false, false, 0));
			return result;
		}
		boolean next = canAttendNextWord(s);
		boolean requests = !s.isProgrammingSaccade() && (!next || ALLOW_SIMULTANEOUS_SACREQ_AND_ATTNEXT);
		boolean attendThis = !next || ALLOW_SIMULTANEOUS_ATTNEXT_AND_IDENT;
		result.add(new ReadingAction(false, attendThis, next, false, 0));
		if (next && attendThis)
			result.add(new ReadingAction(false, false, true, false, 0));
		if (requests) {
			int back = Math.min(MAX_SACCADE_DISTANCE, s.getEyePosition());
			int forward = Math.min(MAX_SACCADE_DISTANCE, world.getSentenceLength() - s.getEyePosition());
			for (int d = -back; d <= forward; d++)
				if (d != 0)
					result.add(new ReadingAction(false, attendThis, next, true, d));
		}
		return result;
	}
}
