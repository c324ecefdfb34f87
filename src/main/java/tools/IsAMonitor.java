package tools;

/**
 * Tasks report progress through this and poll it to find out whether the user asked to stop or
 * pause.
 */
public interface IsAMonitor
{

    /**
     * Updates the progress
     * @param progress the current progress
     */
    public void updateProgress(int progress);

    /**
     * Notifies the monitor that the process is finished
     * @param message The message to show the user
     */
    public void notifyFinished(String message);

    /**
     * Call to see if the user requested a stop
     * @return True if the user requested a stop false otherwise
     */
    public boolean stopRequested();

    /**
     * Call to see if the user requested a pause
     * @return True if the user requested a pause false otherwise
     */
    public boolean pauseRequested();
}
