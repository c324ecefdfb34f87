package net.galvitia.neuralnet;

/**
 * One hidden layer of sigmoid units and one output whose value is its net input, so the
 * derivatives against the weights are those of that net input.
 */
public class PerceptronBairdThesis extends Perceptron
{
	static final long serialVersionUID = 1L;

	public PerceptronBairdThesis(long seed, int inputSize, int hiddenUnits, double learningRate, double momentum)
	{
		super(seed, inputSize + hiddenUnits + 1, inputSize, learningRate, momentum);
		linearOutput = true;
		connect(0, inputSize, inputSize, inputSize + hiddenUnits);
		connect(inputSize, inputSize + hiddenUnits, inputSize + hiddenUnits, inputSize + hiddenUnits + 1);
		initializeWeights();
	}
}
