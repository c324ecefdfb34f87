/*
 * Approximates state values with a Perceptron that has one hidden layer and a single output
 * neuron; the network is built on the first setValue, sized from that state's input vector. Values
 * in [-multiplyAndAdd, multiplyAndAdd] are mapped into [0,1] by forNetwork before errors are
 * computed, and fromNetwork maps the output activity back. setValue feeds this state and then the
 * next state forward, takes the output's derivatives with respect to the weights after each pass,
 * and builds a residual or naive step scaled by the error. The step is applied at once or summed
 * for storeWeightChangesIfNonIncremental. hiddenUnits and multiplyAndAdd can no longer be set once
 * the network exists.
 */
package net.galvitia.rl;

import net.galvitia.neuralnet.Perceptron;

/**
 * Uses Baird's residual algorithm, see
 * Baird L.C., (1999) "Reinforcement learning through gradient descent",
 * Doctoral dissertation, Carnegie Mellon University.
 *
 * Like ValueFunctionResidualAlgorithm.java, however uses the Perceptron network.
 *
 * Note!
 * Uses plain 2D arrays for the weight matrices:
 * * MEMO:
 * - set row 0, then next column. Written: m[x][y].
 */

public class ValueFunctionResidualAlgorithmPerceptron extends ValueFunctionPerceptron implements ValueFunction {
    /**
     * getValue reads this on every call, so it must be set before values are read or trained.
     */
    World world=null;
	double valueOfTerminalStates = 0;
	
	double residualWeighting = 0.4;
	/**
	 * Stays null until the first setValue; getValue returns 0 for non-terminal states until then.
	 */
	Perceptron net = null;

    /**
     * Fixed once the network is built; setHiddenUnits throws after that.
     */
    public int hiddenUnits = 5;
	public double learningRate = 0.01; // actual value set elsewhere
	/**
	 * Index of the single output neuron, set to inputSize + hiddenUnits during initialization.
	 */
	int outputNeuron = 0;
	/**
	 * Half-width of the value range mapped into the network's [0,1] output scale.
	 */
	public double multiplyAndAdd = 10;  // set somwhere else

    /**
     * Set to the number of rows in the network's weight matrix, which also sizes the batch
     * accumulator.
     */
    protected int numPresynaptics = 0;    // Actual sets elsewhere
	double[][] totalWeightChangeForEpoch = null;

    /**
     * Used only when the network is built, so setRandomSeed must be called before the first
     * setValue.
     */
    long randomSeed = 12345;

    boolean RESIDUAL_ALGORITHM = true;
    public boolean INCREMENTAL_UPDATE = true;

    public boolean CROSS_PRODUCT = false;
    public boolean USE_REAL_VECTORS = true;

    protected String name="valuefunction";

    @Override
    public void setName(String name) {
  	    this.name = name;
    }
    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setValueOfOutOfBoundsStates(double newValueOfOutOfBoundsStates) {
        throw new RuntimeException("Not implemented.");
    }
    @Override
    public void setAllowExpansionOfStateBounds(boolean trueOrFalse) {
        throw new RuntimeException("Not implemented.");
    }

    /**
     * Adds the summed epoch steps to the current weights and resets the accumulator; it does
     * nothing in incremental mode and needs a built network.
     */
    @Override
    public void storeWeightChangesIfNonIncremental() {
	   if (!INCREMENTAL_UPDATE) {
 	       System.out.println("Storing batch weight changes.");
           double[][] currentWeights = net.getWeights();
		   net.setWeights(vadd(currentWeights, totalWeightChangeForEpoch));
           zeroOutTotalWeightChangeForEpoch();
       }
	}

    /**
     * Replaces the accumulator with a zero matrix of numPresynaptics by numPresynaptics, the same
     * shape made at initialization.
     */
    protected void zeroOutTotalWeightChangeForEpoch() {
          totalWeightChangeForEpoch = new double[numPresynaptics][numPresynaptics];
    }

    @Override
    public Perceptron getNetwork() {    return net;  }

    protected void initializeNetworkForStatesOfType(HasVectorRepresentation thisStateObject) {
       System.out.println("Initialize network for ValueFunctionResidualAlgorithmPerceptron");

       double[] thisState = thisStateObject.doubleRepresentation();

       int inputSize = thisState.length;
       // Example: inputSize 4 and 5 hidden units give breaks {4, 9, 10}, 10 neurons in total, and
       // output neuron 9.
       int[] layerBreaks = {inputSize, inputSize + hiddenUnits, inputSize + hiddenUnits + 1};  // Redundant (1 output) layer here.

       System.out.println("Input size v2: " + inputSize);
       System.out.println("Hidden units:" + hiddenUnits);

       net = new Perceptron(randomSeed, inputSize + hiddenUnits + 1 , learningRate, 0, layerBreaks);
       System.out.println("We specified " + (inputSize + hiddenUnits + 1) + " neurons and learn rate is " + learningRate);

       numPresynaptics = net.getWeights().length;

       System.out.println("Perceptron really has (because of BIAS neurons) presynaptics with weights "+numPresynaptics);
       outputNeuron = inputSize + hiddenUnits;
       System.out.println("outputNeuron is neuron #" + outputNeuron);

   	   totalWeightChangeForEpoch = new double[numPresynaptics][numPresynaptics];

	   System.out.println("residualWeighting = "+residualWeighting);
	   System.out.println("multiplyAndAdd = "+multiplyAndAdd);
    }

	/**
	 * Sets the value V(x) of the state to 'newValue' -- what the policy is trying to get it to be.
	 *
	 * This is where the interesting stuff takes place -- the step of changing a neural network so
	 * that it could map a function V(x) = y by a(t)=g(w.V(x)).
	 *
     *
     * ====================== RESIDUAL MODIFICATIONS ==================================
	 */
	protected void setValue(HasVectorRepresentation thisStateObject, HasVectorRepresentation nextStateObject,
                            double newValue, double discountFactor)
	{
		if (net == null)
			initializeNetworkForStatesOfType(thisStateObject);

		double[] thisState = thisStateObject.doubleRepresentation();
		double[] nextState = nextStateObject.doubleRepresentation();

		// Built these for changing a(t) at teach time;
		double multiplyBy = -1 * learningRate * (forNetwork(newValue) - forNetwork(getValue(thisStateObject)));

        double[][] partialDerivVx = null;
		double[][] partialDerivVx2 = null;
        // Read before the two forward passes and used as the base that the step is added to.
        double[][] currentWeights = net.getWeights();

   	    // Each derivative is read right after the pass for its own state, so the two reads must
   	    // stay in this order.
   	    net.feedforward(thisState);
		partialDerivVx = net.getOutputDerivativeAgainstWeights();

		net.feedforward(nextState);
		partialDerivVx2 = net.getOutputDerivativeAgainstWeights();

		double[][] weightChange = null;

		// residual algorithm
		// dw = -wr (Vxt0* - Vxt0)[gammaVx't1 - Vx't0]   (r=1.0 naive)
	    if (RESIDUAL_ALGORITHM) {
			// Because multiplyBy holds the negative error, the -dV(x) term moves V(x) toward the
			// target. The naive branch below uses the full discount, as if the weighting were 1.
			weightChange = vmul(multiplyBy, vsub( vmul(residualWeighting * discountFactor, partialDerivVx2), partialDerivVx)   );
  	    }
		else    // Naive algorithm: dw =  vanilla algorithm
			weightChange = vmul(multiplyBy, vsub( vmul(discountFactor, partialDerivVx2), partialDerivVx)   );

	    // In incremental mode the new weights are set right away; otherwise the step waits in the
	    // epoch accumulator.
	    if (INCREMENTAL_UPDATE)
			   net.setWeights(vadd(currentWeights, weightChange));
		else
		    totalWeightChangeForEpoch = vadd(totalWeightChangeForEpoch, weightChange);
		
	}
	// ValueFunction interface.
	@Override
	public double getValue(State state) {        return getValue((HasVectorRepresentation) state); 	}
    /**
     * Example: an output activity of 0.75 with multiplyAndAdd 10 returns 2*10*0.75-10 = 5.
     */
    protected double getValue(HasVectorRepresentation state) {
         if (world.isTerminalState((State)state))
           return valueOfTerminalStates;
       if (net==null)
           return 0;
       double[] thisState = state.doubleRepresentation();
       net.feedforward(thisState);

       return fromNetwork(net.getActivity(outputNeuron));
    }

    @Override
    protected double sum(double[] v) {
     double result = 0;
     for (int i=0; i<v.length; i++)
        result += v[i];
     return result;
   }
    /**
     * Uses the first row's length for every row, so the array must be rectangular; the other 2D
     * helpers below assume the same.
     */
    @Override
    protected double sum(double[][] v) {
        double result = 0;
        for (int i=0; i<v.length; i++)
            for (int j=0; j<v[0].length; j++)
               result+=v[i][j];
        return result;
    }

  // elementwise simple subtraction:
  @Override
  protected double[] vsub(double[] v1, double[] v2) {
     double[] result = new double[v1.length];
     for (int i=0; i<v1.length; i++)
        result[i] = v1[i]-v2[i];
     return result;
  }

  @Override
  protected double[][] vsub(double[][] v1, double[][] v2) {
               double[][] result = new double[v1.length][v1[0].length];
               for (int i=0; i<v1.length; i++)
                  for (int j=0; j<v1[0].length; j++)
                         result[i][j] = v1[i][j]-v2[i][j];

               return result;
            }
    // elementwise simple addition:
    @Override
    protected double[] vadd(double[] v1, double[] v2) {
                 double[] result = new double[v1.length];
                 for (int i=0; i<v1.length; i++)
                    result[i] = v1[i]+v2[i];
    return result;
    }

    @Override
    protected double[] intsToDoubles(int[] x) {
       double[] result = new double[x.length];
       for (int i=0; i<x.length; i++)
        result[i] = x[i];
       return result;
    }


  /** simple elementwise addition of 2 arrays. */
  @Override
  protected double[][] vadd(double[][] v1, double[][] v2) {
     double[][] result = new double[v1.length][v1[0].length];
     for (int i=0; i<v1.length; i++)
        for (int j=0; j<v1[0].length; j++)
           result[i][j] = v1[i][j]+v2[i][j];

          return result;
      }
	

    @Override
    protected double[] vmul(double scalar, double[] vector) {
       double[] result = new double[vector.length];
       for (int i=0; i<vector.length; i++)
          result[i] = scalar * vector[i];
       return result;
    }
    @Override
    protected double[][] vmul(double scalar, double[][] vector) {
        double[][] result = new double[vector.length][vector[0].length];
        for (int i=0; i<vector.length; i++)
                for (int j=0; j<vector[0].length; j++)
                        result[i][j] = scalar * vector[i][j];
        return result;
    }

    @Override
    protected double dotProduct(double[] u, double[] v) {
	  // Unlike the other helpers, this one checks the lengths and throws when they differ.
	  if (u.length != v.length)
		  throw new RuntimeException("Vectors must be of same length for dot product.");

	  double result = 0;
	  for (int i=0; i<u.length; i++) {
		  result += u[i] * v[i];
	  }
	  return result;
  }

    /**
     * Training needs a successor state here, so only the four-argument setValue works.
     */
    @Override
    public void setValue(State state, double newValue) {
  	    throw new RuntimeException("Not implemented in approximator -- pass in next state too.");
	}

	public ValueFunctionResidualAlgorithmPerceptron(World w) {
		world = w;
	}
	public ValueFunctionResidualAlgorithmPerceptron() { }

	@Override
	public void setResidualWeighting(double newValue) { residualWeighting = newValue; }
	@Override
	public void setHiddenUnits(int newValue) {
		// The hidden layer size is built into the network, so changing it afterwards is refused.
		if (net != null)  throw new RuntimeException("Sorry -- you cannot set this AFTER net already initialized.");
       hiddenUnits = newValue;
    }
	@Override
	public void setLearningRate(double newValue) {
		learningRate = newValue;
	}
	@Override
	public void setMaxMinValue(double newValue) {
        // The value range is refused as well, since changing it after training would move the
        // scale of values already learned.
        if (net != null) throw new RuntimeException("Sorry -- you cannot set this AFTER net already initialized.");
		multiplyAndAdd = newValue;
	}
	/** The level of detail at which a value function reports its status. */
	@Override
	public String toText() {
		return "[ValueFunctionResidualAlgorithm - toText()]";
	}
	@Override
	public void setValueOfTerminalStates(double newValue) {
		valueOfTerminalStates = newValue;
	}

    public void setValue(State thisState, State nextState, double newValue, double discountFactor) {
	    setValue(
	        (HasVectorRepresentation) thisState,
	        (HasVectorRepresentation) nextState,
	        newValue,discountFactor);
	}

    /** Recenter values to and from network with these functions. */
	@Override
	public  double forNetwork(double value)	{    return (multiplyAndAdd+value)/(2.0*multiplyAndAdd); }
	/**
	 * Inverse of forNetwork, which maps [-m, m] linearly onto [0,1]. With m=10, forNetwork(5) =
	 * 15/20 = 0.75 and fromNetwork(0.75) = 15 - 10 = 5.
	 */
	@Override
	public  double fromNetwork(double value) {    return (2.0 * multiplyAndAdd * value) - multiplyAndAdd; }

    /**
     * Affects only a network built after this call.
     */
    @Override
    public void setRandomSeed(long x) { randomSeed = x; }
}
