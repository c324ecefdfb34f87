/*
 * Serves as a value function for any state that has a vector form. The network is built lazily on
 * the first setValue, sized from that state's doubleRepresentation, so getValue returns 0 until
 * then. Terminal states answer with a fixed value and never reach the network. Values pass through
 * forNetwork and fromNetwork to fit the sigmoid's range. Weight changes are applied at once, or in
 * batch mode are summed and applied by storeWeightChangesIfNonIncremental. setHiddenUnits,
 * setMaxMinValue and setRandomSeed only take effect if called before that first setValue.
 */
package net.galvitia.rl;

import net.galvitia.neuralnet.Perceptron;

/**
 * Plain back-propagation value function: a Perceptron with one hidden layer whose output
 * activity, mapped by fromNetwork, is the value of a state's doubleRepresentation. setValue moves
 * that output towards forNetwork(newValue) along the output's derivative against the weights.
 */
public class ValueFunctionPerceptron implements ValueFunction
{
	static final long serialVersionUID = 1L;

	World world = null;
	double valueOfTerminalStates = 0;

	Perceptron net = null;

	public int hiddenUnits = 5;
	public double learningRate = 0.01;
	public double momentum = 0.0;
	/**
	 * Index of the network's output neuron, inputSize + hiddenUnits, which is the last neuron; it
	 * stays 0 until the network is built.
	 */
	int outputNeuron = 0;
	/**
	 * Half-width of the value range that is mapped onto [0, 1]; with 10, a value of 5 becomes (10
	 * + 5) / 20 = 0.75, and fromNetwork(0.75) = 20 * 0.75 - 10 = 5.
	 */
	public double multiplyAndAdd = 10;
	/**
	 * The neuron count plus one for the bias; it sizes the square weight-change matrices so they
	 * can be added to the network's weights.
	 */
	protected int numPresynaptics = 0;
	/**
	 * The sum of the weight changes since the last batch store; it is only filled when
	 * INCREMENTAL_UPDATE is false.
	 */
	double[][] totalWeightChangeForEpoch = null;
	/** The last weight change, carried on by the momentum term. */
	double[][] lastWeightChange = null;
	/**
	 * Read only when the network is built, so it decides the initial weights only if set before
	 * the first setValue.
	 */
	long randomSeed = 12345;

	public boolean INCREMENTAL_UPDATE = true;
	public boolean CROSS_PRODUCT = false;

	protected String name = "valuefunction";

	public ValueFunctionPerceptron(World w)
	{
		world = w;
	}

	public ValueFunctionPerceptron()
	{
	}

	public void setWorld(World w)
	{
		world = w;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public void setValueOfOutOfBoundsStates(double newValueOfOutOfBoundsStates)
	{
		throw new RuntimeException("Not implemented.");
	}

	public void setAllowExpansionOfStateBounds(boolean trueOrFalse)
	{
		throw new RuntimeException("Not implemented.");
	}

	public void storeWeightChangesIfNonIncremental()
	{
		if (!INCREMENTAL_UPDATE && net != null)
		{
			System.out.println("Storing batch weight changes.");
			// getWeights returns a copy, so the sum is built apart from the network; setWeights
			// then keeps only the connected entries.
			net.setWeights(vadd(net.getWeights(), totalWeightChangeForEpoch));
			// Restarts the sum from zero so the next batch does not apply these changes a second
			// time.
			zeroOutTotalWeightChangeForEpoch();
		}
	}

	protected void zeroOutTotalWeightChangeForEpoch()
	{
		totalWeightChangeForEpoch = new double[numPresynaptics][numPresynaptics];
	}

	public Perceptron getNetwork()
	{
		return net;
	}

	protected void initializeNetworkForStatesOfType(HasVectorRepresentation thisStateObject)
	{
		int inputSize = thisStateObject.doubleRepresentation().length;
		// For a State2D (2 inputs) and 5 hidden units this gives {2, 7, 8}: inputs 0-1, hidden 2-6
		// and output 7, with a 9 x 9 weight matrix.
		int[] layerBreaks = {inputSize, inputSize + hiddenUnits, inputSize + hiddenUnits + 1};
		net = new Perceptron(randomSeed, inputSize + hiddenUnits + 1, learningRate, momentum, layerBreaks);
		numPresynaptics = net.getWeights().length;
		outputNeuron = inputSize + hiddenUnits;
		zeroOutTotalWeightChangeForEpoch();
		System.out.println("Initialized perceptron: " + inputSize + " inputs, " + hiddenUnits + " hidden units, output neuron #" + outputNeuron);
	}

	public double getValue(State state)
	{
		// Checked before the network exists, so terminal states get their value even before any
		// training; world must already be set.
		if (world.isTerminalState(state))
			return valueOfTerminalStates;
		if (net == null)
			return 0;
		// The state must implement HasVectorRepresentation, with a vector as long as the one the
		// network was built for.
		net.feedforward(((HasVectorRepresentation) state).doubleRepresentation());
		return fromNetwork(net.getActivity(outputNeuron));
	}

	/**
	 * dw = learningRate * (forNetwork(newValue) - output) * d output / dw + momentum * last dw,
	 * applied at once, or summed until storeWeightChangesIfNonIncremental when not incremental.
	 */
	public void setValue(State state, double newValue)
	{
		HasVectorRepresentation stateObject = (HasVectorRepresentation) state;
		if (net == null)
			initializeNetworkForStatesOfType(stateObject);

		// Runs the network on this state so the output and the derivatives below belong to it.
		net.feedforward(stateObject.doubleRepresentation());
		// The error is in network units; with multiplyAndAdd 10, a target of 5 and an output of
		// 0.6, the error is 0.75 - 0.6 = 0.15.
		double error = forNetwork(newValue) - net.getActivity(outputNeuron);
		double[][] weightChange = vmul(learningRate * error, net.getOutputDerivativeAgainstWeights());
		// On the first update there is no earlier change, so no momentum term is added.
		if (lastWeightChange != null)
			weightChange = vadd(weightChange, vmul(momentum, lastWeightChange));
		// The full change, momentum term included, is kept, so each step carries a decaying share
		// of all earlier steps.
		lastWeightChange = weightChange;

		if (INCREMENTAL_UPDATE)
			net.setWeights(vadd(net.getWeights(), weightChange));
		else
			totalWeightChangeForEpoch = vadd(totalWeightChangeForEpoch, weightChange);
	}

	protected double sum(double[] v)
	{
		double result = 0;
		for (int i = 0; i < v.length; i++)
			result += v[i];
		return result;
	}

	protected double sum(double[][] v)
	{
		double result = 0;
		for (int i = 0; i < v.length; i++)
			result += sum(v[i]);
		return result;
	}

	protected double[] vsub(double[] v1, double[] v2)
	{
		double[] result = new double[v1.length];
		for (int i = 0; i < v1.length; i++)
			result[i] = v1[i] - v2[i];
		return result;
	}

	protected double[][] vsub(double[][] v1, double[][] v2)
	{
		double[][] result = new double[v1.length][];
		for (int i = 0; i < v1.length; i++)
			result[i] = vsub(v1[i], v2[i]);
		return result;
	}

	protected double[] vadd(double[] v1, double[] v2)
	{
		double[] result = new double[v1.length];
		for (int i = 0; i < v1.length; i++)
			result[i] = v1[i] + v2[i];
		return result;
	}

	protected double[][] vadd(double[][] v1, double[][] v2)
	{
		double[][] result = new double[v1.length][];
		for (int i = 0; i < v1.length; i++)
			result[i] = vadd(v1[i], v2[i]);
		return result;
	}

	protected double[] intsToDoubles(int[] x)
	{
		double[] result = new double[x.length];
		for (int i = 0; i < x.length; i++)
			result[i] = x[i];
		return result;
	}

	protected double[] vmul(double scalar, double[] vector)
	{
		double[] result = new double[vector.length];
		for (int i = 0; i < vector.length; i++)
			result[i] = scalar * vector[i];
		return result;
	}

	protected double[][] vmul(double scalar, double[][] vector)
	{
		double[][] result = new double[vector.length][];
		for (int i = 0; i < vector.length; i++)
			result[i] = vmul(scalar, vector[i]);
		return result;
	}

	protected double dotProduct(double[] u, double[] v)
	{
		if (u.length != v.length)
			throw new RuntimeException("Vectors must be of same length for dot product.");
		double result = 0;
		for (int i = 0; i < u.length; i++)
			result += u[i] * v[i];
		return result;
	}

	public void setResidualWeighting(double newValue)
	{
		System.err.println("There is no residual weighting in this approximator -- set command ignored.");
	}

	public void setHiddenUnits(int newValue)
	{
		// The network's size is fixed once it is built, so the hidden unit count can no longer
		// change.
		if (net != null)
			throw new RuntimeException("Sorry -- you cannot set this AFTER net already initialized.");
		hiddenUnits = newValue;
	}

	public void setLearningRate(double newValue)
	{
		learningRate = newValue;
	}

	public void setMomentum(double newValue)
	{
		momentum = newValue;
	}

	public void setMaxMinValue(double newValue)
	{
		// The network's outputs were trained against the old scale, so the range cannot change
		// once it is built.
		if (net != null)
			throw new RuntimeException("Sorry -- you cannot set this AFTER net already initialized.");
		multiplyAndAdd = newValue;
	}

	public String toText()
	{
		return "[ValueFunctionPerceptron - toText()]";
	}

	public void setValueOfTerminalStates(double newValue)
	{
		valueOfTerminalStates = newValue;
	}

	/** Maps [-multiplyAndAdd, multiplyAndAdd] onto the sigmoid's [0, 1]. */
	public double forNetwork(double value)
	{
		// Values outside the range map outside [0, 1], which a sigmoid output never reaches.
		return (multiplyAndAdd + value) / (2.0 * multiplyAndAdd);
	}

	public double fromNetwork(double value)
	{
		// The inverse of forNetwork.
		return (2.0 * multiplyAndAdd * value) - multiplyAndAdd;
	}

	public void setRandomSeed(long x)
	{
		randomSeed = x;
	}
}
