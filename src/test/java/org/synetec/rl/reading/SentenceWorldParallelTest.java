/*
 * Tests the semi-parallel reading world, where a window of word slots is attended at once and each
 * slot keeps its own time and identified flag. The helper sets static attention switches before
 * building each world, and restoreDefaults puts the static window fields back after every test, so
 * one test's settings cannot leak into the next. The tests cover the window's start and advance,
 * per-slot time gains under three gradients, identification and the terminal test, and the acuity
 * rule. They also cover the policy's offered actions, the adapter that reads a parallel state
 * through a serial value table, iterator draining and full runs of the main program.
 */
package org.synetec.rl.reading;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import net.galvitia.rl.ProgramRun;

import org.junit.After;
import org.junit.Test;

public class SentenceWorldParallelTest
{
	/**
	 * Built with the same flags as the plain attend step in SentenceWorldTest.
	 */
	static final ReadingAction ATTEND = new ReadingAction(false, true, false, false, 0);

	/** "a cat sat down", a window of three words centred on its second slot. */
	static SentenceWorldParallel world(boolean uniform, boolean linear, boolean divided)
	{
		// The three gradient switches are static, so they are set before the constructor runs and
		// stay set after the world is built.
		SentenceWorldParallel.UNIFORM_ATTENTION = uniform;
		SentenceWorldParallel.LINEAR_ATTENTION_GRADIENT = linear;
		SentenceWorldParallel.DIVIDED_ATTENTION = divided;
		SentenceWorldParallel w = new SentenceWorldParallel("test", 1);
		// Three slots with the centre at slot 1. restoreDefaults later resets the static fields of
		// these names to 4 and 1.
		w.setPARALLEL_ATTENDABLE_WORDS(3);
		w.setCENTER_OF_ATTENTION(1);
		w.ACUITY_LINEAR_PENALIZE = false;
		// Words, then one predictability per word, then one identification time per word; the word
		// lengths are 1, 3, 3 and 4.
		w.setSentence("a cat sat down", "0.5 0.2 0.3 0.1", "10 20 20 25");
		return w;
	}

	@After
	public void restoreDefaults()
	{
		// Restores the static fields that world() and the gradient loop change, in case a later
		// test builds a world without setting them.
		SentenceWorldParallel.PARALLEL_ATTENDABLE_WORDS = 4;
		SentenceWorldParallel.CENTER_OF_ATTENTION = 1;
		SentenceWorldParallel.UNIFORM_ATTENTION = true;
		SentenceWorldParallel.LINEAR_ATTENTION_GRADIENT = false;
		SentenceWorldParallel.DIVIDED_ATTENTION = false;
	}

	@Test
	public void startFillsTheWindowAndTheWindowAdvances()
	{
		SentenceWorldParallel w = world(true, false, false);
		ReadingStateParallelRelative s = (ReadingStateParallelRelative) w.getStartingState();
		assertArrayEquals(new int[] {0, 1, 2}, s.attWindowWordIDs);
		// The window holds "a", "cat" and "sat", so the previous length is 0 because no word
		// precedes it, and the next length is 4 for "down".
		assertArrayEquals(new int[] {1, 3, 3}, s.attWindowLengths);
		assertEquals(0, s.getPreviousWordLen());
		assertEquals(4, s.getNextWordLen());
		// the distance is to the centre of "cat", at 3
		assertEquals(-3, s.getDistanceFromAttendCenter());

		// Gives each slot a distinct time and flag so the shift left can be seen.
		s.attWindowTimes = new int[] {10, 20, 30};
		s.attWindowIdentified = new boolean[] {true, false, true};
		w.advanceAttentionWindow(s);
		assertArrayEquals(new int[] {1, 2, 3}, s.attWindowWordIDs);
		// The advance shifts times and flags one slot left, dropping slot 0. The new last slot
		// starts at time 0 and unidentified.
		assertArrayEquals(new int[] {20, 30, 0}, s.attWindowTimes);
		assertFalse(s.attWindowIdentified[0]);
		assertTrue(s.attWindowIdentified[1]);
		assertFalse(s.attWindowIdentified[2]);
		// "a" has now left the window and becomes the previous word. No word follows "down", so
		// the next length is 0.
		assertEquals(1, s.getPreviousWordLen());
		assertEquals(0, s.getNextWordLen());
		w.advanceAttentionWindow(s);
		// Past the sentence end, the empty slot holds ID 0 with length 0, so the length, not the
		// ID, marks it as empty.
		assertArrayEquals(new int[] {2, 3, 0}, s.attWindowWordIDs);
		assertArrayEquals(new int[] {3, 4, 0}, s.attWindowLengths);
		// the state reads back from its own string
		assertEquals(s.toString(), new ReadingStateParallelRelative().fromString(s.toString()).toString());
	}

	@Test
	public void gainsFollowTheAttentionGradient()
	{
		// Rows follow the flag rows: uniform gives every slot 5, while the linear and divided
		// gradients keep 5 at the centre slot and give 3 or 2 to each side.
		int[][] expected = {{5, 5, 5}, {3, 5, 3}, {2, 5, 2}};
		boolean[][] flags = {{true, false, false}, {false, true, false}, {false, false, true}};
		for (int g = 0; g < 3; g++)
		{
			SentenceWorldParallel w = world(flags[g][0], flags[g][1], flags[g][2]);
			ReadingStateParallelRelative s = (ReadingStateParallelRelative) w.getStartingState();
			w.performParallelLexicalProcessing(s);
			assertArrayEquals(expected[g], s.attWindowTimes);
		}
		// slots past the sentence gain nothing
		SentenceWorldParallel w = world(true, false, false);
		ReadingStateParallelRelative s = (ReadingStateParallelRelative) w.getStartingState();
		// Two advances leave "sat", "down" and an empty slot.
		w.advanceAttentionWindow(s);
		w.advanceAttentionWindow(s);
		w.performParallelLexicalProcessing(s);
		assertArrayEquals(new int[] {5, 5, 0}, s.attWindowTimes);
	}

	@Test
	public void identificationIsPerSlotAndTheTerminalNeedsAllUpToTheLastWord()
	{
		SentenceWorldParallel w = world(true, false, false);
		ReadingStateParallelRelative s = (ReadingStateParallelRelative) w.getStartingState();
		// Eye on character 3, the centre of "cat".
		s.setEyePosition(3);
		// "a" 10 + 10 off centre, "cat" 20 at its centre, "sat" 20 + 10
		s.attWindowTimes = new int[] {20, 20, 25};
		w.checkForWordIdentificationParallel(s);
		assertTrue(s.attWindowIdentified[0]);
		assertTrue(s.attWindowIdentified[1]);
		// "sat" needs 30 but has 25.
		assertFalse(s.attWindowIdentified[2]);

		w.advanceAttentionWindow(s);
		w.advanceAttentionWindow(s);
		// The window is now "sat", "down" and an empty slot, and only "down", the last word, is
		// marked.
		s.attWindowIdentified = new boolean[] {false, true, false};
		assertFalse(w.isTerminalState(s));
		// Once slot 0 is also identified the state is terminal, and the empty slot's flag is not
		// required.
		s.attWindowIdentified[0] = true;
		assertTrue(w.isTerminalState(s));
	}

	@Test
	public void acuityAdjustmentFollowsTheSerialRuleForEachSlot()
	{
		SentenceWorldParallel w = world(true, false, false);
		w.ACUITY_LINEAR_PENALIZE = true;
		ReadingStateParallelRelative s = (ReadingStateParallelRelative) w.getStartingState();
		s.attWindowTimes = new int[] {10, 20, 20};
		s.setEyePosition(3);
		// Each slot's adjustment must match the serial acuityAdjustment for a step that starts
		// attending that word and ends with the eye at 3 after that slot's time.
		int[] adjustments = w.acuityAdjustmentParallel(0, s);
		for (int i = 0; i < 3; i++)
		{
			ReadingState before = new ReadingState();
			before.setAttendedWordID(i);
			ReadingState after = new ReadingState();
			after.setEyePosition(3);
			after.setTimeAttending(s.attWindowTimes[i]);
			assertEquals(w.acuityAdjustment(before, after), adjustments[i]);
		}
		// as the serial rule gives: time on "a", now further off, counts for more; on "cat", for less
		assertTrue(adjustments[0] > 0);
		assertTrue(adjustments[1] < 0);
	}

	@Test
	public void policyAttendsOnWhereTheWindowCannotMove()
	{
		SentenceWorldParallel w = world(true, false, false);
		ReadingPolicy policy = Toolbox.createSimpleReadingPolicy(w);
		ReadingStateParallelRelative s = (ReadingStateParallelRelative) w.getStartingState();
		// With a saccade being programmed and the first slot identified, the window can still
		// move, so the only offer is attendNext.
		s.setProgrammingSaccade(true);
		s.attWindowIdentified[0] = true;
		assertEquals("[ACTION[attendNext]]", policy.getAllPossibleActions(s).toString());
		w.advanceAttentionWindow(s);
		w.advanceAttentionWindow(s);
		// the centre of attention is now the last word
		s.attWindowIdentified[0] = true;
		assertEquals("[ACTION[attendThis]]", policy.getAllPossibleActions(s).toString());
	}

	@Test
	public void adapterReadsSlotZeroAsTheSerialAttendedWord()
	{
		SentenceWorldParallel w = world(true, false, false);
		ReadingStateParallelRelative p = (ReadingStateParallelRelative) w.getStartingState();
		// Slot 0 holds "a" with 15 of time, and slot 1 holds 5 that the serial state has no field
		// for.
		p.attWindowTimes = new int[] {15, 5, 0};
		ReadingStateRelative serial = new ReadingStateRelative();
		serial.setTimeAttending(15);
		serial.setAttendedWordLen(1);
		serial.setNextWordLen(3);
		serial.setDistanceFromAttendCenter(p.getDistanceFromAttendCenter());
		// The serial table comes from a two-word world, and any state it has not stored reads as
		// -99.
		net.galvitia.rl.ValueFunctionHashMap table = new net.galvitia.rl.ValueFunctionHashMap(SentenceWorldTest.world("a cat", "0.5 0.5", "10 10"), false);
		table.setValueOfNonStoredStates(-99);
		table.setValue(serial, 42);
		ParallelToSerialVFAdapter adapter = new ParallelToSerialVFAdapter(table);
		// The parallel state finds the stored 42, so slot 0's time and length, the next length of
		// 3 and the shared distance form the serial key, and slot 1's 5 does not stop the match.
		assertEquals(42, adapter.getValue(p), 0);
		// A serial state is looked up as it stands.
		assertEquals(42, adapter.getValue(serial), 0);
		// Slot 0's new time gives a key with no stored value.
		p.attWindowTimes[0] = 20;
		assertEquals(-99, adapter.getValue(p), 0);
	}

	@Test
	public void emptyBufferDrainsTheStatesLeft() throws Exception
	{
		// One serial and one parallel iterator, each drained in the same way.
		final Iterator[] iterators = {SentenceWorldTest.world("ab c", "0.5 0.5", "10 15").stateIterator(), world(true, false, false).stateIterator()};
		for (final Iterator i : iterators)
		{
			assertTrue(i.hasNext());
			i.next();
			// Gives the iterator's producer time to fill its buffer before it is emptied.
			Thread.sleep(200);
			Thread drain = new Thread()
			{
				public void run()
				{
					if (i instanceof SentenceWorld.StateIteratorIndividualist)
						((SentenceWorld.StateIteratorIndividualist) i).emptyBuffer();
					else
						((SentenceWorldParallel.ParallelStateIteratorIndividualist) i).emptyBuffer();
				}
			};
			// The drain runs on a daemon thread joined with a 10 s limit, so a hang fails the
			// assertion below instead of blocking the run.
			drain.setDaemon(true);
			drain.start();
			drain.join(10000);
			assertFalse(drain.isAlive());
			// the producer finishes before the window settings are restored
			while (i.hasNext())
				i.next();
		}
	}

	@Test
	public void readingMainWithSemiParallelAttention() throws Exception
	{
		// A two-slot window centred on its first slot, run once for each gradient name.
		String base = "attention = semiparallel\nreadingStateType = Relative\nvalueFunctionSafety = false\n"
			+ "parallelAttendableWords = 2\ncenterOfAttention = 0\n";
		for (String gradient : new String[] {"uniform", "linear", "divided"})
		{
			ProgramRun run = ReadingMainTest.reading(base + "attentionGradient = " + gradient + "\n");
			assertEquals(gradient, 0, run.exitCode);
			assertFalse(gradient + run.output, run.output.contains("Exception"));
			assertTrue(gradient, run.output.contains("is a terminal state, stopping."));
			assertTrue(gradient, run.output.contains("visitedStates 0 - STATEPARREL: [ecc=-1,"));
		}
		// A full state string: two window slots of length 3 with times 10 and 5, and neither
		// identified.
		String start = "ecc=2,sacPrg=false,sacPrgTime=0,sacReqDst=0,attLens=3|3|,attIDs=0|1|,eyepos=3,fixID=0,attTimes=10|5|,identified=__";
		ProgramRun run = ReadingMainTest.reading(base + "attentionGradient = uniform\nstartState = " + start + "\n");
		List<String> walk = ReadingMainTest.walk(run);
		// The first state of the walk keeps the given eccentricity, eye position and slot times.
		assertTrue(walk.get(0), walk.get(0).contains("[ecc=2,sacPrg=false,") && walk.get(0).contains("eyepos=3,") && walk.get(0).contains("attTimes=10|5|,"));
		assertTrue(run.output.contains("is a terminal state, stopping."));
	}
}
