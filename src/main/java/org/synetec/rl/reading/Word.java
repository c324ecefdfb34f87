package org.synetec.rl.reading;

import java.io.Serializable;

/**
 * A word of a sentence: its text, how long it takes to identify, and how predictable it is from
 * the word before it.
 */
public class Word implements Serializable {

	static final long serialVersionUID = 1L;

	private int id;
	private String text = "";
	private int identificationTime;
	/** The length given by the lengths setting; -1 when none was given. */
	private int lengthOverride = -1;
	private double predictabilityFromPreceedingWord;
	private Word preceedingWord;

	public int getID() { return id; }
	public void setID(int id) { this.id = id; }
	public String getText() { return text; }
	public void setText(String text) { this.text = text; }
	public int getIdentificationTime() { return identificationTime; }
	public void setIdentificationTime(int identificationTime) { this.identificationTime = identificationTime; }
	public void setLengthOverride(int lengthOverride) { this.lengthOverride = lengthOverride; }
	public double getPredictabilityFromPreceedingWord() { return predictabilityFromPreceedingWord; }
	public void setPredictabilityFromPreceedingWord(double p) { predictabilityFromPreceedingWord = p; }
	public Word getPreceedingWord() { return preceedingWord; }
	public void setPreceedingWord(Word preceedingWord) { this.preceedingWord = preceedingWord; }

	/** The length of the text in characters; eye positions are counted in these. */
	public int getLength() { return text.length(); }

	/** The length the reader perceives: the override when one was given, else the text's length. */
	public int getPsychologicalLength() {
		if (lengthOverride >= 0)
			return lengthOverride;
		return getLength();
	}

	@Override
	public String toString() { return "word " + id + " '" + text + "'"; }
}
