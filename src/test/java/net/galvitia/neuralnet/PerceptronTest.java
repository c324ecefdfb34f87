/*
 * Checks Perceptron and two subclasses. For each connected weight, the analytic derivative of the
 * last neuron's activity must match a central finite difference. Each unconnected weight must
 * report a derivative of zero. A second test checks that the recurrent network's context units
 * copy the hidden activity, change the next output, and reset on clear.
 */
package net.galvitia.neuralnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PerceptronTest
{
	/** d output / d w against a finite difference, for every weight of each kind of network. */
	@Test
	public void derivativeMatchesFiniteDifference()
	{
		double[] input = {0.3, 0.8, 0.1};
		Perceptron[] nets = {
			new Perceptron(7, 3 + 4 + 1, 0.1, 0, new int[] {3, 7, 8}),
			new PerceptronBairdThesis(7, 3, 4, 0.1, 0),
			new PerceptronPatrykThesis(7, 3, 4, 4, 0.1, 0)};
		for (Perceptron net : nets)
		{
			// Context units are filled first, so the weights leading out of them are probed while
			// those units carry a non-zero activity.
			if (net instanceof PerceptronPatrykThesis)
			{
				net.feedforward(input);
				((PerceptronPatrykThesis) net).copyHiddenExcitationToContextUnits();
			}
			int out = net.numNeurons - 1;
			net.feedforward(input);
			double[][] d = net.getOutputDerivativeAgainstWeights();
			double[][] w = net.getWeights();
			int checked = 0;
			for (int i = 0; i < w.length; i++)
				for (int j = 0; j < w.length; j++)
				{
					if (!net.connected[i][j])
					{
						assertEquals(0, d[i][j], 0);
						continue;
					}
					// A central difference (up - down) / 2h has an error of order h squared, which
					// keeps it well inside the 1e-6 tolerance.
					double h = 1e-6;
					w[i][j] += h;
					net.setWeights(w);
					net.feedforward(input);
					double up = net.getActivity(out);
					w[i][j] -= 2 * h;
					net.setWeights(w);
					net.feedforward(input);
					double down = net.getActivity(out);
					// Puts the weight back, so later probes start from the unchanged network.
					w[i][j] += h;
					net.setWeights(w);
					assertEquals(net.getClass() + " w[" + i + "][" + j + "]", (up - down) / (2 * h), d[i][j], 1e-6);
					checked++;
				}
			// Makes sure a connection matrix that is almost all false cannot pass by checking
			// nothing.
			assertTrue(checked > 10);
		}
	}

	@Test
	public void contextUnitsCarryTheHiddenActivity()
	{
		// Unit 6 is the one whose net input the test watches. Unit 4 must equal hidden unit 2 once
		// the copy is made.
		PerceptronPatrykThesis net = new PerceptronPatrykThesis(3, 2, 2, 2, 0.1, 0);
		double[] x = {1, 0};
		net.feedforward(x);
		double first = net.getNetInput(6);
		net.copyHiddenExcitationToContextUnits();
		assertEquals(net.getActivity(2), net.getActivity(4), 0);
		net.feedforward(x);
		assertTrue(first != net.getNetInput(6));
		net.clearContextUnits();
		net.feedforward(x);
		// Clearing must bring the net input back to what it was before the context units were
		// filled.
		assertEquals(first, net.getNetInput(6), 1e-12);
	}
}
