package net.galvitia.neuralnet;

import java.io.Serializable;
import java.util.Random;

/**
 * A layered feed-forward network of sigmoid units.
 *
 * The weight matrix is square, of size numPresynaptics = neurons + 1: row 0 is the bias unit,
 * whose activity is always 1.0, row i (i >= 1) is neuron i-1, and w[i][j] is the weight from
 * presynaptic i into neuron j. Weights that stand for no connection stay 0.
 *
 * The neurons before layerBreaks[0] are the inputs; each later layer, up to its break, takes the
 * bias and the layer before it. The last neuron is the output.
 */
public class Perceptron implements Serializable
{
	static final long serialVersionUID = 1L;

	protected int numNeurons;
	protected int numInputs;
	protected double learningRate;
	protected double momentum;

	protected double[][] weights;
	/** connected[i][j]: presynaptic i feeds neuron j. */
	protected boolean[][] connected;
	protected double[] activity;
	protected double[] netInput;
	/** When true the output neuron's activity is its net input rather than its sigmoid. */
	protected boolean linearOutput = false;

	protected Random random;

	public Perceptron(long seed, int numNeurons, double learningRate, double momentum, int[] layerBreaks)
	{
		this(seed, numNeurons, layerBreaks[0], learningRate, momentum);
		for (int layer = 1; layer < layerBreaks.length; layer++)
		{
			int previousLayerStart = (layer == 1) ? 0 : layerBreaks[layer - 2];
			connect(previousLayerStart, layerBreaks[layer - 1], layerBreaks[layer - 1], layerBreaks[layer]);
		}
		initializeWeights();
	}

	/** Leaves the network unconnected; the subclass connects it and calls initializeWeights. */
	protected Perceptron(long seed, int numNeurons, int numInputs, double learningRate, double momentum)
	{
		this.numNeurons = numNeurons;
		this.numInputs = numInputs;
		this.learningRate = learningRate;
		this.momentum = momentum;
		random = new Random(seed);
		weights = new double[numNeurons + 1][numNeurons + 1];
		connected = new boolean[numNeurons + 1][numNeurons + 1];
		activity = new double[numNeurons];
		netInput = new double[numNeurons];
	}

	/** Connects the bias and every neuron in [fromStart, fromEnd) to every neuron in [toStart, toEnd). */
	protected void connect(int fromStart, int fromEnd, int toStart, int toEnd)
	{
		for (int j = toStart; j < toEnd; j++)
		{
			connected[0][j] = true;
			for (int i = fromStart; i < fromEnd; i++)
				connected[i + 1][j] = true;
		}
	}

	/** Small random weights in [-0.5, 0.5) for every connection. */
	protected void initializeWeights()
	{
		for (int i = 0; i < weights.length; i++)
			for (int j = 0; j < numNeurons; j++)
				weights[i][j] = connected[i][j] ? random.nextDouble() - 0.5 : 0;
	}

	protected double presynapticActivity(int i)
	{
		return (i == 0) ? 1.0 : activity[i - 1];
	}

	protected int outputNeuron()
	{
		return numNeurons - 1;
	}

	/** A neuron that nothing feeds keeps the activity it has (an input, or a context unit). */
	protected boolean hasInputs(int neuron)
	{
		for (int i = 0; i < weights.length; i++)
			if (connected[i][neuron])
				return true;
		return false;
	}

	protected static double sigmoid(double x)
	{
		return 1.0 / (1.0 + Math.exp(-x));
	}

	/** Sets the inputs and computes every fed neuron in order. */
	public void feedforward(double[] input)
	{
		if (input.length != numInputs)
			throw new RuntimeException("Network has " + numInputs + " inputs but was given " + input.length + ".");
		for (int n = 0; n < numInputs; n++)
			activity[n] = input[n];
		for (int n = numInputs; n < numNeurons; n++)
		{
			if (!hasInputs(n))
				continue;
			double sum = 0;
			for (int i = 0; i < weights.length; i++)
				if (connected[i][n])
					sum += weights[i][n] * presynapticActivity(i);
			netInput[n] = sum;
			activity[n] = (linearOutput && n == outputNeuron()) ? sum : sigmoid(sum);
		}
	}

	public double getActivity(int neuron)
	{
		return activity[neuron];
	}

	public double getNetInput(int neuron)
	{
		return netInput[neuron];
	}

	/** A copy of the weight matrix. */
	public double[][] getWeights()
	{
		double[][] result = new double[weights.length][];
		for (int i = 0; i < weights.length; i++)
			result[i] = weights[i].clone();
		return result;
	}

	public void setWeights(double[][] newWeights)
	{
		for (int i = 0; i < weights.length; i++)
			for (int j = 0; j < weights.length; j++)
				weights[i][j] = connected[i][j] ? newWeights[i][j] : 0;
	}

	/**
	 * d(output activity) / d(w[i][j]) for the last feedforward, by back-propagation through the
	 * connections to later neurons; connections back to earlier neurons (context units) count as
	 * fixed inputs.
	 */
	public double[][] getOutputDerivativeAgainstWeights()
	{
		double[] delta = new double[numNeurons];
		int output = outputNeuron();
		for (int n = numNeurons - 1; n >= numInputs; n--)
		{
			if (!hasInputs(n))
				continue;
			double derivative = (linearOutput && n == output) ? 1.0 : activity[n] * (1 - activity[n]);
			if (n == output)
			{
				delta[n] = derivative;
			}
			else
			{
				double sum = 0;
				for (int k = n + 1; k < numNeurons; k++)
					if (connected[n + 1][k])
						sum += weights[n + 1][k] * delta[k];
				delta[n] = derivative * sum;
			}
		}
		double[][] result = new double[weights.length][weights.length];
		for (int i = 0; i < weights.length; i++)
			for (int j = 0; j < numNeurons; j++)
				if (connected[i][j])
					result[i][j] = delta[j] * presynapticActivity(i);
		return result;
	}

	private String name(int presynaptic)
	{
		return (presynaptic == 0) ? "bias" : "n" + (presynaptic - 1);
	}

	/** One line for each neuron: the presynaptics that feed it and their weights. */
	public String getConnectivity()
	{
		StringBuffer result = new StringBuffer("Connectivity (" + numNeurons + " neurons, " + numInputs + " inputs):\n");
		for (int j = numInputs; j < numNeurons; j++)
		{
			result.append("n" + j + " <-");
			for (int i = 0; i < weights.length; i++)
				if (connected[i][j])
					result.append(" " + name(i) + ":" + weights[i][j]);
			result.append("\n");
		}
		return result.toString();
	}

	/**
	 * Graphviz text of the connections, labelled with their weights; the pen width grows with the
	 * absolute weight from min (thinnest) to max (thickest).
	 */
	public String getGraphviz(double min, double max)
	{
		StringBuffer result = new StringBuffer("digraph perceptron {\n");
		for (int i = 0; i < weights.length; i++)
			for (int j = 0; j < numNeurons; j++)
				if (connected[i][j])
				{
					double scaled = (max > min) ? (Math.abs(weights[i][j]) - min) / (max - min) : 0;
					scaled = Math.max(0, Math.min(1, scaled));
					result.append("  " + name(i) + " -> n" + j + " [label=\"" + (float) weights[i][j] + "\", penwidth=" + (float) (1 + 4 * scaled) + "];\n");
				}
		result.append("}\n");
		return result.toString();
	}
}
