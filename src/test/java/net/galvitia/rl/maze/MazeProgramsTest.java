/*
 * Runs the maze programs and checks the values they learn. MazeMainSimple runs as a subprocess.
 * MazeMain runs in-process from a Properties object, with a static monitor that captures its final
 * report. The value grid is parsed from that report's %vf lines, row by row, so index y * width +
 * x holds cell (x,y). In MAZE_PROP, cells x=2, y=0..3 form a wall, (4,4) is terminal, and (0,4)
 * teleports to (3,1).
 */
package net.galvitia.rl.maze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.galvitia.rl.ProgramRun;

import org.junit.After;
import org.junit.Test;

import tools.IsAMonitor;

public class MazeProgramsTest
{
	static final String MAZE_PROP =
		"mazeX = 5\nmazeY = 5\niterationCount = 12\nlearningRate = 0.1\nscaleInputsBy = 5\nmaxMin = 20\n" +
		"residualWeighting = 0.1\nepsilon = 1.0\nnumHiddenUnits = 6\npObstacle = 0.0\ndiscountFactor = 1.0\n" +
		"terminals = 4,4\nobstacles = 2,0 2,1 2,2 2,3\nteleporter = 0,4\ndestination = 3,1\n";

	/** The last report MazeMain hands its monitor: the value grid, then the policy. */
	static String finalReport;

	@After
	public void clearMonitor()
	{
		// MazeMain.monitor is static, so it is cleared after each test so that no later test
		// reports to a stale monitor.
		MazeMain.monitor = null;
	}

	/** Runs MazeMain on MAZE_PROP with the given settings (key = value lines) over it. */
	static String runMazeMain(String settings) throws Exception
	{
		Properties p = new Properties();
		// Properties.load replaces the earlier value of a repeated key, so each setting appended
		// here overrides MAZE_PROP.
		p.load(new java.io.StringReader(MAZE_PROP + settings));
		MazeMain.loadParametersFromProperties(p);
		finalReport = null;
		MazeMain.monitor = new IsAMonitor()
		{
			public void updateProgress(int progress) {}
			public void notifyFinished(String message) { finalReport = message; }
			public boolean stopRequested() { return false; }
			public boolean pauseRequested() { return false; }
		};
		MazeMain.run();
		return finalReport;
	}

	/** The value grid's numbers, row by row. */
	static double[] grid(String report)
	{
		// The lookahead keeps only numbers with two decimals that are followed on the same line by
		// %vf, so policy text is skipped.
		Matcher m = Pattern.compile("-?\\d+\\.\\d\\d(?=[^\n]*%vf)").matcher(report);
		// There are always 25 slots. A smaller maze, such as 6x4 with 24 cells, leaves the last
		// slot at 0.
		double[] result = new double[25];
		for (int i = 0; i < 25 && m.find(); i++)
			result[i] = Double.parseDouble(m.group());
		return result;
	}

	@Test
	public void mazeMainSimpleCountsDownToTheGoal() throws Exception
	{
		ProgramRun run = ProgramRun.run(new File("."), "net.galvitia.rl.maze.MazeMainSimple");
		assertEquals(run.output, 0, run.exitCode);
		assertTrue(run.output.contains("-01.00  00.00    %vf"));
		assertTrue(run.output.contains("PolicyExtractor: (9,9) is a terminal state, stopping."));
	}

	@Test
	public void lookupTableValuesFollowObstaclesAndTeleporters() throws Exception
	{
		double[] v = grid(runMazeMain("valueFunctionType = LookupTable\n"));
		// row y, column x; diagonal moves are on
		assertEquals(0, v[24], 0);
		// Index 23 is (3,4), one step from the goal.
		assertEquals(-1, v[23], 0);
		// (0,4) is a teleporter to (3,1), three steps from the goal, so (0,3) is four
		assertEquals(-4, v[15], 0);
		// (1,0) must go round the wall at x=2 or through the teleporter
		assertEquals(-6, v[1], 0);
		// the walk ends in the terminal state
		assertTrue(finalReport, finalReport.contains(" - (4,4)\n\n"));

		// a maze 6 wide and 4 high: each row is one y, with x across it
		v = grid(runMazeMain("valueFunctionType = LookupTable\nmazeX = 6\nmazeY = 4\n" +
			"obstacles = 2,0 2,1 2,2\nterminals = 5,3\nteleporter =\n"));
		assertEquals(0, v[23], 0);
		assertEquals(-1, v[22], 0);
		// (1,0) goes (1,1), (1,2), (2,3), (3,3), (4,3), (5,3): six steps.
		assertEquals(-6, v[1], 0);
		// Index 18 is (0,3), in row y=3 of width 6. It reaches (5,3) straight along the open row
		// in five steps.
		assertEquals(-5, v[18], 0);
		assertTrue(finalReport, finalReport.contains(" - (5,3)\n\n"));
	}

	@Test
	public void everyApproximatorLearnsValuesThatVary() throws Exception
	{
		String[] types = {"Perceptron", "PerceptronResidualAlgorithm", "BairdPerceptronResidualAlgorithm", "LinearApproximator"};
		for (String type : types)
		{
			String report = runMazeMain("valueFunctionType = " + type + "\n");
			Set<Double> values = new HashSet<Double>();
			for (double d : grid(report))
				values.add(d);
			assertTrue(type + " values: " + values, values.size() > 2);
			// An approximator may never reach the terminal cell, so either ending of the walk is
			// accepted.
			assertTrue(type, report.contains("Visited States") || report.contains("never reached terminal state"));
		}
	}

	@Test
	public void helpAndMissingSettings() throws Exception
	{
		File empty = ProgramRun.scratchDir();
		ProgramRun help = ProgramRun.run(empty, "net.galvitia.rl.maze.MazeMain", "-help");
		assertEquals(0, help.exitCode);
		assertTrue(help.output.contains("endrun.msg"));

		ProgramRun missing = ProgramRun.run(empty, "net.galvitia.rl.maze.MazeMain");
		assertEquals(255, missing.exitCode);
		assertTrue(missing.output.contains("Here is a sample maze.prop file"));
		assertTrue(missing.output.contains("mazeX = 15"));
	}

	@Test
	public void movesStopAtWallsAndObstaclesAndFollowTeleporters()
	{
		MazeWorld maze = new MazeWorld("m");
		maze.setLengths(3, 3);
		maze.build();
		maze.makeIntoObstacle(new State2D(1, 0));
		maze.addTeleporter(new State2D(0, 1), new State2D(2, 2));
		State2D start = new State2D(0, 0);
		// Moving left hits the maze edge, and moving right hits the obstacle at (1,0). Both leave
		// the state unchanged.
		assertEquals(start, maze.getNewState(start, new Action2D(-1, 0)));
		assertEquals(start, maze.getNewState(start, new Action2D(1, 0)));
		// Stepping up onto the teleporter at (0,1) lands on (2,2).
		assertEquals(new State2D(2, 2), maze.getNewState(start, new Action2D(0, 1)));
		assertEquals(new State2D(1, 1), maze.getNewState(start, new Action2D(1, 1)));
		assertEquals(9, maze.getNumberOfStates());

		maze.makeIntoTerminalState(new State2D(2, 2));
		Toolbox toolbox = new Toolbox();
		// Four moves without diagonals and eight with them. A terminal state is offered only the
		// null move.
		assertEquals(4, toolbox.makeSimpleMazePolicy(maze).getAllPossibleActions(start).size());
		toolbox.allowDiagonals = true;
		assertEquals(8, toolbox.makeSimpleMazePolicy(maze).getAllPossibleActions(start).size());
		assertEquals("[move(0,0)]", toolbox.makeSimpleMazePolicy(maze).getAllPossibleActions(new State2D(2, 2)).toString());
		assertFalse(maze.isTerminalState(start));
	}
}
