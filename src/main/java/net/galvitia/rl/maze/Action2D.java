/*
 * Holds one grid move as a pair of integer offsets that the maze adds to a cell; equality and the
 * hash go by both offsets, so moves can serve as keys.
 */
package net.galvitia.rl.maze;

import net.galvitia.rl.Action;

/**
 * A move by dx, dy; Action2D(0, 0) stays put.
 */
public class Action2D implements Action
{
	int dx;
	int dy;

	public Action2D(int dx, int dy)
	{
		this.dx = dx;
		this.dy = dy;
	}

	public int getDx()
	{
		return dx;
	}

	public int getDy()
	{
		return dy;
	}

	public boolean equals(Object o)
	{
		return (o instanceof Action2D) && ((Action2D) o).dx == dx && ((Action2D) o).dy == dy;
	}

	public int hashCode()
	{
		return 31 * dx + dy;
	}

	public String toString()
	{
		return "move(" + dx + "," + dy + ")";
	}
}
