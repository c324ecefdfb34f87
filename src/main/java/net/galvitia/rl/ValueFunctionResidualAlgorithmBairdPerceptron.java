package net.galvitia.rl;

import net.galvitia.neuralnet.PerceptronBairdThesis;

/**
 *  Defines the weights as between neurons the following way:
 *
 *  Baird encodes in the weight matrix the inputs to the neuron, i.e.:
 *  - w[0][0] would be the "bias" neuron which just has a value of 1.0
 *  - w[1][0] - w[n-1][0] are the inputs into neuron #0
 *
 *  Of course similar values are represented for all other neurons to form a weight matrix which
 *  is dimensioned size n n-by-n is (0...n-1), where n=numPresynaptics
 *
 *  Baird would simply call getNetInput(outputNeuron) on his getValue method to get the
 *  "output" neuron.
 */
public class ValueFunctionResidualAlgorithmBairdPerceptron extends ValueFunctionResidualAlgorithmPerceptron implements ValueFunction
{
    public ValueFunctionResidualAlgorithmBairdPerceptron()
    {
    }

    public ValueFunctionResidualAlgorithmBairdPerceptron(World w)
    {
        super(w);
    }

    /**
     * Builds a net with inputSize inputs, hiddenUnits hidden neurons and one output. The output
     * neuron index is inputSize + hiddenUnits, so 4 inputs and 3 hidden units put the output at
     * neuron 7. numPresynaptics is taken from the weight matrix, which includes the bias, and it
     * sizes the epoch accumulator.
     */
    protected void initializeNetworkForStatesOfType(HasVectorRepresentation thisStateObject)
    {
        System.out.println("Initialize network for ValueFunctionResidualAlgorithmBairdPerceptron");
        double[] thisState=thisStateObject.doubleRepresentation();
        int inputSize=thisState.length;

        System.out.println("Input size v2: "+inputSize);
        System.out.println("Hidden units:"+hiddenUnits);

        net=new PerceptronBairdThesis(randomSeed, inputSize, hiddenUnits, learningRate, 0.0d);
        System.out.println("We specified "+(inputSize+hiddenUnits+1)+" neurons"+" and learn rate is "+learningRate);

        numPresynaptics=net.getWeights().length;
        System.out.println("Perceptron really has (because of BIAS neurons) presynaptics with weights "+numPresynaptics);

        outputNeuron=inputSize+hiddenUnits;
        System.out.println("outputNeuron is neuron #"+outputNeuron);

        totalWeightChangeForEpoch = new double[numPresynaptics][numPresynaptics];
        System.out.println("residualWeighting = "+residualWeighting);
        System.out.println("[NOT USED] multiplyAndAdd = "+multiplyAndAdd);
    }

    /**
     * The network is created lazily from the first state's vector length, so every later state
     * must have a vector of the same length.
     */
    protected void setValue(HasVectorRepresentation thisStateObject, HasVectorRepresentation nextStateObject, double newValue, double discountFactor)
    {
        if (net==null)
        {
            initializeNetworkForStatesOfType(thisStateObject);
        }
        double[] thisState=thisStateObject.doubleRepresentation();
        double[] nextState=nextStateObject.doubleRepresentation();

        // The error term is scaled by the negative learning rate. For example, rate 0.1, target
        // 1.0 and current value 0.4 give -0.06.
        double multiplyBy=-1.d*learningRate * (newValue-getValue(thisStateObject) );

        double[][] partialDerivVx=null; // partial derivatives of value function w.r.t. weights for current state
        double[][] partialDerivVx2=null; // pd.o.f. for next state

        // Store current weights
        double[][] currentWeights = net.getWeights();

        // Get partial derivatives of the output against the weights for this state
        net.feedforward(thisState);
        // Each feedforward overwrites the net's activations, so the derivatives for one state must
        // be read before the next state is fed.
        partialDerivVx = net.getOutputDerivativeAgainstWeights();

        // Get partial derivatives of the output against the weights for next state
        net.feedforward(nextState);
        partialDerivVx2 = net.getOutputDerivativeAgainstWeights();

        double[][] weightChange=null;

        // residual gradient
        if (RESIDUAL_ALGORITHM)
        {
            // Weight change = multiplyBy * (residualWeighting * discountFactor * dV(next) -
            // dV(this)). With residualWeighting 0 this reduces to learningRate * error * dV(this),
            // and with 1 it matches the original branch below.
            weightChange = vmul(multiplyBy,
                    vsub(
                            vmul(residualWeighting*discountFactor , partialDerivVx2),
                            partialDerivVx
                        )
                );
        }
        else
        // Original Algorithm
        {
            weightChange = vmul(multiplyBy,
                    vsub(vmul(discountFactor, partialDerivVx2), partialDerivVx)
                );
        }

        // Incremental mode applies the change at once. Otherwise changes are summed into
        // totalWeightChangeForEpoch.
        if (INCREMENTAL_UPDATE)
        {
            net.setWeights( vadd(currentWeights,weightChange) );
        }
        else
        {
            totalWeightChangeForEpoch=vadd(totalWeightChangeForEpoch, weightChange);
        }
    }

    /**
     * Terminal states return valueOfTerminalStates, and 0 is returned until the network exists.
     * Otherwise the value is the output neuron's net input.
     */
    protected double getValue(HasVectorRepresentation state)
    {
        if (world.isTerminalState((State)state)) return valueOfTerminalStates;

        if (net==null) return 0.0d;
        double[] thisState=state.doubleRepresentation();
        net.feedforward(thisState);

        return net.getNetInput(outputNeuron);
    }
}
