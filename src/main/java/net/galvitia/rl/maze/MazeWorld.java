package net.galvitia.rl.maze;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import net.galvitia.rl.Action;
import net.galvitia.rl.State;
import net.galvitia.rl.World;

/**
 * A grid of cells, every one a state. A move off the grid or into an obstacle leaves the agent
 * where it is; a move into a teleporter lands on its destination. The start is 0,0.
 */
public class MazeWorld implements World
{
	public static final long OBSTACLE_SEED = 12345;

	String name;
	int lengthX;
	int lengthY;
	double pObstacle = 0;
	boolean isBuilt = false;
	List states = new ArrayList();
	HashSet obstacles = new HashSet();
	HashSet terminals = new HashSet();
	HashMap teleporters = new HashMap();

	public MazeWorld(String name)
	{
		this.name = name;
	}

	public void setLengths(int x, int y)
	{
		lengthX = x;
		lengthY = y;
	}

	public void setPObstacle(double p)
	{
		pObstacle = p;
	}

	/** Lists every cell and places random obstacles (never on the start) from a fixed seed. */
	public void build()
	{
		Random random = new Random(OBSTACLE_SEED);
		states.clear();
		obstacles.clear();
		for (int x = 0; x < lengthX; x++)
			for (int y = 0; y < lengthY; y++)
			{
				State2D cell = new State2D(x, y);
				states.add(cell);
				if (random.nextDouble() < pObstacle && !cell.equals(getStartingState()))
					obstacles.add(cell);
			}
		isBuilt = true;
	}

	public void makeIntoObstacle(State2D s)
	{
		obstacles.add(s);
	}

	/** A terminal cell is never an obstacle. */
	public void makeIntoTerminalState(State2D s)
	{
		obstacles.remove(s);
		terminals.add(s);
	}

	public void addTeleporter(State2D from, State2D to)
	{
		teleporters.put(from, to);
	}

	public boolean getIsBuilt()
	{
		return isBuilt;
	}

	/** One row a y: '#' obstacle, 'T' terminal, 'O' teleporter, 'S' start, '.' free. */
	public String toText()
	{
		StringBuffer result = new StringBuffer("MazeWorld " + name + " " + lengthX + "x" + lengthY + "\n");
		for (int y = 0; y < lengthY; y++)
		{
			for (int x = 0; x < lengthX; x++)
			{
				State2D cell = new State2D(x, y);
				if (terminals.contains(cell)) result.append('T');
				else if (obstacles.contains(cell)) result.append('#');
				else if (teleporters.containsKey(cell)) result.append('O');
				else if (cell.equals(getStartingState())) result.append('S');
				else result.append('.');
			}
			result.append("\n");
		}
		return result.toString();
	}

	public Iterator stateIterator()
	{
		return states.iterator();
	}

	public List getStateList()
	{
		return states;
	}

	public State getStartingState()
	{
		return new State2D(0, 0);
	}

	public int getNumberOfStates()
	{
		return states.size();
	}

	public State getNewState(State oldState, Action action)
	{
		State2D s = (State2D) oldState;
		Action2D a = (Action2D) action;
		State2D target = new State2D(s.x + a.dx, s.y + a.dy);
		if (target.x < 0 || target.y < 0 || target.x >= lengthX || target.y >= lengthY || obstacles.contains(target))
			return s;
		if (teleporters.containsKey(target))
			return (State) teleporters.get(target);
		return target;
	}

	public boolean isTerminalState(State state)
	{
		return terminals.contains(state);
	}

	public boolean isObstacle(State2D s)
	{
		return obstacles.contains(s);
	}
}
