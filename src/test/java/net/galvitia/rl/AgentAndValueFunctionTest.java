/*
 * Unit tests of Agent value iteration and temporal-difference experience, PolicyExtractor, the
 * hash-map value tables (the safe and permissive variants, save and load, the zipped map), the
 * function approximators and small library helpers. Most tests run on a 3x1 corridor whose right
 * cell is terminal. In each value-iteration call, the second table is read and the first is
 * written.
 */
package net.galvitia.rl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Random;

import net.galvitia.rl.maze.Action2D;
import net.galvitia.rl.maze.MazeWorld;
import net.galvitia.rl.maze.State2D;
import net.galvitia.rl.maze.Toolbox;

import org.junit.Test;

public class AgentAndValueFunctionTest
{
	/** A 3x1 corridor whose right end is terminal. */
	static MazeWorld corridor()
	{
		MazeWorld w = new MazeWorld("corridor");
		w.setLengths(3, 1);
		w.build();
		w.makeIntoTerminalState(new State2D(2, 0));
		return w;
	}

	static Agent agentFor(World w, ActionSet policy, ReinforcementFunction rf, double discount)
	{
		Agent a = new Agent("test");
		a.setWorld(w);
		a.setPolicy(policy);
		a.setReinforcementFunction(rf);
		a.setDiscountFactor(discount);
		return a;
	}

	@Test
	public void valueIterationBacksUpTheBestActionAndKeepsTerminalsFixed()
	{
		MazeWorld w = corridor();
		ReinforcementFunction rf = new ReinforcementFunction();
		rf.setDefaultReinforcement(-1);
		// Only the step right from (1,0) earns 5. Every other step costs -1.
		rf.setReward(new State2D(1, 0), new Action2D(1, 0), 5);
		Agent a = agentFor(w, new Toolbox().makeSimpleMazePolicy(w), rf, 0.5);
		ValueFunctionHashMap v = new ValueFunctionHashMap(w);
		ValueFunctionHashMap next = new ValueFunctionHashMap(w);
		// A high old value at (0,0) makes bumping into the wall and staying put the best backup
		// there.
		v.setValue(new State2D(0, 0), 8);
		// next is written while v is only read, so (1,0) does not yet see any value from this
		// sweep.
		a.performValueIteration(next, v);
		// reads only the old table: (1,0) takes the rewarded step onto the terminal
		assertEquals(5, next.getValue(new State2D(1, 0)), 1e-9);
		// (0,0): staying against the wall gives -1 + 0.5 * 8 = 3, better than -1 + 0.5 * 0
		assertEquals(3, next.getValue(new State2D(0, 0)), 1e-9);
		// The terminal cell keeps value 0 even though actions from it exist.
		assertEquals(0, next.getValue(new State2D(2, 0)), 0);

		// With epsilon 0.5 the new value moves halfway from the old value to the backup: 8 + 0.5 *
		// (3 - 8) = 5.5.
		a.setEpsilon(0.5);
		a.performValueIteration(next, v);
		assertEquals(8 + 0.5 * (3 - 8), next.getValue(new State2D(0, 0)), 1e-9);
		assertEquals(new Action2D(1, 0), a.getBestActionForValueFrom(new State2D(1, 0), v, new Toolbox().makeSimpleMazePolicy(w)));
	}

	@Test(expected = RuntimeException.class)
	public void aStateWithoutActionsIsRefused()
	{
		MazeWorld w = corridor();
		// An action set that returns no actions for a state is expected to make value iteration
		// throw.
		Agent a = agentFor(w, new ActionSet()
		{
			public java.util.List getAllPossibleActions(State s) { return new java.util.ArrayList(); }
		}, new ReinforcementFunction(), 1);
		a.performValueIteration(new ValueFunctionHashMap(w), new ValueFunctionHashMap(w));
	}

	@Test
	public void experienceStoresTheTemporalDifferenceTarget()
	{
		MazeWorld w = corridor();
		// experience does not use the policy, so null is passed.
		Agent a = agentFor(w, null, new ReinforcementFunction(), 0.9);
		ValueFunctionHashMap v = new ValueFunctionHashMap(w);
		v.setValue(new State2D(1, 0), 10);
		// The stored value is the reward plus the discounted value of the next state: -1 + 0.9 *
		// 10 = 8.
		a.experience(v, v, new State2D(0, 0), new State2D(1, 0), -1);
		assertEquals(-1 + 0.9 * 10, v.getValue(new State2D(0, 0)), 1e-9);
	}

	@Test
	public void policyExtractorWalksToTheTerminalOrStopsAfterThousandSteps()
	{
		MazeWorld w = corridor();
		ReinforcementFunction rf = new ReinforcementFunction();
		rf.setDefaultReinforcement(-1);
		ActionSet policy = new Toolbox().makeSimpleMazePolicy(w);
		ValueFunctionHashMap v = new ValueFunctionHashMap(w);
		// Values that rise toward the terminal make the greedy walk step right twice: (0,0), then
		// (1,0), then (2,0).
		v.setValue(new State2D(0, 0), -2);
		v.setValue(new State2D(1, 0), -1);
		PolicyExtractor p = new PolicyExtractor();
		String report = p.extractOptimalPolicy(policy, v, null, w, rf, 1.0);
		assertTrue(report, report.contains("visitedStates 2 - (2,0)"));
		assertEquals(2, p.getOptimalActions().size());

		// a table that prefers the wall never gets there
		v.setValue(new State2D(0, 0), 100);
		// With 100 at (0,0) the greedy step keeps hitting the wall, so the walk runs until its
		// step limit and reports failure.
		String stuck = new PolicyExtractor().extractOptimalPolicy(policy, v, null, w, rf, 1.0);
		assertTrue(stuck, stuck.startsWith("PolicyExtractor failed, never reached terminal state."));
	}

	@Test
	public void safeTableRefusesUnknownStatesAndSavesAndLoads() throws Exception
	{
		MazeWorld w = corridor();
		ValueFunctionHashMap v = new ValueFunctionHashMap(w);
		try
		{
			// The default table refuses a state it has never stored and throws
			// NonLearnedStateException.
			v.getValue(new State2D(5, 5));
			throw new AssertionError("unknown state answered");
		}
		catch (NonLearnedStateException expected)
		{
		}
		v.setValue(new State2D(1, 0), -4);
		File f = File.createTempFile("valuefunction", ".obj");
		v.saveTo(f.getPath());
		// With the flag false, an unknown state answers the value set below instead of throwing.
		ValueFunctionHashMap loaded = new ValueFunctionHashMap(w, false);
		loaded.setValueOfNonStoredStates(7);
		loaded.loadFrom(f.getPath());
		assertEquals(-4, loaded.getValue(new State2D(1, 0)), 0);
		assertEquals(7, loaded.getValue(new State2D(5, 5)), 0);
	}

	@Test
	public void zippedTableKeepsItsValuesInAZippedHashMap()
	{
		MazeWorld w = corridor();
		ValueFunctionHashMapZipped v = new ValueFunctionHashMapZipped(w);
		v.setValue(new State2D(1, 0), -3);
		assertTrue(v.statesToValues instanceof ZippedHashMap);
		assertEquals(-3, v.getValue(new State2D(1, 0)), 0);
		// the map's other queries see what put stored
		assertEquals(1, v.getSize());
		assertTrue(v.getKeySet().contains(new State2D(1, 0)));
		assertTrue(v.statesToValues.containsKey(new State2D(1, 0)));
		assertEquals(-3.0, v.statesToValues.remove(new State2D(1, 0)));
		assertEquals(0, v.size());
		// an entry that can not be stored is not dropped in silence
		try
		{
			// An anonymous State that is not Serializable cannot be zipped, so the store is
			// expected to throw rather than drop the entry.
			v.setValue(new State()
			{
				public String getPatchName() { return ""; }
			}, 1);
			throw new AssertionError("a state that can not be serialized was taken");
		}
		catch (RuntimeException expected)
		{
		}
	}

	/** Each approximator's update moves the value of a state towards its target. */
	@Test
	public void approximatorsMoveTowardsTheirTarget()
	{
		MazeWorld w = corridor();
		State s = new State2D(0, 0);
		ValueFunctionPerceptron plain = new ValueFunctionPerceptron(w);
		ValueFunctionResidualAlgorithmPerceptron residual = new ValueFunctionResidualAlgorithmPerceptron(w);
		// Declared as the residual base type so that its four-argument setValue can be called.
		ValueFunctionResidualAlgorithmPerceptron baird = new ValueFunctionResidualAlgorithmBairdPerceptron(w);
		ValueFunctionResidualAlgorithmPerceptron patryk = new ValueFunctionResidualAlgorithmPatrykNetwork(w);
		ValueFunctionResidualAlgorithmLinear linear = new ValueFunctionResidualAlgorithmLinear(w);
		residual.setLearningRate(0.5);
		baird.setLearningRate(0.05);
		patryk.setLearningRate(0.02);
		plain.setLearningRate(0.5);
		linear.setLearningRate(0.1);

		plain.setValue(s, 5);
		residual.setValue(s, s, 5, 0);
		baird.setValue(s, s, 5, 0);
		patryk.setValue(s, s, 5, 0);
		linear.setValue(s, 5);
		ValueFunction[] all = {plain, residual, baird, patryk, linear};
		for (ValueFunction vf : all)
		{
			double before = vf.getValue(s);
			for (int i = 0; i < 20; i++)
			{
				if (vf instanceof ValueFunctionResidualAlgorithmPerceptron)
					((ValueFunctionResidualAlgorithmPerceptron) vf).setValue(s, s, 5, 0);
				else
					vf.setValue(s, 5);
			}
			double after = vf.getValue(s);
			// Only requires movement toward 5 over the 20 updates, not arrival at it.
			assertTrue(vf.getClass() + " " + before + " -> " + after, Math.abs(5 - after) < Math.abs(5 - before));
		}
	}

	@Test
	public void libraryHelpers() throws Exception
	{
		Queue q = new Queue();
		q.put("a");
		q.put("b");
		// Queue hands entries back in the order they were put.
		assertEquals("a", q.get());
		assertEquals("b", q.get(10));
		// On an empty queue, the timed get returns null instead of blocking.
		assertNull(q.get(10));

		RandomPerThread r = new RandomPerThread();
		r.setRandomSeed(42);
		// The same seed must give the same first double as a plain java.util.Random.
		assertEquals(new Random(42).nextDouble(), ((Random) r.get()).nextDouble(), 0);

		String text = tools.Exceptions.exceptionToString(new IllegalStateException("boom"));
		assertTrue(text.startsWith("GOT EXCEPTION: boom"));
		assertTrue(text.contains("java.lang.IllegalStateException: boom\n"));
	}

	@Test
	public void hashMapSelfTestsReadTheirValuesBack() throws Exception
	{
		// two maps made together keep their entries in files of their own
		HashMapFile a = new HashMapFile();
		HashMapFile b = new HashMapFile();
		a.put("k", "a");
		b.put("k", "b");
		assertEquals("a", a.get("k"));
		// Each entry lives in a file named from the map's uniqueID and the key's hashCode, and
		// these files are removed here.
		new File(a.uniqueID + "-" + "k".hashCode() + ".dat").delete();
		new File(b.uniqueID + "-" + "k".hashCode() + ".dat").delete();

		File dir = ProgramRun.scratchDir();
		// Each main runs in a fresh JVM inside the scratch directory, so any files it writes stay
		// out of the project.
		for (String main : new String[] {"net.galvitia.rl.HashMapFile", "net.galvitia.rl.ZippedHashMap"})
		{
			ProgramRun run = ProgramRun.run(dir, main);
			assertEquals(0, run.exitCode);
			assertTrue(main + run.output, run.output.contains("Hello Goodbye"));
			assertTrue(main + run.output, run.output.contains("null null"));
			assertTrue(main + run.output, run.output.contains("one two three, compressed in same entry."));
		}
	}
}
