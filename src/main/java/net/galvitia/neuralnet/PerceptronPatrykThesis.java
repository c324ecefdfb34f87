package net.galvitia.neuralnet;

/**
 * A network with context units: neurons run inputs, hidden, context, then the output. The hidden
 * units take the inputs and the context units; the context units hold a copy of the hidden
 * activity (copyHiddenExcitationToContextUnits); the output, whose value is its net input, takes
 * the hidden units.
 */
public class PerceptronPatrykThesis extends Perceptron
{
	static final long serialVersionUID = 1L;

	protected int hiddenStart;
	protected int contextStart;
	protected int numContextUnits;

	public PerceptronPatrykThesis(long seed, int inputSize, int numContextUnits, int hiddenUnits, double learningRate, double momentum)
	{
		super(seed, inputSize + hiddenUnits + numContextUnits + 1, inputSize, learningRate, momentum);
		linearOutput = true;
		this.numContextUnits = numContextUnits;
		hiddenStart = inputSize;
		contextStart = inputSize + hiddenUnits;
		connect(0, inputSize, hiddenStart, contextStart);
		connect(contextStart, contextStart + numContextUnits, hiddenStart, contextStart);
		connect(hiddenStart, contextStart, numNeurons - 1, numNeurons);
		initializeWeights();
	}

	public void clearContextUnits()
	{
		for (int i = 0; i < numContextUnits; i++)
			activity[contextStart + i] = 0;
	}

	/** Context unit i takes the activity of hidden unit i. */
	public void copyHiddenExcitationToContextUnits()
	{
		for (int i = 0; i < numContextUnits && hiddenStart + i < contextStart; i++)
			activity[contextStart + i] = activity[hiddenStart + i];
	}
}
