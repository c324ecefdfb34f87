package net.galvitia.rl.maze;

import java.text.DecimalFormat;

import net.galvitia.rl.ActionSet;
import net.galvitia.rl.Agent;
import net.galvitia.rl.PolicyExtractor;
import net.galvitia.rl.ReinforcementFunction;
import net.galvitia.rl.ValueFunction;
import net.galvitia.rl.ValueFunctionHashMap;
import net.galvitia.rl.World;

/**
 * Demo of simple reinforcement learning code.
 */
public class MazeMainSimple
{
	/** The width and height of the maze. */
	static int mazeX = 10;
	static int mazeY = 10;

	/** Discount factor. */
	static double discountFactor = 1.0;

	/** The amount of times to go through the training cycle. */
	static int trainingTrialsToRun = 30;

	/** A simple demo of the simplest reinforcement learning code implemented in the library. */
	public static void main(String args[]) throws Exception
	{
		// Create maze world.
		MazeWorld world = new MazeWorld("maze");
		world.setLengths(mazeX, mazeY);
		world.setPObstacle(0.1);
		world.build();
		// This cell must match the zero-reward cell below. With 10x10 it is (9,9).
		world.makeIntoTerminalState(new State2D(mazeX - 1, mazeY - 1));

		System.out.println(world.toText());

		ReinforcementFunction reinforcementFunction = new ReinforcementFunction();
		// Every step costs -1, so with discount 1.0 a cell's value approaches minus its step count
		// to the goal.
		reinforcementFunction.setDefaultReinforcement(-1.0);

		// Terminal state reward is 0.
		reinforcementFunction.setReward(new State2D(mazeX - 1, mazeY - 1), new Action2D(0, 0), 0.0);

		// Create the simple maze policy.
		Toolbox toolbox = new Toolbox();
		ActionSet policy = toolbox.makeSimpleMazePolicy(world);

		Agent agent = createAgent(world, reinforcementFunction, policy, discountFactor);

		// Create a value function of type HashMap State-Value datastructure
		// though lots of others can be plugged in.
		ValueFunction valueFunction = new ValueFunctionHashMap(world);

		// Create a seperate value function so we can alternate between the two
		// when running through the cycle.
		ValueFunction tempNewValueFunction = new ValueFunctionHashMap(world);

		// This is the main cycle - we repeat the performValueIteration
		// method with the same valueFunctions (oldValueFunction, newValueFunction).
		// The agent slowly learns and updates valueFunction, which is iterated
		// over to produce a policy.
		for (int trial = 0; trial < trainingTrialsToRun; trial++)
		{
			System.out.println("Iteration " + trial);
			// The swap makes the table just passed first become valueFunction. The next pass and
			// the final printing then use the latest values.
			agent.performValueIteration(tempNewValueFunction, valueFunction);

			ValueFunction swap = tempNewValueFunction;
			tempNewValueFunction = valueFunction;
			valueFunction = swap;
		}

		// Prints directly rather than returning a string as MazeMain does.
		showValueFunction(valueFunction);

		PolicyExtractor policyExtractor = new PolicyExtractor();
		String policyString = policyExtractor.extractOptimalPolicy(policy, valueFunction, null, world, reinforcementFunction, discountFactor);
		policyExtractor.getOptimalActions();
		System.out.println(policyString);

		System.out.println("\nAll Done.");
	}

	private static void showValueFunction(ValueFunction valueFunction)
	{
		System.out.println("vf");
		DecimalFormat decimalFormat = new DecimalFormat("00.00");

		for (int j = 0; j < mazeY; j++)
		{
			for (int i = 0; i < mazeX; i++)
			{
				String s = decimalFormat.format(valueFunction.getValue(new State2D(i, j)));

				// Deal with number representation in the space where we want
				// to preserve the alignment upon printing.
				if (s.length() < 6)
					s = " " + s;

				// Print value + space.
				System.out.print(s + " ");
			}

			// eol, and comment up.
			System.out.println("   %vf ");
		}
	}

	private static Agent createAgent(World world, ReinforcementFunction reinforcementFunction, ActionSet policy, double discountFactor)
	{
		Agent agent = new Agent("agent");
		agent.setWorld(world);
		agent.setReinforcementFunction(reinforcementFunction);
		agent.setPolicy(policy);
		agent.setDiscountFactor(discountFactor);
		return agent;
	}
}
