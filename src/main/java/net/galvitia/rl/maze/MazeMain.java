/*
 * Runs value iteration on a grid maze set up from a properties file, then prints the learned
 * values and the policy taken from them. The static fields are shared state:
 * loadParametersFromProperties must fill them before run reads them, whether main or another
 * caller such as MazeWizard calls it. run builds the maze, adds teleporters, obstacles and
 * terminals, picks a value function by name, and repeats value iteration, swapping the old and new
 * value functions each pass. The loop stops after iterationCount passes, or earlier when
 * endrun.msg appears; an optional monitor gets the progress and the final text.
 */
package net.galvitia.rl.maze;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.util.Properties;
import java.util.StringTokenizer;

import net.galvitia.neuralnet.Perceptron;
import net.galvitia.rl.ActionSet;
import net.galvitia.rl.Agent;
import net.galvitia.rl.PolicyExtractor;
import net.galvitia.rl.ReinforcementFunction;
import net.galvitia.rl.ValueFunction;
import net.galvitia.rl.ValueFunctionHashMap;
import net.galvitia.rl.ValueFunctionPerceptron;
import net.galvitia.rl.ValueFunctionResidualAlgorithmBairdPerceptron;
import net.galvitia.rl.ValueFunctionResidualAlgorithmLinear;
import net.galvitia.rl.ValueFunctionResidualAlgorithmPerceptron;
import net.galvitia.rl.World;

import tools.IsAMonitor;

public class MazeMain
{
	/**
	 * Maze width and height in cells; valid coordinates run from 0 to mazeX - 1 and 0 to mazeY -
	 * 1, and the lower-right cell is built from them.
	 */
	static int mazeX;
	static int mazeY;
	static int iterationCount;
	static double learningRate;
	static double maxMin;
	static double residualWeighting;
	static double pObstacle;
	static double discountFactor;
	static double epsilon;

	/**
	 * Space-separated cell lists, paired by position: the nth teleporter token links to the nth
	 * destination token.
	 */
	static String teleporters;
	static String destinations;
	static String valueFunctionType = "lookupTable";
	static String obstacles = null;
	static String terminals = null;

	/**
	 * Copied into the perceptron value functions in run; the loader can only switch it on, never
	 * back off.
	 */
	static boolean CROSS_PRODUCT = false;

	public static int numHiddenUnits = 10;

	public static void main(String args[]) throws Exception
	{
		if ((args.length > 0) && (args[0].equals("-help")))
		{
			System.out.println("-----------------------------------------------------------------");
			System.out.println("MazeMain -help");
			System.out.println("-----------------------------------------------------------------");
			System.out.println("To terminate the simulation at any point and test the agent,");
			System.out.println("create a file called 'endrun.msg' (e.g. 'touch endrun.msg').");
			System.out.println("");
			System.out.println("");
			System.exit(0);
		}

		// Any failure while reading the file or parsing a value lands here, including a missing
		// required key, since the number constructors reject null.
		try
		{
			loadParametersFromFile("maze.prop");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			System.out.println("-----------------------------------------------------------------");
			System.out.println("Error Loading Properties.  Here is a sample maze.prop file:");
			System.out.println("-----------------------------------------------------------------");
			System.out.println("mazeX = 15");
			System.out.println("mazeY = 15");
			System.out.println("iterationCount = 1000000");
			System.out.println("learningRate = 0.01");
			System.out.println("scaleInputsBy = 15");
			System.out.println("maxMin = 20");
			System.out.println("residualWeighting = 0.1");
			System.out.println("epsilon = 1.0");
			System.out.println("numHiddenUnits = 20");
			System.out.println("valueFunctionType = BairdPerceptronResidualAlgorithm");
			System.out.println("#valueFunctionType = LookupTable");
			System.out.println("pObstacle = 0.0");
			System.out.println("obstacles = 13,1 13,2 13,3 13,4 13,5 13,6 13,7 13,8 13,9 13,10 13,11 13,12 13,13 13,14");
			System.out.println("discountFactor = 1.0");
			System.exit(-1);
		}

		run();
	}

	/**
	 * When null, run only prints; MazeWizard assigns one before calling run, and it then gets each
	 * iteration number and the final values plus policy.
	 */
	static IsAMonitor monitor = null;

	public static void run()
	{
		MazeWorld maze = new MazeWorld("maze");
		Toolbox toolbox = new Toolbox();
		maze.setLengths(mazeX, mazeY);
		maze.setPObstacle(pObstacle);
		maze.build();

		// destinations must hold at least as many tokens as teleporters, or nextToken throws when
		// the tokens run out.
		if (teleporters != null)
		{
			StringTokenizer teleporter = new StringTokenizer(teleporters, " ", false);
			StringTokenizer destination = new StringTokenizer(destinations, " ", false);

			while (teleporter.hasMoreTokens())
			{
				// Tokens go to State2D's string constructor; the sample file writes cells as 13,1.
				State2D teleporterStart = new State2D(teleporter.nextToken());
				State2D teleporterDestination = new State2D(destination.nextToken());
				System.out.println("Teleportation link " + teleporterStart + " -> " + teleporterDestination);
				maze.addTeleporter(teleporterStart, teleporterDestination);
			}
		}

		if (obstacles != null)
		{
			StringTokenizer t = new StringTokenizer(obstacles, " ", false);

			while (t.hasMoreTokens())
			{
				maze.makeIntoObstacle(new State2D(t.nextToken()));
			}
		}

		if (terminals != null)
		{
			StringTokenizer t = new StringTokenizer(terminals, " ", false);

			while (t.hasMoreTokens())
			{
				maze.makeIntoTerminalState(new State2D(t.nextToken()));
			}
		}
		else
		{
			// With no terminals property, only the cell (mazeX - 1, mazeY - 1) ends an episode.
			System.out.println("Using default terminal state of lower right of maze.");
			maze.makeIntoTerminalState(new State2D(mazeX - 1, mazeY - 1));
		}

		System.out.println(maze.toText());

		ReinforcementFunction rf = new ReinforcementFunction();
		// Every step costs -1 except the zero reward below, which is set for the lower-right cell
		// whatever the terminals property lists.
		rf.setDefaultReinforcement(-1.0);
		// Terminal state reward.
		rf.setReward(new State2D(mazeX - 1, mazeY - 1), new Action2D(0, 0), 0.0);

		toolbox.allowDiagonals = true;
		ActionSet actionSet = toolbox.makeSimpleMazePolicy(maze);

		Agent agent = createAgent(maze, rf, actionSet, discountFactor);
		agent.setEpsilon(epsilon);

		ValueFunction valueFunction = null;
		ValueFunction tempNewValueFunction = null;

		// Type names match without regard to case, and any other name, including the default
		// lookupTable, falls through to the hash-map branch.
		if (valueFunctionType.equalsIgnoreCase("PerceptronResidualAlgorithm"))
		{
			valueFunction = new ValueFunctionResidualAlgorithmPerceptron(maze);
			((ValueFunctionResidualAlgorithmPerceptron) valueFunction).setHiddenUnits(numHiddenUnits);
			((ValueFunctionResidualAlgorithmPerceptron) valueFunction).setLearningRate(learningRate);
			((ValueFunctionResidualAlgorithmPerceptron) valueFunction).setMaxMinValue(maxMin);
			((ValueFunctionResidualAlgorithmPerceptron) valueFunction).setResidualWeighting(residualWeighting);
			((ValueFunctionResidualAlgorithmPerceptron) valueFunction).CROSS_PRODUCT = CROSS_PRODUCT;
			// The approximator branches put one object in both variables, so the swap in the loop
			// changes nothing and each pass reads and writes the same network; only the hash-map
			// branch builds two separate tables that alternate.
			tempNewValueFunction = valueFunction;
		}
		else if (valueFunctionType.equalsIgnoreCase("BairdPerceptronResidualAlgorithm"))
		{
			valueFunction = new ValueFunctionResidualAlgorithmBairdPerceptron(maze);
			((ValueFunctionResidualAlgorithmPerceptron) valueFunction).setHiddenUnits(numHiddenUnits);
			((ValueFunctionResidualAlgorithmPerceptron) valueFunction).setLearningRate(learningRate);
			((ValueFunctionResidualAlgorithmPerceptron) valueFunction).setMaxMinValue(maxMin);
			((ValueFunctionResidualAlgorithmPerceptron) valueFunction).setResidualWeighting(residualWeighting);
			((ValueFunctionResidualAlgorithmPerceptron) valueFunction).CROSS_PRODUCT = CROSS_PRODUCT;
			tempNewValueFunction = valueFunction;
		}
		else if (valueFunctionType.equalsIgnoreCase("Perceptron"))
		{
			valueFunction = new ValueFunctionPerceptron(maze);
			((ValueFunctionPerceptron) valueFunction).setHiddenUnits(numHiddenUnits);
			((ValueFunctionPerceptron) valueFunction).setLearningRate(learningRate);
			((ValueFunctionPerceptron) valueFunction).setMaxMinValue(maxMin);
			((ValueFunctionPerceptron) valueFunction).CROSS_PRODUCT = CROSS_PRODUCT;
			tempNewValueFunction = valueFunction;
		}
		else if (valueFunctionType.equalsIgnoreCase("LinearApproximator"))
		{
			valueFunction = new ValueFunctionResidualAlgorithmLinear(maze);
			((ValueFunctionResidualAlgorithmLinear) valueFunction).setLearningRate(learningRate);
			((ValueFunctionResidualAlgorithmLinear) valueFunction).setMaxMinValue(maxMin);
			((ValueFunctionResidualAlgorithmLinear) valueFunction).setResidualWeighting(residualWeighting);
			tempNewValueFunction = valueFunction;
		}
		else
		{
			System.out.println("USING ValueFunctionHashMap (default)!");
			valueFunction = new ValueFunctionHashMap(maze);
			tempNewValueFunction = new ValueFunctionHashMap(maze);
		}

		for (int j = 0; j < iterationCount; j++)
		{
			System.out.println("Iteration " + j);

			if (monitor != null)
			{
				monitor.updateProgress(j);
			}

			long timerStart = System.currentTimeMillis();

			// Writes the new estimates into the first argument from the values in the second; the
			// swap after it leaves valueFunction holding the newest estimates.
			agent.performValueIteration(tempNewValueFunction, valueFunction);

			ValueFunction swap = tempNewValueFunction;
			tempNewValueFunction = valueFunction;
			valueFunction = swap;

			long timerCease = System.currentTimeMillis();
			// Time of this one pass times the passes left, in minutes; for example 200 ms at j = 0
			// with 1000 iterations gives 200 * 1000 / 1000 / 60, about 3.33 minutes.
			double minutes = (((double) (timerCease - timerStart) * (iterationCount - j) / 1000) / 60);
			double hours = minutes / 60;

			// Prints on passes 0, 100, 200 and so on.
			if (j % 100 == 0)
			{
				System.out.println("Iter " + j + "\tEst. Time left: " + minutes + " minutes (" + hours + " hours)\n");
				System.out.println(showValueFunction(valueFunction));
			}

			// The file is only checked, never deleted, so while it stays in place a later run also
			// stops after its first pass.
			if (receivedEndRunMessage() == true)
				break;
		}

		System.out.println(showValueFunction(valueFunction));

		for (int i = 0; i < mazeX; i++)
		{
			for (int j = 0; j < mazeY; j++)
			{
				System.out.print("final " + i + "," + j + " ");

				// One line per cell, x in the outer loop, giving the cell's numeric input vector
				// followed by its learned value.
				double[] vector = new State2D(i, j).doubleRepresentation();

				for (int k = 0; k < vector.length; k++)
					System.out.print(vector[k] + " ");

				System.out.print(valueFunction.getValue(new State2D(i, j)));
				System.out.println("");
			}
		}

		if (valueFunction instanceof ValueFunctionResidualAlgorithmPerceptron)
		{
			Perceptron p = ((ValueFunctionResidualAlgorithmPerceptron) valueFunction).getNetwork();

			System.out.println(p.getConnectivity());
			System.out.println(p.getGraphviz(0.0, 1.0));
		}

		System.out.println(showValueFunction(valueFunction));

		PolicyExtractor policyExtractor = new PolicyExtractor();
		String policyString = policyExtractor.extractOptimalPolicy(actionSet, valueFunction, null, maze, rf, discountFactor);
		policyExtractor.getOptimalActions();
		System.out.println(policyString);

		System.out.println("\nAll Done.");

		if (monitor != null)
		{
			monitor.notifyFinished(showValueFunction(valueFunction) + "\n" + policyString);
		}
	}

	private static String showValueFunction(ValueFunction valueFunction)
	{
		// Rows are y and columns x, so the grid prints as the maze is laid out.
		String result = "vf\n";
		DecimalFormat decimalFormat = new DecimalFormat("00.00");

		for (int j = 0; j < mazeY; j++)
		{
			for (int i = 0; i < mazeX; i++)
			{
				String s = decimalFormat.format(valueFunction.getValue(new State2D(i, j)));

				// Pads to six characters so columns line up: -1 formats as -01.00 (six) and stays,
				// while 5 formats as 05.00 (five) and gets a leading space.
				if (s.length() < 6)
					s = " " + s;

				result += (s + " ");
			}

			result += ("   %vf \n");
		}

		return result;
	}

	/**
	 * Wires one agent to the maze, rewards, action set and discount factor that run passes in.
	 */
	private static Agent createAgent(World world, ReinforcementFunction rf, ActionSet policy, double discountFactor)
	{
		Agent agent = new Agent("agent");

		// Point agent to the world and the reinforcement function.
		agent.setWorld(world);
		agent.setReinforcementFunction(rf);
		agent.setPolicy(policy);

		agent.setDiscountFactor(discountFactor);

		return agent;
	}

	private static boolean receivedEndRunMessage()
	{
		// Relative to the working directory, the same place maze.prop is read from.
		File f = new File("endrun.msg");

		if (f.exists())
		{
			System.out.println("File endrun.msg exists, stopping run.");
			return true;
		}
		else
		{
			return false;
		}
	}

	private static void loadParametersFromFile(String filename) throws Exception
	{
		Properties properties = new Properties();
		FileInputStream propertiesFile = new FileInputStream(filename);
		// The finally block closes the stream even when load throws, and the exception still goes
		// on to main.
		try
		{
			properties.load(propertiesFile);
		}
		finally
		{
			propertiesFile.close();
		}

		loadParametersFromProperties(properties);
	}

	/**
	 * The keys from mazeX to discountFactor are required; a missing one makes the Integer or
	 * Double constructor throw, and the stderr line just before it shows which key was being read.
	 * The keys after them are optional and leave their field as it was when absent.
	 */
	public static void loadParametersFromProperties(Properties properties)
	{
		System.err.println("Setting mazeX");
		mazeX = (new Integer(properties.getProperty("mazeX"))).intValue();

		System.err.println("Setting mazeY");
		mazeY = (new Integer(properties.getProperty("mazeY"))).intValue();

		System.err.println("Setting iterationCount");
		iterationCount = (new Integer(properties.getProperty("iterationCount"))).intValue();

		System.err.println("Setting learningRate");
		learningRate = (new Double(properties.getProperty("learningRate"))).doubleValue();

		System.err.println("Setting maxMin");
		maxMin = (new Double(properties.getProperty("maxMin"))).doubleValue();

		System.err.println("Setting residualWeighting");
		residualWeighting = (new Double(properties.getProperty("residualWeighting"))).doubleValue();

		System.err.println("Setting epsilon");
		epsilon = (new Double(properties.getProperty("epsilon"))).doubleValue();

		System.err.println("Setting pObstacle");
		pObstacle = (new Double(properties.getProperty("pObstacle"))).doubleValue();

		System.err.println("Loading discountFactor");
		discountFactor = (new Double(properties.getProperty("discountFactor"))).doubleValue();

		if ((properties.getProperty("crossProduct") != null) && (properties.getProperty("crossProduct").equalsIgnoreCase("true")))
			CROSS_PRODUCT = true;

		if (properties.getProperty("numHiddenUnits") != null)
			numHiddenUnits = (new Integer(properties.getProperty("numHiddenUnits"))).intValue();

		// destination is read only when teleporter is present.
		if (properties.getProperty("teleporter") != null)
		{
			System.err.println("Loading discountFactor");
			teleporters = properties.getProperty("teleporter");

			System.err.println("Loading discountFactor");
			destinations = properties.getProperty("destination");
		}

		if (properties.getProperty("valueFunctionType") != null)
			valueFunctionType = properties.getProperty("valueFunctionType");

		if (properties.getProperty("obstacles") != null)
			obstacles = properties.getProperty("obstacles");

		if (properties.getProperty("terminals") != null)
			terminals = properties.getProperty("terminals");

		// Goes into State2D's static scaleBy, which every State2D shares.
		if (properties.getProperty("scaleInputsBy") != null)
			State2D.scaleBy = (new Double(properties.getProperty("scaleInputsBy"))).doubleValue();
	}
}
