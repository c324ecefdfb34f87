package net.galvitia.rl.maze;

import java.util.ArrayList;
import java.util.List;

import net.galvitia.rl.ActionSet;
import net.galvitia.rl.State;

/**
 * Builds the maze's policy.
 */
public class Toolbox
{
	public boolean allowDiagonals = false;

	/**
	 * The moves from a cell: four, or eight with diagonals. A terminal cell offers only
	 * Action2D(0,0), since every state must offer an action.
	 */
	public ActionSet makeSimpleMazePolicy(final MazeWorld maze)
	{
		final List moves = new ArrayList();
		for (int dx = -1; dx <= 1; dx++)
			for (int dy = -1; dy <= 1; dy++)
				if ((dx != 0 || dy != 0) && (allowDiagonals || dx == 0 || dy == 0))
					moves.add(new Action2D(dx, dy));
		final List stay = new ArrayList();
		stay.add(new Action2D(0, 0));

		return new ActionSet()
		{
			public List getAllPossibleActions(State state)
			{
				return maze.isTerminalState(state) ? stay : moves;
			}
		};
	}
}
