/*
 * Configures and runs a reinforcement-learning experiment in which an agent reads a sentence
 * environment, with every setting taken from the reading.prop file. A SentenceWorld with serial or
 * semiparallel attention is built for the training sentence, and an Agent repeatedly updates a
 * value function by value iteration or by trajectory sampling. The constructor fixes the call
 * order loadProperties, showProperties, trainSingleSentence, and every later step reads the fields
 * that loadProperties filled. When two value functions are used they are swapped after each trial.
 * Progress can be saved as gzip-compressed serialized objects, creating an endrun.msg file stops
 * training early, and testAgent finally prints the policy extracted from the learned value
 * function on a test world.
 */
package org.synetec.rl.reading;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import net.galvitia.rl.Agent;
import net.galvitia.rl.AgentParallelized;
import net.galvitia.rl.PolicyExtractor;
import net.galvitia.rl.State;
import net.galvitia.rl.ValueFunction;
import net.galvitia.rl.ValueFunctionHashMap;
import net.galvitia.rl.ValueFunctionHashMapZipped;
import net.galvitia.rl.ValueFunctionPerceptron;
import net.galvitia.rl.ValueFunctionResidualAlgorithmBairdPerceptron;
import net.galvitia.rl.ValueFunctionResidualAlgorithmLinear;
import net.galvitia.rl.ValueFunctionResidualAlgorithmPatrykNetwork;
import net.galvitia.rl.ValueFunctionResidualAlgorithmPerceptron;

public class ReadingMain {

	private static final String VERSION = "20060203-1631";
	
	/**
	 * Upper bound for the trial counter in trainSingleSentence. A value of 0 or less skips
	 * training completely, so the run only tests a loaded or freshly initialized value function.
	 */
	protected int totalIterations = 2000;
	/**
	 * Any positive value n makes testAgent run after each trial whose number is a multiple of n,
	 * e.g. n = 100 tests after trials 100, 200 and so on.
	 */
	protected int testAgentEvery = 0; //0 = do not test the agent
	/**
	 * Copied into the INCREMENTAL_UPDATE flag of every network-based value function built by
	 * initializeValueFunction. The two lookup-table types never read it.
	 */
	protected boolean incrementalUpdate = true;
	/**
	 * configureSentenceWorld accepts only "serial" or "semiparallel", ignoring case, and aborts
	 * the run on anything else. The value also picks the reinforcement-function class and the
	 * relative reading-state factory.
	 */
	protected String attention = "serial";
	//only used for non-serial attention
	protected boolean PARALLEL_UNIFORM_ATTENTION=false, PARALLEL_LINEAR_ATTENTION_GRADIENT = false, PARALLEL_DIVIDED_ATTENTION_GRADIENT=false;
	/**
	 * This field and the acuity and saccade-penalty fields below are copied unchanged onto the
	 * matching public fields of both the training world and the test world, so both worlds always
	 * use the same values.
	 */
	protected boolean saccadicError = false; 
	protected double saccadicErrorSpread = 0.0;
	protected boolean acuityLinearPenalize = false;
	protected int acuityLinearPenaltySlope = 5;
	protected int saccadeTimePenalty = -5;
	protected boolean saccadicErrorGaussian = true;
	/**
	 * These three rewards are passed to every reading reinforcement function this class creates,
	 * the training one and each one created per test iteration.
	 */
	protected double identifyReinforcement = 1.0;
	protected double reachTerminalReinforcement = 0.0;
	protected double defaultReinforcement = -1.0;
	/**
	 * Handed to setMAX_SACCADE_PROG_TIME on every world this class configures.
	 */
	protected int saccPrgTime = 15;
	/**
	 * This field and centerOfAttention are applied only when readingStateType is Relative and
	 * attention is semiparallel. In every other combination they are only printed.
	 */
	protected int parallelAttendableWords = 2;
	protected int centerOfAttention = 0;
	protected int acuityLimit = 1000;
	protected boolean ALLOW_SIMULTANEOUS_SACREQ_AND_ATTNEXT = false;
	protected boolean ALLOW_SIMULTANEOUS_ATTNEXT_AND_IDENT = false;
	/**
	 * When true, the flag is switched on for each PolicyExtractor that testAgent creates.
	 */
	protected boolean DYNAMICALLY_LOAD_VALUE_FUNCTION_PATCHES = false;
	/**
	 * Given through setName only to value functions that initializeValueFunction builds. A loaded
	 * value function keeps whatever name it was saved with.
	 */
	protected String valueFunctionName = "valueFunction";
	//configure for one sentence environment
	protected String sentence = "a funny cat";
	/**
	 * predictabilities, aidTimes and sentence are replaced together whenever the properties file
	 * contains a sentence key, and all three go to setSentence for the training world.
	 */
	protected String predictabilities = "0.5 0.2";
    protected String aidTimes = "30 30 30";
    /**
     * wordLengths and wordLengthsOverridden are both passed to setSentence. loadProperties sets
     * the flag to true only when a lengths key accompanies the sentence.
     */
    protected String wordLengths = "";
    protected boolean wordLengthsOverridden = false;   
    /**
     * An empty test sentence makes testAgent reuse the training world as it is. Any other value
     * makes testAgent build a separate world for this sentence.
     */
    protected String testSentence = "a funny cat";
    /**
     * Number of policy extractions done per testAgent call. A value of 0 builds the test world but
     * prints no policy.
     */
    protected int testIterations = 1;
	protected String testPredictabilities = "0.5 0.2"; 
    protected String testAidTimes = "30 30 30";
    
    /**
     * Passed to setHiddenUnits for every perceptron-based value function type.
     */
    protected int hiddenLayerSize = 10;
    protected String testWordLengths = "";
    protected boolean testWordLengthsOverridden = false;    
    /**
     * "parallel", ignoring case, selects AgentParallelized with agentParallelNumThreads threads.
     * Any other value yields a plain Agent.
     */
    protected String agentType = "serial";
    protected int agentParallelNumThreads = 2;
    protected int boundedBufferSize = 0;
    /**
     * Pushed into the value functions only inside the training block, so a run with
     * totalIterations of 0 or less never applies it.
     */
    protected double valueOfTerminalStates = 0.0;
    /**
     * True means a single value function is both the source and the target of each update. False
     * means two value functions alternate, and they are swapped after every trial.
     */
    protected boolean testTrainSameVf = false;
    protected boolean stateActionCache = false;
    protected boolean bitPacker = false;
    /**
     * An empty string builds new value functions. Otherwise it is a base file name, and
     * loadValueFunction appends ".gz" to it.
     */
    protected String valueFunctionToLoad = "";
    /**
     * When true, each loaded value function is wrapped in ParallelToSerialVFAdapter after its
     * learning parameters are reset.
     */
    protected boolean wrapSerialValueFunctionWithParallelAdapter = false;
    /**
     * An empty string disables all saving. Otherwise it is the base name for the final save and
     * for the periodic saves, which add "-trial" before ".gz".
     */
    protected String valueFunctionToSave = "";
    protected String loadWorldCache = "";
    protected boolean distributedJavaParty = false;
    protected boolean handCraftedVectors = false;    

    /**
     * trainAgent recognizes "valueIteration" and "valueIterationTrajectorySample". "TD(lambda)"
     * and any other name throw when the first trial runs. Only "valueIteration" causes the worlds
     * to be built up front.
     */
    protected String rlAlgorithm = "valueIteration";
    protected double greed = 1.0;
    
    protected double discountFactor = 1.0;
    //learning params
    protected double epsilon = 1.0, learningRate = 0.01, momentum = 0.0;
    /**
     * Passed to setMaxMinValue for every network-based value function type.
     */
    protected double netOutputRange = 150.0;
    protected int saveNetworkEvery = 0; //0 means never save
    /**
     * "Absolute" or "Relative", ignoring case, as enforced by loadProperties. Relative installs a
     * relative reading-state factory on each world.
     */
    protected String readingStateType = "Absolute";    
    
    /**
     * Seeds every SentenceWorld and every network-based value function, so runs with the same seed
     * and settings start from the same seeded state.
     */
    protected long randomSeed = 123456;
    
    /**
     * Applied only to lookup-table value functions, including the zipped variant, and only when
     * training runs.
     */
    protected double valueOfNonStoredStates = 0.0;
    /**
     * An empty string leaves the world's starting state alone. Otherwise the string is parsed by
     * ReadingStateParallelRelative.fromString for both the training world and the test world.
     */
    protected String startState = "";
    
    /**
     * Copied onto the agent's UPDATE_ONLY_WHEN_GREEDY field before training.
     */
    protected boolean updateOnlyWhenGreedy = true;
    protected boolean residualAlgorithm = true;
    /**
     * Set on the residual-algorithm value functions when they are created, and set again on loaded
     * ones so that the current properties take effect.
     */
    protected double residualWeighting = 0.5;
    
    /**
     * initializeValueFunction matches this name, ignoring case, against its six supported types
     * and throws if none matches.
     */
    String valueFunctionType = "LookupTable";
    /**
     * Passed as the second constructor argument to both lookup-table value function types.
     */
    boolean valueFunctionSafety = true;
    boolean valueFunctionStateBounds = false;
    
    /**
     * This field and stateVectorsComplement affect only the ResidualAlgorithmLinear type, where
     * they become CROSS_PRODUCT and BINARY_COMPLEMENT.
     */
    protected boolean stateVectorsCrossProduct = false;
    protected boolean stateVectorsComplement = false;
    
    /**
     * testCorpus and trainCorpus are filled by loadCorpus only when the properties file names
     * trainCorpusFile or testCorpusFile.
     */
    protected Corpus testCorpus;
    protected Corpus trainCorpus;
    

/**
 * The command-line arguments are not read. All configuration comes from reading.prop in the
 * working directory.
 */
public static void main(String[] args) {

  new ReadingMain();

}

/**
 * The whole run happens inside the constructor. Loading has to come first because showProperties
 * and trainSingleSentence read only the fields it fills.
 */
public ReadingMain() {
	
	loadProperties();
	
	showProperties();
	
    trainSingleSentence();
}


	
    /**
     * Builds the training world from the attention mode, installs the relative state factory when
     * requested, and copies the saccade and acuity settings onto it. testAgent repeats the same
     * steps for its own world, so a change made here usually needs the same change there.
     */
    private SentenceWorld configureSentenceWorld() {
    	SentenceWorld sWorld = null;
    	
        // The two checks are independent if statements. sWorld stays null for any other attention
        // value, and the guard below turns that case into an exception.
        if ( attention.equalsIgnoreCase("serial") ) {
        	sWorld = new SentenceWorld("trainCorpus", randomSeed);
        }

        if ( attention.equalsIgnoreCase("semiparallel") ) {
        	sWorld = new SentenceWorldParallel("trainCorpus", randomSeed);
        }

        if ( sWorld == null	) {
        	throw new RuntimeException("Sorry, attention must be either serial or semiparallel... but was " + attention);
        }
        
        // For Absolute reading states no factory is installed here, so the world keeps the factory
        // it set up itself.
        if ( readingStateType.equalsIgnoreCase("Relative") ) {
        	System.out.println("! SETTING UP RELATIVE READING STATES");
        	if ( attention.equalsIgnoreCase("serial") ) {
        		sWorld.setupReadingStateFactory( ReadingStateFactory.RELATIVE_READING_STATES );
        	}
        	else {
        		sWorld.setupReadingStateFactory( ReadingStateFactory.RELATIVE_PARALLEL_READING_STATES );
        		// The cast always succeeds at this point, because sWorld is non-null and attention
        		// is not serial, which means the semiparallel branch created a
        		// SentenceWorldParallel.
        		SentenceWorldParallel asParallel = (SentenceWorldParallel) sWorld; 
        		asParallel.setPARALLEL_ATTENDABLE_WORDS( parallelAttendableWords );
        		asParallel.setCENTER_OF_ATTENTION( centerOfAttention );
        		// These are static fields, so they apply to every SentenceWorldParallel instance,
        		// including the test world that testAgent builds later.
        		SentenceWorldParallel.UNIFORM_ATTENTION = PARALLEL_UNIFORM_ATTENTION;
        		SentenceWorldParallel.LINEAR_ATTENTION_GRADIENT = PARALLEL_LINEAR_ATTENTION_GRADIENT;
        		SentenceWorldParallel.DIVIDED_ATTENTION = PARALLEL_DIVIDED_ATTENTION_GRADIENT;
        	}
        		                    
        }
        
        // Plain field copies made after the factory setup. Each one simply overwrites whatever the
        // constructor of the world left there.
        sWorld.setMAX_SACCADE_PROG_TIME( saccPrgTime );
        sWorld.SACCADIC_ERROR = saccadicError;
        sWorld.SACCADIC_ERROR_GAUSSIAN = saccadicErrorGaussian;
        sWorld.SACCADIC_ERROR_SPREAD = saccadicErrorSpread;
        sWorld.ACUITY_LINEAR_PENALIZE = acuityLinearPenalize;
        sWorld.ACUITY_LINEAR_PENALTY_SLOPE = acuityLinearPenaltySlope;
        sWorld.SACCADE_TIME_PENALTY = saccadeTimePenalty;
        sWorld.ACUITY_LIMIT = acuityLimit;
        
        // fromString is called on a fresh ReadingStateParallelRelative and its result becomes the
        // world's setStartingState, whatever the attention mode.
        if ( ! startState.equals("") ) {
        	sWorld.setStartingState = new ReadingStateParallelRelative().fromString(startState);
        }
        
        return sWorld;
    }
    
  
    /**
     * Runs training and then testing. The path is: configure the world, set the sentence, build
     * policy, reinforcement function and agent, obtain the value function(s), loop over trials,
     * save, and call testAgent once at the end.
     */
    private void trainSingleSentence() {
        
        // Wall-clock start time for the "Total run time" line printed after testing.
        long start = System.currentTimeMillis();
        SentenceWorld sWorld = configureSentenceWorld();
                        
        // The sentence must be set before build(), because build() only runs once the world knows
        // its sentence. Only valueIteration builds the world here, and getIsBuilt stops a second
        // build.
        sWorld.setSentence(sentence, predictabilities, aidTimes, wordLengths, wordLengthsOverridden);
        if (rlAlgorithm.equalsIgnoreCase("valueIteration") && !sWorld.getIsBuilt()) sWorld.build();


        
        // The policy comes from the configured world, so the two ALLOW_SIMULTANEOUS flags set next
        // apply only to this training policy.
        ReadingPolicy readingPolicy = Toolbox.createSimpleReadingPolicy(sWorld);
        readingPolicy.setALLOW_SIMULTANEOUS_SACREQ_AND_ATTNEXT( ALLOW_SIMULTANEOUS_SACREQ_AND_ATTNEXT );
        readingPolicy.setALLOW_SIMULTANEOUS_ATTNEXT_AND_IDENT( ALLOW_SIMULTANEOUS_ATTNEXT_AND_IDENT );

        // ReadingParallelReinforcementFunction can be assigned to rf, so it is a subtype of
        // ReadingReinforcementFunction. The same three setters therefore configure both kinds.
        ReadingReinforcementFunction rf = null;
        if ( attention.equalsIgnoreCase("serial") ) {
             rf = new ReadingReinforcementFunction(sWorld);
        }
        else {
        	rf = new ReadingParallelReinforcementFunction(sWorld);
        }
        
        rf.setDefaultReinforcement(defaultReinforcement);
        rf.setRewardForSuccessfulIdentification(identifyReinforcement);
        rf.setReinforcementsForActionsOntoTerminalState(reachTerminalReinforcement);


        // The parallel agent takes the thread count from agentParallelNumThreads. The name
        // "reader" is passed to both agent types.
        Agent reader = null;
        if ( agentType.equalsIgnoreCase("parallel") ) {
        	reader = new AgentParallelized("reader", agentParallelNumThreads);
        }
        else {
        	reader = new Agent("reader");
        }
        
        // Fixed here, not read from the properties file.
        reader.printStartStateValueEvery = 100;
        reader.setReinforcementFunction(rf);
        reader.setPolicy(readingPolicy);
        reader.setDiscountFactor(discountFactor);
        reader.setEpsilon(epsilon);
        reader.setGreed( greed );
        reader.UPDATE_ONLY_WHEN_GREEDY = updateOnlyWhenGreedy;

        // tempNewValueFunction stays null when testTrainSameVf is true. When a value function is
        // loaded, it also stays null if no training will run.
        ValueFunction valueFunction = null, tempNewValueFunction = null;
		if ( valueFunctionToLoad.equals("") ) {
			valueFunction = initializeValueFunction(sWorld);
			// The second function is built with the same world and settings as the first. It is
			// the alternate target that the trial loop swaps with valueFunction.
			if ( ! testTrainSameVf ) tempNewValueFunction = initializeValueFunction(sWorld);
		}
		else {
			valueFunction = loadValueFunction( valueFunctionToLoad );
			//only load a separate function if it will be trained
			if ( ! testTrainSameVf && totalIterations > 0 ) tempNewValueFunction = loadValueFunction( valueFunctionToLoad ); 
		}
		
		

		// With no trials requested, everything up to the final testAgent call is skipped,
		// including terminal-value setup and the final save.
		if (totalIterations > 0) {
			
			// set the value of terminal states as seen by the value function.
			valueFunction.setValueOfTerminalStates(valueOfTerminalStates);
			// ValueFunctionHashMapZipped is assigned to a ValueFunctionHashMap variable in
			// initializeValueFunction, so this branch covers both lookup-table types.
			if ( valueFunction instanceof ValueFunctionHashMap ) {
				((ValueFunctionHashMap)valueFunction).setValueOfNonStoredStates(valueOfNonStoredStates);
			}
			// tempNewValueFunction is non-null here: it exists whenever testTrainSameVf is false
			// and totalIterations > 0, and both hold in this branch.
			if ( ! testTrainSameVf ) {
				tempNewValueFunction.setValueOfTerminalStates(valueOfTerminalStates);
				if ( tempNewValueFunction instanceof ValueFunctionHashMap ) {
					((ValueFunctionHashMap)tempNewValueFunction).setValueOfNonStoredStates(valueOfNonStoredStates);
				}				
			}
			System.out.println("Done with ValueFunction...");

			// Every 1000 trials a timing summary is printed. timerStart is then reset, so each
			// summary covers only the last block of trials.
			int sampleTimingEvery = 1000;
			// The agent gets the world only when training runs. testAgent works from the worlds
			// and the value function, not from the agent.
			reader.setWorld(sWorld);
			// Used only to report milliseconds per state in displayTimeCalculations.
			int numStates = sWorld.getNumberOfStates();

			double timerStart = System.currentTimeMillis();
			
			// Trials are numbered from 1 while trial < totalIterations, e.g. totalIterations =
			// 2000 runs trials 1 through 1999. The endrun.msg check runs before each trial,
			// including the first.
			for (int trial = 1; trial < totalIterations && ! receivedEndRunMessage(); trial++) {
				
				// Passing the same object in both slots means the update reads and writes one
				// function, so no swap is needed.
				if ( testTrainSameVf ) {
					trainAgent(reader, valueFunction, valueFunction, trial, numStates);
				}
				else {
					// trainAgent gives tempNewValueFunction to the agent as the first argument and
					// valueFunction as the second.
					trainAgent(reader, valueFunction, tempNewValueFunction, trial, numStates);
					// After the swap, the function just passed as the first argument becomes
					// valueFunction. Testing, saving and the next trial's second argument all then
					// use it, and the older function becomes the next target.
					ValueFunction temp = tempNewValueFunction;
					tempNewValueFunction = valueFunction;
					valueFunction = temp;
				}
				
				//intermediate testing
				if (testAgentEvery > 0 && trial % testAgentEvery  == 0) testAgent(sWorld,valueFunction);

				// Does nothing unless periodic saving is configured. The trial number becomes part
				// of the file name.
				saveValueFunction(valueFunction,trial);

				// Example: with 2000 iterations the summary prints after trials 1000 only, since
				// trial 2000 is never reached by the loop bound.
				if ( trial % sampleTimingEvery == 0 ) {
					double timerCease = System.currentTimeMillis();
					// Converts milliseconds to minutes, e.g. 90000 ms gives 1.5 minutes per 1000
					// trials.
					double duration = (timerCease-timerStart) / 60.0 / 1000.0 ;
					System.out.println("\n" + sampleTimingEvery + " Iterations took " + duration + " minutes.");
					// (totalIterations-trial)/sampleTimingEvery is integer division, so remaining
					// trials count in whole blocks. E.g. 2500 - 1000 = 1500 gives 1 block, times
					// 1.5 minutes, divided by 60 gives 0.025 hours.
					System.out.println("Estimated " + ( (totalIterations-trial)/sampleTimingEvery*duration/60.0 + " hours remaining.") );
					if ( valueFunction instanceof ValueFunctionHashMap ) System.out.println("size(vf) = " + ((ValueFunctionHashMap)valueFunction).getSize() );
					timerStart = System.currentTimeMillis();
				}

			}
			System.out.println("Iterations completed, stopping run.");
			// Reached after a normal finish or an endrun.msg stop, so the latest function is saved
			// to valueFunctionToSave + ".gz" either way.
			if ( ! valueFunctionToSave.equals("") ) {
				saveValueFunction( valueFunction, valueFunctionToSave );
			}
		}
        
        
        // Runs whether or not training happened, using whichever function valueFunction points at
        // after the last swap.
        testAgent(sWorld, valueFunction);
                
        long cease = System.currentTimeMillis();
        
        // Milliseconds to hours, e.g. 7200000 ms prints 2.0.
        System.out.println("Total run time was " + ((double)cease - start) / 1000.0 / 3600.0 + " hours");



	}

    
    /**
     * Builds or reuses a test world, then runs testIterations rounds. Each round creates a fresh
     * policy extractor, reinforcement function and policy, and prints the optimal policy that
     * extractOptimalPolicy derives from valueFunction.
     */
    private void testAgent(SentenceWorld sWorld, ValueFunction valueFunction) {
    	
        System.out.println("Testing Agent");

        
        // Starts as the training world, so an empty testSentence tests on exactly the world that
        // was trained.
        SentenceWorld tWorld = sWorld;
        if ( ! testSentence.equals("") ) {
            // attention has already passed the check in configureSentenceWorld, so one of these
            // two branches always replaces tWorld before it is reconfigured below.
            if ( attention.equalsIgnoreCase("serial") ) {
            	tWorld = new SentenceWorld("trainCorpus", randomSeed);
            }

            if ( attention.equalsIgnoreCase("semiparallel") ) {
            	tWorld = new SentenceWorldParallel("trainCorpus", randomSeed);
            }

            // Same setup as configureSentenceWorld. The static SentenceWorldParallel flags receive
            // the same values again.
            if ( readingStateType.equalsIgnoreCase("Relative") ) {
            	System.out.println("! SETTING UP RELATIVE READING STATES");
            	if ( attention.equalsIgnoreCase("serial") ) {
            		tWorld.setupReadingStateFactory( ReadingStateFactory.RELATIVE_READING_STATES );
            	}
            	else {
            		tWorld.setupReadingStateFactory( ReadingStateFactory.RELATIVE_PARALLEL_READING_STATES );
            		SentenceWorldParallel asParallel = (SentenceWorldParallel) tWorld; 
            		asParallel.setPARALLEL_ATTENDABLE_WORDS( parallelAttendableWords );
            		asParallel.setCENTER_OF_ATTENTION( centerOfAttention );
            		SentenceWorldParallel.UNIFORM_ATTENTION = PARALLEL_UNIFORM_ATTENTION;
            		SentenceWorldParallel.LINEAR_ATTENTION_GRADIENT = PARALLEL_LINEAR_ATTENTION_GRADIENT;
            		SentenceWorldParallel.DIVIDED_ATTENTION = PARALLEL_DIVIDED_ATTENTION_GRADIENT;
            	}            	                    
            }
	        // Field copies that keep the test world's saccade and acuity behaviour identical to
	        // the training world's.
	        tWorld.setMAX_SACCADE_PROG_TIME( saccPrgTime );
	        tWorld.SACCADIC_ERROR = saccadicError;
	        tWorld.SACCADIC_ERROR_GAUSSIAN = saccadicErrorGaussian;
	        tWorld.SACCADIC_ERROR_SPREAD = saccadicErrorSpread;
	        tWorld.ACUITY_LINEAR_PENALIZE = acuityLinearPenalize;
	        tWorld.ACUITY_LINEAR_PENALTY_SLOPE = acuityLinearPenaltySlope;
	        tWorld.SACCADE_TIME_PENALTY = saccadeTimePenalty;
	        tWorld.ACUITY_LIMIT = acuityLimit;
	        
	        // The test sentence uses its own predictabilities, aid times and length settings,
	        // which loadProperties fills from the test keys.
	        tWorld.setSentence(testSentence, testPredictabilities, testAidTimes, testWordLengths, testWordLengthsOverridden);
            // Applied after setSentence, mirroring the training world, where the start state was
            // also set after configuration but before build.
            if ( ! startState.equals("") ) {
            	tWorld.setStartingState = new ReadingStateParallelRelative().fromString(startState);
            }
              
        }
        else {
        	//otherwise set test world as original world
        	tWorld = sWorld;
        }
        
        // A separately built test world still needs building for valueIteration. A reused training
        // world is skipped because getIsBuilt is already true.
        if (rlAlgorithm.equalsIgnoreCase("valueIteration") && !tWorld.getIsBuilt()) tWorld.build();
        
        for (int tests = 0; tests < testIterations ; tests++ ) {
           	System.out.println("Test Number " + tests);
           // A fresh extractor each round, so no state from an earlier extraction carries into the
           // next one.
           PolicyExtractor policyExtractor = new PolicyExtractor();
           if ( DYNAMICALLY_LOAD_VALUE_FUNCTION_PATCHES ) policyExtractor.DYNAMICALLY_LOAD_VALUE_FUNCTION_PATCHES = true;
        	  
              //reinforcement function for testing
              ReadingReinforcementFunction rfTest = null;
              // Chosen and configured the same way as the training reinforcement function, but
              // bound to tWorld.
              if ( attention.equalsIgnoreCase("serial") ) {
            	  rfTest = new ReadingReinforcementFunction(tWorld);
              }
              else {
            	  rfTest = new ReadingParallelReinforcementFunction(tWorld);            	  
              }              
              rfTest.setDefaultReinforcement(defaultReinforcement);
              rfTest.setRewardForSuccessfulIdentification(identifyReinforcement);
              rfTest.setReinforcementsForActionsOntoTerminalState(reachTerminalReinforcement);
              
              // This policy does not receive the ALLOW_SIMULTANEOUS flags that the training policy
              // gets.
              ReadingPolicy readingPolicyTest = Toolbox.createSimpleReadingPolicy(tWorld);
              
              // extractOptimalPolicy receives both the training world and the test world. Its
              // result is printed through its string form.
              try {
	              System.out.println( policyExtractor.extractOptimalPolicy( readingPolicyTest, valueFunction, sWorld, tWorld, rfTest, discountFactor )  );
              }
              catch( Exception e ) {
            	  e.printStackTrace();
              }

        }

        
	}//end 'testAgent'
    
    
        
    /**
     * Chooses the value function class from valueFunctionType, ignoring case, and copies the
     * matching learning settings onto it. The first matching name returns, and a name matching
     * none of the six checks throws.
     */
    private ValueFunction initializeValueFunction( SentenceWorld sWorld ) {
        ValueFunction valueFunction;
        
		System.out.println("Initializing a new value function with a " + sWorld.getClass() + "." );  
        
		
	    if ( valueFunctionType.equalsIgnoreCase("ResidualAlgorithmLinear") ) {
	    	
	    	System.out.println("USING Residual Algorithm -- Linear Approximator!!!");
	    	// Only this type uses the cross-product, complement, residual-algorithm and
	    	// hand-crafted-vector flags. It sets no random seed or hidden-layer size.
	    	valueFunction = new ValueFunctionResidualAlgorithmLinear(sWorld);
	    	((ValueFunctionResidualAlgorithmLinear)valueFunction).setMaxMinValue(netOutputRange);
	    	((ValueFunctionResidualAlgorithmLinear)valueFunction).CROSS_PRODUCT = stateVectorsCrossProduct;
	    	((ValueFunctionResidualAlgorithmLinear)valueFunction).BINARY_COMPLEMENT = stateVectorsComplement;
	    	((ValueFunctionResidualAlgorithmLinear)valueFunction).RESIDUAL_ALGORITHM = residualAlgorithm;
	    	((ValueFunctionResidualAlgorithmLinear)valueFunction).INCREMENTAL_UPDATE = incrementalUpdate;
	    	((ValueFunctionResidualAlgorithmLinear)valueFunction).HAND_CRAFTED_VECTORS = handCraftedVectors;
	    	((ValueFunctionResidualAlgorithmLinear)valueFunction).setLearningRate(learningRate);
	    	((ValueFunctionResidualAlgorithmLinear)valueFunction).setResidualWeighting( residualWeighting );
	        valueFunction.setName( valueFunctionName );	    	
	    	
	    	return valueFunction;
	    }

		
	    if ( valueFunctionType.equalsIgnoreCase("ResidualAlgorithm") ) {
	    	
	    	System.out.println("USING Residual Algorithm");
	    	// The residual perceptron gets the output range, learning rate, seed, residual
	    	// weighting, hidden units and incremental flag, but no momentum.
	    	valueFunction = new ValueFunctionResidualAlgorithmPerceptron(sWorld);
	    	((ValueFunctionResidualAlgorithmPerceptron)valueFunction).setMaxMinValue(netOutputRange);
	    	((ValueFunctionResidualAlgorithmPerceptron)valueFunction).setLearningRate(learningRate);
	    	((ValueFunctionResidualAlgorithmPerceptron)valueFunction).setRandomSeed(randomSeed);
	    	((ValueFunctionResidualAlgorithmPerceptron)valueFunction).setResidualWeighting( residualWeighting );
	    	((ValueFunctionResidualAlgorithmPerceptron)valueFunction).setHiddenUnits(hiddenLayerSize);
	    	((ValueFunctionResidualAlgorithmPerceptron)valueFunction).INCREMENTAL_UPDATE = incrementalUpdate;
	        valueFunction.setName( valueFunctionName );
	        
	    	return valueFunction;
	    }
	    

	    if ( valueFunctionType.equalsIgnoreCase("ResidualAlgorithmBairdPerceptron") ) {
	    	
	    	System.out.println("USING Residual Algorithm + Baird Perceptron");
	    	// This object is configured through casts to ValueFunctionResidualAlgorithmPerceptron.
	    	// Those casts succeed only if the class is that type or a subtype of it.
	    	valueFunction = new ValueFunctionResidualAlgorithmBairdPerceptron(sWorld);
	    	((ValueFunctionResidualAlgorithmPerceptron)valueFunction).setMaxMinValue(netOutputRange);
	    	((ValueFunctionResidualAlgorithmPerceptron)valueFunction).setLearningRate(learningRate);
	    	((ValueFunctionResidualAlgorithmPerceptron)valueFunction).setRandomSeed(randomSeed);
	    	((ValueFunctionResidualAlgorithmPerceptron)valueFunction).setResidualWeighting( residualWeighting );
	    	((ValueFunctionResidualAlgorithmPerceptron)valueFunction).setHiddenUnits(hiddenLayerSize);
	    	((ValueFunctionResidualAlgorithmPerceptron)valueFunction).INCREMENTAL_UPDATE = incrementalUpdate;
	        valueFunction.setName( valueFunctionName );
	        
	    	return valueFunction;
	    }

	    
	    if ( valueFunctionType.equalsIgnoreCase("ResidualAlgorithmCustomNetwork") ) {
	    	
	    	System.out.println("USING Residual Algorithm + Custom Network");
	    	// Configured through the same residual-perceptron casts and settings as the branch
	    	// above.
	    	valueFunction = new ValueFunctionResidualAlgorithmPatrykNetwork(sWorld);
	    	((ValueFunctionResidualAlgorithmPerceptron)valueFunction).setMaxMinValue(netOutputRange);
	    	((ValueFunctionResidualAlgorithmPerceptron)valueFunction).setLearningRate(learningRate);
	    	((ValueFunctionResidualAlgorithmPerceptron)valueFunction).setRandomSeed(randomSeed);
	    	((ValueFunctionResidualAlgorithmPerceptron)valueFunction).setResidualWeighting( residualWeighting );
	    	((ValueFunctionResidualAlgorithmPerceptron)valueFunction).setHiddenUnits(hiddenLayerSize);
	    	((ValueFunctionResidualAlgorithmPerceptron)valueFunction).INCREMENTAL_UPDATE = incrementalUpdate;
	        valueFunction.setName( valueFunctionName );
	        
	    	return valueFunction;
	    }
	    
	    
	    if ( valueFunctionType.equalsIgnoreCase("Perceptron") ) {
	    
	    	System.out.println("USING Backprop -- GradientDescent Approximator WITHOUT RESIDUAL ALGORITHMS!!!");
	    	// The only branch that applies momentum. It sets no residual weighting.
	    	valueFunction = new ValueFunctionPerceptron(sWorld);
	    	((ValueFunctionPerceptron)valueFunction).setMaxMinValue(netOutputRange);
	    	((ValueFunctionPerceptron)valueFunction).setLearningRate(learningRate);
	    	((ValueFunctionPerceptron)valueFunction).setRandomSeed(randomSeed);
	    	((ValueFunctionPerceptron)valueFunction).setHiddenUnits(hiddenLayerSize);
	    	((ValueFunctionPerceptron)valueFunction).setMomentum( momentum );
	    	((ValueFunctionPerceptron)valueFunction).INCREMENTAL_UPDATE = incrementalUpdate;
	    	valueFunction.setName( valueFunctionName );
	    	return valueFunction;
	    }
	    
	    
	    if ( valueFunctionType.equalsIgnoreCase("LookupTable") ) {
		    System.out.println("USING LOOKUP TABLE VALUE FUNCTION." );
		    // Lookup tables take only the world and the valueFunctionSafety flag. Learning-rate
		    // and network settings do not apply to them.
		    ValueFunctionHashMap vf = new ValueFunctionHashMap(sWorld, valueFunctionSafety);
		    vf.setName( valueFunctionName );
		    return vf;
	    }

	    if ( valueFunctionType.equalsIgnoreCase("LookupTableZipped") ) {
		    System.out.println("USING LOOKUP TABLE VALUE FUNCTION." );
		    // Stored in a ValueFunctionHashMap variable, which lets trainSingleSentence treat it
		    // like the plain lookup table when setting the value of non-stored states.
		    ValueFunctionHashMap vf = new ValueFunctionHashMapZipped(sWorld, valueFunctionSafety);
		    vf.setName( valueFunctionName );
		    return vf;
	    }

	    
	    // Reached only when no branch above matched. The exception ends the run before any
	    // training.
	    throw new RuntimeException("\nvalueFunctionType must be either 'Perceptron', 'ResidualAlgorithm', 'LookupTable' or 'ResidualAlgorithmLinear'.  It was '" + valueFunctionType + "'\n");

    }
    
    /**
     * Dispatches a single trial by rlAlgorithm. trial and numStates are used only for progress
     * output.
     */
    private void trainAgent(Agent agent, ValueFunction valueFunction, ValueFunction tempNewValueFunction, int trial, int numStates) {
		if (rlAlgorithm.equalsIgnoreCase("valueIteration")) {
			long timerStart = System.currentTimeMillis();
			// The argument order matches the swap in trainSingleSentence: the function that
			// trainSingleSentence holds as tempNewValueFunction goes first and the current
			// valueFunction second.
			agent.performValueIteration(tempNewValueFunction,	valueFunction);
			long timerCease = System.currentTimeMillis();
			// Per-trial timing is printed only for full value iteration, not for trajectory
			// sampling.
			displayTimeCalculations(timerStart, timerCease, trial, numStates);
		}
		else if (rlAlgorithm.equalsIgnoreCase("TD(lambda)")) {
			throw new RuntimeException("TD(lambda) is not implemented.");
		}
		else if (rlAlgorithm.equalsIgnoreCase("valueIterationTrajectorySample")) {
			System.out.println("Trajectory " + trial);
			agent.performValueIterationTrajectorySample(tempNewValueFunction, valueFunction);
		}
		else {
			System.out.println("Try:  valueIteration valueIterationTrajectorySample");
			// An unrecognized name fails at the first trial, after the world, agent and value
			// functions are already set up.
			throw new RuntimeException("rlAlgorithm unrecognized:  " + rlAlgorithm );
		}

    }
    
    /**
     * Saves only when saveNetworkEvery > 0, the trial is a multiple of it and a save name is set.
     * E.g. name "vf", every 500 and trial 1000 writes vf-1000.gz.
     */
    private void saveValueFunction(ValueFunction valueFunction, int trial) {
		if ( saveNetworkEvery > 0 && trial % saveNetworkEvery == 0 && ! valueFunctionToSave.equals("") ) {
			saveValueFunction(valueFunction, valueFunctionToSave + "-" + trial );
		}
    }
    
	/**
	 * Walks the world's state iterator and prints each ReadingState with the value that
	 * valueFunction returns for it, one line per state.
	 */
	private void dumpValueFunction( ValueFunction valueFunction, SentenceWorld sWorld ) {
		 Iterator stateIterator = sWorld.stateIterator();		
         System.out.println("Value Function Dump");
         while(stateIterator.hasNext()) {
           ReadingState rs = (ReadingState)stateIterator.next();
           System.out.println(rs + " = " + valueFunction.getValue(rs));
         }
	}
	
	
	/**
	 * Looks for endrun.msg in the working directory. The file is not deleted here, so while it
	 * exists any run started in that directory stops before its first trial.
	 */
	private boolean receivedEndRunMessage() {
		File f = new File("endrun.msg");
		if ( f.exists() ) {
			System.out.println("File endrun.msg exists, stopping run.");
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Joins the elements with a trailing space inside brackets, e.g. {1.0, 2.5} becomes "[1.0 2.5
	 * ]".
	 */
	private String showVector(double [] x) {
		StringBuffer result = new StringBuffer();
		result.append("[");
		for(int i=0; i < x.length; i++) {
			result.append(x[i] + " ");
		}
		result.append("]");
		return result.toString();
	}
	
    /**
     * Reads the object that saveValueFunction writes, from filename + ".gz". It then re-applies
     * current learning settings and optionally wraps the result. Any failure becomes a
     * RuntimeException that stops the run.
     */
    private ValueFunction loadValueFunction( String filename ) {
		System.out.println("Loading pre-existing value function.");
        try {
            // Layering mirrors saveValueFunction: file stream, then gzip decompression, then Java
            // object deserialization.
            ObjectInputStream in = new ObjectInputStream(new GZIPInputStream(new FileInputStream(filename + ".gz")));
            ValueFunction vf = (ValueFunction)in.readObject();
            in.close();
            System.out.println( "Value function of type " + vf.getClass() + " loaded from " + filename );
            
            // These instanceof checks run before wrapping, so they see the real loaded class. The
            // learning rate and residual weighting from the properties file replace the saved
            // ones.
            if ( vf instanceof ValueFunctionResidualAlgorithmLinear ) {
            	System.out.println("ValueFunction is linear network!  Re-setting parameters in case changed.");
	            System.out.println("  learning rate: " + learningRate);
	            ((ValueFunctionResidualAlgorithmLinear)vf).setLearningRate( learningRate );
	            
	            System.out.println("  residual weighting: " + residualWeighting);
	            ((ValueFunctionResidualAlgorithmLinear)vf).setResidualWeighting( residualWeighting );
            }

            
            if ( vf instanceof ValueFunctionResidualAlgorithmPerceptron ) {
            	System.out.println("ValueFunction is perceptron residual algorithm network!  Re-setting parameters in case changed.");
	            System.out.println("  learning rate: " + learningRate);
	            ((ValueFunctionResidualAlgorithmPerceptron)vf).setLearningRate( learningRate );
	            
	            System.out.println("  residual weighting: " + residualWeighting);
	            ((ValueFunctionResidualAlgorithmPerceptron)vf).setResidualWeighting( residualWeighting );
	            
            }
            
            // Only the learning rate is reset for this type. Momentum and other saved settings
            // stay as they were stored.
            if ( vf instanceof ValueFunctionPerceptron ) {
            	System.out.println("ValueFunction is perceptron!  Re-setting parameters in case changed.");
	            System.out.println("  learning rate: " + learningRate);
	            ((ValueFunctionPerceptron)vf).setLearningRate( learningRate );
            }

            
            //now re-wrap
	    if ( wrapSerialValueFunctionWithParallelAdapter ) {
		// Wrapping happens last, so the adapter receives an object whose parameters have already
		// been updated.
		System.out.println("Wrapping loaded value function in Parallel-to->Serial Adapter.");
		vf = new ParallelToSerialVFAdapter( vf );
	    }

		return vf;
        } catch(Exception e) {
            // Unlike a failed save, a failed load is fatal, because the run has no value function
            // to continue with.
            System.out.println("Reading value function from file " + filename + " failed.\n");
            e.printStackTrace();
            
            throw new RuntimeException("Value Function loading failed.");
        }
        
    }
    
    /**
     * Builds a new Corpus from the file in groups of three lines per sentence and returns it. The
     * passed-in corpus is replaced, not added to.
     */
    private Corpus loadCorpus(Corpus corpus, String filename) {
        corpus = new Corpus();
        try {
            BufferedReader reader = new BufferedReader( new FileReader( filename ) );
            // A final group with fewer than three lines passes null for each missing line, because
            // readLine returns null at end of file.
            while ( reader.ready() ) {
                String sentence = reader.readLine();
                String times = reader.readLine();
                String predictabilities = reader.readLine();
                // The second argument is always the empty string, and times comes before
                // predictabilities in the call.
                corpus.addSentence(sentence, "", times, predictabilities);
            }
            reader.close();
        }
        catch(Exception e) {
            // Read errors are printed only. The corpus is returned holding whatever sentences were
            // added before the failure.
            e.printStackTrace();
        }     
        return corpus;
    }
    
    
    /**
     * Example: a 1200 ms iteration over 400 states prints a rate of 3.0 ms/state. With
     * totalIterations 2000 and j = 10 it prints 1200 * 1990 / 1000 / 60 = 39.8 minutes, or about
     * 0.66 hours. A numStates of 0 yields Infinity, not an exception.
     */
    private void displayTimeCalculations(long timerStart, long timerCease,
            int j, int numStates) {
        System.out.println("Iteration " + j + " took " + (timerCease-timerStart) + " ms");
        System.out.print("Rate: " + ((double)timerCease-timerStart)/ (numStates) + " ms/state ");
        
        double minutes = (double)(timerCease-timerStart) * ((totalIterations-j))/1000/60;
        double hours = minutes/60;
        System.out.print("Time left: " + minutes + " minutes, which is " + hours + " hours" );
        
    }

    /**
     * Treats one block as one unit of totalIterations. E.g. 2000 ms per block with 2000 - 1940 =
     * 60 blocks left gives 120000 ms, which is 2.0 minutes.
     */
    private void displayTimeCalculationsForTrials(long timerStart, long timerCease,
            int runsPerTrial, int trial) {
    	double timePerBlock = timerCease - timerStart;
    	double blocksLeft = totalIterations - trial ;
    	double timeLeft = blocksLeft * timePerBlock;
        
        double minutes = timeLeft/1000/60;
        double hours = minutes/60;
        System.out.println(timePerBlock + "ms per block. Time left: " + minutes + " minutes, which is " + hours + " hours" );
        
    }
    
    
    /**
     * Writes the object with Java serialization into filename + ".gz". A failure is printed and
     * the run continues, so the "[done]" line appears even when nothing was written.
     */
    private void saveValueFunction(ValueFunction valueFunction, String filename) {
		System.out.println("Saving value function.");	  
        try {
            // The object must be Serializable along with everything it references, or writeObject
            // throws and the catch below reports the failure.
            GZIPOutputStream zipout = new GZIPOutputStream(new FileOutputStream(filename + ".gz" ));
            ObjectOutputStream out = new ObjectOutputStream(zipout);
            out.writeObject(valueFunction);
		    // Closing the object stream also closes the gzip stream, which writes the gzip
		    // trailer; without it the file could not be read back.
		    out.close();
            
            System.out.println("Value Function object of type " + valueFunction.getClass() + " has been written to file.\n");
        } catch(Exception e) {
            System.out.println("Writing value function object to file failed.\n");
            e.printStackTrace();
        }
        System.out.println("Saving value function. [done]");
    }
    
    
    /**
     * Called after loadProperties, so it prints the values in effect for this run, file overrides
     * included.
     */
    private void showProperties() {

    	System.out.println("ReadingMain VERSION " + ReadingMain.VERSION);
    	System.out.println("------------ properties ----------------------");
    	System.out.println("Random Seed: '" + randomSeed + "'");
    	System.out.println("totalIterations = '" + totalIterations + "'");
        System.out.println("startState = " + startState);
    	
    	System.out.println("SENTENCE ENVIRONMENT");
    	System.out.println(" sentence =  '" + sentence  + "'");
    	System.out.println(" pred  =  '" + predictabilities + "'");
    	System.out.println(" aid =  '" + aidTimes + "'");
        System.out.println(" testSentence =  '" + testSentence + "'");
        System.out.println(" testPred  =  '" + testPredictabilities + "'");
        System.out.println(" testAid =  '" + testAidTimes + "'");
    	System.out.println(" saccPrgTime = '" + saccPrgTime + "'");
    	System.out.println(" saccadicError = '"+ saccadicError + "'");
    	System.out.println(" saccadicErrorSpread = '"+ saccadicErrorSpread + "'");
    	System.out.println(" saccadicErrorGaussian = '" + saccadicErrorGaussian + "'");
    	System.out.println(" acuityLinearPenalize = '" + acuityLinearPenalize + "'");
    	System.out.println(" acuityLinearPenaltySlope = '" + acuityLinearPenaltySlope + "'");
        System.out.println(" saccadeTimePenalty = " + saccadeTimePenalty);            	
        System.out.println(" attention = " + attention);
        System.out.println(" attentionGradient: ");
		System.out.println("PARALLEL_UNIFORM_ATTENTION = " + PARALLEL_UNIFORM_ATTENTION);
		System.out.println("PARALLEL_LINEAR_ATTENTION_GRADIENT = " + PARALLEL_LINEAR_ATTENTION_GRADIENT);
		System.out.println("PARALLEL_DIVIDED_ATTENTION_GRADIENT = " + PARALLEL_DIVIDED_ATTENTION_GRADIENT);
    	System.out.println(" acuityLimit = " + acuityLimit);    	
    	
    	System.out.println("FUNCTION APPROXIMATORS");
    	System.out.println(" learningRate =  '" + learningRate + "'");
    	System.out.println(" momentum =  '" + momentum + "'");
    	System.out.println(" hiddenLayerSize =  '" + hiddenLayerSize + "'");
    	System.out.println(" incrementalUpdate =  '" + incrementalUpdate + "'");
    	System.out.println(" netOutputRange =  '" + netOutputRange + "'");
    	System.out.println(" residualWeighting = '" + residualWeighting + "'");
    	System.out.println(" stateVectorsCrossProduct = " + stateVectorsCrossProduct);
    	System.out.println(" stateVectorsComplement = " + stateVectorsComplement);
    	System.out.println(" residualAlgorithm = " + residualAlgorithm);
    	
    	System.out.println("REINFORCEMENT LEARNING");
    	System.out.println(" rlAlgorithm = '" + rlAlgorithm + "'");
    	System.out.println(" discountFactor =  '" + discountFactor + "'");
    	System.out.println(" epsilon =  '" + epsilon + "'");
    	System.out.println(" greed = '" + greed + "'");
    	System.out.println(" testTrainSameVf = '" + testTrainSameVf + "'");
    	
    	System.out.println("VALUE FUNCTION");
    	System.out.println(" reachTerminalReinforcement =  '" + reachTerminalReinforcement + "'");
    	System.out.println(" valueOfTerminalStates =  '" + valueOfTerminalStates + "'");
    	System.out.println(" valueFunctionToLoad = '" + valueFunctionToLoad + "'");
    	System.out.println(" valueFunctionToSave = '" + valueFunctionToSave + "'");
    	System.out.println(" saveNetworkEvery = '" + saveNetworkEvery + "'");
    	System.out.println(" valueFunctionType = " + valueFunctionType);
    	System.out.println(" valueFunctionSafety = " + valueFunctionSafety);
    	System.out.println(" valueFunctionStateBounds = " + valueFunctionStateBounds);
    	
    	System.out.println("# POLICY / REWARD SCHEDULE");
        System.out.println(" defaultReinforcement = " + defaultReinforcement + "");
        System.out.println(" identifyReinforcement = " + identifyReinforcement + "");
        System.out.println(" readingStateType = " + readingStateType + "");
        System.out.println(" valueOfNonStoredStates = " + valueOfNonStoredStates);
    	System.out.println("bitPacker = '" + bitPacker + "'");
    	System.out.println("stateActionCache = '" + stateActionCache + "'");
    	
    	System.out.println("# DEPRECATED");
    	System.out.println(" loadWorldCache = '" + loadWorldCache + "'");
    	System.out.println(" boundedBufferSize = '" + boundedBufferSize + "'");
    	
    	System.out.println("# COMPUTATION ENVIRONMENT");
    	System.out.println(" agentType = " + agentType);
    	System.out.println(" agentParallelNumThreads = " + agentParallelNumThreads);
    	System.out.println(" distributedJavaParty = " + distributedJavaParty);
    	
    	System.out.println("parallelAttendableWords (if attention != serial) = " + parallelAttendableWords);            
    	System.out.println("centerOfAttention (if attention != serial) = " + centerOfAttention);
    	System.out.println("ALLOW_SIMULTANEOUS_SACREQ_AND_ATTNEXT = " + ALLOW_SIMULTANEOUS_SACREQ_AND_ATTNEXT);
    	System.out.println("ALLOW_SIMULTANEOUS_ATTNEXT_AND_IDENT = " + ALLOW_SIMULTANEOUS_ATTNEXT_AND_IDENT);
    	System.out.println("DYNAMICALLY_LOAD_VALUE_FUNCTION_PATCHES = " + DYNAMICALLY_LOAD_VALUE_FUNCTION_PATCHES);
    	System.out.println("valueFunctionName = " + valueFunctionName);

    	System.out.println("handCraftedVectors = " + handCraftedVectors);
    }    

    /**
     * Writes value into each listed state with setValue, reads it back with getValue, and keeps
     * the largest absolute difference in maxDelta, compared against a tolerance of 0.0001.
     */
    private void setStateValuesTo( ValueFunction valueFunction, List states, double value ) {
        System.out.println( "Making sure Terminal States have values Near 1.0" );
        Iterator i = states.iterator();       
        double maxAllowedDelta = 0.0001;
        double maxDelta = maxAllowedDelta;
        while( maxDelta >= maxAllowedDelta ) {
            maxDelta = 0;
            while ( i.hasNext() ) {
                State s = (State)i.next();
                valueFunction.setValue(s, value);
                double test = Math.abs( value - valueFunction.getValue(s) );
                if ( test > maxDelta )
                    maxDelta = test;
            }
        }
        System.out.println( "Making sure Terminal States have values Near 1.0 [Done]" );
    }
    
    /**
     * Overrides defaults only for keys present in reading.prop. Boolean keys become true only for
     * "true" ignoring case, and any other text sets them false. Keys are read in a fixed order
     * that later checks rely on.
     */
    protected void loadProperties() {
    	try {
    	      Properties properties = new Properties();
    	      // The file is opened relative to the working directory. A missing file goes to the
    	      // catch below and ends the process.
    	      FileInputStream propertiesFile = new FileInputStream("reading.prop");
    	      properties.load(propertiesFile);
    	      propertiesFile.close();

    	      // Each loaded corpus is kept in its field. The file is read three lines per
    	      // sentence: the sentence, then times, then predictabilities.
    	      if ( properties.getProperty("trainCorpusFile") != null )
    	    	  trainCorpus = loadCorpus(trainCorpus, properties.getProperty("trainCorpusFile"));
    	      if ( properties.getProperty("testCorpusFile") != null )
    	    	  testCorpus = loadCorpus(testCorpus, properties.getProperty("testCorpusFile"));
      		  // agentType is read before agentParallelNumThreads so that the serial-agent warning
      		  // below sees the configured type.
      		  if ( properties.getProperty("agentType") != null )
    				  agentType = properties.getProperty("agentType").trim();
      		  if ( properties.getProperty("agentParallelNumThreads") != null ) {
      			  	// A non-numeric value throws NumberFormatException, which reaches the outer
      			  	// catch and exits the process. The same holds for every numeric key.
      			  	agentParallelNumThreads = new Integer( properties.getProperty("agentParallelNumThreads").trim() );
      			  	if ( agentType.equalsIgnoreCase("serial") ) System.err.println("Warning: agentParallelNumThreads specified in setup file, but agentType = serial.  Execution will be serial." );
      		  }
      		  if ( properties.getProperty("randomSeed") != null ) 
      			  randomSeed = new Long(properties.getProperty("randomSeed").trim()).longValue();
      		  if ( properties.getProperty("totalIterations") != null ) 
      			  totalIterations = new Integer(properties.getProperty("totalIterations").trim()).intValue();
      		  if ( properties.getProperty("residualWeighting") != null ) 
      			  residualWeighting = new Double(properties.getProperty("residualWeighting").trim()).doubleValue();
      		  if ( properties.getProperty("saccPrgTime") != null ) 
      			  saccPrgTime = new Integer(properties.getProperty("saccPrgTime").trim()).intValue();
      		  // Each boolean key follows this pattern: present and "true" sets true, present with
      		  // any other text sets false, and absent keeps the field default.
      		  if ( properties.getProperty("valueFunctionSafety") != null )  {
      			  if ( properties.getProperty("valueFunctionSafety").trim().equalsIgnoreCase("true") ) valueFunctionSafety = true; else valueFunctionSafety = false;
      		  }
              if ( properties.getProperty("valueFunctionStateBounds") != null )  {
                if ( properties.getProperty("valueFunctionStateBounds").trim().equalsIgnoreCase("true") ) valueFunctionStateBounds = true; else valueFunctionStateBounds = false;
              }            
              if ( properties.getProperty("ALLOW_SIMULTANEOUS_SACREQ_AND_ATTNEXT") != null )  {
            	  if ( properties.getProperty("ALLOW_SIMULTANEOUS_SACREQ_AND_ATTNEXT").trim().equalsIgnoreCase("true") ) ALLOW_SIMULTANEOUS_SACREQ_AND_ATTNEXT = true; else ALLOW_SIMULTANEOUS_SACREQ_AND_ATTNEXT = false;
      		  }
              if ( properties.getProperty("ALLOW_SIMULTANEOUS_ATTNEXT_AND_IDENT") != null )  {
            	  if ( properties.getProperty("ALLOW_SIMULTANEOUS_ATTNEXT_AND_IDENT").trim().equalsIgnoreCase("true") ) ALLOW_SIMULTANEOUS_ATTNEXT_AND_IDENT = true; else ALLOW_SIMULTANEOUS_ATTNEXT_AND_IDENT = false;
      		  }
              if ( properties.getProperty("residualAlgorithm") != null )  {
                if ( properties.getProperty("residualAlgorithm").trim().equalsIgnoreCase("true") ) residualAlgorithm = true; else residualAlgorithm = false;
      		  }
              if ( properties.getProperty("testAgentEvery") != null ) testAgentEvery = new Integer( properties.getProperty("testAgentEvery") ).intValue();	
              if ( properties.getProperty("stateVectorsComplement") != null )  {
                if ( properties.getProperty("stateVectorsComplement").trim().equalsIgnoreCase("true") ) stateVectorsComplement = true; else stateVectorsComplement = false;
      		  }
              if ( properties.getProperty("stateVectorsCrossProduct") != null )  {
                if ( properties.getProperty("stateVectorsCrossProduct").trim().equalsIgnoreCase("true") ) stateVectorsCrossProduct = true; else stateVectorsCrossProduct = false;
      		  }
              
              if ( properties.getProperty("incrementalUpdate") != null )  {
            	  if ( properties.getProperty("incrementalUpdate").trim().equalsIgnoreCase("true") ) incrementalUpdate = true; else incrementalUpdate = false;
      		  }
      		  if ( properties.getProperty("hiddenLayerSize") != null ) 
      			  hiddenLayerSize = new Integer(properties.getProperty("hiddenLayerSize").trim()).intValue();
      		  if ( properties.getProperty("acuityLinearPenaltySlope") != null ) 
      			  acuityLinearPenaltySlope = new Integer(properties.getProperty("acuityLinearPenaltySlope").trim()).intValue();
      		  if ( properties.getProperty("acuityLimit") != null ) 
      			  acuityLimit = new Integer(properties.getProperty("acuityLimit").trim()).intValue();
              if ( properties.getProperty("saveNetworkEvery") != null ) 
            	  saveNetworkEvery = new Integer(properties.getProperty("saveNetworkEvery").trim()).intValue();
              if ( properties.getProperty("boundedBufferSize") != null ) 
            	  boundedBufferSize = new Integer(properties.getProperty("boundedBufferSize").trim()).intValue();
              if ( properties.getProperty("testIterations") != null ) 
            	  testIterations = new Integer(properties.getProperty("testIterations").trim()).intValue();
              
              if ( properties.getProperty("parallelAttendableWords") != null ) 
            	  parallelAttendableWords = new Integer(properties.getProperty("parallelAttendableWords").trim()).intValue();
              if ( properties.getProperty("centerOfAttention") != null ) 
            	  centerOfAttention = new Integer(properties.getProperty("centerOfAttention").trim()).intValue();
              if ( properties.getProperty("saccadeTimePenalty") != null ) 
            	  saccadeTimePenalty = new Integer(properties.getProperty("saccadeTimePenalty").trim()).intValue();
      		  if ( properties.getProperty("netOutputRange") != null )  
      			  netOutputRange = new Double(properties.getProperty("netOutputRange").trim()).doubleValue();
      		  if ( properties.getProperty("momentum") != null )  
      			  momentum = new Double(properties.getProperty("momentum").trim()).doubleValue();
      		  
      		  if ( properties.getProperty("reachTerminalReinforcement") != null )  
      			  reachTerminalReinforcement = new Double(properties.getProperty("reachTerminalReinforcement").trim()).doubleValue();
      		  if ( properties.getProperty("valueOfNonStoredStates") != null )  
      			  valueOfNonStoredStates = new Double(properties.getProperty("valueOfNonStoredStates").trim()).doubleValue();
      		  
      		  if ( properties.getProperty("saccadicErrorSpread") != null )  
      			  saccadicErrorSpread = new Double(properties.getProperty("saccadicErrorSpread").trim()).doubleValue();
      		  
      		  
      		  if ( properties.getProperty("greed") != null )  
      			  greed = new Double(properties.getProperty("greed").trim()).doubleValue();
        	  if ( properties.getProperty("valueOfTerminalStates") != null ) 
        		  valueOfTerminalStates = new Double(properties.getProperty("valueOfTerminalStates")).doubleValue();
              if ( properties.getProperty("defaultReinforcement") != null )  
            	  defaultReinforcement = new Double(properties.getProperty("defaultReinforcement").trim()).doubleValue();
              if ( properties.getProperty("identifyReinforcement") != null )  
            	  identifyReinforcement = new Double(properties.getProperty("identifyReinforcement").trim()).doubleValue();
              if ( properties.getProperty("discountFactor") != null )  
            	  discountFactor = new Double(properties.getProperty("discountFactor").trim()).doubleValue();
              if ( properties.getProperty("epsilon") != null )  
            	  epsilon = new Double(properties.getProperty("epsilon").trim()).doubleValue();
              if ( properties.getProperty("learningRate") != null )  
            	  learningRate = new Double(properties.getProperty("learningRate").trim()).doubleValue();
              // valueFunctionType must be read before testTrainSameVf, because the warnings there
              // compare against it.
              if ( properties.getProperty("valueFunctionType") != null )  
            	  valueFunctionType = properties.getProperty("valueFunctionType").trim();
              // A true value aborts configuration. The RuntimeException reaches the outer catch,
              // which exits the process.
              if ( properties.getProperty("registerWithBitMapper") != null && properties.getProperty("registerWithBitMapper").trim().equalsIgnoreCase("true") ) {
				  throw new RuntimeException("\nRegisterWithBitMapper is no longer used; state vectors are now provided by the state objects themselves rather than an external utility class.");
              }
              if ( properties.getProperty("distributedJavaParty") != null )  {
            	  if ( properties.getProperty("distributedJavaParty").trim().equalsIgnoreCase("true") ) distributedJavaParty = true; else distributedJavaParty = false;
      		  }
              if ( properties.getProperty("saccadicErrorGaussian") != null )  {
            	  if ( properties.getProperty("saccadicErrorGaussian").trim().equalsIgnoreCase("true") ) saccadicErrorGaussian = true; else saccadicErrorGaussian = false;
      		  }
              if ( properties.getProperty("handCraftedVectors") != null ) {
            	  if ( properties.getProperty("handCraftedVectors").trim().equalsIgnoreCase("true") ) {
            		  handCraftedVectors = true;
            		  System.out.println("@@@@@@@@@@@ WARNING @@@@@@@@@@@@");
            		  System.out.println("Hand Crafted Vectors are likely to produce bizarre results.");
            		  System.out.println("@@@@@ WARNING END @@@@@@");            		  
            	  }
            	  else {
            		  handCraftedVectors = false;
            	  }
            	  
              }
          	  // Both settings are accepted. The warnings only point out the usual pairing: lookup
          	  // tables with two swapped functions, approximators with a single shared function.
          	  if ( properties.getProperty("testTrainSameVf") != null ) {
          		  if ( properties.getProperty("testTrainSameVf").trim().equalsIgnoreCase("true") )  {
          			  testTrainSameVf = true;
          			  if ( valueFunctionType.equalsIgnoreCase("LookupTable") ) {
              			  System.out.println("@@@@@ WARNING @@@@@@" );
          				  System.out.println("Usually,  with lookup tables, you want to testAndTrainSameVf=false, to proceed on ");
          				  System.out.println("different value functions during learning (swap)");
              			  System.out.println("@@@@@ WARNING END @@@@@@" );
          			  }
          		  }
          		  else {
          			  testTrainSameVf = false;
        				  if ( ! valueFunctionType.equalsIgnoreCase("LookupTable") ) {
        	        			  System.out.println("@@@@@ WARNING @@@@@@" );
          		        	      System.out.println("Usually, with function approximators, you want to testAndTrainSameVf=true, i.e. on\nthe SAME value functions during learning (swap)" );
          		    			  System.out.println("@@@@@ WARNING END @@@@@@" );
        				  }
          		  }
          	  }
          	  
          	  if ( properties.getProperty("bitPacker") != null )  {
          		  if ( properties.getProperty("bitPacker").trim().equalsIgnoreCase("true") ) bitPacker = true; else bitPacker = false;
          	  }
          	  if ( properties.getProperty("saccadicError") != null )  {
          		  if ( properties.getProperty("saccadicError").trim().equalsIgnoreCase("true") ) saccadicError = true; else saccadicError = false;
          	  }
          	  // attention is read before attentionGradient so that the serial-mode warning below
          	  // checks the configured mode.
          	  if ( properties.getProperty("attention") != null )  {
          		  attention = properties.getProperty("attention");
          	  }
          	  // Each recognized gradient sets exactly one of the three PARALLEL flags and clears
          	  // the other two. An unknown gradient throws, which ends the process.
          	  if ( properties.getProperty("attentionGradient") != null )  {
          		  if ( properties.getProperty("attentionGradient").trim().equalsIgnoreCase("uniform") ) {
          			  PARALLEL_UNIFORM_ATTENTION = true;
          			  PARALLEL_LINEAR_ATTENTION_GRADIENT = false;
          			  PARALLEL_DIVIDED_ATTENTION_GRADIENT = false;
          		  }
          	      else if ( properties.getProperty("attentionGradient").trim().equalsIgnoreCase("linear") ) {
          			  PARALLEL_UNIFORM_ATTENTION = false;
          			  PARALLEL_LINEAR_ATTENTION_GRADIENT = true;
          			  PARALLEL_DIVIDED_ATTENTION_GRADIENT = false;
          		  }
          	      else if ( properties.getProperty("attentionGradient").trim().equalsIgnoreCase("divided") ) {
          			  PARALLEL_UNIFORM_ATTENTION = false;
          			  PARALLEL_LINEAR_ATTENTION_GRADIENT = false;
          			  PARALLEL_DIVIDED_ATTENTION_GRADIENT = true;
          		  }
	          	    else {
	          	    	throw new RuntimeException("Unrecognized attentionGradient parameter: " + properties.getProperty("attentionGradient") + ".  Try unform, linear or divided.");
	          	    }
          		  
          		  if ( attention.equals("serial") )   {
          			  System.out.println("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
          			  System.out.println("WARNING: In serial mode, it is meaningless to set the attention gradient.");
          			  System.out.println("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
          		  }
          	  }
          	  else if ( ! attention.equals("serial") ) {
  	  				System.out.println("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
	  				System.out.println("WARNING: In nonserial mode, you should probably set an attention gradient.");
	  				System.out.println("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");          		  
          	  }
          	  if ( properties.getProperty("updateOnlyWhenGreedy") != null )  {
            	  if ( properties.getProperty("updateOnlyWhenGreedy").trim().equalsIgnoreCase("true") ) updateOnlyWhenGreedy = true; else updateOnlyWhenGreedy = false;
      		  }
          	  if ( properties.getProperty("acuityLinearPenalize") != null )  {
            	  if ( properties.getProperty("acuityLinearPenalize").trim().equalsIgnoreCase("true") ) acuityLinearPenalize = true; else acuityLinearPenalize = false;
      		  }
              if ( properties.getProperty("stateActionCache") != null )  {
            	  if ( properties.getProperty("stateActionCache").trim().equalsIgnoreCase("true") ) {
            		  stateActionCache = true;
            	  }
            	  else { 
            		  stateActionCache = false;
            	  }
            	  	
      		  }
              // A sentence key requires pred and aid keys too. If either is missing, trim() on
              // null throws, and the outer catch exits the process.
              if ( properties.getProperty("sentence") != null ) {
            	  //configure for one sentence environment
                  predictabilities = properties.getProperty("pred").trim();
                  aidTimes = properties.getProperty("aid").trim();
                  sentence = properties.getProperty("sentence").trim();
                  if ( properties.getProperty("lengths") != null ) {
                    wordLengths = properties.getProperty("lengths").trim();
                    wordLengthsOverridden = true;
                  }
              }
              // The same rule applies to the test keys: testPred and testAid must accompany
              // testSentence.
              if ( properties.getProperty("testSentence") != null ) {
                  testPredictabilities = properties.getProperty("testPred").trim();
                  testAidTimes = properties.getProperty("testAid").trim();
                  testSentence = properties.getProperty("testSentence").trim();
                  if ( properties.getProperty("testLengths") != null ) {
                    testWordLengths = properties.getProperty("testLengths").trim();
                    testWordLengthsOverridden = true;
                  }
              }
              
              if ( properties.getProperty("valueFunctionToLoad") != null ) 
            	  valueFunctionToLoad = properties.getProperty("valueFunctionToLoad").trim(); 
              if ( properties.getProperty("wrapSerialValueFunctionWithParallelAdapter") != null ) {
                  if ( properties.getProperty("wrapSerialValueFunctionWithParallelAdapter").trim().equalsIgnoreCase("true") ) 
                	  wrapSerialValueFunctionWithParallelAdapter = true; else wrapSerialValueFunctionWithParallelAdapter = false;              	  
              }
              
              if ( properties.getProperty("valueFunctionToSave") != null ) 
            	  valueFunctionToSave = properties.getProperty("valueFunctionToSave").trim();
              if ( properties.getProperty("startState") != null ) 
            	  startState = properties.getProperty("startState");
              if ( properties.getProperty("loadWorldCache") != null )  
            	  loadWorldCache = properties.getProperty("loadWorldCache").trim();
              // Any value other than Absolute or Relative ends the process through the outer
              // catch.
              if ( properties.getProperty("readingStateType") != null ) {
            	  readingStateType = properties.getProperty("readingStateType").trim();
            	  if ( ! readingStateType.equalsIgnoreCase("Absolute") && ! readingStateType.equalsIgnoreCase("Relative") ) {
            		  throw new RuntimeException("Reading State Type must either be relative or absolute.");
            	  }
              }
              // The algorithm name is not checked here. trainAgent rejects unknown names, but only
              // once training reaches its first trial.
              if ( properties.getProperty("rlAlgorithm") != null )  
            	  rlAlgorithm = properties.getProperty("rlAlgorithm").trim();
              
              if ( properties.getProperty("DYNAMICALLY_LOAD_VALUE_FUNCTION_PATCHES") != null )  {
            	  if ( properties.getProperty("DYNAMICALLY_LOAD_VALUE_FUNCTION_PATCHES").equalsIgnoreCase("true") ) DYNAMICALLY_LOAD_VALUE_FUNCTION_PATCHES = true; else DYNAMICALLY_LOAD_VALUE_FUNCTION_PATCHES = false;		  
              }
              if ( properties.getProperty("valueFunctionName") != null ) valueFunctionName = properties.getProperty("valueFunctionName").trim();
	} 
    	catch (Exception e) {
	      // Every failure in loading, including the RuntimeExceptions thrown above, ends the
	      // process with status -1 before anything is printed by showProperties.
	      System.out.println("Problem processing 'reading.prop' properties file, stopping.");
	      e.printStackTrace();
	      System.exit(-1);
	}
    }
    
}
