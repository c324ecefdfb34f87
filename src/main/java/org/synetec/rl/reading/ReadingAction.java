/*
 * Holds one reader step as four flags and a saccade distance. Equality, the hash and the text all
 * go by every field, so equal actions can be found in sets and maps and compared to the policy's
 * list.
 */
package org.synetec.rl.reading;

import net.galvitia.rl.Action;

/**
 * What the reader does in one step: remain here, or any of attend this word, attend the next
 * word and request a saccade of a distance.
 */
public class ReadingAction implements Action {

	private boolean remainHere;
	private boolean attendThisWord;
	private boolean attendNextWord;
	private boolean requestingSaccade;
	private int saccadeRequestDistance;

	public ReadingAction(boolean remainHere, boolean attendThisWord, boolean attendNextWord,
			boolean requestingSaccade, int saccadeRequestDistance) {
		this.remainHere = remainHere;
		this.attendThisWord = attendThisWord;
		this.attendNextWord = attendNextWord;
		this.requestingSaccade = requestingSaccade;
		// The distance is forced to 0 without a saccade request, so actions that differ only in an
		// unused distance compare equal.
		this.saccadeRequestDistance = requestingSaccade ? saccadeRequestDistance : 0;
	}

	public boolean isRemainHere() { return remainHere; }
	public boolean isAttendThisWord() { return attendThisWord; }
	public boolean isAttendNextWord() { return attendNextWord; }
	public boolean isRequestingSaccade() { return requestingSaccade; }
	public int getSaccadeRequestDistance() { return saccadeRequestDistance; }

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ReadingAction))
			return false;
		ReadingAction a = (ReadingAction) o;
		return a.remainHere == remainHere && a.attendThisWord == attendThisWord && a.attendNextWord == attendNextWord
			&& a.requestingSaccade == requestingSaccade && a.saccadeRequestDistance == saccadeRequestDistance;
	}

	@Override
	public int hashCode() {
		// Each flag takes its own bit and the distance is added above them; attendThis with a
		// saccade of 3 gives 2 + 8 + 48 = 58.
		return (remainHere ? 1 : 0) + (attendThisWord ? 2 : 0) + (attendNextWord ? 4 : 0)
			+ (requestingSaccade ? 8 : 0) + 16 * saccadeRequestDistance;
	}

	@Override
	public String toString() {
		// Remain is printed alone, whatever the other flags hold.
		if (remainHere)
			return "ACTION[remain]";
		String result = "ACTION[";
		if (attendThisWord) result += "attendThis ";
		if (attendNextWord) result += "attendNext ";
		if (requestingSaccade) result += "saccade=" + saccadeRequestDistance;
		// trim drops the space left after the last flag word.
		return result.trim() + "]";
	}
}
