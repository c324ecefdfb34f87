/*
 * A mutable snapshot of one reading step that the world, value tables and logs all share. Copying
 * runs through getters, so a subclass that overrides them hands its own values to copyFrom. Two
 * static helpers build one-hot int vectors and join them, as inputs for a function approximator.
 * equals compares every int and boolean field but none of the four predictabilities, so states
 * that differ only in predictability count as one key. hashCode mixes a subset of the fields that
 * equals compares, so equal states always hash alike.
 */
package org.synetec.rl.reading;

import net.galvitia.rl.State;

/**
 * The absolute reading state: where the eye is, which word it fixates, which word is attended and
 * for how long, the saccade being programmed, and the lengths and predictabilities of the
 * attended word and its neighbours.
 */
public class ReadingState implements State {

	static final long serialVersionUID = 1L;

	/**
	 * Measured in the same character units that Word.getLength counts.
	 */
	protected int eyePosition;
	protected int fixatedWordID;
	protected int attendedWordID;
	protected int timeAttending;
	protected int distanceFromAttendCenter;
	protected boolean programmingSaccade;
	protected int timeInProgrammingSaccade;
	protected int saccadeRequestDistance;
	protected boolean identified;
	protected int attendedWordLen;
	protected int previousWordLen;
	protected int nextWordLen;
	protected int nextNextWordLen;
	protected double attendedWordPredictability;
	protected double previousWordPredictability;
	protected double nextWordPredictability;
	protected double nextNextWordPredictability;

	public ReadingState() {
	}

	/**
	 * Every field is a primitive, so the copy shares nothing with the source.
	 */
	public ReadingState(ReadingState s) {
		copyFrom(s);
	}

	/**
	 * Reads through the getters, not the fields, so a subclass source supplies its own getter
	 * values. ReadingStateFactory relies on this method to turn a state into a new object of the
	 * factory's kind.
	 */
	public void copyFrom(ReadingState s) {
		eyePosition = s.getEyePosition();
		fixatedWordID = s.getFixatedWordID();
		attendedWordID = s.getAttendedWordID();
		timeAttending = s.getTimeAttending();
		distanceFromAttendCenter = s.getDistanceFromAttendCenter();
		programmingSaccade = s.isProgrammingSaccade();
		timeInProgrammingSaccade = s.getTimeInProgrammingSaccade();
		saccadeRequestDistance = s.getSaccadeRequestDistance();
		identified = s.isIdentified();
		attendedWordLen = s.getAttendedWordLen();
		previousWordLen = s.getPreviousWordLen();
		nextWordLen = s.getNextWordLen();
		nextNextWordLen = s.getNextNextWordLen();
		attendedWordPredictability = s.getAttendedWordPredictability();
		previousWordPredictability = s.getPreviousWordPredictability();
		nextWordPredictability = s.getNextWordPredictability();
		nextNextWordPredictability = s.getNextNextWordPredictability();
	}

	public int getEyePosition() { return eyePosition; }
	public void setEyePosition(int eyePosition) { this.eyePosition = eyePosition; }
	public int getFixatedWordID() { return fixatedWordID; }
	public void setFixatedWordID(int fixatedWordID) { this.fixatedWordID = fixatedWordID; }
	public int getAttendedWordID() { return attendedWordID; }
	public void setAttendedWordID(int attendedWordID) { this.attendedWordID = attendedWordID; }
	public int getTimeAttending() { return timeAttending; }
	public void setTimeAttending(int timeAttending) { this.timeAttending = timeAttending; }
	public int getDistanceFromAttendCenter() { return distanceFromAttendCenter; }
	public void setDistanceFromAttendCenter(int d) { distanceFromAttendCenter = d; }
	public boolean isProgrammingSaccade() { return programmingSaccade; }
	public void setProgrammingSaccade(boolean programmingSaccade) { this.programmingSaccade = programmingSaccade; }
	public int getTimeInProgrammingSaccade() { return timeInProgrammingSaccade; }
	public void setTimeInProgrammingSaccade(int t) { timeInProgrammingSaccade = t; }
	public int getSaccadeRequestDistance() { return saccadeRequestDistance; }
	public void setSaccadeRequestDistance(int d) { saccadeRequestDistance = d; }
	public boolean isIdentified() { return identified; }
	public void setIdentified(boolean identified) { this.identified = identified; }
	public int getAttendedWordLen() { return attendedWordLen; }
	public void setAttendedWordLen(int len) { attendedWordLen = len; }
	public int getPreviousWordLen() { return previousWordLen; }
	public void setPreviousWordLen(int len) { previousWordLen = len; }
	public int getNextWordLen() { return nextWordLen; }
	public void setNextWordLen(int len) { nextWordLen = len; }
	public int getNextNextWordLen() { return nextNextWordLen; }
	public void setNextNextWordLen(int len) { nextNextWordLen = len; }
	public double getAttendedWordPredictability() { return attendedWordPredictability; }
	public void setAttendedWordPredictability(double p) { attendedWordPredictability = p; }
	public double getPreviousWordPredictability() { return previousWordPredictability; }
	public void setPreviousWordPredictability(double p) { previousWordPredictability = p; }
	public double getNextWordPredictability() { return nextWordPredictability; }
	public void setNextWordPredictability(double p) { nextWordPredictability = p; }
	public double getNextNextWordPredictability() { return nextNextWordPredictability; }
	public void setNextNextWordPredictability(double p) { nextNextWordPredictability = p; }

	/**
	 * One bit for each step from min to max, with the value's bit set. A value outside the range
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public static int[] representAsVector(int value, int min, int max, int step) {
		// The size is the number of steps that fit between min and max, plus one. Example: value
		// 7, min 0, max 10, step 5 gives length 10/5 + 1 = 3 and index floorDiv(7, 5) = 1, so the
		// result is {0, 1, 0}.
		int[] result = new int[(max - min) / step + 1];
		// floorDiv rounds a negative offset down rather than toward zero. Value -3 with min 0 and
		// step 5 gives index -1, which throws, where plain division would give 0 and quietly set
		// the first bit.
		result[Math.floorDiv(value - min, step)] = 1;
		return result;
	}

	/**
	 * Joins the arrays in argument order. For example, {1,0} and {0,0,1} give {1,0,0,0,1}. With no
	 * arguments the result is an empty array.
	 */
	public static int[] concatenateArrays(int[]... arrays) {
		int length = 0;
		for (int[] a : arrays)
			length += a.length;
		int[] result = new int[length];
		int offset = 0;
		for (int[] a : arrays) {
			System.arraycopy(a, 0, result, offset, a.length);
			offset += a.length;
		}
		return result;
	}

	/** e.g. previous 3, attended 5, next 2 give "3-5-2". */
	public String getPatchName() {
		return previousWordLen + "-" + attendedWordLen + "-" + nextWordLen;
	}

	@Override
	public boolean equals(Object o) {
		// instanceof is false for null, so a null argument returns false without a cast.
		if (!(o instanceof ReadingState))
			return false;
		ReadingState s = (ReadingState) o;
		// The predictability fields are left out of this comparison, so states that differ only
		// there are equal.
		return s.getEyePosition() == getEyePosition()
			&& s.getFixatedWordID() == getFixatedWordID()
			&& s.getAttendedWordID() == getAttendedWordID()
			&& s.getTimeAttending() == getTimeAttending()
			&& s.getDistanceFromAttendCenter() == getDistanceFromAttendCenter()
			&& s.isProgrammingSaccade() == isProgrammingSaccade()
			&& s.getTimeInProgrammingSaccade() == getTimeInProgrammingSaccade()
			&& s.getSaccadeRequestDistance() == getSaccadeRequestDistance()
			&& s.isIdentified() == isIdentified()
			&& s.getAttendedWordLen() == getAttendedWordLen()
			&& s.getPreviousWordLen() == getPreviousWordLen()
			&& s.getNextWordLen() == getNextWordLen()
			&& s.getNextNextWordLen() == getNextNextWordLen();
	}

	@Override
	public int hashCode() {
		// Each int field is folded in with the usual 31 multiplier, then each boolean adds one bit
		// after a doubling. Overflow wraps silently, which does no harm to a hash. Example: eye 2,
		// attended 1, the other ints 0, not programming, identified: 2, 63, 1953, 60543, 1876833,
		// then 3753666, then 7507333.
		int h = getEyePosition();
		h = 31 * h + getAttendedWordID();
		h = 31 * h + getTimeAttending();
		h = 31 * h + getTimeInProgrammingSaccade();
		h = 31 * h + getSaccadeRequestDistance();
		h = 2 * h + (isProgrammingSaccade() ? 1 : 0);
		return 2 * h + (isIdentified() ? 1 : 0);
	}

	@Override
	public String toString() {
		// ReadingMainTest and the log checks match on labels such as "ID'd?=", "attWid=" and the
		// "STATE:" prefix, so renaming a label changes what they find. The next-next length and
		// the neighbour predictabilities are not printed.
		return "STATE: [" +
			"attDst=" + getDistanceFromAttendCenter() +
			",attTIM=" + getTimeAttending() +
			",sacPrg=" + isProgrammingSaccade() +
			",sacPrgTIM=" + getTimeInProgrammingSaccade() +
			",sacDst=" + getSaccadeRequestDistance() +
			",ID'd?=" + isIdentified() +
			",pred=" + getAttendedWordPredictability() +
			",attlen=" + getAttendedWordLen() +
			",prevlen=" + getPreviousWordLen() +
			",nextlen=" + getNextWordLen() +
			",fixWid=" + getFixatedWordID() +
			",attWid=" + getAttendedWordID() +
			"] " +
			"(eyepos=" + getEyePosition() + ")";
	}
}
