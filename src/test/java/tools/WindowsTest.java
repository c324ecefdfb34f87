/*
 * Opens the program's Swing windows and checks what they contain, and skips every test when no
 * display is present. shownFrame flushes the event queue with an empty invokeAndWait and then
 * scans the open frames for a showing one of the wanted type. It retries up to 100 times, 50 ms
 * apart, so it waits about 5 s before failing. find, hasLabel and count walk the component tree
 * recursively. closeAll disposes every frame so a later test cannot find a window left from an
 * earlier one.
 */
package tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;

import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.galvitia.rl.maze.MazeWizard;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

import org.synetec.rl.reading.ui.Simple;

/** The Swing windows; these need a display (the CI runs them under Xvfb). */
public class WindowsTest
{
	@Before
	public void needsDisplay()
	{
		// A failed assumption marks the test as skipped instead of failed.
		Assume.assumeFalse("no display", GraphicsEnvironment.isHeadless());
	}

	static Frame shownFrame(Class type) throws Exception
	{
		for (int tries = 0; tries < 100; tries++)
		{
			// Waits until events already queued, such as showing the window, have been handled.
			EventQueue.invokeAndWait(new Runnable() { public void run() {} });
			for (Frame f : Frame.getFrames())
				if (type.isInstance(f) && f.isShowing())
					return f;
			Thread.sleep(50);
		}
		throw new AssertionError("no " + type.getName() + " window opened");
	}

	static String alertText(Frame alert)
	{
		// Reads the text of the first JTextArea that find reaches in the alert.
		return find((Container) alert, JTextArea.class).getText();
	}

	/**
	 * Pre-order and depth-first: a matching child wins over anything nested in it or after it, and
	 * null means no match anywhere below.
	 */
	static <T> T find(Container c, Class<T> type)
	{
		for (Component child : c.getComponents())
		{
			if (type.isInstance(child))
				return type.cast(child);
			if (child instanceof Container)
			{
				T found = find((Container) child, type);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	static boolean hasLabel(Container c, String text)
	{
		for (Component child : c.getComponents())
			if ((child instanceof JLabel && text.equals(((JLabel) child).getText()))
				|| (child instanceof Container && hasLabel((Container) child, text)))
				return true;
		return false;
	}

	static int count(Container c, Class type)
	{
		int n = 0;
		for (Component child : c.getComponents())
			n += (type.isInstance(child) ? 1 : 0) + ((child instanceof Container) ? count((Container) child, type) : 0);
		return n;
	}

	static void closeAll()
	{
		for (Frame f : Frame.getFrames())
			f.dispose();
	}

	@Test
	public void alertShowsItsMessage() throws Exception
	{
		Alert.showMessage("hello alert");
		// showMessage returns before the window is known to be visible, so the test polls for it.
		Frame alert = shownFrame(Alert.class);
		assertEquals("hello alert", alertText(alert));
		// the window system may still report the size pack() gave before the alert's own
		for (int tries = 0; tries < 100 && alert.getWidth() != 640; tries++)
			Thread.sleep(20);
		assertEquals(640, alert.getWidth());
		closeAll();
	}

	@Test
	public void readingFormOpensWithItsFields() throws Exception
	{
		Simple.main(new String[0]);
		Frame form = shownFrame(Simple.class);
		assertTrue(hasLabel(form, "Adaptive Reading Agent"));
		// Counts every text field on the form, however deeply nested.
		assertEquals(8, count(form, JTextField.class));
		closeAll();
	}

	@Test
	public void mazeWizardShowsTheValuesAndPolicyInAnAlert() throws Exception
	{
		MazeWizard.main(new String[0]);
		// MazeWizard reports its result through an Alert window, so the test reads that window's
		// text area.
		String text = alertText(shownFrame(Alert.class));
		assertTrue(text, text.startsWith("vf\n"));
		assertTrue(text, text.contains("Optimal Actions:"));
		closeAll();
	}
}
