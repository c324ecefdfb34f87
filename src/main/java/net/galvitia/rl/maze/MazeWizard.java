package net.galvitia.rl.maze;

public class MazeWizard
{
	public static void main(String args[])
		throws Exception
	{
	}
}
