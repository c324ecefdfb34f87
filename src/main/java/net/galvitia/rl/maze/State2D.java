package net.galvitia.rl.maze;

import java.util.StringTokenizer;

import net.galvitia.rl.HasVectorRepresentation;
import net.galvitia.rl.State;

/**
 * A cell of the maze.
 */
public class State2D implements State, HasVectorRepresentation
{
	static final long serialVersionUID = 1L;

	/** doubleRepresentation divides the coordinates by this. */
	public static double scaleBy = 1.0;
	/** binaryRepresentation gives each coordinate this many bits, so coordinates run 0 to 31. */
	public static final int BITS_PER_COORDINATE = 32;

	int x;
	int y;

	public State2D(int x, int y)
	{
		this.x = x;
		this.y = y;
	}

	/** Parses "x,y". */
	public State2D(String xy)
	{
		StringTokenizer t = new StringTokenizer(xy, ",", false);
		x = Integer.parseInt(t.nextToken().trim());
		y = Integer.parseInt(t.nextToken().trim());
	}

	public int getX()
	{
		return x;
	}

	public int getY()
	{
		return y;
	}

	/** One bit for x, then one bit for y, in a vector of fixed length. */
	public int[] binaryRepresentation()
	{
		int[] result = new int[2 * BITS_PER_COORDINATE];
		result[x] = 1;
		result[BITS_PER_COORDINATE + y] = 1;
		return result;
	}

	public double[] doubleRepresentation()
	{
		return new double[] {x / scaleBy, y / scaleBy};
	}

	public String getPatchName()
	{
		return toString();
	}

	public boolean equals(Object o)
	{
		return (o instanceof State2D) && ((State2D) o).x == x && ((State2D) o).y == y;
	}

	public int hashCode()
	{
		return 31 * x + y;
	}

	public String toString()
	{
		return "(" + x + "," + y + ")";
	}
}
