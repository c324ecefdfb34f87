package org.synetec.rl.reading;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import net.galvitia.rl.HasVectorRepresentation;
import net.galvitia.rl.SubdivisionIdentification;

/**
 * <p>
 *  The ReadingStateRelative represents the state of the reader relative to
 *  a <b>single</b> attended word in the sentence world. This contrasts with
 *  parallel processing models, which need information in the state about
 *  multiple attended words.
 * </p>
 */
public class ReadingStateRelative extends ReadingState
	implements HasVectorRepresentation, SubdivisionIdentification {
	
	/** Serial version UID */
	static final long serialVersionUID = -7046034796366757136L;

	public ReadingStateRelative (ReadingStateRelative rs) {
		super(rs);
	}
	
	public ReadingStateRelative () {
	}
	
	@Override
	public int hashCode () {
	        // A base of 1 or 2 keeps identified and unidentified states apart when all other terms
	        // match. The overlapping multipliers still allow collisions.
	        if (isIdentified()) {
	                return
	                1 +
	                10 * getDistanceFromAttendCenter() +
	                1000 * getTimeAttending() +
	                100000 * getSaccadeRequestDistance() +
	                10000000 * getTimeInProgrammingSaccade();
	        }
	        else {
	                return
	                2 +
	                10 * getDistanceFromAttendCenter() +
	                1000 * getTimeAttending() +
	                100000 * getSaccadeRequestDistance() +
	                10000000 * getTimeInProgrammingSaccade();
	        }
	}

	@Override
	public boolean equals (Object otherObject) {
		// instanceof admits subclasses, so a parallel state is compared here only on the fields
		// listed below.
		if (otherObject instanceof ReadingStateRelative) {
			ReadingStateRelative otherState = (ReadingStateRelative) otherObject;
			if (otherState.isIdentified() != isIdentified())
				return false;
			if (otherState.isProgrammingSaccade() != isProgrammingSaccade())
				return false;
			if (otherState.getTimeAttending() != getTimeAttending())
				return false;
			if (otherState.getTimeInProgrammingSaccade() != getTimeInProgrammingSaccade())
				return false;
			if (otherState.getSaccadeRequestDistance() != getSaccadeRequestDistance())
				return false;
			if (otherState.getAttendedWordLen() != getAttendedWordLen())
				return false;
			if (otherState.getDistanceFromAttendCenter() != getDistanceFromAttendCenter())
				return false;
			if (otherState.getPreviousWordLen() != getPreviousWordLen())
				return false;
			if (otherState.getNextWordLen() != getNextWordLen())
				return false;
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Returns a ten-element representation of the state with every
	 * value scaled into the range [0, 1]. Throws a RuntimeException if
	 * a value falls outside that range.
	 */
	@Override
	public double[] doubleRepresentation () {
		double[] result = new double[10];
		
		// Each value is shifted and scaled into [0, 1]. Time must lie in [-500, 500]; e.g. 250
		// gives 750 / 1000 = 0.75.
		result[0] = (500 + getTimeAttending()) / (double) 1000;
		// Distance must lie in [-50, 50]; result[9] then spans [0, 0.5].
		result[1] = (50 + getDistanceFromAttendCenter()) / (double) 100;
		// Saccade programming time must lie in [0, 20], request distance in [-10, 10], and word
		// lengths in [0, 9].
		result[2] = getTimeInProgrammingSaccade() / (double) 20;
		result[3] = (10 + getSaccadeRequestDistance()) / (double) 20;
		// Flags map to 0.7 or 0.3 rather than 1 or 0.
		if (isProgrammingSaccade())
			result[4] = 0.7d;
		else
			result[4] = 0.3d;
		result[5] = getAttendedWordLen() / (double) 9;
		result[6] = getPreviousWordLen() / (double) 9;
		result[7] = getNextWordLen() / (double) 9;
		if (isIdentified())
			result[8] = 0.7d;
		else
			result[8] = 0.3d;
		result[9] = Math.abs(getDistanceFromAttendCenter()) / (double) 100;
		
		
		// The range check comes after every entry is filled, so the exception names the first
		// out-of-range index.
		for (int i=0; i < result.length; i++) {
			if (result[i] < 0)
				throw new RuntimeException(
						"doublerepresentation index "+i+" was negative.");
			if (result[i] > 1)
				throw new RuntimeException(
						"doublerepresentation index "+i+" was > 1.");
		}
		
		return result;
	}
	
	/**
	 * Returns a list of the indices (i.e. numbers at which a new bit is set
	 * to 1) in the binary representation.
	 */
	public List binaryRepresentationIndices () {
		int[] b = binaryRepresentation();
		ArrayList<Integer> indices = new ArrayList<Integer>();
		for (int i=0; i < b.length; i++) {
			if (b[i] == 1)
				indices.add(i);
		}
		return indices;
	}
	
	/**
	 * Returns a representation of this vector in a 'binary form',
	 * or assigning a 1 or 0 to each bit that is being represented
	 * based on the value of the state. A value outside the bounds
	 * given for its part of the vector causes a RuntimeException.
	 */
	@Override
	public int[] binaryRepresentation () {
		try {
			int[] a =
				representAsVector(getTimeAttending(), -250, 250, 5);
			int[] b =
				representAsVector(getDistanceFromAttendCenter(), -40, 40, 1);
			int[] c =
				representAsVector(getTimeInProgrammingSaccade(), 0, 25, 5);
			int[] d =
				representAsVector(getSaccadeRequestDistance(), -10, 10, 1);
			int[] e =
				representAsVector(getAttendedWordLen(), 1, 10, 1);
			int[] f =
				representAsVector(getPreviousWordLen(), 0, 10, 1);
			int[] g =
				representAsVector(getNextWordLen(), 0, 10, 1);
			// Exactly one of the two bits is set: bit 0 for identified, bit 1 for not identified.
			int[] h = new int[2];
			if (isIdentified())
				h[0] = 1;
			else
				h[1] = 1;
			// The concatenation order fixes every bit position, so reordering a through h changes
			// the indices from binaryRepresentationIndices.
			return concatenateArrays(a, b, c, d, e, f, g, h);
		}
		catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
			throw new RuntimeException("\n\n" +
				" *** Bounds for vector representation are too\n" +
				"     small for binary representation. See line\n" +
				"     number of binaryRepresentation() call ABOVE ***\n\n");
		}
	}
	
	@Override
	public String toString () {
		return "STATEREL: [" +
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

	/**
	 * Attempts to convert a string representation of a ReadingStateRelative object to
	 * a live ReadingStateRelative object.
	 * @param s String to parse into a state object.
	 */
	public void parseString (String s) {
		// Brackets are removed and spaces and parentheses become commas, so "(eyepos=0)" becomes
		// its own pair. The "STATEREL:" token has no '=' and matches no field.
		String t = s.replaceAll("\\[", "");
		t = t.replaceAll("\\]", "");
		t = t.replaceAll(" ", ",");
		t = t.replaceAll("\\(", ",");
		t = t.replaceAll("\\)", ",");
		StringTokenizer st = new StringTokenizer(t, ",", false);
		while (st.hasMoreTokens()) {
			StringTokenizer piece =
				new StringTokenizer(st.nextToken(), "=", false);
			String field = null;
			String value = null;
			if (piece.hasMoreTokens())
				field = piece.nextToken();
			if (piece.hasMoreTokens())
				value = piece.nextToken();
			// A recognised field with no value passes null on: intValue then throws
			// NumberFormatException and boolValue throws NullPointerException.
			if (field != null) {
				if (field.equals("attDst"))
					this.setDistanceFromAttendCenter(intValue(value));
				if (field.equals("attTIM"))
					this.setTimeAttending(intValue(value));
				if (field.equals("sacPrg"))
					this.setProgrammingSaccade(boolValue(value));
				if (field.equals("sacPrgTIM"))
					this.setTimeInProgrammingSaccade(intValue(value));
				if (field.equals("sacDst"))
					this.setSaccadeRequestDistance(intValue(value));
				if (field.equals("ID'd?"))
					this.setIdentified(boolValue(value));
				if (field.equals("pred"))
					this.setAttendedWordPredictability(doubleValue(value));
				if (field.equals("attlen"))
					this.setAttendedWordLen(intValue(value));
				if (field.equals("prevlen"))
					this.setPreviousWordLen(intValue(value));
				if (field.equals("nextlen"))
					this.setNextWordLen(intValue(value));
				if (field.equals("fixWid"))
					this.setFixatedWordID(intValue(value));
				if (field.equals("attWid"))
					this.setAttendedWordID(intValue(value));
				if (field.equals("eyepos"))
					this.setEyePosition(intValue(value));
			}
		}
	}
	
	/**
	 * Converts from the string representation of an integer to an int.
	 * @param s Int in string form.
	 * @return Int as an int.
	 */
	protected int intValue (String s) {
		return ((new Integer(s)).intValue());
	}

	/**
	 * Converts from the string representation of a double to a double.
	 * @param s Double as a string.
	 * @return Double as a double.
	 */
	protected double doubleValue (String s) {
		return ((new Double(s)).doubleValue());
	}
	
	/**
	 * Converts from a string representation of a boolean to a boolean.
	 * @param s Boolean as a string.
	 * @return true if <code>s</code> is "true", ignoring case.
	 */
	protected boolean boolValue (String s) {
		// A null argument throws NullPointerException; any text other than "true" (ignoring case)
		// gives false.
		if (s.equalsIgnoreCase("true"))
			return true;
		else
			return false;
	}
	
	public boolean test () {
		ReadingStateRelative state1 =
			new ReadingStateRelative();
		String string1 =
		        "STATEREL: " +
		"[attDst=0,attTIM=-5,sacPrg=true,sacPrgTIM=10,sacDst=1,ID'd?=false,pred=0.1,attlen=1,prevlen=0,nextlen=3,fixWid=0,attWid=0] " +
		"(eyepos=0)";
		state1.parseString(string1);
		String testString = state1.toString();
		if (!testString.equals(string1)) {
			System.out.println(
				"[FAIL] Test failed: \n" +
				"original:" + string1 + "\n" +
				"returned:" + testString);
			return false;
		}
		System.out.println("[OK] ReadingStateRelative test complete.");
		return true;
	}
	
	/**
	 * Runs a test.
	 * @param args
	 */
	public static void main (String[] args) {
		new ReadingStateRelative().test();
	}
	
	/**
	 * Returns a patchname for this state of the form
	 * <blockquote><center>
	 * <em>leftlen-attlen-rightlen</em>
	 * </center></blockquote>
	 */
	@Override
	public String getPatchName () {
		// e.g. previous 3, attended 5, next 2 give "3-5-2".
		return
		previousWordLen + "-" +
		attendedWordLen + "-" +
		nextWordLen;
	}

}
