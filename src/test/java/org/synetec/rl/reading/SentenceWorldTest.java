/*
 * Tests the serial reading world through its transitions, policy, rewards and state classes. Each
 * attend adds 5 to the time on the attended word. A programmed saccade executes on a later step,
 * and identification compares the time against the word's own time plus an acuity penalty. The
 * flat penalty of 10 applies while ACUITY_LINEAR_PENALIZE is off, as the world() helper sets.
 * Further tests check that the state iterator is closed under the policy's actions, which actions
 * each state allows, the reinforcement values, and state equality, hashing, string parsing and
 * vector forms.
 */
package org.synetec.rl.reading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

public class SentenceWorldTest
{
	static final ReadingAction ATTEND = new ReadingAction(false, true, false, false, 0);
	/**
	 * ATTEND sets only the second flag and NEXT only the third; saccade() sets the second and
	 * fourth together with a distance.
	 */
	static final ReadingAction NEXT = new ReadingAction(false, false, true, false, 0);

	static SentenceWorld world(String sentence, String pred, String aid)
	{
		SentenceWorld w = new SentenceWorld("test", 1);
		w.ACUITY_LINEAR_PENALIZE = false;
		w.setSentence(sentence, pred, aid);
		return w;
	}

	static ReadingAction saccade(int d)
	{
		return new ReadingAction(false, true, false, true, d);
	}

	@Test
	public void transitionsAttendProgramExecuteAndIdentify()
	{
		// Word lengths 2 and 4 with identification times 10 and 20.
		SentenceWorld w = world("ab cdef", "0.5 0.5", "10 20");
		ReadingState s = (ReadingState) w.getStartingState();
		assertEquals(0, s.getTimeAttending());
		s = w.getNewState(s, ATTEND);
		assertEquals(5, s.getTimeAttending());
		assertFalse(s.isIdentified());
		s = w.getNewState(s, saccade(4));
		assertTrue(s.isProgrammingSaccade());
		assertEquals(0, s.getTimeInProgrammingSaccade());
		// identified at 10: the eye is one character off centre, and the flat penalty is 10
		s = w.getNewState(s, ATTEND);
		assertEquals(5, s.getTimeInProgrammingSaccade());
		assertFalse(s.isIdentified());
		s = w.getNewState(s, ATTEND);
		s = w.getNewState(s, ATTEND);
		assertEquals(15, s.getTimeInProgrammingSaccade());
		assertTrue(s.isIdentified());

		// attention moves on; the saccade then executes onto "cdef"
		s = w.getNewState(s, NEXT);
		assertFalse(s.isProgrammingSaccade());
		assertEquals(4, s.getEyePosition());
		assertEquals(1, s.getFixatedWordID());
		assertEquals(1, s.getAttendedWordID());
		assertEquals(0, s.getTimeAttending());
		// The eye at 4 sits one left of the centre of "cdef" at 5.
		assertEquals(-1, s.getDistanceFromAttendCenter());
		assertEquals(4, s.getAttendedWordLen());
		assertEquals(2, s.getPreviousWordLen());
		assertFalse(w.isTerminalState(s));
		// one character off centre again: 20 + 10 to identify
		for (int i = 0; i < 5; i++)
			s = w.getNewState(s, ATTEND);
		assertFalse(s.isIdentified());
		s = w.getNewState(s, ATTEND);
		assertTrue(s.isIdentified());
		assertTrue(w.isTerminalState(s));
		// An attend from the terminal state returns an equal state.
		assertEquals(s, w.getNewState(s, ATTEND));
	}

	@Test
	public void saccadeCarriesAcuityAdjustedTimeMinusThePenalty()
	{
		// A single nine-letter word whose centre is character 4.
		SentenceWorld w = world("abcdefghi", "0.5", "20");
		w.ACUITY_LINEAR_PENALIZE = true;
		ReadingState s = (ReadingState) w.getStartingState();
		s.setEyePosition(4);
		s.setTimeAttending(20);
		s.setProgrammingSaccade(true);
		s.setTimeInProgrammingSaccade(15);
		s.setSaccadeRequestDistance(-2);
		// An action with no flags set still lets the programmed saccade land two characters left.
		ReadingState n = w.getNewState(s, new ReadingAction(false, false, false, false, 0));
		assertEquals(2, n.getEyePosition());
		// 20 spent at the centre is worth 20 * 30 / 20 = 30 two characters off, less the 5 penalty
		assertEquals(30 + w.SACCADE_TIME_PENALTY, n.getTimeAttending());
		// The adjustment here is 10, the 30 less the 20 already spent.
		assertEquals(w.acuityAdjustment(s, n) + 20, 30);
		// a new request in the step the saccade executes does not hide the execution
		n = w.getNewState(s, saccade(3));
		assertEquals(2, n.getEyePosition());
		assertTrue(n.isProgrammingSaccade());
		assertEquals(30 + w.SACCADE_TIME_PENALTY + w.ATTEND_INTERVAL, n.getTimeAttending());
	}

	@Test
	public void everySuccessorUnderThePolicyIsEnumerated()
	{
		// The same closure check runs for absolute and relative state kinds.
		for (int kind : new int[] {ReadingStateFactory.ABSOLUTE_READING_STATES, ReadingStateFactory.RELATIVE_READING_STATES})
		{
			SentenceWorld w = world("ab c", "0.5 0.5", "10 15");
			w.setupReadingStateFactory(kind);
			ReadingPolicy policy = new ReadingPolicy(w);
			HashSet<ReadingState> states = new HashSet<ReadingState>();
			for (Iterator i = w.stateIterator(); i.hasNext();)
				states.add((ReadingState) i.next());
			assertTrue(states.contains(w.getStartingState()));
			for (ReadingState s : states)
				for (Object a : policy.getAllPossibleActions(s))
				{
					ReadingState next = w.getNewState(s, (ReadingAction) a);
					// Each action the policy offers from an enumerated state must lead to a
					// terminal state or back into the enumerated set.
					assertTrue(s + " " + a + " -> " + next, w.isTerminalState(next) || states.contains(next));
				}
		}
	}

	@Test
	public void policyOffersWhatEachStateAllows()
	{
		SentenceWorld w = world("ab cd", "0.5 0.5", "10 10");
		ReadingPolicy policy = new ReadingPolicy(w);
		ReadingState s = (ReadingState) w.getStartingState();
		// attend alone, plus saccades -0..+5 less the zero
		assertEquals(1 + 6, policy.getAllPossibleActions(s).size());
		// While a saccade is being programmed, no new saccade is offered.
		s.setProgrammingSaccade(true);
		assertEquals("[ACTION[attendThis]]", policy.getAllPossibleActions(s).toString());
		// Once the word is identified, attention may only move on.
		s.setIdentified(true);
		assertEquals("[ACTION[attendNext]]", policy.getAllPossibleActions(s).toString());
		policy.setALLOW_SIMULTANEOUS_ATTNEXT_AND_IDENT(true);
		assertEquals("[ACTION[attendThis attendNext], ACTION[attendNext]]", policy.getAllPossibleActions(s).toString());
		s.setProgrammingSaccade(false);
		policy.setALLOW_SIMULTANEOUS_ATTNEXT_AND_IDENT(false);
		// Allowing saccade requests together with attendNext brings the identified state back to
		// seven actions.
		policy.setALLOW_SIMULTANEOUS_SACREQ_AND_ATTNEXT(true);
		assertEquals(7, policy.getAllPossibleActions(s).size());
		// With the last word attended and identified, nothing moves, so only remain is offered.
		s.setAttendedWordID(1);
		assertEquals("[ACTION[remain]]", policy.getAllPossibleActions(s).toString());
	}

	@Test
	public void rewards()
	{
		SentenceWorld w = world("ab cd", "0.5 0.5", "5 5");
		ReadingReinforcementFunction rf = new ReadingReinforcementFunction(w);
		rf.setDefaultReinforcement(-1);
		rf.setRewardForSuccessfulIdentification(3);
		rf.setReinforcementsForActionsOntoTerminalState(7);
		ReadingState s = (ReadingState) w.getStartingState();
		// 5 + 10 off centre: the third attend identifies
		s = w.getNewState(w.getNewState(s, ATTEND), ATTEND);
		// A step that identifies nothing earns the default.
		assertEquals(-1, rf.getReward(s, ATTEND, s), 0);
		ReadingState identified = w.getNewState(s, ATTEND);
		assertEquals(3, rf.getReward(s, ATTEND, identified), 0);
		// Staying on an already identified word earns the default again.
		assertEquals(-1, rf.getReward(identified, ATTEND, identified), 0);
		ReadingState moved = w.getNewState(identified, NEXT);
		assertEquals(-1, rf.getReward(identified, NEXT, moved), 0);
		// "cd" also needs 5 + 10. Two attends give 10, so done is not terminal and its next attend
		// is the step onto the terminal state.
		ReadingState done = w.getNewState(w.getNewState(moved, ATTEND), ATTEND);
		assertFalse(w.isTerminalState(done));
		assertEquals(7, rf.getReward(done, ATTEND, w.getNewState(done, ATTEND)), 0);
	}

	@Test
	public void statesEqualAndHashByTheirFields()
	{
		ReadingState a = new ReadingState();
		a.setEyePosition(3);
		a.setTimeAttending(10);
		// The copy constructor copies every field, so the copies are equal and hash alike until
		// the attended word ID differs.
		ReadingState b = new ReadingState(a);
		assertEquals(a, b);
		assertEquals(a.hashCode(), b.hashCode());
		b.setAttendedWordID(1);
		assertNotEquals(a, b);

		// relative states ignore where in the sentence they are
		ReadingStateRelative r = new ReadingStateRelative();
		// Eye position and attended word ID differ below but leave the relative states equal.
		r.copyFrom(a);
		ReadingStateRelative q = new ReadingStateRelative(r);
		q.setEyePosition(9);
		q.setAttendedWordID(2);
		assertEquals(r, q);
		assertEquals(r.hashCode(), q.hashCode());
		// The identified flag does take part in relative equality.
		q.setIdentified(true);
		assertNotEquals(r, q);
	}

	@Test
	public void relativeStateStringRoundTrip()
	{
		ReadingStateRelative s = new ReadingStateRelative();
		s.setDistanceFromAttendCenter(-2);
		s.setTimeAttending(15);
		s.setProgrammingSaccade(true);
		s.setSaccadeRequestDistance(3);
		s.setAttendedWordPredictability(0.25);
		s.setAttendedWordLen(4);
		s.setEyePosition(7);
		ReadingStateRelative parsed = new ReadingStateRelative();
		// The parsed state must print the same and compare equal.
		parsed.parseString(s.toString());
		assertEquals(s.toString(), parsed.toString());
		assertEquals(s, parsed);
	}

	@Test
	public void vectorRepresentation()
	{
		// 5 marks index 2 of a four-slot one-hot, and 9 falls past the last slot and throws.
		assertEquals("[0, 0, 1, 0]", java.util.Arrays.toString(ReadingState.representAsVector(5, 1, 7, 2)));
		try
		{
			ReadingState.representAsVector(9, 1, 7, 2);
			throw new AssertionError();
		}
		catch (ArrayIndexOutOfBoundsException expected)
		{
		}
		ReadingStateRelative r = new ReadingStateRelative();
		r.setAttendedWordLen(1);
		assertEquals(243, r.binaryRepresentation().length);
	}
}
