/*
 * Approximates a state value as a dot product of a weight vector with each state's binary vector,
 * which can first be expanded by cross products, complemented and normalized. The weights are
 * created on the first setValue call, sized to that transformed vector. getValue returns the
 * terminal value for terminal states, returns 0 before the weights exist, and otherwise returns
 * the dot product. setValue compares the target with the current estimate and builds either a
 * plain gradient step or Baird's residual step from this state and the next. The step is applied
 * at once, or it is summed until storeWeightChangesIfNonIncremental adds it in.
 */
package net.galvitia.rl;

import java.util.Random;

/**
 * Linear value function approximator trained with Baird's residual algorithm, see
 * Baird L.C., (1999) "Reinforcement learning through gradient descent",
 * Doctoral dissertation, Carnegie Mellon University.
 */

public class ValueFunctionResidualAlgorithmLinear implements ValueFunction {

    static final long serialVersionUID = 5035667110689014773L;
    /**
     * The fixed seed makes the initial random weights the same on every run.
     */
    Random randomNumberGenerator = new Random(123);
    World world = null;
    /**
     * getValue returns this for any state the world reports as terminal, even before any weights
     * exist.
     */
    double valueOfTerminalStates = 0;
    /**
     * Scales the next-state term of the residual step. With 0 the step becomes lr*teach*x, the
     * same as the plain step.
     */
    double residualWeighting = 0.4;
	/**
	 * Stays null until the first setValue, which fixes its length from the transformed state
	 * vector at that time.
	 */
	double[] weights = null;

	private boolean NORMALIZE_INPUT_VECTORS = false;
	private boolean NORMALIZE_INITIAL_WEIGHTS = false;
	private boolean NORMALIZE_WEIGHTS = false;
	/**
	 * The transform flags should not change after the weights exist, because the weight length was
	 * fixed under the old settings.
	 */
	public boolean CROSS_PRODUCT = false;
	/**
	 * Takes effect only when CROSS_PRODUCT is also true; the cross product is then applied twice.
	 */
	private boolean DOUBLE_CROSS_PRODUCT = false;
	public boolean BINARY_COMPLEMENT = false; 
	public boolean HAND_CRAFTED_VECTORS = false;
	
	public double learningRate = 0.01;
	int outputNeuron = 0;
	public double multiplyAndAdd = 10;
	private int numPresynaptics = 0;
	private boolean USE_BIAS_UNIT = false;
	private double BIAS_UNIT_ACTIVITY = 1.0f;

	public boolean RESIDUAL_ALGORITHM = true;
    /**
     * When false, the steps collect in totalWeightChange and the weights do not move until
     * storeWeightChangesIfNonIncremental.
     */
    public boolean INCREMENTAL_UPDATE = true;

    /**
     * Batch accumulator with the same length as weights; it is replaced with zeros after each
     * batch is applied.
     */
    double[] totalWeightChange = null;

	public boolean SCALE_OUTPUT_VALUE = false;

    /**
     * getValue reads world on every call, so an instance built with the no-argument constructor
     * needs this call before any value is read or set.
     */
    public void setWorld(World w) {
        world = w;
    }
	
	private String name="valuefunction";

	public void setName(String name) {
	   this.name = name;
    }
    public String getName()        {    return name;   }

    public void setValueOfOutOfBoundsStates(double newValueOfOutOfBoundsStates) {
       throw new RuntimeException("Not implemented.");
    }
	
    public void setAllowExpansionOfStateBounds(boolean trueOrFalse) {
        throw new RuntimeException("Not implemented.");
    }
	
	// E.g., -0.5...0.5
	private double smallRandomWeight() {
		// Returns a value in [-0.5, 0.5); for example, nextDouble 0.8 gives 0.3.
		return 1.0f * (randomNumberGenerator.nextDouble() - 0.5);
	}

    // 	Vxt(w) = w1fxt1 + w2fxt2 + ... + wnfxtn
    private double feedforward(double[] vector) {
        // The output is the raw dot product, so the gradient with respect to the weights is the
        // input vector itself, and setValue uses that vector directly.
        return VectorTools.vdot(vector,weights);
    }
     private double feedforward(int[] vector) {
        return VectorTools.vdot(vector,weights);
    }

    // Derivative for f = f(x) = x
    private double[] derivativeOfFunction(double[] stateVector) {
        return stateVector;
    }

    // The dot product is equal to the product of the magnitudes of the vectors and the cosine of the angle between them.
    private static double dot(double[] a, double[] b) {
        double result = 0;
        for (int i = 0; i < a.length; i++) {
            result = result + a[i] * b[i];
        }
        return result;
    }

    private int numWeights = 0;

    /**
     * Only the vector's length is used for sizing, so the int vector is widened to doubles and
     * passed on.
     */
    private void initializeNetworkForVectorsOfType(int[] vector) {
        double[] temp = new double[vector.length];

        for (int i=0; i<vector.length; i++)
             temp[i]=vector[i];

        initializeNetworkForVectorsOfType(temp);
    }

	/**
	 * Creates the weights and the batch accumulator at the same length, fills the weights with
	 * small random values, and normalizes them when that flag is set.
	 */
	private void initializeNetworkForVectorsOfType(double[] thisStateObjectVector) {

        numWeights = thisStateObjectVector.length;

		weights = new double[numWeights];
		totalWeightChange = new double[numWeights];

		System.out.println("Weight vector is has "+numWeights+" elements");
        for (int i=0; i < weights.length; i++)
			  weights[i] = smallRandomWeight();
		if (NORMALIZE_INITIAL_WEIGHTS) {
			System.out.println(getClass()+" Normalizing initial weights");
			weights = VectorTools.normalize(weights);
		}

		displayStats();
  }

    /**
	 * Sets the value V(x) of the state to 'newValue' -- what the policy is trying to get it to be.
	 *
	 * The weights are changed so that w.x moves toward newValue. "teach" is the
	 * difference between newValue and the current value; it is positive or negative
	 * depending on whether the value must be raised or lowered.
	 *
	 *    residual:  dw = -learningRate * teach * [ residualWeighting * gamma * x' - x ]
	 *    otherwise: dw =  learningRate * teach * x
	 */
	private void setValue(HasVectorRepresentation thisStateObject, HasVectorRepresentation nextStateObject,
                            double newValue, double discountFactor) {
        int[] thisState = thisStateObject.binaryRepresentation();
        int[] nextState = nextStateObject.binaryRepresentation();
         
        // These transforms run in the same order as in getValue, so the trained vectors match the
        // ones that are evaluated.
        if (CROSS_PRODUCT) {
            thisState = VectorTools.crossProduct(thisState);
            nextState = VectorTools.crossProduct(nextState);
            if (DOUBLE_CROSS_PRODUCT) {
                thisState = VectorTools.crossProduct(thisState);
                nextState = VectorTools.crossProduct(nextState);
            }
        }
        if (BINARY_COMPLEMENT) {
            thisState = VectorTools.binaryComplement(thisState);
            nextState = VectorTools.binaryComplement(nextState);
        }
        if (NORMALIZE_INPUT_VECTORS) {
            thisState=VectorTools.normalize(thisState);
            nextState=VectorTools.normalize(nextState);
        }

		// The first call sizes the network from the transformed current-state vector.
		if (weights==null)
			initializeNetworkForVectorsOfType(thisState);
		
		getValue(thisStateObject);
		
		// Incremental weight change
		double[] weightChange = null;
		
		// Example: a target of 1.0 and a current value of 0.4 give teach 0.6, so with a learning
		// rate of 0.01 the plain step is 0.006*x.
		double teach = newValue - getValue(thisStateObject);
		if (!RESIDUAL_ALGORITHM)         // plain gradient step toward newValue
	   	    weightChange = VectorTools.vmul(learningRate*teach,thisState);

         // residual algorithm
		// dw = -wr (Vxt0* - Vxt0)[gammaVx't1 - Vx't0]   (r=1.0 naive)
	    if (RESIDUAL_ALGORITHM) {
            // Example: rw 0.4, gamma 0.9, x=[1,0] and x'=[0,1] give residual [-1, 0.36]; with lr
            // 0.01 and teach 0.6, dw = -0.006*residual = [0.006, -0.00216].
            double[] residual = VectorTools.vsub(VectorTools.vmul(residualWeighting * discountFactor, nextState), thisState);
  		    weightChange = VectorTools.vmul(-1.0 *learningRate*teach, residual);
        }

        if (INCREMENTAL_UPDATE) {
			weights = VectorTools.vadd(weights,weightChange);
            // Adds up the absolute size of each applied step so the caller can watch how much
            // learning happens between resets.
            totalIncrementalWeightChange += VectorTools.abssum(weightChange);
			if (NORMALIZE_WEIGHTS)
                weights = VectorTools.normalize(weights);
		}
		else
		    totalWeightChange = VectorTools.vadd(totalWeightChange, weightChange);
	}
     double totalIncrementalWeightChange = 0;   // sum of absolute incremental weight changes since last reset
     /**
      * Returns the total collected since the last call, then starts it again at zero.
      */
     public double getTotalIncrementalWeightChangeAndReset() {
         double result = totalIncrementalWeightChange;
         totalIncrementalWeightChange = 0;
         return result;
     }

    // ValueFunction interface.
	public double getValue(State state) {        return getValue((HasVectorRepresentation) state);   }
    /**
     * The terminal check comes first, so terminal states get their fixed value whether or not the
     * weights exist.
     */
    private double getValue(HasVectorRepresentation state) {
        if (world.isTerminalState((State) state))
            return valueOfTerminalStates;
        if (weights==null)
            return 0;
        // Must repeat setValue's transform sequence so the vector length matches the weights.
        int[] stateVector = state.binaryRepresentation();
        if (CROSS_PRODUCT) {
             stateVector = VectorTools.crossProduct(stateVector);
             if (DOUBLE_CROSS_PRODUCT) {
                 stateVector = VectorTools.crossProduct(stateVector); // 2 layers
             }
        }
        if (BINARY_COMPLEMENT)
            stateVector = VectorTools.binaryComplement(stateVector);
        if (NORMALIZE_INPUT_VECTORS)
            stateVector=VectorTools.normalize(stateVector);

        return feedforward(stateVector);
    }

 	/**
 	 * Uses the state as its own successor with discount 0, so the residual becomes -x and the step
 	 * reduces to lr*teach*x.
 	 */
 	public void setValue(State state, double newValue) {
 		setValue((HasVectorRepresentation) state,(HasVectorRepresentation) state, newValue,0);
 	}
	
	public ValueFunctionResidualAlgorithmLinear(World w) {
		System.out.println("ValueFunctionResidualAlgorithmLinear initialized.");
		world = w;
	}
	
	/**
	 * world stays null here until setWorld is called.
	 */
	public ValueFunctionResidualAlgorithmLinear() {
		System.out.println("ValueFunctionResidualAlgorithmLinear -- no world passed in! No terminal states?");
	}
	
	public void setResidualWeighting(double newValue) { residualWeighting = newValue; }
	public void setHiddenUnits(int newValue) { 
		System.err.println("There are no hidden units in this functional approximator -- set command ignored."); 
	}
	public void setLearningRate(double newValue) { learningRate = newValue; }
	/**
	 * Only stores multiplyAndAdd; in this class the value is printed by displayStats and nothing
	 * more.
	 */
	public void setMaxMinValue(double newValue) { 	
		multiplyAndAdd = newValue; 
	}
	/** The level of detail at which a value function reports its status. */
	public String toText() { return "[ValueFunctionResidualAlgorithm - toText()]";	}
	public void setValueOfTerminalStates(double newValue) {
		valueOfTerminalStates = newValue;
	}

	public void setValue(State thisState, State nextState, double newValue, double discountFactor) {
	
		setValue((HasVectorRepresentation) thisState, (HasVectorRepresentation) nextState,newValue,discountFactor);
	}

    // Applies the accumulated batch weight changes when INCREMENTAL_UPDATE is off.
	public void storeWeightChangesIfNonIncremental() {
       if (!INCREMENTAL_UPDATE) {
 	       System.out.println("Storing batch weight changes.");
	       weights =  VectorTools.vadd(weights, totalWeightChange);
	       if (NORMALIZE_WEIGHTS)
		       weights = VectorTools.normalize(weights);
		   totalWeightChange = new double[numWeights];
       }
	}

    private void zeroOutTotalWeightChangeForEpoch() {
    }

	/**
	 * Prints the configuration flags once, when the weights are first created.
	 */
	private void displayStats() {
		System.out.println(
			"Residual Algorithm/Linear function approximator.\n NORMALIZE_INPUT_VECTORS="+NORMALIZE_INPUT_VECTORS+". Use_bias_unit="+this.USE_BIAS_UNIT);
		System.out.println(" residualWeighting = "+residualWeighting);
		
		System.out.println(" INCREMENTAL_UPDATE = "+this.INCREMENTAL_UPDATE);
		System.out.println(" multiplyAndAdd = "+multiplyAndAdd);
		
		System.out.println(" BINARY_COMPLEMENT = "+BINARY_COMPLEMENT);
		System.out.println(" CROSS_PRODUCT = "+CROSS_PRODUCT);
		System.out.println(" RESIDUAL_ALGORITHM = "+RESIDUAL_ALGORITHM);
		System.out.println(" HAND_CRAFTED_VECTORS = "+HAND_CRAFTED_VECTORS);			
	}
}
