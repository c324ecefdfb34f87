package org.synetec.rl.reading;

import java.io.Serializable;

/**
 * Makes the reading states of one kind: absolute (the default), relative, or relative with a
 * parallel attention window.
 */
public class ReadingStateFactory implements Serializable {

	static final long serialVersionUID = 1L;

	public static final int ABSOLUTE_READING_STATES = 0;
	public static final int RELATIVE_READING_STATES = 1;
	public static final int RELATIVE_PARALLEL_READING_STATES = 2;

	private int kind = ABSOLUTE_READING_STATES;
	/** Kept as requested; every state is a new object, since states are stored as table keys. */
	private boolean pooling = false;

	public ReadingStateFactory() {
	}

	public ReadingStateFactory(int kind) {
		this.kind = kind;
	}

	public ReadingStateFactory(int kind, boolean pooling) {
		this.kind = kind;
		this.pooling = pooling;
	}

	public ReadingState createNewReadingState() {
		if (kind == RELATIVE_READING_STATES)
			return new ReadingStateRelative();
		if (kind == RELATIVE_PARALLEL_READING_STATES)
			return new ReadingStateParallelRelative();
		return new ReadingState();
	}

	/** A copy of the state, of this factory's kind. */
	public ReadingState createNewReadingState(ReadingState s) {
		ReadingState result = createNewReadingState();
		result.copyFrom(s);
		return result;
	}
}
