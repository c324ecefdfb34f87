package net.galvitia.rl.maze;

import java.io.FileInputStream;
import java.util.Properties;

import tools.Alert;
import tools.IsAMonitor;

/**
 * Runs the maze from maze.prop in the working directory, watched by a monitor that reports the
 * progress and shows the final values and policy in an Alert window.
 */
public class MazeWizard
{
	public static void main(String args[])
		throws Exception
	{
		Properties properties = new Properties();
		properties.load(new FileInputStream("maze.prop"));
		MazeMain.loadParametersFromProperties(properties);

		MazeMain.monitor = new IsAMonitor()
		{
			public void updateProgress(int progress)
			{
				System.out.println("MazeWizard: iteration " + progress + " of " + MazeMain.iterationCount);
			}

			public void notifyFinished(String message)
			{
				Alert.showMessage(message);
			}

			public boolean stopRequested()
			{
				return false;
			}

			public boolean pauseRequested()
			{
				return false;
			}
		};

		MazeMain.run();
	}
}
