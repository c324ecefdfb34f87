package net.galvitia.rl;

import net.galvitia.neuralnet.PerceptronPatrykThesis;

/**
 * Like its superclass (ValueFunctionResidualAlgorithmPerceptron) it uses Baird's residual 
 * algorithm, see 
 * 
 *    Baird L.C., (1999) "Reinforcement learning through gradient descent",
 *    Doctoral dissertation, Carnegie Mellon University.
 *
 * Except now it uses the PerceptronPatrykThesis network.  In particular, this means that it is NOT a
 * fully recurrent network, but instead has just as many recurrent connections as hidden units (they are 
 * called "context units").

 * MEMO:<BR>
 * 1. set row 0, then next column. Written: m[x][y].
 */

public class ValueFunctionResidualAlgorithmPatrykNetwork extends ValueFunctionResidualAlgorithmPerceptron implements ValueFunction {

  /**
   * There is one context unit per hidden unit. This is set from hiddenUnits when the network is
   * built.
   */
  protected int numContextUnits;

  public ValueFunctionResidualAlgorithmPatrykNetwork() {
     super();
   }

  public ValueFunctionResidualAlgorithmPatrykNetwork(World w) {
     super(w);
   }

  // KEY RECURRENT PROPERTIES TO ADJUST
  //    . . . How a recurrent networks activations flow from one timestep to the next.
  public int timestepsToReflect = 4;
  /**
   * This is checked only at the end of setValue, and only acts when thisState is terminal.
   */
  public boolean clearBeforeTrajectories = true; // Set context units to zero at final state in trajectory.
  /**
   * When true, both getValue and setValue start each state from cleared context units, so a value
   * does not depend on earlier states.
   */
  public boolean clearBeforeEachState = true;

  @Override
  protected void initializeNetworkForStatesOfType(HasVectorRepresentation thisStateObject) {
     System.out.println("Initialize network for ValueFunctionResidualAlgorithmPatrykNetwork");

     double[] thisState = thisStateObject.doubleRepresentation();

     // (RECURRENT) Architecture:
     //    neurons # 0..input_size-1   Input, real input neurons [x(t)] -- no input from context units
     //              input_size..input_size+hiddenunits-1  Hidden units [h(t-1) + x(t) -> h(t)]
     //              input_size+hiddenunits..input_size+hiddenunits+contextunits-1   Receive input from hidden layer [h(t-1) -> c(t)]
     //              input_size+hiddenunits+contextunits..               Outputs [h(t)->o(t)]
     //

     int inputSize = thisState.length;           
     numContextUnits = hiddenUnits;

     System.out.println("Input size: "+inputSize);
     System.out.println("Context units: "+numContextUnits);
     System.out.println("Hidden units:" +hiddenUnits);

     System.out.println("Parameters affecting Recurrent Computation:");
     System.out.println("  timestepsToReflect = "+timestepsToReflect);
     System.out.println("  clearBeforeTrajectories = "+clearBeforeTrajectories);
     System.out.println("  clearBeforeEachState = "+clearBeforeEachState);

     net = new PerceptronPatrykThesis(randomSeed, inputSize, numContextUnits, hiddenUnits,
                                      learningRate,0.0f);
     System.out.println("We specified " + (inputSize + hiddenUnits + 1) + " neurons and learn rate is " +
                        learningRate);

     numPresynaptics = net.getWeights().length;

     System.out.println("Perceptron really has (because of BIAS neurons) presynaptics with weights " + numPresynaptics);
     // Neurons run input, hidden, context, then output. Example: 4 inputs and 5 hidden units put
     // the output at neuron 14 (4+5+5).
     outputNeuron = inputSize + hiddenUnits + numContextUnits;   // Output only takes activity from hidden layer, but activity from the
                                                                 // context layer is copied there.. (recurrence)
     System.out.println("outputNeuron is neuron #" + outputNeuron);

     // This is sized from the actual weight matrix, so batch sums have the same shape as
     // net.getWeights().
     totalWeightChangeForEpoch = new double[numPresynaptics][numPresynaptics];

     System.out.println("residualWeighting = " + residualWeighting);
     System.out.println("[NOT USED] multiplyAndAdd = " + multiplyAndAdd);
  }

  /**
    * Sets the value V(x) of the state to 'newValue' -- what the policy is trying to get it to be.
    *
    * This is where the interesting stuff takes place -- the step of changing a neural network so
    * that it could map a function V(x) = y by a(t)=g(w.V(x)).
    *
    * ====================== RECURRENT MODIFICATIONS ==================================
    */
  @Override
  protected void setValue(HasVectorRepresentation thisStateObject, HasVectorRepresentation nextStateObject,
                        double newValue, double discountFactor) {
     if (net == null)
        initializeNetworkForStatesOfType(thisStateObject);

     // newValue and getValue are used unscaled here, matching getValue's raw net input, so
     // multiplyAndAdd plays no part. getValue also runs its own timestepsToReflect passes. With
     // clearBeforeEachState off, the context has therefore already moved on when the loop below
     // starts.
     double[] thisState = thisStateObject.doubleRepresentation();
     double[] nextState = nextStateObject.doubleRepresentation();

     // Built these for changing a(t) at teach time;
     double multiplyBy = -1 * learningRate * (newValue - getValue(thisStateObject));

     double[][] partialDerivVx = null;
     double[][] partialDerivVx2 = null;
     double[][] currentWeights = null;

     if (clearBeforeEachState)
        ((PerceptronPatrykThesis) net).clearContextUnits();

     // Each pass computes a full weight change and, in incremental mode, applies it. So one call
     // can apply up to timestepsToReflect updates, all scaled by the same multiplyBy.
     for (int i = 0; i < timestepsToReflect; i++) {  // loop for recurrent network
        // The weights are re-read on each pass, so successive incremental updates build on one
        // another.
        currentWeights = net.getWeights();

        net.feedforward(thisState);
        partialDerivVx = net.getOutputDerivativeAgainstWeights();

        // nextState is fed last, so its hidden activity is what gets copied into the context units
        // at the end of this pass.
        net.feedforward(nextState);
        partialDerivVx2 = net.getOutputDerivativeAgainstWeights();

        double[][] weightChange = null;

        // residual algorithm
        // dw = -wr (Vxt0* - Vxt0)[gammaVx't1 - Vx't0]   (r=1.0 naive)
        if (RESIDUAL_ALGORITHM) {
           // With residualWeighting 1, this equals the naive branch below.
           weightChange = vmul(multiplyBy, vsub(vmul(residualWeighting * discountFactor, partialDerivVx2), partialDerivVx));
        }
        else        // Naive algorithm: dw =  vanilla algorithm
           weightChange = vmul(multiplyBy, vsub(vmul(discountFactor, partialDerivVx2), partialDerivVx));

        if (INCREMENTAL_UPDATE)
           net.setWeights(vadd(currentWeights, weightChange));
        else
           totalWeightChangeForEpoch = vadd(totalWeightChangeForEpoch, weightChange);

        ((PerceptronPatrykThesis) net).copyHiddenExcitationToContextUnits();
     }

     // Reset the context at the end of a trajectory.
     if (clearBeforeTrajectories)
        if (world.isTerminalState( (State) thisStateObject))
           ((PerceptronPatrykThesis) net).clearContextUnits();
  }
  // ValueFunction interface.
  @Override
  protected double getValue(HasVectorRepresentation state) {              // ==RECURRENT
     // Terminal states bypass the network and leave the context units untouched.
     if (world.isTerminalState( (State) state))
        return valueOfTerminalStates;

     if (net == null)
        return 0;
     double[] thisState = state.doubleRepresentation();

     if (clearBeforeEachState)
        ((PerceptronPatrykThesis) net).clearContextUnits();
     for (int i = 0; i < timestepsToReflect; i++) {
        net.feedforward(thisState);
        ((PerceptronPatrykThesis) net).copyHiddenExcitationToContextUnits();
     }

     // This returns the output neuron's net input rather than a rescaled activity, so no
     // fromNetwork mapping applies.
     return net.getNetInput(outputNeuron);
  }
}
