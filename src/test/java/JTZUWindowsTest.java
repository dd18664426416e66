/*
 * Drives the mode chooser JTZUMain and both mode windows on the Swing event thread and reads back
 * their state. Dialogs are closed from the test thread through SdkFolders.closeDialog. For that
 * reason, a button that raises a modal dialog is clicked with invokeLater, since invokeAndWait
 * would block until the dialog closes. Windows are found by polling Frame.getFrames, and every
 * frame is disposed after each test so the next test starts with none showing.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Frame;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Jobs 1 to 3 through their windows; needs a display (xvfb-run).
class JTZUWindowsTest
{
	@TempDir
	File root;

	@BeforeAll
	static void start() throws Exception
	{
		SdkFolders.startAsRunjtzu();
		// Shared log writer that the tests pass to the windows, opened on the same file the tool
		// logs to.
		JTZUMain.Logger = new PrintWriter(new FileWriter("../LogFile.log"));
	}

	@AfterEach
	void closeWindows() throws Exception
	{
		for (Frame frame : Frame.getFrames())
		{
			SwingUtilities.invokeAndWait(frame::dispose);
		}
	}

	static <T> T showing(Class<T> window) throws Exception
	{
		// Polls up to 100 times at 100 ms, about ten seconds, for a showing frame of the given
		// class.
		for (int i = 0; i < 100; i++)
		{
			for (Frame frame : Frame.getFrames())
			{
				if (window.isInstance(frame) && frame.isShowing())
				{
					return window.cast(frame);
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError(window + " not shown");
	}

	static boolean lists(JList list, File sdk)
	{
		for (int i = 0; i < list.getModel().getSize(); i++)
		{
			if (sdk.equals(list.getModel().getElementAt(i)))
			{
				return true;
			}
		}
		return false;
	}

	@Test
	void choosingTheInteractiveModeAndStartOpensItsWindow() throws Exception
	{
		// A one-element array lets the lambda run on the event thread hand back the new window.
		JTZUMain[] main = new JTZUMain[1];
		SwingUtilities.invokeAndWait(() -> main[0] = new JTZUMain());
		assertFalse(main[0].m_StartButton.isEnabled());
		SwingUtilities.invokeAndWait(main[0].m_rboption1::doClick);
		assertTrue(main[0].m_StartButton.isEnabled());
		SwingUtilities.invokeAndWait(main[0].m_StartButton::doClick);
		showing(JTZUInteractive.class);
		assertFalse(main[0].m_JTZUFrame.isVisible());
	}

	@Test
	void modeWindowTakesAModeWhenTheLogCannotBeCreated() throws Exception
	{
		File log = new File("../LogFile.log");
		// Replacing the log file with a directory makes opening the log fail, yet main must still
		// show a window and choosing a mode must still enable Start.
		log.delete();
		log.mkdir();
		JTZUMain.Logger = null;
		try
		{
			JTZUMain.main(new String[0]);
			showing(JFrame.class);
			JTZUMain[] main = new JTZUMain[1];
			SwingUtilities.invokeAndWait(() -> main[0] = new JTZUMain());
			SwingUtilities.invokeAndWait(main[0].m_rboption1::doClick);
			assertTrue(main[0].m_StartButton.isEnabled());
		}
		finally
		{
			// Removes the directory and reopens the log, so later tests have a writer again.
			log.delete();
			JTZUMain.Logger = new PrintWriter(new FileWriter(log));
		}
	}

	@Test
	void interactiveUpdateAsksForTheDirectoryThenUpdatesTheOneGiven() throws Exception
	{
		File sdk = SdkFolders.sdk14(new File(root, "sdk14"), "tzdata2007a");
		JTZUInteractive[] window = new JTZUInteractive[1];
		SwingUtilities.invokeAndWait(() -> window[0] = new JTZUInteractive(JTZUMain.Logger));

		// invokeLater, because the click opens a modal dialog that closeDialog must dismiss from
		// this thread.
		SwingUtilities.invokeLater(window[0].m_UpdateButton::doClick);
		assertEquals("Please enter the SDK/JRE installation directory.", SdkFolders.closeDialog());
		assertEquals("tzdata2007a", SdkFolders.tag(sdk));

		window[0].m_DirectoryTF.setText(sdk.getPath());
		SwingUtilities.invokeLater(window[0].m_UpdateButton::doClick);
		assertEquals("The Java installation is updated with the new timezone information !", SdkFolders.closeDialog());
		assertEquals("tzdata2007h", SdkFolders.tag(sdk));
	}

	@Test
	void nonInteractiveModeWarnsThenFindsAndUpdatesTheSdksOnTheDisk() throws Exception
	{
		File sdk = SdkFolders.sdk14(new File(root, "sdk14"), "tzdata2007a");
		JTZUMain[] main = new JTZUMain[1];
		SwingUtilities.invokeAndWait(() -> main[0] = new JTZUMain());
		SwingUtilities.invokeLater(main[0].m_rboption2::doClick);
		assertEquals("This mode could potentially take hours to run.", SdkFolders.closeDialog());
		// Choosing this mode raises two dialogs in turn, a duration warning and then an "Applying"
		// warning, and both must be closed before Start is clicked.
		assertTrue(SdkFolders.closeDialog().startsWith("Warning - Applying"));
		SwingUtilities.invokeAndWait(main[0].m_StartButton::doClick);
		JTZUNonInteractive window = showing(JTZUNonInteractive.class);

		// The worker reports its totals in a dialog when it finishes, so waiting for that dialog
		// also waits for the whole run.
		assertTrue(SdkFolders.closeDialog().startsWith("The tool updated "));
		assertEquals("Non-interactive mode is Completed.", window.getStatusTF().getText());
		assertTrue(lists(window.getJavaListBox(), sdk));
		assertTrue(lists(window.getUpdatedJavaListBox(), sdk));
		assertEquals("tzdata2007h", SdkFolders.tag(sdk));
	}
}
