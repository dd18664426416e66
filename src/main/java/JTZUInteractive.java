/*
 * Shows a small window where the user types one SDK/JRE directory and presses Update. The button
 * handler checks that the text is not empty and asks JTZUJavaManager whether the directory is a
 * Java installation. It then runs a JTZUUpdater against that directory and shows the returned
 * string in a dialog. Each validation failure and each update result is also printed to the shared
 * log writer and flushed at once, so the log stays current while the window stays open.
 */
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.PrintWriter;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

// The window of the interactive mode: updates the one SDK/JRE whose directory the user enters.

public class JTZUInteractive extends JFrame implements ActionListener
{
	JTextField m_DirectoryTF;
	JButton m_UpdateButton;
	JButton m_ExitButton;
	/**
	 * Log writer handed in by the caller; this window only prints to it and flushes it, and never
	 * closes it.
	 */
	PrintWriter Logger;

	public JTZUInteractive(PrintWriter Logger)
	{
		this.Logger = Logger;
		setIconImage(Toolkit.getDefaultToolkit().getImage(JTZUMain.class.getResource("spacer.gif")));
		setTitle(JTZUMain.jtzuTitle);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// JTZUMain centres the window by this size.
		setSize(650,200);

		m_DirectoryTF = new JTextField();
		m_UpdateButton = new JButton("Update");
		// The window is the listener for both buttons, and actionPerformed tells them apart by
		// event source.
		m_UpdateButton.addActionListener(this);
		m_ExitButton = new JButton("Exit");
		m_ExitButton.addActionListener(this);

		// Lay out the label and the directory field vertically
		JPanel boxPane = new JPanel();
		boxPane.setLayout(new BoxLayout(boxPane, BoxLayout.Y_AXIS));
		boxPane.add(new JLabel("Interactive mode: To update a single SDK/JRE at a specific location"));
		boxPane.add(new JLabel("Please enter the SDK/JRE installation directory:"));
		boxPane.add(m_DirectoryTF);

		// Lay out the operations buttons.
		JPanel bottomPanel = new JPanel(new FlowLayout());
		bottomPanel.add(m_UpdateButton);
		bottomPanel.add(m_ExitButton);

		JPanel contentPane = new JPanel(new BorderLayout());
		contentPane.setBorder(BorderFactory.createEmptyBorder(20,20,5,20));
		contentPane.add(boxPane, BorderLayout.NORTH);
		contentPane.add(bottomPanel, BorderLayout.SOUTH);
		setContentPane(contentPane);
	}

	public void actionPerformed(ActionEvent e)
	{
		if(e.getSource() == m_UpdateButton)
		{
			// The text is trimmed, so a field holding only spaces counts as empty and gets the
			// prompt instead of a lookup of a blank path.
			String directory = m_DirectoryTF.getText().trim();
			if(directory.length() == 0)
			{
				JOptionPane.showMessageDialog(this, "Please enter the SDK/JRE installation directory.");
				return;
			}
			File sdkDirectory = new File(directory);
			String osName = System.getProperty("os.name");
			// The OS name and file separator let the check follow the platform's layout. An
			// invalid directory is logged and reported, and the updater is not run for it.
			if(!JTZUJavaManager.validateJavaInstallationDirectory(sdkDirectory, osName, System.getProperty("file.separator"), Logger))
			{
				String message = directory + " is not a valid SDK/JRE installation directory.";
				Logger.println(message);
				Logger.flush();
				JOptionPane.showMessageDialog(this, message, "ERROR MESSAGE", JOptionPane.ERROR_MESSAGE);
				return;
			}
			// The time zone data sits in the working directory, as for the non-interactive mode.
			String result = new JTZUUpdater(sdkDirectory, new File("."), osName, Logger).updateTimeZoneInformation();
			Logger.println(result);
			Logger.flush();
			// The updater reports failure only through its text. A result starting with "ERROR"
			// picks the error dialog; anything else, including the up-to-date message, picks the
			// information dialog.
			if(result.startsWith("ERROR"))
			{
				JOptionPane.showMessageDialog(this, result, "ERROR MESSAGE", JOptionPane.ERROR_MESSAGE);
			}
			else
			{
				JOptionPane.showMessageDialog(this, result, "INFORMATION", JOptionPane.INFORMATION_MESSAGE);
			}
		}
		else if(e.getSource() == m_ExitButton)
		{
			JTZUMain.exitTool(this);
		}
	}
}
