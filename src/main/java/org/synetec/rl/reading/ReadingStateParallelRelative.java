package org.synetec.rl.reading;

import java.util.ArrayList;
import java.util.StringTokenizer;

import net.galvitia.rl.SubdivisionIdentification;

/**
 *  ReadingStateParallel adds information from ReadingStateRelative to
 *  include information for multiple words in the <b>attention window</b>
 *  rather than a single word at the center of attention. Everything in
 *  the class is still a relative measure to the center of attention
 *  except for "left" in the orthogrpahic window, which represents the
 *  word currently attended to.
 */
public class ReadingStateParallelRelative
extends ReadingStateRelative
implements SubdivisionIdentification {
	
	/** Serial version UID */
	static final long serialVersionUID = 8711529768299836928L;

	/** Whether state values are forced to be rounded to a granularity. */
	public static final boolean FORCE_ROUNDING_TO_GRANULARITY = false;

	/** Identification status for the words in the orthographic
	 *  window. The leftmost value represents whether or not the
	 *  attended word in the text is considered "identified."  */
	public boolean[] attWindowIdentified =
		new boolean[SentenceWorldParallel.PARALLEL_ATTENDABLE_WORDS];
	
	/** Word IDs for the words in the orthographic window.
	 *  The leftmost value represents the attended word. */
	public int[] attWindowWordIDs =
		new int[SentenceWorldParallel.PARALLEL_ATTENDABLE_WORDS];
	
	/** Time under attention for the words in the orthographic window. */
	public int[] attWindowTimes =
		new int[SentenceWorldParallel.PARALLEL_ATTENDABLE_WORDS];
	
	/** Predictabilities of the words in the orthographic window. */
	public double[] attWindowPredictabilities =
		new double[SentenceWorldParallel.PARALLEL_ATTENDABLE_WORDS];
	
	/** Lengths in characters of the words in the orthographic window. */
	public int[] attWindowLengths =
		new int[SentenceWorldParallel.PARALLEL_ATTENDABLE_WORDS];
	
	/** Returns true if the left most word in the attention window
	 *  is identified, false otherwise. */
	public boolean leftMostAttendedWordIsIdentified () {
		// Slot 0 is always the attended word; the other slots are the rest of the attention
		// window.
		return attWindowIdentified[0];
	}
	/** Returns the word ID of the center of attention */
	public int getCenterOfAttentionID () {
		// This looks up a window slot by the CENTER_OF_ATTENTION index, so it holds the ID stored
		// at that slot, not slot 0 plus an offset.
		return attWindowWordIDs[SentenceWorldParallel.CENTER_OF_ATTENTION];
	}
	/** Returns true if the word in the orthographic window at
	 *  <code>index</code> has been identified, false otherwise. */
	public boolean isIdentifiedInWindow(int index) {
		// An index outside the window counts as identified, so callers can probe past either edge
		// without a bounds check.
		if (index >= 0 && index < attWindowIdentified.length)
			return attWindowIdentified[index];
		else
			return true;
	}
	
	/**
	 * Returns the attention time for the leftmost word in the
	 * orthographic window. This corresponds to the word which is
	 * being attended to in the sentence.
	 */
	@Override
	public int getTimeAttending () {
		return attWindowTimes[0];
	}
	
	/**
	 * Attention time is kept per window slot in attWindowTimes, so this setter leaves state
	 * unchanged; use setParallelTimeAttended.
	 */
	@Override
	public void setTimeAttending (int timeAttending) {
	}
	
	/**
	 * No bounds check: an index outside the window throws ArrayIndexOutOfBoundsException.
	 */
	public void setParallelTimeAttended (int i, int value) {
		attWindowTimes[i] = value;
	}
	
	public void incParallelTimeAttended (int i, int delta) {
		setParallelTimeAttended(i, getParallelTimeAttended(i) + delta);
	}
	
	public int getParallelTimeAttended (int i) {
		return attWindowTimes[i];
	}
	
	public void setAttendedWordID () {
	}
	
	@Override
	public int getAttendedWordID () {
		return attWindowWordIDs[0];
	}
	
	public int getBeginningOfAttWindow () {
		return attWindowWordIDs[0];
	}
	
	public ReadingStateParallelRelative () {
	}
	
	public ReadingStateParallelRelative (ReadingStateParallelRelative s) {
		// Throws ClassCastException unless the source is a ReadingStateParallelRelative (see
		// copyFrom).
		copyFrom(s);
	}
	
	public int getSumAttWindowTimes () {
		int sum = 0;
		for (int i=0; i < attWindowTimes.length; i++)
			sum += attWindowTimes[i];
		return sum;
	}
	
	public int getNumIdentified () {
		int sum = 0;
		for (int i=0; i < attWindowIdentified.length; i++)
			if (attWindowIdentified[i])
				sum++;
		return sum;
	}
	
	/** This method reports the identification value for the
	 *  first attended word, regardless of the number of words
	 *  identified in the orthographic window.*/
	@Override
	public boolean isIdentified () {
		return attWindowIdentified[0];
	}

	@Override
	public void copyFrom(ReadingState s) {
		
		ReadingStateParallelRelative toCopyFrom = (ReadingStateParallelRelative) s;
			
        setDistanceFromAttendCenter(toCopyFrom.getDistanceFromAttendCenter());
        setEyePosition(toCopyFrom.getEyePosition());
        setFixatedWordID(toCopyFrom.getFixatedWordID());
        setProgrammingSaccade(toCopyFrom.isProgrammingSaccade());
        setSaccadeRequestDistance(
                toCopyFrom.getSaccadeRequestDistance());
        setTimeInProgrammingSaccade(
                toCopyFrom.getTimeInProgrammingSaccade());
        setNextWordLen(toCopyFrom.getNextWordLen());
        setPreviousWordLen(toCopyFrom.getPreviousWordLen());
        
        // All four arrays are sized PARALLEL_ATTENDABLE_WORDS, so one loop bound covers them; the
        // copy is element-wise, so the two states never share arrays.
        for (int i = 0; i < attWindowIdentified.length; i++) {
        	this.attWindowIdentified[i] = toCopyFrom.attWindowIdentified[i];
        	this.attWindowWordIDs[i] = toCopyFrom.attWindowWordIDs[i];
        	this.attWindowTimes[i] = toCopyFrom.attWindowTimes[i];
        	this.attWindowPredictabilities[i] = toCopyFrom.attWindowPredictabilities[i];
        }
        
        for (int i = 0; i < attWindowLengths.length; i++)
	        this.attWindowLengths[i] = toCopyFrom.attWindowLengths[i];
	}
	
	/** Returns the length of the word in the orthgraphic window
	 *  at the left-most position (attended word). */
	@Override
	public int getAttendedWordLen () {
		return attWindowLengths[0];
	}
	
	/**
	 * Word IDs, predictabilities, eye position and fixated word ID are left out, so the same
	 * relative situation at different sentence positions compares equal.
	 */
	@Override
	public boolean equals (Object otherObject) {
		if (otherObject instanceof ReadingStateParallelRelative) {
			ReadingStateParallelRelative otherState =
				(ReadingStateParallelRelative) otherObject;
			if (otherState.isProgrammingSaccade() != isProgrammingSaccade())
				return false;
			if (otherState.getTimeInProgrammingSaccade() != getTimeInProgrammingSaccade())
				return false;
			if (otherState.getSaccadeRequestDistance() != getSaccadeRequestDistance())
				return false;
			if (otherState.getDistanceFromAttendCenter() != getDistanceFromAttendCenter())
				return false;
			for (int i=0; i < attWindowLengths.length; i++)
				if (attWindowLengths[i] != otherState.attWindowLengths[i])
					return false;
			for (int i=0; i < attWindowIdentified.length; i++) {
				if (attWindowIdentified[i] != otherState.attWindowIdentified[i])
					return false;
				if (attWindowTimes[i] != otherState.attWindowTimes[i])
					return false;
			}
			if (getNextWordLen() != otherState.getNextWordLen())
				return false;
			if (getPreviousWordLen() != otherState.getPreviousWordLen())
				return false;
			return true;
		}
		return false;
	}
	
	/**
	 * Returns a rounded version of the integer to the nearest
	 * <code>roundToNearest</code>
	 * @param value
	 * @param roundToNearest
	 * @return a rounded version of the integer
	 */
	public static int roundTo (int value, int roundToNearest) {
		// The double result is truncated back to int; e.g. roundTo(7, 5): 7 * 0.2 = 1.4 rounds to
		// 1, and 1 / 0.2 = 5.
		return (int) roundTo((double) value, (double) roundToNearest);
	}
	
	/**
	 * Rounds a double to the nearest multiple of a <code>roundToNearest</code>
	 * argument. <code>roundTo(3.14, 0.5)</code> returns <code>3.0</code>. (The
	 * same method <code>roundTo(3.5, 2.0)</code> would return <code>4.0</code>.)
	 * @param value
	 * @param roundToNearest
	 * @return a rounded version of the double
	 */
	public static double roundTo (double value, double roundToNearest) {
		// Math.round sends halves toward positive infinity: roundTo(-2.5, 1) gives -2.0. With
		// roundToNearest 0, 1/0 is Infinity and the result is always 0.0.
		return
		Math.round( value  * (1 / roundToNearest))
		/ (1 / roundToNearest);
	}
	
	/**
	 * Rounds the attention time of each word in the window to a
	 * granularity that depends on the word's distance from the
	 * center of attention.
	 */
	public void roundToLinearAttentionGradient () {
		for (int i=0; i < attWindowIdentified.length; i++) {
			
			int wordIDToProcess = attWindowWordIDs[i];
			
			int granularity = 0;
		
			// Distance is the difference of word IDs, not of slot indices. Only one of these four
			// tests can match a given word.
			if (wordIDToProcess == getCenterOfAttentionID())
				granularity = 5;
			
			if (Math.abs(wordIDToProcess - getCenterOfAttentionID()) == 1)
				granularity = 3;
		
			if (Math.abs(wordIDToProcess - getCenterOfAttentionID()) == 2)
				granularity = 2;
			
			if (Math.abs(wordIDToProcess - getCenterOfAttentionID()) == 3)
				granularity = 1;

			// Words more than 3 IDs from the center keep granularity 0, and roundTo with 0 returns
			// 0, so their times are reset to 0.
			attWindowTimes[i] = roundTo(attWindowTimes[i], granularity);
		}
	}

	/** Must be compatible with equals() */
	@Override
	public int hashCode () {
	        // The multipliers overlap, so distinct states can share a hash; equals still separates
	        // them. Large times overflow int and wrap silently.
	        if (isIdentified()) {
	                return
	                1 +
	                10 * getDistanceFromAttendCenter() +
	                1000 * getTimeAttending() +
	                10000 * getSumAttWindowTimes() + // New measure for parallel process
	                100000 * getSaccadeRequestDistance() +
	                10000000 * getTimeInProgrammingSaccade();
	        }
	        else {
	                return
	                2 +
	                10 * getDistanceFromAttendCenter() +
	                1000 * getTimeAttending() +
	                10000 * getSumAttWindowTimes() + // New measure for parallel process
	                100000 * getSaccadeRequestDistance() +
	                10000000 * getTimeInProgrammingSaccade();
	        }
	}

	/**
	 * Fills this ReadingStateParallelRelative from a single string
	 * generated by {@link #toString()} and returns it. Unknown keys
	 * are ignored.
	 *
	 * fromString will throw an error if the appropraite variables are not
	 * present in the string.
	 */
	public ReadingStateParallelRelative fromString (String s) {
		ArrayList<String> required = new ArrayList<String>();
		required.add("ecc");
		required.add("fixID");
		required.add("eyepos");
		required.add("sacPrg");
		required.add("sacReqDst");
		required.add("sacPrgTime");
		required.add("attIDs");
		required.add("attLens");
		required.add("attTimes");
		required.add("identified");

		// Input is comma-separated key=value pairs. A token without '=' makes equality.nextToken()
		// throw NoSuchElementException. toString's prefix and brackets around the pairs are
		// dropped first.
		if (s.indexOf('[') > -1)
			s = s.substring(s.indexOf('[') + 1);
		if (s.endsWith("]"))
			s = s.substring(0, s.length() - 1);
		StringTokenizer t = new StringTokenizer(s, ",");
		while (t.hasMoreTokens()) {
			StringTokenizer equality = new StringTokenizer(t.nextToken(), "=");
			String key = equality.nextToken();
			String value = equality.nextToken();
			// Removing a key that is absent or already removed does nothing. A repeated key is
			// applied again, so the last value wins.
			required.remove(key);
			if (key.equals("ecc"))
				setDistanceFromAttendCenter(new Integer(value));
			if (key.equals("fixID"))
				setFixatedWordID(new Integer(value));
			if (key.equals("eyepos"))
				setEyePosition(new Integer(value));
			// Only the exact string "true" sets the flag; any other value clears it.
			if (key.equals("sacPrg"))
				if (value.equals("true"))
					setProgrammingSaccade(true);
				else
					setProgrammingSaccade(false);
			if (key.equals("sacReqDst"))
				setSaccadeRequestDistance(new Integer(value));
			if (key.equals("sacPrgTime"))
				setTimeInProgrammingSaccade(new Integer(value));
			if (key.equals("attIDs"))
				storeBarSeparatedInts(attWindowWordIDs, value);
			if (key.equals("attLens"))
				storeBarSeparatedInts(attWindowLengths, value);
			if (key.equals("attTimes"))
				storeBarSeparatedInts(attWindowTimes, value);
			// 'x' marks identified and any other character clears the slot. A value longer than
			// the window throws ArrayIndexOutOfBoundsException.
			if (key.equals("identified"))
				for (int i=0; i < value.length(); i++)
					if (value.charAt(i) == 'x')
						attWindowIdentified[i] = true;
					else
						attWindowIdentified[i] = false;
		}
		// Setters have already run by this point, so a failure leaves this object partly updated.
		if (!required.isEmpty())
			throw new RuntimeException(
				"\nNot all keys were specified for instantiating a class from a string." +
				"\nRemaining keys: "+required);
		// Prints to standard output on every successful parse.
		System.out.println("State successfully instantiated from String: "+toString());
		return this;
	}

	/** Stores the '|'-separated integers of <code>values</code> in
	 *  <code>array</code>, starting at index 0. */
	private void storeBarSeparatedInts (int[] array, String values) {
		// StringTokenizer skips empty tokens, so the trailing '|' written by toString adds no
		// value. Extra values overflow the array and throw; missing values leave the later slots
		// unchanged.
		StringTokenizer data = new StringTokenizer(values, "|");
		int slot = 0;
		while (data.hasMoreTokens()) {
			array[slot] = new Integer(data.nextToken());
			slot++;
		}
	}


	/**
	 * Returns a string representation of this state.
	 * Use {@link #fromString(String)} to reconstruct the state.
	 */
	@Override
	public String toString () {
		String result =
			"STATEPARREL: " +
			"[ecc=" + getDistanceFromAttendCenter() +
			",sacPrg=" + isProgrammingSaccade() +
			",sacPrgTime=" + getTimeInProgrammingSaccade() +
			",sacReqDst=" + getSaccadeRequestDistance() +
			",attLens=";
		for (int i=0; i < attWindowLengths.length; i++)
			result += attWindowLengths[i] + "|";
		result += ",attIDs=";
		for (int i=0; i < attWindowWordIDs.length; i++)
			result +=
			attWindowWordIDs[i] + "|";
		// startAttID, centerAttID and endAttWinID are derived from slot 0 plus a fixed offset, and
		// fromString ignores them. centerAttID matches getCenterOfAttentionID() only when the
		// window IDs are consecutive.
		result +=
			",eyepos=" + getEyePosition() +
			",fixID=" + getFixatedWordID() +
			",startAttID=" + getBeginningOfAttWindow()+
			",centerAttID="+(getBeginningOfAttWindow()+SentenceWorldParallel.CENTER_OF_ATTENTION)+
			",endAttWinID="+(getBeginningOfAttWindow()+SentenceWorldParallel.PARALLEL_ATTENDABLE_WORDS-1)+
			",attTimes=";
		for (int i=0; i < attWindowTimes.length; i++)
			result += 
			attWindowTimes[i] + "|";
		result += ",identified=";
		for (int i=0; i < attWindowIdentified.length; i++)
			if (attWindowIdentified[i])
				result += "x";
			else
				result += "_";
		result += 
			"]";
		return result;
	}
	
	/** Returns the patchname for this state, made of the lengths of
	 *  all words in the orthographic window separated by '-'. */
	@Override
	public String getPatchName () {
		// e.g. lengths {3, 5, 2} give "3-5-2", with no delimiter after the last entry.
		String result = "";
			
		for (int i=0; i < attWindowLengths.length; i++) {
			result += 
				attWindowLengths[i]
				;
			if (i < attWindowLengths.length - 1)
				result += "-"; // delimiter
		}

		return result;
	}

}
