package org.synetec.rl.reading;

import net.galvitia.rl.State;
import net.galvitia.rl.ValueFunction;
import net.galvitia.rl.World;

/**
 * Lets a value function trained on serial (ReadingStateRelative) states answer for parallel
 * states: slot 0 of the attention window is read as the attended word of a serial state. Serial
 * states and every other member are handed on to the wrapped function.
 */
public class ParallelToSerialVFAdapter implements ValueFunction {

	static final long serialVersionUID = 1L;

	ValueFunction serialValueFunction;

	public ParallelToSerialVFAdapter(ValueFunction serialValueFunction) {
		this.serialValueFunction = serialValueFunction;
	}

	/** The serial state seen from slot 0 of a parallel state's window; other states as they are. */
	protected State toSerial(State state) {
		if (!(state instanceof ReadingStateParallelRelative))
			return state;
		ReadingStateParallelRelative p = (ReadingStateParallelRelative) state;
		ReadingStateRelative s = new ReadingStateRelative();
		s.setEyePosition(p.getEyePosition());
		s.setFixatedWordID(p.getFixatedWordID());
		s.setAttendedWordID(p.attWindowWordIDs[0]);
		s.setTimeAttending(p.attWindowTimes[0]);
		s.setIdentified(p.attWindowIdentified[0]);
		s.setAttendedWordLen(p.attWindowLengths[0]);
		s.setAttendedWordPredictability(p.attWindowPredictabilities[0]);
		s.setPreviousWordLen(p.getPreviousWordLen());
		s.setNextWordLen(p.attWindowLengths.length > 1 ? p.attWindowLengths[1] : p.getNextWordLen());
		s.setDistanceFromAttendCenter(p.getDistanceFromAttendCenter());
		s.setProgrammingSaccade(p.isProgrammingSaccade());
		s.setTimeInProgrammingSaccade(p.getTimeInProgrammingSaccade());
		s.setSaccadeRequestDistance(p.getSaccadeRequestDistance());
		return s;
	}

	public double getValue(State state) { return serialValueFunction.getValue(toSerial(state)); }
	public void setValue(State state, double newValue) { serialValueFunction.setValue(toSerial(state), newValue); }
	public void setValueOfTerminalStates(double newValue) { serialValueFunction.setValueOfTerminalStates(newValue); }
	public String getName() { return serialValueFunction.getName(); }
	public void setName(String name) { serialValueFunction.setName(name); }
	public void setWorld(World w) { serialValueFunction.setWorld(w); }
}
