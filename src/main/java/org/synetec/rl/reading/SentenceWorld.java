/*
 * Models reading a sentence as a discrete state space for a learning agent. setSentence splits the
 * text into words with identification times and predictabilities and derives the range of attend
 * times; getNewState advances one state under one reading action; stateIterator enumerates every
 * state. A step copies the old state, may move attention to the next word, advances or starts
 * saccade programming (moving the eye once programming reaches its maximum), rescales time already
 * spent by how foveated the attended word is, adds attend time and re-checks identification. Eye
 * positions are character indices, and each word owns its characters plus the space after it. The
 * time limits set by setSentence are shared by stepping and enumeration, so setSentence must run
 * before either.
 */
package org.synetec.rl.reading;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.concurrent.ArrayBlockingQueue;

import net.galvitia.rl.Action;
import net.galvitia.rl.RandomPerThread;
import net.galvitia.rl.World;

/**
 * An object of class SentenceWorld simulates reading a sentence with the eyes.
 * It defines the words of the sentence, how difficult they are to identify, and the
 * physical ways to transition from one state to the next: a reading action applied to
 * a state yields the new state.  Saccades are simulated, optionally with saccadic error,
 * as is the adjustment of time spent on the attended word when a saccade moves the eye
 * to a more or less foveated position.
 */
public class SentenceWorld implements World, Serializable {

	/**
	 * Serialization version.
	 */
	static final long serialVersionUID = -4499055574151223530L;
	
	/**
	 * A thread-safe random source.
	 */
	RandomPerThread randomSourcePerThread = new RandomPerThread();

	/**
	 * Smaller of two ints; used to cap a word's required identification time at the largest attend
	 * time in the state space.
	 */
	protected int minOf(int a, int b) {
		if ( a < b )
			return a;
		return b;
	}
	protected int maxOf(int a, int b) {
		if ( a > b )
			return a;
		return b;
	}
	
	/**
	 * Running maximum of distance-from-attend-center over the states passed to growBounds; it
	 * starts at the lowest value so the first state replaces it.
	 */
	int bound_maxDistanceFromAttendCenter = -Integer.MAX_VALUE;
	/**
	 * Running minimum, starting at the highest int so the first state replaces it.
	 */
	int bound_minDistanceFromAttendCenter = Integer.MAX_VALUE*1;
	
	/**
	 * Widens the two distance bounds to include this state; build calls it for every enumerated
	 * state, so after build they span the distances the enumeration produced.
	 */
	public void growBounds(net.galvitia.rl.State state) {
		ReadingState rs = (ReadingState)state;
		if ( rs.getDistanceFromAttendCenter() > bound_maxDistanceFromAttendCenter )
			bound_maxDistanceFromAttendCenter = rs.getDistanceFromAttendCenter();
		if ( rs.getDistanceFromAttendCenter() < bound_minDistanceFromAttendCenter )
			bound_minDistanceFromAttendCenter = rs.getDistanceFromAttendCenter();
	}
	
	// ////////////////////
	// DEFINED VARIABLES//
	// //////////////////
	public int ACUITY_LIMIT = 1000;

	public int ATTEND_INTERVAL = 5; // How long each cycle step is when ticking up while attending
	/**
	 * When true the acuity penalty grows with distance from a word's center; when false any
	 * off-center position gets one fixed penalty of two attend intervals.
	 */
	public boolean ACUITY_LINEAR_PENALIZE = true;
	/**
	 * Copied from ATTEND_INTERVAL once, at construction; later calls to setATTEND_INTERVAL leave
	 * this slope unchanged.
	 */
	public int ACUITY_LINEAR_PENALTY_SLOPE = ATTEND_INTERVAL; 
	public int SACCADE_PROGRAM_INTERVAL = 5; // How long each cycle step is when programming saccade's time.
	/**
	 * Raised by setSentence to the largest word identification time when a word exceeds it;
	 * setSentence never lowers it.
	 */
	public int MAX_POSSIBLE_ID_TIME = 50;
	public int MAX_SACCADE_PROG_TIME = 15; // Max time for saccadic programming time
	/**
	 * Set by setSentence to the penalty at a distance equal to the whole sentence length, the
	 * farthest any position can be from a center.
	 */
	public int MAX_POSSIBLE_ACUITY_PENALTY = 0;
	/**
	 * Evaluates here to 50 + 15 = 65 and is recomputed in setSentence after MAX_POSSIBLE_ID_TIME
	 * may have grown.
	 */
	public int MAX_POSSIBLE_ATTEND_TIME = MAX_POSSIBLE_ID_TIME + MAX_SACCADE_PROG_TIME;
	public int MAX_POSSIBLE_PENALTY = 0; 
	/**
	 * Used only by the uniform error branch: an offset drawn from [-(spread+0.5), spread+0.5) is
	 * added before rounding.
	 */
	public double SACCADIC_ERROR_SPREAD = 2.0;
	
	/**
	 * Negative; added to attend time after an executed saccade whose step did not also move
	 * attention onward.
	 */
	public int SACCADE_TIME_PENALTY = -5;
	/**
	 * Lowest attend time in the state space, equal to MAX_POSSIBLE_PENALTY, a sum of non-positive
	 * penalties; zero until setSentence runs.
	 */
	public int MIN_ATTEND_TIME_WITH_PENALTIES;
	/**
	 * Top of the enumeration's time loop; states actually emitted and reached stay at least one
	 * ATTEND_INTERVAL below it, because getNewState clamps and the enumerator skips this exact
	 * value.
	 */
	public int MAX_ATTEND_TIME_WITH_PENALTIES; 
	/**
	 * When true, executeSaccade perturbs the requested distance through applySaccadicError.
	 */
	public boolean SACCADIC_ERROR = false;
	protected int length;
	/**
	 * Set by build; when true, setSentence re-runs build so the state count and bounds follow the
	 * new sentence.
	 */
	boolean isBuilt = false;
	/**
	 * Holds the trailing space setSentence appends; its length is the number of eye positions.
	 */
	protected String sentenceString = ""; 
	
	protected String name = "namelessWorld";
	
	/**
	 * Word objects in sentence order; a word's ID equals its index here, which getWord relies on.
	 */
	ArrayList<Word> words = new ArrayList<>(); 
	public boolean CACHE_ENABLED = false;
	
	/**
	 * Chooses between the five-outcome discrete error table and the rounded uniform offset in
	 * applySaccadicError.
	 */
	public boolean SACCADIC_ERROR_GAUSSIAN = true;
	/**
	 * When non-null, getStartingState returns this object itself instead of building a new state.
	 */
	public ReadingStateParallelRelative setStartingState = null;
	
	/**
	 * Builds the states that getNewState, getStartingState and the enumerator hand out; replaced
	 * by setupReadingStateFactory.
	 */
	ReadingStateFactory readingStateFactory = new ReadingStateFactory();
	
	
	/**
	 * Tells what getNewState has been called for, so that callers such as reading
	 * toolboxes can tell different kinds of requests apart.
	 * */
	String requester;
	/**
	 * Writes under the world's lock, the same lock the three-argument getNewState holds for a
	 * whole step.
	 */
	public void setRequester(String r) {
		synchronized (this) {
			requester = r;
		}
	}
	/**
	 * Holds the world's lock for the whole step so requester stays set to r while the two-argument
	 * getNewState runs, then overwrites it with a fixed placeholder string. Concurrent calls
	 * through this overload are therefore serialized.
	 */
	public net.galvitia.rl.State getNewState(net.galvitia.rl.State oldGenericState, Action genericAction, String r) {
		synchronized(this) {
			requester = r;
			net.galvitia.rl.State result = getNewState(oldGenericState, genericAction);
			requester = "requester";
			return result;
		}
	}
	/**
	 * One simulation step. The old state is never modified: every path works on a copy. Attention
	 * moves before saccade programming so the rescale and identification use the newly attended
	 * word, and identification is checked last so it reflects the final time and eye position.
	 */
	public net.galvitia.rl.State getNewState(net.galvitia.rl.State oldGenericState, Action genericAction) {
		ReadingState oldState = (ReadingState)oldGenericState;
		ReadingAction readingAction = (ReadingAction)genericAction;
		ReadingState newState;
		
		if (readingAction.isRemainHere()) {
			// Remaining here yields a copy of the old state.
			return readingStateFactory.createNewReadingState(oldState);
		}
		
		// Terminal means the last word is identified; any action from there only copies the state.
		if (isTerminalState(oldState)) {
			return readingStateFactory.createNewReadingState(oldState);
		}
		
		newState = readingStateFactory.createNewReadingState(oldState);

		// TELL IT TO ATTEND THE NEXT WORD
		if (readingAction.isAttendNextWord()) {
			try {
			// Throws when the last word is already attended; the action is printed to stderr and
			// the exception reaches the caller unchanged.
			attemptAttendNextWord(newState);
			} catch (RuntimeException e) {
				e.printStackTrace();
				System.err.println("Action was "+ readingAction);
				throw e;
			}
		}
		
		// May return a different object when a saccade executes during this call.
		newState = programSaccade(newState, readingAction);
		// A saccade that was due executed during this step, even when a new request in the same
		// step has started programming again.
		if (oldState.isProgrammingSaccade() && oldState.getTimeInProgrammingSaccade() >= MAX_SACCADE_PROG_TIME) { // New programming finished?  Saccade executed.
			newState.setTimeAttending(newState.getTimeAttending() + acuityAdjustment(oldState,newState));
			// Saccade time penalty:
			if ( readingAction.isAttendNextWord() == false ) {
				newState.setTimeAttending( SACCADE_TIME_PENALTY + newState.getTimeAttending() );
			}
			// Keeps the time inside the enumerated range: with the limits -55 and 120, a result of
			// -60 becomes -55, and 120 or more becomes 115, one interval below the top.
			if( newState.getTimeAttending() < MIN_ATTEND_TIME_WITH_PENALTIES )
				newState.setTimeAttending( MIN_ATTEND_TIME_WITH_PENALTIES );
			if( newState.getTimeAttending() >= MAX_ATTEND_TIME_WITH_PENALTIES )
				newState.setTimeAttending( MAX_ATTEND_TIME_WITH_PENALTIES - ATTEND_INTERVAL );
		}
		// TELL IT TO ATTEND THE CURRENT WORD
		if (readingAction.isAttendThisWord()) {
			// Adds one ATTEND_INTERVAL and refreshes the distance and neighbouring-word features.
			newState = attendCurrentWord(newState);
		}
		// WORD IDENTIFIED?
		newState = checkForWordIdentification(newState);
		
		return newState;
	}
	/**
	 * Moves saccade programming along (executing the saccade when it is done), starts programming
	 * a requested saccade, and keeps the eye within the acuity limit.
	 */
	protected ReadingState programSaccade(ReadingState newState, ReadingAction readingAction) {
		// SACCADE PROGRAMMING: EXECUTE WHEN DONE, OTHERWISE MOVE PROGRAMMING TIME ALONG
		if (newState.isProgrammingSaccade()) {
			// A request sets time 0; with interval 5 and maximum 15 the next three steps raise it
			// to 5, 10 and 15, and the step after that executes the saccade.
			if (newState.getTimeInProgrammingSaccade() >= MAX_SACCADE_PROG_TIME) {
				newState = executeSaccade(newState);
			} else {
				newState.setTimeInProgrammingSaccade(SACCADE_PROGRAM_INTERVAL + newState.getTimeInProgrammingSaccade());
			}
		}
		// A new request restarts programming from zero and replaces any pending distance, even
		// right after an execution in the same step.
		if (readingAction.isRequestingSaccade()) {
			newState.setProgrammingSaccade(true);
			newState.setTimeInProgrammingSaccade(0);
			newState.setSaccadeRequestDistance(readingAction.getSaccadeRequestDistance());
		}
		// ACUITY: DID THE SACCADE CHANGE THE TIME SPENT?
		newState = checkForAcuityLimit(newState);
		return newState;
	}
	/**
	 * Pulls the eye toward the attended word by exactly the excess when its signed distance from
	 * the word's center passes ACUITY_LIMIT, then re-derives the fixated word at the new position.
	 * With a limit of 3, a distance of 5 gives an overshoot of 2, so the eye moves two characters
	 * left and the distance becomes 3; a distance of -5 moves the eye two right, to -3.
	 */
	public ReadingState checkForAcuityLimit(ReadingState newState) {
		// Auto bound to acuity limit?
		if (newState.getDistanceFromAttendCenter() > ACUITY_LIMIT) {
			// Acuity Limit Exceeded.
			int overshoot = newState.getDistanceFromAttendCenter() - ACUITY_LIMIT;
			newState.setEyePosition( newState.getEyePosition()-overshoot );
			// TODO be able to regenerate a word from its eye position without looping over all words.
			newState.setFixatedWordID( getWordAtEyePosition(newState.getEyePosition()).getID() ); 
			newState.setDistanceFromAttendCenter( newState.getDistanceFromAttendCenter()-overshoot );
		}
		if (newState.getDistanceFromAttendCenter() < -ACUITY_LIMIT) {
			int undershoot = Math.abs( Math.abs(newState.getDistanceFromAttendCenter()) - ACUITY_LIMIT);
			newState.setEyePosition( newState.getEyePosition()+undershoot );
			newState.setFixatedWordID( getWordAtEyePosition(newState.getEyePosition()).getID() ); 
			newState.setDistanceFromAttendCenter( newState.getDistanceFromAttendCenter()+undershoot );
		}
		return newState;
	}
	
	/**
	 * Applies saccadic error to a precisely requested saccade distance.
	 * @param saccadeRequestDistance
	 * @return the distance actually travelled
	 */
	public int applySaccadicError(int saccadeRequestDistance) {
		long result = 0; 
		double zForHalf = 0.3829;
		double zForOneAndHalf = 0.8664;
		// Draws from the per-thread source whose seed the constructor sets, so each thread uses
		// its own Random.
		Random random = (Random)randomSourcePerThread.get();
		// x lies in [0,1), so the last threshold of the table below, 0.8664 + 0.1336 = 1.0, always
		// matches and result is never left at 0 by a miss.
		double x = random.nextDouble();
		if ( SACCADIC_ERROR_GAUSSIAN ) {
			// Outcome bands: x up to 0.3829 keeps the request, up to 0.62465 subtracts 1, up to
			// 0.8664 adds 1, up to 0.9332 subtracts 2, and the rest adds 2, so the error is at
			// most two characters either way.
			if ( x <= zForHalf ) {
				result = saccadeRequestDistance;
			} else if ( x <= zForHalf+0.5*(zForOneAndHalf-zForHalf) ) {
				result = saccadeRequestDistance-1;
			} else if ( x <= zForHalf+1*(zForOneAndHalf-zForHalf) ) {
				result = saccadeRequestDistance+1;
			} else if ( x <= zForOneAndHalf + 0.5*(1 - zForOneAndHalf) ) {
				result = saccadeRequestDistance-2;
			} else if ( x <= zForOneAndHalf + 1.0*(1 - zForOneAndHalf) ) {
				result = saccadeRequestDistance+2;
			} 
		} else {
			// Maps x to [-(spread+0.5), spread+0.5); with spread 2.0 that is [-2.5, 2.5). A
			// request of 3 with a draw of 0.9 gives an offset of 2.0 and a result of 5.
			x -= 0.5;
			x = x*2*(SACCADIC_ERROR_SPREAD + 0.5);
			result = Math.round( saccadeRequestDistance+x);
		}
		return (int)result;
	}
	
	/**
	 * Builds a new state rather than changing its argument, clears programming and moves the eye
	 * by the requested distance. The landing position is clamped to [0, sentence length - 1]: in a
	 * 10-character sentence, eye 8 with a request of +5 lands on 9. The fixated word and the
	 * distance from the attended word's center are then re-derived for the new position.
	 */
	protected ReadingState executeSaccade(ReadingState oldState) {
		ReadingState newState = this.readingStateFactory.createNewReadingState();
		newState.copyFrom(oldState);
		newState.setProgrammingSaccade(false);
		newState.setTimeInProgrammingSaccade(0);
		int newEyePosition = 0;
		if ( SACCADIC_ERROR == false ) {
			newEyePosition = newState.getSaccadeRequestDistance() + newState.getEyePosition(); // Saccade
		} else {
			// oldState and newState hold the same eye position here, since newState was just
			// copied from it.
			newEyePosition = applySaccadicError( newState.getSaccadeRequestDistance() ) + oldState.getEyePosition();
		}
		if (newEyePosition<0)
			newEyePosition = 0;
		if (newEyePosition>=this.getSentenceLength())
			newEyePosition = this.getSentenceLength()-1;
		newState.setEyePosition(newEyePosition);
		newState.setFixatedWordID( getWordAtEyePosition(newState.getEyePosition()).getID() );
		newState.setSaccadeRequestDistance(0);
		newState.setDistanceFromAttendCenter( calculateDistFromAttendedWordCenter( newState ));
		return newState;
	}
	/**
	 * The required time is the word's identification time minus the non-positive acuity penalty at
	 * the current eye position, capped at MAX_ATTEND_TIME_WITH_PENALTIES. With the linear slope of
	 * 5, identification time 20 and an eye two characters from the center need 20 + 10 = 30, so 30
	 * or more counts as identified. The flag is recomputed on every call, so moving the eye away
	 * can clear it again.
	 */
	public ReadingState checkForWordIdentification(ReadingState newState) {
		int attWordID = newState.getAttendedWordID();
		Word currentWord = getWord(attWordID);
		int wordIdTime = totalIdentificationTimePlusAcuityEffect(currentWord, newState.getEyePosition());
		int actualWordIdTime = minOf( MAX_ATTEND_TIME_WITH_PENALTIES, wordIdTime );
		if (newState.getTimeAttending() >= actualWordIdTime) {
			newState.setIdentified(true);
		} else {
			newState.setIdentified(false);
		}
		return newState;
	}
	/**
	 * The attended word ID must be valid, since getWord throws otherwise; getStartingState also
	 * calls this to fill in the neighbour features.
	 */
	public ReadingState attendCurrentWord(ReadingState newState) {
		newState.setTimeAttending(ATTEND_INTERVAL + newState.getTimeAttending()); // Sets a baseline of ATTEND_INTERVAL MS being spent (unless otherwise penalized)
		newState.setDistanceFromAttendCenter( calculateDistFromAttendedWordCenter(newState)  );
		int attWordID = newState.getAttendedWordID();
		Word currentWord = getWord(attWordID);
		newState.setAttendedWordLen(currentWord.getPsychologicalLength());
		newState.setAttendedWordPredictability(currentWord.getPredictabilityFromPreceedingWord());
		newState.setPreviousWordLen(getWordLengthOrZero(attWordID-1));
		newState.setNextWordLen(getWordLengthOrZero(attWordID+1));
		newState.setNextNextWordLen(getWordLengthOrZero(attWordID+2));
		newState.setPreviousWordPredictability(getWordPredictabilityOrZero(attWordID-1));
		newState.setNextWordPredictability(getWordPredictabilityOrZero(attWordID+1));
		newState.setNextNextWordPredictability(getWordPredictabilityOrZero(attWordID+2));
		return newState;
	}
	
	/**
	 * Returns 0 for IDs before the first or past the last word, so callers can pass id-1, id+1 and
	 * id+2 without checks; the first word's previous length and the last word's next lengths are
	 * 0.
	 */
	protected int getWordLengthOrZero(int id) {
		if (id>=0 && id < getNumWords()) {
			return getWord(id).getPsychologicalLength();
		} else {
			return 0;
		}
	}
	
	protected double getWordPredictabilityOrZero(int id) {
		// TODO- implement.
		return 0.0;
	}
	
	/**
	 * Moves attention to the next word.  Assumes the action is a take me to the next word,
	 * not a remain action.
	 * @param newState
	 */
	protected void attemptAttendNextWord(ReadingState newState) {
		if (newState.getAttendedWordID() + 1 >= getNumWords())
			throw new RuntimeException("Error: Tried to attend word beyond end of sentence from a non-terminal state.  Shouldn't there have been a REMAIN action from that state?\n Original State was " + newState);
		Word currentWord = getWord((1 + newState.getAttendedWordID())); // Has to be checked, or we jump off the end.
		newState.setAttendedWordID(currentWord.getID());
		newState.setAttendedWordLen(currentWord.getPsychologicalLength());
		newState.setAttendedWordPredictability(currentWord.getPredictabilityFromPreceedingWord());
		newState.setPreviousWordLen(getWordLengthOrZero(currentWord.getID()-1));
		newState.setNextWordLen(getWordLengthOrZero(currentWord.getID()+1));
		newState.setNextNextWordLen(getWordLengthOrZero(currentWord.getID()+2));
		newState.setPreviousWordPredictability(getWordPredictabilityOrZero(currentWord.getID()-1));
		newState.setNextWordPredictability(getWordPredictabilityOrZero(currentWord.getID()+1));
		newState.setNextNextWordPredictability(getWordPredictabilityOrZero(currentWord.getID()+2));
		// The new word starts with no time spent and unidentified; the eye does not move, so the
		// distance is now measured from the new word's center.
		newState.setTimeAttending(0);
		newState.setIdentified(false);
		newState.setDistanceFromAttendCenter( calculateDistFromAttendedWordCenter(newState));
	}	

	/**
	 * Typed overload that delegates to the generic step; the cast holds because every path there
	 * returns a ReadingState from the factory or executeSaccade.
	 */
	public ReadingState getNewState(ReadingState rs, ReadingAction ra) {
		return (ReadingState)getNewState((net.galvitia.rl.State)rs, (Action)ra);
	}
	/**
	 * Builds a one-word world and prints acuity adjustments between states with 10 ms spent;
	 * acuityAdjustment reads eye positions, while these states differ only in distance from the
	 * attend center.
	 */
	public static void main(String[] args) {
		// Used during debugging.
		SentenceWorld w = new SentenceWorld("test",1);
		w.setSentence("123456789", "0.1 0.1", "20 20");
		ReadingState s1 = new ReadingState(); ReadingState s2 = new ReadingState(); ReadingState s3 = new ReadingState(); 
		s1.setTimeAttending(10);  s2.setTimeAttending(10);  s3.setTimeAttending(10); 
		s1.setAttendedWordLen(9); s2.setAttendedWordLen(9); s3.setAttendedWordLen(9);
		s1.setDistanceFromAttendCenter(5);             s3.setDistanceFromAttendCenter(5); s2.setDistanceFromAttendCenter(0);
		System.out.println( "s1: "+s1 ); System.out.println( "s2: "+s2 ); System.out.println( "s3: "+s3 );
		System.out.println("Adjustment from s1 to s2: " + w.acuityAdjustment(s1, s2));
		System.out.println("Adjustment from s2 to s3: " + w.acuityAdjustment(s2, s3));
		System.out.println("Adjustment from s1 to s3: " + w.acuityAdjustment(s1, s3));
		System.out.println("Adjustment from s3 to s2: " + w.acuityAdjustment(s3, s2));
		System.out.println("Adjustment from s2 to s1: " + w.acuityAdjustment(s2, s1));
	}
	/**
	 * Rescales the time already spent attending a word when a saccade changes the eye position.
	 * The time spent is converted to its worth at the foveated center using the acuity-adjusted
	 * identification time at the previous eye position, then to its worth at the new eye position,
	 * and rounded down to a multiple of ATTEND_INTERVAL.
	 * @param previousState
	 * @param newState
	 * @return the amount to add to the time attending
	 */
	public int acuityAdjustment(ReadingState previousState, ReadingState newState) {
		Word attendedWord = getWord(previousState.getAttendedWordID());
		double foveatedCenterIDTime = attendedWord.getIdentificationTime();
		double preSaccadeIDTime = totalIdentificationTimePlusAcuityEffect(attendedWord,previousState.getEyePosition());
		double postSaccadeIDTime = totalIdentificationTimePlusAcuityEffect(attendedWord,newState.getEyePosition());
		double timeAlreadySpent = newState.getTimeAttending();
		// Example with slope 5, identification time 20 and 10 ms spent, the eye moving from the
		// center to two characters off: pre time 20, post time 30, the spent time is worth 10 at
		// the center and 15 at the new spot, 15 stays 15 after rounding down to a multiple of 5,
		// and the method returns +5. When attention moved in the same step, time spent is 0 and
		// the result is 0.
		double preSaccadeTimeWasWorth = (foveatedCenterIDTime / preSaccadeIDTime) * timeAlreadySpent;
		double postSaccadeTimeIsWorth = (postSaccadeIDTime / foveatedCenterIDTime) * preSaccadeTimeWasWorth;
		postSaccadeTimeIsWorth /= ATTEND_INTERVAL;
		postSaccadeTimeIsWorth = Math.floor(postSaccadeTimeIsWorth);
		postSaccadeTimeIsWorth *= ATTEND_INTERVAL;
		return -1 * (int)(timeAlreadySpent - postSaccadeTimeIsWorth);
	}
	/**
	 * Signed distance, negative when the eye is left of the middle of the attended word's
	 * positions. Positions include the trailing space, so a 2-letter word at 0 has 0, 1, 2 and
	 * middle 1; a 3-letter word at 3 has 3 to 6 and middle index (4-1)/2 = 1, position 4.
	 */
	public int calculateDistFromAttendedWordCenter(ReadingState state) {
		Word attendedWord = getWord(state.getAttendedWordID());
		List eyePositions = getPossibleEyePositions(attendedWord);
		// Middle element of the word's eye positions
		int center = (Integer)eyePositions.get(((eyePositions.size()-1))/2);
		return (state.getEyePosition() - center);
	}
	protected int totalIdentificationTimePlusAcuityEffect(int wid, int fromEyePosition) {
		return totalIdentificationTimePlusAcuityEffect(getWord(wid),fromEyePosition);
	}
	/**
	 * The penalty is zero or negative, so subtracting it lengthens the time: 20 - (-15) = 35 at
	 * three characters off with slope 5.
	 */
	protected int totalIdentificationTimePlusAcuityEffect(Word w, int fromEyePosition) {
		return w.getIdentificationTime() - acuityIdentificationPenalty(w, fromEyePosition );
	}
	/**
	 * Starts at -1, adds each preceding word's length plus one separating space, then steps into
	 * this word by one plus half its length rounded down. For "ab cde" word 0 centers at 1 and
	 * word 1 at 4, the 'd'; even-length words center on the later middle letter. These match
	 * calculateDistFromAttendedWordCenter's middle positions for the same words.
	 */
	public int getCenterOfWord(Word w) {
		int centerOfW = -1;
		for (int i=0;i<w.getID();i++) {
			centerOfW = centerOfW+1+getWord(i).getLength();
		}
		return centerOfW+1+(int)(w.getLength()/2.0);
	}
	public int getCenterOfWord(int wid) {
		return getCenterOfWord(getWord(wid));
	}
	/** 
	 * Absolute distance between the eye positions of two states. */
	public int distance(net.galvitia.rl.State state1, net.galvitia.rl.State state2) {
		ReadingState rs1 = (ReadingState)state1;
		ReadingState rs2 = (ReadingState)state2;
		return Math.abs(rs2.getEyePosition() - rs1.getEyePosition());
	}
	
	/**
	 * Places the sentence into the reading world and derives the time limits of the state space
	 * from the words' identification times and the possible acuity and saccade penalties.
	 * @param newSentenceString
	 */
	public void setSentence(String newSentenceString, String predictabilities, String minIDTimes) {
		setSentence(newSentenceString,predictabilities,minIDTimes,"",false);
	}
	/**
	 * Tokens are split on spaces and matched to words by position. A missing identification time
	 * raises NoSuchElementException naming the word; a missing predictability or override length
	 * raises it without that message, a non-numeric token raises NumberFormatException, and extra
	 * tokens are ignored. An empty sentence string makes the first charAt throw.
	 */
	public void setSentence(String newSentenceString, String predictabilities, String minIDTimes, String lengths, boolean lengthsManuallyOverridden) {
		sentenceString = newSentenceString;
		// The appended space gives the last word its own trailing eye position like every other
		// word, so each word owns length + 1 positions.
		if (sentenceString.charAt(sentenceString.length()-1)!=' ') {
			System.out.println("Note: Appending space character at end of sentence automatically.");
			sentenceString += " ";
		}
		System.out.println("Sentence Length observed as " + getSentenceLength());
				
		Word preceedingWord = null;

		int wordCounter = 0;
		// Replaces the list, so words from a previous sentence are no longer reachable through
		// getWord.
		words = new ArrayList<>();
		// 0.  Understand the sentence ////////////////////////////////////////////////////////////////
		// A- Set the words from the sentence String
		StringTokenizer wordTokenizer 	= new StringTokenizer(sentenceString, " ", false);
		StringTokenizer predTokenizer 	= new StringTokenizer(predictabilities, " ", false);
		StringTokenizer timeTokenizer 	= new StringTokenizer(minIDTimes, " ", false);
		StringTokenizer lengthTokenizer = new StringTokenizer(lengths, " ", false);
		while(wordTokenizer.hasMoreTokens()) {
			Word thisWord = new Word();
			thisWord.setID(wordCounter);
			thisWord.setText(wordTokenizer.nextToken());
			try {
				thisWord.setIdentificationTime(new Integer(timeTokenizer.nextToken()).intValue());
			} catch (NoSuchElementException nse) {
				throw new NoSuchElementException("While processing word "+wordCounter+" could not find id time.\n" + sentenceString + "\n"+predictabilities+"\n"+minIDTimes);
			}
			if (lengthsManuallyOverridden) {
				thisWord.setLengthOverride(new Integer(lengthTokenizer.nextToken()).intValue());
			}
			thisWord.setPredictabilityFromPreceedingWord(new Double(predTokenizer.nextToken()).doubleValue());
			thisWord.setPreceedingWord(preceedingWord);
			// Only grows: a later sentence with quicker words keeps the larger maximum from an
			// earlier one.
			if ( thisWord.getIdentificationTime() > MAX_POSSIBLE_ID_TIME ) 
				MAX_POSSIBLE_ID_TIME = thisWord.getIdentificationTime();
			words.add(thisWord);
			preceedingWord=thisWord;
			wordCounter++;
		}
		MAX_POSSIBLE_ATTEND_TIME = MAX_POSSIBLE_ID_TIME + MAX_SACCADE_PROG_TIME;
		
		// B- Set acuity penalties
		MAX_POSSIBLE_ACUITY_PENALTY = acuityIdentificationPenaltyAbsolute(Math.abs(sentenceString.length()));
		System.out.println("ACUITY_LINEAR_PENALIZE = " + ACUITY_LINEAR_PENALIZE);
		System.out.println("Sentence length is " +  sentenceString.length() + " so max acuity penalty is " +MAX_POSSIBLE_ACUITY_PENALTY);
		// C- Give headroom for the worst punishments
		MAX_POSSIBLE_PENALTY = 0 +
			SACCADE_TIME_PENALTY +
			 MAX_POSSIBLE_ACUITY_PENALTY;
		
		// Both ends are widened by the same magnitude: the bottom falls below zero by it and the
		// top rises above MAX_POSSIBLE_ATTEND_TIME by it.
		MIN_ATTEND_TIME_WITH_PENALTIES = 0 + MAX_POSSIBLE_PENALTY;
		MAX_ATTEND_TIME_WITH_PENALTIES = MAX_POSSIBLE_ATTEND_TIME + Math.abs( MAX_POSSIBLE_PENALTY );
		System.out.println(getSettings());
		// Rebuild if the world was already built
		if (isBuilt)
			build();
	}	
	
	public int acuityIdentificationPenalty(int wid, int currentEyePosition) {
		return acuityIdentificationPenalty(getWord(wid), currentEyePosition);
	}
	
	/**
	 * Distance is measured from getCenterOfWord, in characters, regardless of sign.
	 */
	public int acuityIdentificationPenalty(Word w, int currentEyePosition) {
		int centerOfW = getCenterOfWord(w);
		int distanceFromCenterOfW = Math.abs(currentEyePosition - centerOfW);
		return acuityIdentificationPenaltyAbsolute(distanceFromCenterOfW);
	}
	
	/**
	 * With the linear rule and slope 5, distance 3 gives -15; with the step rule any distance
	 * above 0 gives -10 at the default interval and distance 0 gives 0.
	 */
	public int acuityIdentificationPenaltyAbsolute(int absoluteDistanceInCharacters) {
		if ( ACUITY_LINEAR_PENALIZE == true ) {
		 	return -1*ACUITY_LINEAR_PENALTY_SLOPE*absoluteDistanceInCharacters; // positive distance is being punished. larger distance is bad.
		} else {
			if (absoluteDistanceInCharacters > 0) {
				return -2*ATTEND_INTERVAL; // large punishment
			} else {
				return 0;	
			}
		}		
	}
	
	/**
	 * Both conditions are needed: identifying an earlier word, or attending the last word without
	 * identifying it, is not terminal.
	 */
	public boolean isTerminalState(net.galvitia.rl.State state) {
		ReadingState readingState = (ReadingState)state;
		if ( (readingState.isIdentified() == true) && (readingState.getAttendedWordID()== getNumWords() - 1) ) {	
			return true;
		}
		return false;
	}
	
	/**
	 * Same count as getNumberOfStates; 0 until build has run.
	 */
	public int getNumberOfPositions() {
		return numStates;
	}

	protected HashSet terminalStatesCache = null;
	/**
	 * Always throws; terminal checks go through isTerminalState.
	 */
	public HashSet getTerminalStates() {
		throw new RuntimeException("No Terminal States list is needed, just inquire using isTerminalState().");
	}
	/**
	 * Terminal states in this world are those where the final word is identified.
	 * There are multiple terminal states, differing for instance in time spent.
	 */
	public HashSet getTerminalStates_notUsed() {
		if ( terminalStatesCache == null ) {
			System.err.println("SentenceWorld " + getName() +": Finding terminal states");
			HashSet result = new HashSet();
			int lastWordID = getNumWords()-1; // Last Word
			requester = "terminalStates";
			int visitedCount = 0;
			for (Iterator i = stateIterator();i.hasNext();) {
				visitedCount ++;
				ReadingState rs = (ReadingState)i.next();
				if (rs.isIdentified() == true && rs.getAttendedWordID() == lastWordID) {
					if ( rs instanceof ReadingStateRelative ) {
						ReadingStateRelative r = new ReadingStateRelative((ReadingStateRelative)rs);
						result.add(r);
					} else if ( rs instanceof ReadingStateParallelRelative) {
						ReadingStateParallelRelative r = new ReadingStateParallelRelative((ReadingStateParallelRelative)rs);
						result.add(r);
					}
					if ( rs instanceof ReadingState ) {
						ReadingState r = new ReadingState(rs);
						result.add(r);
					}
				}
			}
			System.err.println("SentenceWorld " + getName() +": Finding terminal states. DONE.");
			terminalStatesCache = result;
			return result;
		} else {
			System.err.println("SentenceWorld " + getName() +": Finding terminal states [used cache]");
		}
		return terminalStatesCache;
	}

	/**
	 * Walks a full enumeration on a new producer thread, so its cost matches that of build; it
	 * keeps the states at the top of the reachable time range.
	 */
	public List getDeadendStates() {
		System.err.println("SentenceWorld " + getName() +": Finding dead-end states");
		ArrayList result = new ArrayList();
		ReadingState rs;
		for (Iterator i = stateIterator();i.hasNext();) {
			rs = (ReadingState)i.next();
			// The enumeration's last time is one interval below the maximum, as the clamp in
			// getNewState keeps it.
			if ( (rs.getTimeAttending() == MAX_ATTEND_TIME_WITH_PENALTIES - ATTEND_INTERVAL ) )
				result.add(rs);
		}
		System.err.println("SentenceWorld " + getName() +": Finding dead-end states. DONE.");

		return result;
	}
	
	/**
	 * getNewState and getStartingState use this factory directly. Until one is set up, the world
	 * makes absolute reading states.
	 */
	public void setupReadingStateFactory(int kind, boolean pooling) {
		// Replaces the factory for getNewState, getStartingState and any enumerator started
		// afterwards; what kind and pooling select is up to ReadingStateFactory.
		readingStateFactory = new ReadingStateFactory(kind,pooling);
	}
	public void setupReadingStateFactory(int kind) {
		readingStateFactory = new ReadingStateFactory(kind);
	}
	
	/**
	 * Count of states from the last build; setSentence refreshes it only when the world was
	 * already built.
	 */
	int numStates;
	/**
	 * Runs one full enumeration, counting states and widening the distance bounds, prints progress
	 * every 100000 states, then marks the world built so later setSentence calls rebuild. With
	 * zero states the per-state time is a double division by zero and prints NaN or Infinity
	 * rather than throwing.
	 */
	public void build() {
		System.err.println(getClass() + ": Counting up states...");
		long timerStart = System.currentTimeMillis();
		Iterator i = stateIterator();
		numStates = 0;
		while (i.hasNext()) {
			net.galvitia.rl.State s = (net.galvitia.rl.State)i.next();
			growBounds(s);
			numStates++;
			if (numStates%100000 == 0) {
				System.out.println(numStates + " states so far.\n" + s);
			}
		}
		long timerElapsed = System.currentTimeMillis() - timerStart;
		System.out.println("SentenceWorld has "+ numStates + " states");
		System.out.println("It took " + timerElapsed + " time to count up states, "+((double)timerElapsed/numStates)+"ms per state");
		isBuilt = true;
	}
	
	/**
	 * Each call starts a new producer thread that blocks on its queue until the consumer takes
	 * states, so states are produced at the consumer's pace.
	 */
	public Iterator stateIterator() {
		return new StateIteratorIndividualist();
	}

	/**
	 * Affects only iterators created afterwards, since the queue capacity is fixed when an
	 * iterator is constructed.
	 */
	public void setBoundedBufferSize(int n) {
		boundedBufferSize = n;
	}

	boolean starvedBoolean = false;
	int boundedBufferSize = 10000;
	
	/**
	 * Iterates over all states by generating them on a daemon thread into a bounded buffer.
	 */
	public class StateIteratorIndividualist extends Thread implements java.util.Iterator, Serializable  {
		private boolean running = true;
		private ArrayBlockingQueue boundedBuffer = null;
		private boolean ceaseRunning = false;
		/**
		 * Drains queued states by pairing hasNext and next; the loop stops once the queue is
		 * empty, even if the producer will add more.
		 */
		public synchronized void emptyBuffer() {
			// hasNext takes each state from the buffer; next only hands it over.
			while (boundedBuffer.size() > 0 && hasNext()) {
				next();
			}
		}
		/**
		 * Set once the end marker is taken; after that hasNext returns false without blocking.
		 */
		volatile boolean deliveredLast = false;
		/**
		 * State taken from the queue by hasNext and not yet handed out by next.
		 */
		volatile Object nextToReturn = null;
		/**
		 * A separate instance compared by identity, so no real state, however equal its fields, is
		 * taken for the end.
		 */
		volatile Object LAST_OBJECT_MARKER = new ReadingState();
		/**
		 * Blocks until the producer supplies a state or the end marker. Calling it again before
		 * next returns true without taking another element; next only returns what hasNext took,
		 * so hasNext must precede each next.
		 */
		public boolean hasNext() {
			if (deliveredLast) return false;
			if (nextToReturn == null)
				try {
					nextToReturn = boundedBuffer.take();
				} catch (InterruptedException ie) {
					throw new RuntimeException("Interrupted while waiting for the next state.", ie);
				}
			if (nextToReturn == LAST_OBJECT_MARKER) {deliveredLast = true; return false;}
			return true;
		}		
		/**
		 * Reads boundedBufferSize now, installs a default factory if none is set, makes the thread
		 * a daemon so it cannot keep the JVM running, and starts producing at once.
		 */
		public StateIteratorIndividualist() {
			boundedBuffer = new ArrayBlockingQueue(boundedBufferSize);
			setDaemon(true);
			if (readingStateFactory == null) {
				readingStateFactory = new ReadingStateFactory();
			}
			start();
		}
		/**
		 * Returns null when hasNext was not called since the previous next.
		 */
		public synchronized Object next() {
			Object returned = nextToReturn;
			nextToReturn = null;
			return returned;
		}
		@Override
		public void run() {
			// Any exception during production is printed and ends the JVM with status 1.
			try {
				running = true;
				loadInNext();
				running = false;
				ceaseRunning = false;
			} catch (Exception e) {
				e.printStackTrace();
				System.exit(1);
			}
		}
		/**
		 * For each fixated word, each of its eye positions, each attended word and each time from
		 * MIN to MAX in ATTEND_INTERVAL steps, one attending state is offered, followed by
		 * programming states for each programming time and nonzero request distance. put blocks
		 * while the queue is full. With the range -55 to 120 and interval 5 there are 36 time
		 * values, of which 35 are emitted, since the top one is skipped.
		 */
		public void loadInNext() {
			// Scratch copy of the last built state: each programming state is cloned from it and
			// then copied back into it, so the next one starts from the previous programming state
			// before its fields are overwritten.
			ReadingState tempPreservePrevious = readingStateFactory.createNewReadingState();
			try {
			for (int i1 = 0;i1 < words.size();i1++) {
				Word fixatedWord = words.get(i1);
				List<Integer> possibleEyePositions = getPossibleEyePositions(fixatedWord);
				
				for (int i2 = 0;i2 < possibleEyePositions.size();i2++) {
					Integer eyePosition = possibleEyePositions.get(i2);
					for (int i3 = 0;i3 < words.size();i3++) {
						Word attendedWord =  words.get(i3);
						for (int timeAttended = MIN_ATTEND_TIME_WITH_PENALTIES;
						timeAttended <= MAX_ATTEND_TIME_WITH_PENALTIES; timeAttended += ATTEND_INTERVAL) {
							ReadingState newStateAttending = readingStateFactory.createNewReadingState();
							newStateAttending.setEyePosition(eyePosition);
							newStateAttending.setAttendedWordID(attendedWord.getID());
							newStateAttending.setAttendedWordLen(attendedWord.getPsychologicalLength());
							newStateAttending.setAttendedWordPredictability(attendedWord.getPredictabilityFromPreceedingWord());
							newStateAttending.setPreviousWordLen(getWordLengthOrZero(attendedWord.getID()-1));
							newStateAttending.setNextWordLen(getWordLengthOrZero(attendedWord.getID()+1));
							newStateAttending.setNextNextWordLen(getWordLengthOrZero(attendedWord.getID()+2));
							newStateAttending.setPreviousWordPredictability(getWordPredictabilityOrZero(attendedWord.getID()-1));
							newStateAttending.setNextWordPredictability(getWordPredictabilityOrZero(attendedWord.getID()+1));
							newStateAttending.setNextNextWordPredictability(getWordPredictabilityOrZero(attendedWord.getID()+2));
							newStateAttending.setFixatedWordID(fixatedWord.getID());
							newStateAttending.setTimeAttending(timeAttended);
							newStateAttending.setProgrammingSaccade(false);
							newStateAttending.setIdentified(false);
							newStateAttending.setDistanceFromAttendCenter( calculateDistFromAttendedWordCenter(newStateAttending));
							
							// Only emit states within the acuity limit
							if (newStateAttending.getTimeAttending() != MAX_ATTEND_TIME_WITH_PENALTIES &&
									Math.abs(newStateAttending.getDistanceFromAttendCenter()) <= ACUITY_LIMIT) {
								newStateAttending = checkForWordIdentification(newStateAttending);
								boundedBuffer.put(newStateAttending);
							}
							tempPreservePrevious.copyFrom(newStateAttending);
							if (ceaseRunning) {
								return;
							}
							
							// With default settings the programming times are 0, 5, 10 and 15.
							for (int timeInSaccadicProg = 0;timeInSaccadicProg <= MAX_SACCADE_PROG_TIME; timeInSaccadicProg += SACCADE_PROGRAM_INTERVAL) {
								// For every possible time in saccadic programming, and every state we were previously in
								// prior to programming our saccade, and every eye position we are looking toward...
								int maxBack = ReadingPolicy.MAX_SACCADE_DISTANCE;
								int maxFwd = ReadingPolicy.MAX_SACCADE_DISTANCE;
								int actualBack = maxBack;
								int actualFwd = maxFwd;
								// Clips the backward range at the sentence start and the forward
								// range at its end. If the maximum were 5, eye 2 in a 10-character
								// sentence gives distances -2 through 5 without 0, and eye 8 gives
								// -5 through 2.
								if (eyePosition.intValue()<maxBack)
									actualBack = eyePosition.intValue(); // So there is no neg dist
								if (getSentenceLength()-eyePosition.intValue()<=maxFwd) {
									actualFwd = getSentenceLength()-eyePosition.intValue();
								}
								for (int saccRequestDistance=-1*actualBack;
								saccRequestDistance<=actualFwd;saccRequestDistance++) {
									if (!(saccRequestDistance == 0)) { 
									// Programming time counts against attend time, so a
									// programming state exists only while attend time minus
									// programming time stays at or above the minimum; at time -55
									// only programming time 0 passes.
									if ( newStateAttending.getTimeAttending()-timeInSaccadicProg >= MIN_ATTEND_TIME_WITH_PENALTIES ) {
										ReadingState newStateProgramming = readingStateFactory.createNewReadingState(tempPreservePrevious); 
										newStateProgramming.setTimeInProgrammingSaccade(timeInSaccadicProg);
										newStateProgramming.setProgrammingSaccade(true);
										newStateProgramming.setIdentified(false);
										newStateProgramming.setSaccadeRequestDistance(saccRequestDistance);
										newStateProgramming.setDistanceFromAttendCenter( calculateDistFromAttendedWordCenter(newStateProgramming));
										tempPreservePrevious.copyFrom(newStateProgramming);
										
										// Do not emit a programming state outside acuity limits.
										if (newStateAttending.getTimeAttending() != MAX_ATTEND_TIME_WITH_PENALTIES &&
												Math.abs(newStateProgramming.getDistanceFromAttendCenter()) <= ACUITY_LIMIT) {
											newStateProgramming = checkForWordIdentification(newStateProgramming);
											boundedBuffer.put(newStateProgramming);
										}
										if (ceaseRunning) {
											return;
										}
									}}
								}
							}
						}
					}
				}
			}
			// The end marker is queued only after every loop finishes; hasNext turns it into
			// false.
			boundedBuffer.put(LAST_OBJECT_MARKER);
			} catch (InterruptedException ie) {ie.printStackTrace(); System.err.println("should not happen."); System.exit(1);} 
		}
		/**
		 * Does nothing, so states cannot be removed through this iterator.
		 */
		public void remove() {
			
		}
	}
		
	/**
	 * Filters a full enumeration by eye position; the list keeps every matching state and can be
	 * large.
	 */
	public List getAllStatesFromEyePosition(int eyePosition) {
		ArrayList result = new ArrayList();
		ReadingState rs;
		for (Iterator i=stateIterator();i.hasNext();) {
			rs = (ReadingState)i.next();
			if (rs.getEyePosition() == eyePosition)
				result.add(rs);
		}
		return result;
	}
	
	/**
	 * Throws StringIndexOutOfBoundsException for positions outside the sentence string; the
	 * appended final space counts as off-word.
	 */
	public boolean isOnWord (int eyePosition) {
		if (sentenceString.charAt(eyePosition)==' ')
			return false;
		else
			return true;
	}
	
	/**
	 * Linear search over the words using their cached position lists. Since each word owns its
	 * trailing space, every index of a single-spaced sentence maps to a word, a space mapping to
	 * the word before it; an index no word owns, such as one past the end, throws.
	 */
	public Word getWordAtEyePosition ( int eyePosition ) {
		for (int i=0;i<words.size();i++) {
			Word w = words.get(i);
			if (getPossibleEyePositions(w).contains(new Integer(eyePosition))) { 
				return w;
			}
		}
		throw new RuntimeException("Landed on non-claimed space "+eyePosition+" eye position.  Policy/toolbox should have prevented this.");
	}
	/**
	 * Filters a full enumeration by attended word; throws before enumerating if no word owns the
	 * position.
	 */
	public List getAllStatesWhereAttendingWordAt(int eyePosition) {
		Word wordAtEyePosition = getWordAtEyePosition(eyePosition);
		ArrayList result = new ArrayList();
		ReadingState rs;
		for (Iterator i=stateIterator();i.hasNext();) {
			rs = (ReadingState)i.next();
			if (rs.getAttendedWordID() == wordAtEyePosition.getID())
				result.add(rs);
		}
		return result;
	}
	/**
	 * Maps a Word to its eye-position list; filled lazily by getPossibleEyePositions and never
	 * cleared in this class.
	 */
	HashMap eyePositionCache = new HashMap();
	/**
	 * The eye positions belonging to a word: its characters plus the following space,
	 * if that lies within the sentence.  Results are cached per word.
	 * @param thisWord
	 * @return
	 */
	public List<Integer> getPossibleEyePositions(Word thisWord) {
		// Start is the sum of preceding lengths plus one space each. For "ab cde " word 1 starts
		// at 3 and ends at 6, and since 7 is at most the length 7 the end grows to 7, giving 3, 4,
		// 5 and 6.
		if (eyePositionCache.get(thisWord)==null) {
			ArrayList result = new ArrayList(thisWord.getLength());
			int start = 0;
			for (int i=0;i<thisWord.getID();i++) {
				Word w = words.get(i);
				start = start+w.getLength()+1; // +1 is for spaces
			}
			int end = start + thisWord.getLength(); 
			// Include the following space as an eye position if it is within the sentence.
			if (end+1 <= sentenceString.length())
				end += 1;
			for (int i=start;i<end;i++) {
				result.add(new Integer(i));
			}
			eyePositionCache.put(thisWord, result);
			return result;
		} else {
			return (List)eyePositionCache.get(thisWord);
		}
	}
	/**
	 * Recomputes without the cache by walking the words; it includes wordEnd itself, the trailing
	 * space, and drops positions at or past the sentence length. If no word has the given ID the
	 * walk stops on the last word and returns its positions; an empty word list makes the first
	 * next throw.
	 */
	public List getPossibleEyePositionsSlow(Word thisWord) {
	  int wordStart = 0;
	  int previousWordLengthIncludingSpace = 0;
		Iterator wordIterator = words.iterator();
	  Word candidateWord = (Word)wordIterator.next();
	  int wordEnd = wordStart+candidateWord.getLength();
		while (thisWord.getID() != candidateWord.getID()) {
			if (!wordIterator.hasNext())
				break;
			previousWordLengthIncludingSpace = candidateWord.getLength() + 1; // Include the following space char.
			candidateWord = (Word)wordIterator.next();
			wordStart += previousWordLengthIncludingSpace;
			wordEnd = wordStart+candidateWord.getLength();
		}
	  ArrayList result = new ArrayList();
		for (int i=wordStart;i<=wordEnd;i++) {
			if (i < sentenceString.length()) 
					result.add(new Integer(i));
		}
		return result;
	}
	
	
	/**
	 * The range line recomputes the same sums setSentence stores in the MIN and MAX fields.
	 */
	public String getSettings() {
		String result = "";
		result += "\nATTEND_INTERVAL (steps thru state space time while attending)        : " + ATTEND_INTERVAL;
		result += "\nSACCADE_PROGRAM_INTERVAL (steps thru state space time while prg sacc): " + SACCADE_PROGRAM_INTERVAL;
		result += "\nSACCADE_TIME_PENALTY (ms of time for saccade, penalize attend time)  : " + SACCADE_TIME_PENALTY;
		result += "\nMAX_POSSIBLE_ACUITY_PENALTY = " + MAX_POSSIBLE_ACUITY_PENALTY;
		result += "\nMIN_ATTEND_TIME_WITH_PENALTIES (worst saccades could translate into negative time: " + MIN_ATTEND_TIME_WITH_PENALTIES;
		result += "\nMAX_SACCADE_PROG_TIME (maximum possible program time in saccade prog'ing) : " + MAX_SACCADE_PROG_TIME;
		result += "\nMAX_POSSIBLE_ATTEND_TIME (maximum possible attend time to consder in learning): " + MAX_POSSIBLE_ATTEND_TIME;
		result += "\nMAX_ATTEND_TIME_WITH_PENALTIES (including vis acuity penalities): " + MAX_ATTEND_TIME_WITH_PENALTIES;
		result += "\nATTEND TIME LIMITS RANGE FROM " + (0+MAX_POSSIBLE_PENALTY) + "ms TO " +  (MAX_POSSIBLE_ATTEND_TIME + Math.abs(MAX_POSSIBLE_PENALTY)) + "ms";
		result += "\nSACCADIC_ERROR = "+ SACCADIC_ERROR;
		result += "\nACUITY_LIMIT = " + ACUITY_LIMIT;
		result += "\nSACCADIC_ERROR_GAUSSIAN = "+ SACCADIC_ERROR_GAUSSIAN;
		return result;
	}
	
	
	public String toText() {
		return toString();
	}
	@Override
	public String toString() {
		StringBuffer result = new StringBuffer();
		ReadingState s;
		for (Iterator i=stateIterator();i.hasNext();) {
			s = (ReadingState)i.next(); 
			result.append(s.toString());
		}
		return result.toString();	
	}
	public int getNumWords() { return words.size(); }
	/**
	 * IDs are list indices, so an out-of-range ID throws IndexOutOfBoundsException.
	 */
	public Word getWord(int id) { return words.get(id); }
	public boolean isLastWordID(int wordID) {
		return wordID == getNumWords()-1;
	}
	/**
	 * The seed goes to the per-thread random source used by saccadic error; setSentence must still
	 * run before stepping or enumerating.
	 */
	public SentenceWorld(String newName, long randomSeed) {
		name = newName;
		randomSourcePerThread.setRandomSeed(randomSeed);
	}
	/**
	 * Uses seed 1111.
	 */
	public SentenceWorld(String newName) {
		this(newName,1111);
	}
	/**
	 * Counts the appended trailing space.
	 */
	public int getSentenceLength() { return sentenceString.length(); }
	public String getName() { return name; }
	public boolean getIsBuilt() { return isBuilt; }
	public int getATTEND_INTERVAL() { return ATTEND_INTERVAL; }
	/**
	 * Changes only the stepping size; the linear penalty slope and the limits already computed by
	 * setSentence keep their values.
	 */
	public void setATTEND_INTERVAL(int ATTEND_INTERVAL) { this.ATTEND_INTERVAL=ATTEND_INTERVAL; }
	public int getSACCADE_PROGRAM_INTERVAL() { return SACCADE_PROGRAM_INTERVAL; }
	public void setSACCADE_PROGRAM_INTERVAL(int SACCADE_PROGRAM_INTERVAL) {this.SACCADE_PROGRAM_INTERVAL=SACCADE_PROGRAM_INTERVAL;}
	public int getMAX_POSSIBLE_ID_TIME() { return MAX_POSSIBLE_ID_TIME; }
	public void setMAX_POSSIBLE_ID_TIME(int MAX_POSSIBLE_ID_TIME) { this.MAX_POSSIBLE_ID_TIME=MAX_POSSIBLE_ID_TIME;}
	public int getMAX_SACCADE_PROG_TIME() { return MAX_SACCADE_PROG_TIME; }
	/**
	 * Leaves MAX_POSSIBLE_ATTEND_TIME as it is; setSentence recomputes it.
	 */
	public void setMAX_SACCADE_PROG_TIME(int MAX_SACCADE_PROG_TIME) { this.MAX_SACCADE_PROG_TIME=MAX_SACCADE_PROG_TIME;}
	public int getMAX_POSSIBLE_ATTEND_TIME() { return MAX_POSSIBLE_ATTEND_TIME; }
	public void setMAX_POSSIBLE_ATTEND_TIME(int MAX_POSSIBLE_ATTEND_TIME) { this.MAX_POSSIBLE_ATTEND_TIME=MAX_POSSIBLE_ATTEND_TIME;}
	public int getSACCADE_TIME_PENALTY() { return SACCADE_TIME_PENALTY; }
	public void setSACCADE_TIME_PENALTY(int SACCADE_TIME_PENALTY) { this.SACCADE_TIME_PENALTY=SACCADE_TIME_PENALTY;}
	public int getMIN_ATTEND_TIME_WITH_PENALTIES() { return MIN_ATTEND_TIME_WITH_PENALTIES; }
	public int getMAX_ATTEND_TIME_WITH_PENALTIES() { return MAX_ATTEND_TIME_WITH_PENALTIES; }
	public int getNumberOfStates() { return numStates; }
	public ReadingStateFactory getStateFactory() { return readingStateFactory; }
	/**
	 * Without a preset state, attends word 0, fills its neighbour features through
	 * attendCurrentWord, then resets time to 0 to undo the interval that call added.
	 */
	public net.galvitia.rl.State getStartingState() { 
		if ( setStartingState != null) {
			return setStartingState; 
		} else {
			ReadingState r = readingStateFactory.createNewReadingState();
			r.setAttendedWordID(0);
			r = attendCurrentWord(r);
			r.setTimeAttending(0);
			return r;
		}
	}
	public net.galvitia.rl.State getRandomState() {
		throw new RuntimeException("getRandomState() is not implemented for sentence world due to large numbers of states... to be implemented soon.");
	}
	public List getStateList() {
		throw new RuntimeException("getStateList() is not implemented for sentence world due to large numbers of states... to be implemented soon.");
	}
}
