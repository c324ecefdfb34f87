package org.synetec.rl.reading;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;

import net.galvitia.rl.Action;

/**
 * Sentence world in which a window of several words is attended at once; its states are cast to
 * ReadingStateParallelRelative.
 */
public class SentenceWorldParallel extends SentenceWorld {
	private static final String VERSION = "20060130-1029";
	static final long serialVersionUID = -7282356923040031291L;

	/**
	 * Shared by all instances. Loops over the window run over slots 0 to PARALLEL_ATTENDABLE_WORDS
	 * - 1, so each state's per-slot arrays need at least that many entries.
	 */
	public static int PARALLEL_ATTENDABLE_WORDS = 4;

	// if 2 words are parallel attendable, then the CENTER_OF_ATTENTION is probably going
	// to be 1 (that is 0-based) and therefore the center of attention is the second word
	// in the attendable-words window
	public static int CENTER_OF_ATTENTION = 1;

	public static int MAX_WORDS_IN_SENTENCE = 10;
	public static int TIME_GRANULARITY = 5;

	// for all three of the following, no more than one can be true
	public static boolean UNIFORM_ATTENTION = true;
	public static boolean LINEAR_ATTENTION_GRADIENT = false;
	// if divided attention is true, then even at fixation, time
	// only advances half as quickly in the non-central words as
	// it does on those that are centered
	public static boolean DIVIDED_ATTENTION = false;
	// enforce that two lexical proceses cannot occur in a single
	// unit of time. If true, processing resumes the very next time
	// afterwards. If false, processing waits until the end of the
	// next unit of time.
	public static boolean LEXICAL_PROCESSING_RIGHTAFTER_ATTN_SHIFT = true;

	public boolean PARALLEL_ATTENTION_ALWAYS_POSITIVE = false;

	/**
	 * We compress the parallel attention mode so that
	 * at each fixation, each eye position is examined for
	 * either parallel processing or parafoveal reading, 
	 * or saccades, as if we are running in serial mode
	 * again, but we processing with a cache which caches
	 * starting states, eye positions, and lexical 
	 * processing values.
	 */
	private boolean EXHAUSTIVE_MODE = true;

	public SentenceWorldParallel(String name, long seed) {
		super(name, seed);
		System.out.println("SentenceWorldParallel VERSION " + VERSION);
		// Runs after the superclass constructor, so the parallel state factory replaces any
		// factory set up there.
		setupReadingStateFactory(ReadingStateFactory.RELATIVE_PARALLEL_READING_STATES);
	}

	public SentenceWorldParallel() {
		super("parallel", 1);
		System.out.println("SentenceWorldParallel VERSION " + VERSION);
		setupReadingStateFactory(ReadingStateFactory.RELATIVE_PARALLEL_READING_STATES);
	}

	private boolean saccadicEyeMovementJustOccured(ReadingState oldState, ReadingState newState) {
		return oldState.isProgrammingSaccade() && oldState.getTimeInProgrammingSaccade() >= MAX_SACCADE_PROG_TIME;
	}
	/**
	 * Get a new state resulting from applying the action to the old state.
	 *
	 * @param oldGenericState The state that the action is being applied to
	 * @param genericAction The action that will be applied to the state
	 * @return The new state that results from the application of the action
	 * to the old sate
	 */
	@Override
	public net.galvitia.rl.State getNewState(net.galvitia.rl.State oldGenericState, Action genericAction)
	{
		ReadingStateParallelRelative oldState = (ReadingStateParallelRelative) oldGenericState;
		ReadingAction readingAction = (ReadingAction) genericAction;

		// Remaining, or any action from a terminal state, yields a copy of the old state.
		if (readingAction.isRemainHere() || isTerminalState(oldState)) {
			return readingStateFactory.createNewReadingState(oldState);
		}
		ReadingStateParallelRelative newState =
			(ReadingStateParallelRelative) readingStateFactory.createNewReadingState(oldState);

		if (readingAction.isAttendNextWord()) {
			attemptAttendNextWord(newState);
		}
		boolean attentionMovedOn = newState.getBeginningOfAttWindow() != oldState.getBeginningOfAttWindow();

		// Saccade programming, execution, requests and the acuity limit follow the serial world.
		newState = (ReadingStateParallelRelative) programSaccade(newState, readingAction);

		if (saccadicEyeMovementJustOccured(oldState, newState)) {
			applyAcuityAdjustmentsParallel(oldState, newState);
			if (!attentionMovedOn) {
				addSaccadicTimePenaltyToParallelAttendance(newState);
			}
			// Each slot's time stays within the bounds of the serial world.
			for (int i = 0; i < PARALLEL_ATTENDABLE_WORDS; i++) {
				int time = newState.getParallelTimeAttended(i);
				time = maxOf(MIN_ATTEND_TIME_WITH_PENALTIES, minOf(MAX_ATTEND_TIME_WITH_PENALTIES - ATTEND_INTERVAL, time));
				newState.setParallelTimeAttended(i, time);
			}
		}

		if (readingAction.isAttendThisWord()) {
			newState = (ReadingStateParallelRelative) attendCurrentWord(newState);
			performParallelLexicalProcessing(newState);
		}
		return checkForWordIdentificationParallel(newState);
	}

	private void addSaccadicTimePenaltyToParallelAttendance(
			ReadingStateParallelRelative newState) {
		for (int i = 0; i < PARALLEL_ATTENDABLE_WORDS; i++) {
			newState.setParallelTimeAttended(i, newState.getParallelTimeAttended(i) + SACCADE_TIME_PENALTY);
		}

	}
	
	/**
	 * Adds the acuity adjustment of each word in the attention window
	 * to the time that word has been attended.
	 */
	public void applyAcuityAdjustmentsParallel(
			ReadingStateParallelRelative previousState,
			ReadingStateParallelRelative newState) {

		int[] adjustments = acuityAdjustmentParallel(previousState
				.getEyePosition(), newState);

		for (int i = 0; i < SentenceWorldParallel.PARALLEL_ATTENDABLE_WORDS; i++) {
			int newAttendedTime = newState.getParallelTimeAttended(i) + adjustments[i];
			newState.setParallelTimeAttended(i, newAttendedTime);
		}
	}

	// ///////////////////////////////////////////////////////////////////////////////////
	// TESTER METHODS
	// ///////////////////////////////////////////////////////////////////////////////////
	public static void main(String[] args) {
	}

	// ///////////////////////////////////////////////////////////////////////////////////
	// SUPPORT FUNCTIONS
	// ///////////////////////////////////////////////////////////////////////////////////

	public int[] acuityAdjustmentParallel(
			int previousEyePosition, ReadingStateParallelRelative currentState) {
		int[] result = new int[PARALLEL_ATTENDABLE_WORDS];
		for (int i = 0; i < PARALLEL_ATTENDABLE_WORDS; i++) {
			int wordID = currentState.getBeginningOfAttWindow() + i;
			if (wordID < getNumWords()) {
				// The serial rule, for this slot's word and time.
				ReadingState before = new ReadingState();
				before.setAttendedWordID(wordID);
				before.setEyePosition(previousEyePosition);
				ReadingState after = new ReadingState();
				after.setEyePosition(currentState.getEyePosition());
				after.setTimeAttending(currentState.getParallelTimeAttended(i));
				result[i] = acuityAdjustment(before, after);
			}
		}
		return result;
	}
	
	/**
	 * Updates the distance from the center of attention and sets the
	 * word lengths of the state.
	 */
	@Override
	public ReadingState attendCurrentWord(ReadingState newState) {
		// The window is filled first, so that the distance is measured to its center word.
		ReadingStateParallelRelative result = setWordLengths(newState);
		result.setDistanceFromAttendCenter(calculateDistFromAttendedWordCenter(result));
		return result;
	}

	/**
	 * Fills the window from its first slot's word: slot i holds word first + i (0 past the
	 * sentence's end), and the lengths of the words just before and after the window.
	 */
	private ReadingStateParallelRelative setWordLengths(ReadingState newState) {
		ReadingStateParallelRelative s = (ReadingStateParallelRelative) newState;
		int first = s.getBeginningOfAttWindow();
		for (int i = 0; i < PARALLEL_ATTENDABLE_WORDS; i++) {
			boolean inSentence = first + i < getNumWords();
			s.attWindowWordIDs[i] = inSentence ? first + i : 0;
			s.attWindowLengths[i] = getWordLengthOrZero(first + i);
			s.attWindowPredictabilities[i] = inSentence ? getWord(first + i).getPredictabilityFromPreceedingWord() : 0;
		}
		s.setPreviousWordLen(getWordLengthOrZero(first - 1));
		s.setNextWordLen(getWordLengthOrZero(first + PARALLEL_ATTENDABLE_WORDS));
		return s;
	}

	/**
	 * One step of lexical processing: each slot holding a word of the sentence gains attention
	 * time, by the attention gradient; slot 0 always gains. Identification follows.
	 */
	public void performParallelLexicalProcessing(ReadingStateParallelRelative newState) {
		for (int i = 0; i < PARALLEL_ATTENDABLE_WORDS; i++) {
			if (newState.getBeginningOfAttWindow() + i >= getNumWords())
				continue;
			int distance = Math.abs(i - CENTER_OF_ATTENTION);
			int gain = ATTEND_INTERVAL;
			if (LINEAR_ATTENTION_GRADIENT) {
				// the grid that roundToLinearAttentionGradient keeps the times on
				int[] grid = {5, 3, 2, 1};
				gain = (distance < grid.length) ? grid[distance] : 0;
			}
			if (DIVIDED_ATTENTION && distance > 0) {
				gain = ATTEND_INTERVAL / 2;
			}
			newState.incParallelTimeAttended(i, gain);
		}
		if (LINEAR_ATTENTION_GRADIENT) {
			newState.roundToLinearAttentionGradient();
		}
		checkForWordIdentificationParallel(newState);
	}

	/**
	 * A state is terminal when the final word of the sentence is in the
	 * attention window and it, along with every word before it in the
	 * window, has been identified.
	 */
	@Override
	public boolean isTerminalState(net.galvitia.rl.State state) {

		// Only ReadingStateParallelRelative states are accepted; any other State fails the cast.
		// With 10 words, a window starting at word 7 and 4 slots puts the final word 9 in slot 2,
		// so slots 0 to 2 must all be identified and slot 3, past the sentence end, is ignored. If
		// the window has not reached the final word, the result is false.
		ReadingStateParallelRelative s = (ReadingStateParallelRelative) state;
		int finalWordID = getNumWords() - 1;
		for (int i = 0; i < PARALLEL_ATTENDABLE_WORDS; i++) {
			if ((s.getBeginningOfAttWindow() + i) == finalWordID) {
				// final word is in the attention window at this slot
				int finalWordSlot = i;
				if (s.attWindowIdentified[finalWordSlot]) {
					// everything behind the final word must be identified too
					for (int goingBackwards = finalWordSlot; goingBackwards >= 0; goingBackwards--) {
						if (!s.attWindowIdentified[goingBackwards]) {
							return false;
						}
					}
					return true;
				}
			}
		}

		return false;
	}
	
	@Override
	public net.galvitia.rl.State getStartingState() {
		// A preset starting state is returned as the same object on every call, without
		// re-attending or resetting its time.
		if(setStartingState!=null) { return setStartingState; }
		ReadingState startingState = readingStateFactory.createNewReadingState();
		startingState.setAttendedWordID(0);
		
		startingState = attendCurrentWord(startingState);
		startingState.setTimeAttending(0);

		return startingState;
	}

	@Override
	public ReadingState checkForWordIdentification(ReadingState state) {
		// The inherited serial identification step leaves the state unchanged in this world.
		return state;
	}
	
	/** The serial identification rule for each slot's word, its time and the eye position. */
	public ReadingStateParallelRelative checkForWordIdentificationParallel(ReadingState state) {
		ReadingStateParallelRelative s = (ReadingStateParallelRelative) state;
		for (int i = 0; i < PARALLEL_ATTENDABLE_WORDS; i++) {
			int wordID = s.getBeginningOfAttWindow() + i;
			if (wordID < getNumWords()) {
				int wordIdTime = minOf(MAX_ATTEND_TIME_WITH_PENALTIES,
					totalIdentificationTimePlusAcuityEffect(wordID, s.getEyePosition()));
				s.attWindowIdentified[i] = s.getParallelTimeAttended(i) >= wordIdTime;
			} else {
				s.attWindowIdentified[i] = false;
			}
		}
		return s;
	}

	/**
	 * Distance of the eye position from the middle eye position of the
	 * word at the center of attention.
	 */
	@Override
	public int calculateDistFromAttendedWordCenter(ReadingState state) {
		ReadingStateParallelRelative s = (ReadingStateParallelRelative) state;
		
		Word centerOfAttention = getWord(s.getCenterOfAttentionID());
		List eyePositions = getPossibleEyePositions(centerOfAttention);
		// the number of eye positions available may vary, so take the middle one
		int center = ((Integer) eyePositions.get((eyePositions.size() - 1) / 2))
					.intValue();
		return state.getEyePosition() - center;
	}
	
	@Override
	protected void attemptAttendNextWord(ReadingState newState) {
		ReadingStateParallelRelative 
			result = (ReadingStateParallelRelative) newState;
		
		// Keeps shifting attention one word to the right while the leftmost attended word is
		// identified, stopping at a terminal state or when the center of attention is already the
		// last word. The distance from the attended center is recomputed after each shift because
		// the center word changes.
		while	(!isTerminalState(result) &&
			result.leftMostAttendedWordIsIdentified() &&
				(result.getCenterOfAttentionID() + 1 < getNumWords())) {
			super.attemptAttendNextWord(result);
			advanceAttentionWindow(result);
			result.setDistanceFromAttendCenter(
				calculateDistFromAttendedWordCenter(result));
		}
	}

	/**
	 * Every window array moves one slot to the left; the last slot takes the next word, with time
	 * 0 and not identified.
	 */
	public void advanceAttentionWindow(ReadingStateParallelRelative newState) {
		int last = PARALLEL_ATTENDABLE_WORDS - 1;
		int first = newState.getBeginningOfAttWindow() + 1;
		for (int i = 0; i < last; i++) {
			newState.attWindowTimes[i] = newState.attWindowTimes[i + 1];
			newState.attWindowIdentified[i] = newState.attWindowIdentified[i + 1];
		}
		newState.attWindowTimes[last] = 0;
		newState.attWindowIdentified[last] = false;
		newState.attWindowWordIDs[0] = first;
		setWordLengths(newState);
	}

	@Override
	public Iterator stateIterator() {
		return new ParallelStateIteratorIndividualist(this);

	}

	/**
	 * Iterator over states that are produced by a background thread
	 * into a bounded buffer.
	 */
	class ParallelStateIteratorIndividualist extends Thread implements
			Iterator, Serializable {

		private boolean running = true;

		private ArrayBlockingQueue boundedBuffer = null;
		private boolean ceaseRunning = false;
		
		public synchronized void emptyBuffer() {
			// hasNext takes each state from the buffer; next only hands it over.
			while(boundedBuffer.size()>0 && hasNext()) {
				next();
			}
		}

		volatile boolean deliveredLast = false;
		volatile Object nextToReturn = null;
		/**
		 * Sentinel that ends iteration. It is compared by identity, so no state from the world can
		 * be mistaken for it, and each iterator has its own.
		 */
		volatile Object LAST_OBJECT_MARKER = new ReadingState();

		public boolean hasNext() {
			if (deliveredLast) {
				return false;
			}

			// Blocks until the producer thread supplies a state; repeated calls before next()
			// reuse the one already fetched.
			if (nextToReturn == null) {
				try {
					nextToReturn = boundedBuffer.take();
				} catch (InterruptedException ie) {
					throw new RuntimeException("Interrupted while waiting for the next state.", ie);
				}
			}

			if (nextToReturn == LAST_OBJECT_MARKER) {
				deliveredLast = true;
				return false;
			} else {
				return true;
			}
		}

		// the iterator keeps a link to its world
		SentenceWorldParallel sentenceWorld = null;

		public ParallelStateIteratorIndividualist(SentenceWorldParallel parent) {
			sentenceWorld = parent;
			boundedBuffer = new ArrayBlockingQueue< >(boundedBufferSize);
			// Daemon, so a producer that has not finished does not keep the JVM alive.
			setDaemon(true);
			// The buffer is created before start() because the producer thread may use it at once.
			start();
		}

		/**
		 * Returns the state fetched by the last call to hasNext().
		 */
		public synchronized Object next() {
			// Clears the held state so the following hasNext() takes a fresh one from the buffer;
			// calling next() without hasNext() first returns null.
			Object returned = nextToReturn;
			nextToReturn = null;
			return returned;
		
		}

		public void run() {
			try {
				running = true;
				loadInNext();
				running = false;
				ceaseRunning = false;
			} catch (Exception e) {
				e.printStackTrace();
				// A failing producer ends the whole process with status 1; the consumer blocks in
				// take() and would otherwise wait for an end marker that never comes.
				System.exit(1);
			}
		}

		public void performParallelLexicalProcessingUntil(
			ReadingStateParallelRelative s, 
			int focusedWord,
			int timeAttended) {

			// Each processing step must raise the focused word's time, or this loop never ends.
			while (s.attWindowTimes[focusedWord] < timeAttended) {
				performParallelLexicalProcessing(s);
			}
		}
		

		/**
		 * Enumerates like the serial iterator, with the window's first word in place of the
		 * attended word and slot 0's time in place of the attended time.
		 */
		public void loadInNext() {
			ReadingStateParallelRelative tempPreservePrevious =
				(ReadingStateParallelRelative) readingStateFactory.createNewReadingState();
			try {
			for (int i1 = 0; i1 < getNumWords(); i1++) {
				Word fixatedWord = getWord(i1);
				List possibleEyePositions = getPossibleEyePositions(fixatedWord);
				for (int i2 = 0; i2 < possibleEyePositions.size(); i2++) {
					int eyePosition = ((Integer) possibleEyePositions.get(i2)).intValue();
					// every start whose center of attention lies in the sentence
					for (int first = 0; first + CENTER_OF_ATTENTION < getNumWords(); first++) {
						for (int timeAttended = 0; timeAttended < MAX_ATTEND_TIME_WITH_PENALTIES; timeAttended += ATTEND_INTERVAL) {
							ReadingStateParallelRelative newStateAttending =
								(ReadingStateParallelRelative) readingStateFactory.createNewReadingState();
							newStateAttending.attWindowWordIDs[0] = first;
							setWordLengths(newStateAttending);
							newStateAttending.setEyePosition(eyePosition);
							newStateAttending.setFixatedWordID(fixatedWord.getID());
							newStateAttending.setDistanceFromAttendCenter(calculateDistFromAttendedWordCenter(newStateAttending));
							performParallelLexicalProcessingUntil(newStateAttending, 0, timeAttended);
							checkForWordIdentificationParallel(newStateAttending);
							boolean withinAcuity = Math.abs(newStateAttending.getDistanceFromAttendCenter()) <= ACUITY_LIMIT;
							if (withinAcuity) {
								boundedBuffer.put(newStateAttending);
							}
							tempPreservePrevious.copyFrom(newStateAttending);

							// the programming states, as the serial iterator makes them
							for (int timeInSaccadicProg = 0; timeInSaccadicProg <= MAX_SACCADE_PROG_TIME; timeInSaccadicProg += SACCADE_PROGRAM_INTERVAL) {
								int actualBack = minOf(ReadingPolicy.MAX_SACCADE_DISTANCE, eyePosition);
								int actualFwd = minOf(ReadingPolicy.MAX_SACCADE_DISTANCE, getSentenceLength() - eyePosition);
								for (int saccRequestDistance = -actualBack; saccRequestDistance <= actualFwd; saccRequestDistance++) {
									if (saccRequestDistance != 0 &&
											newStateAttending.getTimeAttending() - timeInSaccadicProg >= MIN_ATTEND_TIME_WITH_PENALTIES) {
										ReadingStateParallelRelative newStateProgramming =
											(ReadingStateParallelRelative) readingStateFactory.createNewReadingState(tempPreservePrevious);
										newStateProgramming.setTimeInProgrammingSaccade(timeInSaccadicProg);
										newStateProgramming.setProgrammingSaccade(true);
										newStateProgramming.setSaccadeRequestDistance(saccRequestDistance);
										newStateProgramming.setDistanceFromAttendCenter(calculateDistFromAttendedWordCenter(newStateProgramming));
										checkForWordIdentificationParallel(newStateProgramming);
										tempPreservePrevious.copyFrom(newStateProgramming);
										if (withinAcuity) {
											boundedBuffer.put(newStateProgramming);
										}
									}
								}
							}
						}
					}
				}
			}
			boundedBuffer.put(LAST_OBJECT_MARKER);
			} catch (InterruptedException ie) {ie.printStackTrace(); System.err.println("should not happen."); System.exit(1);}
		}
		
		public void remove() {
		}
	}		
	
	public static int roundTo(int value, int roundToNearest) {
		return (int) roundTo((double) value,(double) roundToNearest);
	}
	
	public static double roundTo(double value, double roundToNearest) {
		// Scales to units of roundToNearest, rounds half up and scales back: roundTo(23, 5) is 4.6
		// units, rounded to 5, giving 25; roundTo(22, 5) gives 20.
		return Math.round(value*(1/roundToNearest))/
				(1/roundToNearest);
	}

	/**
	 * Writes a static field, so every SentenceWorldParallel sees the new window width.
	 */
	public void setPARALLEL_ATTENDABLE_WORDS(int newPARALLEL_ATTENDABLE_WORDS) {
		PARALLEL_ATTENDABLE_WORDS = newPARALLEL_ATTENDABLE_WORDS;
	}

	public int getPARALLEL_ATTENDABLE_WORDS() {
		return PARALLEL_ATTENDABLE_WORDS;
	}

	public void setCENTER_OF_ATTENTION(int newCENTER_OF_ATTENTION) {
		CENTER_OF_ATTENTION = newCENTER_OF_ATTENTION;
	}

	public int getCENTER_OF_ATTENTION() {
		return CENTER_OF_ATTENTION;
	}
	
	@Override
	public String getSettings() {
		String result = super.getSettings();
		result += "\nParallel Attention Settings:";
		result += "\n----------------------------";
		result += "\nUNIFORM_ATTENTION = "+SentenceWorldParallel.UNIFORM_ATTENTION;
		result += "\nLINEAR_ATTENTION_GRADIENT = "+SentenceWorldParallel.LINEAR_ATTENTION_GRADIENT;
		result += "\nDIVIDED_ATTENTION = "+SentenceWorldParallel.DIVIDED_ATTENTION;
		return result;
	}

}
