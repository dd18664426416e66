/*
 * Opens a log file, then either shows a small Swing window offering an interactive or a
 * non-interactive mode or, when the nogui system property is "true", starts the non-interactive
 * worker thread at once. The radio buttons record the chosen mode in optionSelected and enable
 * Start. Start hides this window and queues construction of the chosen mode's window on the
 * event-dispatch thread. The static Logger is set in main before any window is built and is handed
 * to every mode window and worker. exitTool closes that log and ends the JVM.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

// This is just the main driver class. The part where the window with the options appears is encoded here.

public class JTZUMain implements ActionListener
{
	/**
	 * Shown by displayJTZUOptions; Start only hides it, and it is disposed only in exitTool.
	 */
	JFrame m_JTZUFrame;
	JPanel m_OptionsContainerPane;
	
	JRadioButton m_rboption1;
	JRadioButton m_rboption2;
	JButton m_StartButton;
	JButton m_ExitButton;
	
	String nonInteractiveMode;
	String interactiveMode;
	
	/**
	 * Stays -1 until a radio button fires, then holds 1 for interactive (m_rboption1) or 2 for
	 * non-interactive (m_rboption2); the Start branch reads it.
	 */
	int optionSelected;
	/**
	 * Shared by this window, both mode windows and the worker; main replaces it with a null writer
	 * if the file cannot be opened, so later println calls discard output instead of failing.
	 */
	static PrintWriter Logger=null;
	static String jtzuVersion = "Welcome to the IBM Time Zone Update Utility for Java (JTZU) Version 1.6.7h";
	static String jtzuTitle = "IBM Time Zone Update Utility for Java(TM)";
	
//To initialise the Frame structure
	public JTZUMain()
	{
		m_JTZUFrame = new JFrame();
		optionSelected = -1;
		nonInteractiveMode = "Non-interactive mode: To search for and locate SDKs/JREs, updating each one found";
		interactiveMode = "Interactive mode: To update a single SDK/JRE at a specific location";
		m_JTZUFrame.setIconImage(Toolkit.getDefaultToolkit().getImage(JTZUMain.class.getResource("spacer.gif")));
		m_JTZUFrame.setTitle(jtzuTitle);
		m_JTZUFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		m_JTZUFrame.setSize(650,300);
		m_JTZUFrame.setResizable(false);
		// getOptionsContainerPane lazily creates one panel and returns that same panel every time,
		// so the add at the end of the constructor lands on this content pane.
		m_JTZUFrame.setContentPane(getOptionsContainerPane());
		
		

		JComponent newContentPane = createOptionsPanel();
		// 20 pixels of padding on top, left and right, and 5 at the bottom.
		newContentPane.setBorder(BorderFactory.createEmptyBorder(20,20,5,20));
		getOptionsContainerPane().add(newContentPane, BorderLayout.CENTER);
	}

// Lazily creates the container pane used as the frame's content pane.
	private JPanel getOptionsContainerPane()
	{
		if (m_OptionsContainerPane == null)
		{
			m_OptionsContainerPane = new JPanel();
			m_OptionsContainerPane.setName("JTZU Options Container Pane");
			m_OptionsContainerPane.setLayout(new BorderLayout());
		}
		
		return m_OptionsContainerPane;
	}
		
// Builds the panel holding the mode options and the operation buttons.
	private JPanel createOptionsPanel() 
	{
	    //Create option buttons
		ButtonGroup group = new ButtonGroup();

		m_rboption1 = new JRadioButton(interactiveMode);
		m_rboption1.addActionListener(this);
		m_rboption2 = new JRadioButton(nonInteractiveMode);
		m_rboption2.addActionListener(this);
		

		// Grouping makes the two radio buttons exclusive, so selecting one clears the other.
		group.add(m_rboption1);
		group.add(m_rboption2);

		// Prepare the operations buttons
		m_StartButton = new JButton("Start");
		// Start stays disabled until a mode is chosen.
		m_StartButton.setEnabled(false);
		m_StartButton.addActionListener(this);

		m_ExitButton = new JButton("Exit");
		m_ExitButton.addActionListener(this);
		
		// Lay out the operations buttons.
	    JPanel bottomPanel = new JPanel(new FlowLayout());
	    bottomPanel.add(m_StartButton);
	    bottomPanel.add(m_ExitButton);
	    
	    // Lay out the label and the mode options vertically
	    JPanel boxPane = new JPanel();
	    boxPane.setLayout(new BoxLayout(boxPane, BoxLayout.Y_AXIS));
	    boxPane.add(new JLabel("Please select the mode of operation:"));

	    boxPane.add(m_rboption1);
	    boxPane.add(m_rboption2);

	    // Put the mode options and the start/exit buttons into one container
	    JPanel jtzuOptionsContainer=new JPanel(new BorderLayout());
	    jtzuOptionsContainer.add(boxPane, BorderLayout.NORTH);
	    jtzuOptionsContainer.add(bottomPanel, BorderLayout.SOUTH);
	    
	    return jtzuOptionsContainer;
	}
	

	/**
	 * One listener serves all four controls and tells them apart by comparing the event source
	 * with each field by identity.
	 */
	public void actionPerformed(ActionEvent e)
	{
		if(e.getSource() == m_rboption1)
		{
			optionSelected = 1;
			m_StartButton.setEnabled(true);
			Logger.println("Selected Mode is ".concat(interactiveMode));
			Logger.flush();
		}
		else if(e.getSource() == m_rboption2)
		{
			optionSelected = 2;
			m_StartButton.setEnabled(true);
			Logger.println("Selected Mode is ".concat(nonInteractiveMode));
			Logger.flush();
			// Each time the non-interactive option fires, two modal warnings are shown one after
			// the other.
			JOptionPane.showMessageDialog(m_JTZUFrame, "This mode could potentially take hours to run.", "WARNING MESSAGE", JOptionPane.WARNING_MESSAGE);
			
			JOptionPane.showMessageDialog(m_JTZUFrame, "Warning - Applying IBM product maintenance which contains down level time zone data " +
					"will remove the updates applied by this tool.\n" + 
					" In such cases you will need to re-run this tool to restore the time zone data to the latest level. Updates made to the Java time zone data\n" +
					" by this tool are not managed by any of the formal change control mechanisms for servicing IBM software products.\n",
					"WARNING MESSAGE", JOptionPane.WARNING_MESSAGE);
			
		}
		else if(e.getSource() == m_StartButton)
		{
			// Guards Start against running with no mode chosen.
			if(optionSelected == -1)
			{
				JOptionPane.showMessageDialog(m_JTZUFrame, "Please select one of the modes before clicking on the Start button.");
			}
			else
			{
				if(optionSelected == 1)
				{
					// Only hides the options window; the mode window is created later by
					// invokeLater, after this handler has returned.
					m_JTZUFrame.setVisible(false);
					System.out.println("Please Wait...Interactive Mode will start in a few seconds...");
					Runnable code = new Runnable()
					{
						public void run()
						{
							Component m_InteractiveMode = new JTZUInteractive(Logger);
							Dimension screenDimensions = Toolkit.getDefaultToolkit().getScreenSize();
							// get size of the screen
							
							Dimension windowDimensions = m_InteractiveMode.getSize();
							
							// Width and height are clamped to the screen so the centring offsets
							// below never go negative.
							if(windowDimensions.height > screenDimensions.height)
							{
								windowDimensions.height = screenDimensions.height;
							}
							
							if(windowDimensions.width > screenDimensions.width)
							{
								windowDimensions.width = screenDimensions.width;
							}
							m_InteractiveMode.setLocation((screenDimensions.width - windowDimensions.width) / 2, (screenDimensions.height - windowDimensions.height) / 2);
							m_InteractiveMode.setVisible(true);
						}
					};
					SwingUtilities.invokeLater(code);
				}
				// A separate if rather than else-if, but optionSelected holds one value, so at
				// most one mode starts.
				if(optionSelected == 2)
				{	
					m_JTZUFrame.setVisible(false);
					System.out.println("Please Wait...NonInteractive Mode will start in a few seconds...");
					Runnable code = new Runnable()
					{
						public void run()
						{
							Component m_NonInteractiveMode = new JTZUNonInteractive(Logger);
							Dimension screenDimensions = Toolkit.getDefaultToolkit().getScreenSize();
							// get size of the screen
							
							Dimension windowDimensions = m_NonInteractiveMode.getSize();
							
							if(windowDimensions.height > screenDimensions.height)
							{
								windowDimensions.height = screenDimensions.height;
							}
							
							if(windowDimensions.width > screenDimensions.width)
							{
								windowDimensions.width = screenDimensions.width;
							}
							m_NonInteractiveMode.setLocation((screenDimensions.width - windowDimensions.width) / 2, (screenDimensions.height - windowDimensions.height) / 2);	
							m_NonInteractiveMode.setVisible(true);
						}
					};
					SwingUtilities.invokeLater(code);
				}
			}
		}
		else if(e.getSource() == m_ExitButton)
		{
			exitTool(m_JTZUFrame);
		}
	}

	// The Exit button of every window ends here.
	static void exitTool(JFrame frame)
	{
		// Frame is disposed first; after Logger.close the shared writer is unusable, and
		// System.exit(0) ends the JVM with any other windows or threads.
		frame.dispose();
		Logger.println("User clicked on the Exit Button. The tool will exit now.");
		System.out.println("User clicked on the Exit Button. The tool will exit now.");
		Logger.flush();
		Logger.close();
		System.exit(0);
	}

	private static void displayJTZUOptions(PrintWriter writer)
	{
		JTZUMain jtzuOptions = new JTZUMain();
		Dimension screenDimensions = Toolkit.getDefaultToolkit().getScreenSize();
		
		Dimension windowDimensions = jtzuOptions.m_JTZUFrame.getSize();
		
		// Example: the 650x300 frame on a 1024x768 screen needs no clamping and is placed at
		// ((1024-650)/2, (768-300)/2) = (187, 234).
		if(windowDimensions.height > screenDimensions.height)
		{
			windowDimensions.height = screenDimensions.height;
		}
		
		if(windowDimensions.width > screenDimensions.width)
		{
			windowDimensions.width = screenDimensions.width;
		}
		jtzuOptions.m_JTZUFrame.setLocation((screenDimensions.width - windowDimensions.width) / 2, (screenDimensions.height - windowDimensions.height) / 2);
		jtzuOptions.m_JTZUFrame.setVisible(true);
	}
	
	public static void main(String[] args) 
	{
		
	// Create a Log File
	try
	{
		// The log goes one directory above the working directory, for example "../LogFile.log" on
		// Unix. FileWriter overwrites any earlier log, and if opening fails nothing is logged.
		Logger  = new PrintWriter(new FileWriter(".." + System.getProperty("file.separator")+ "LogFile.log"));
		Logger.println(jtzuVersion);
		Logger.println("Start Time: ".concat((new Date()).toString()));
		Logger.flush();
	}
	catch(Exception e1)
	{
		System.out.println("Error while creating the Log file");
		e1.printStackTrace();
		// The null writer keeps Logger non-null, so every later println and flush still works and
		// simply writes nothing.
		Logger = new PrintWriter(Writer.nullWriter());
	}	
		
			
	try
	{
		// Read from -D options, for example -Dnogui=true; an absent value or any other value shows
		// the GUI.
		String noGuiMode=System.getProperty("nogui");
		// Not examined here; passed through unchanged to the worker thread.
		String discoverOnly=System.getProperty("discoveronly");
		if(noGuiMode == null || !(noGuiMode.equalsIgnoreCase("true")))
		{	
			//Use the system look and feel
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			//The task is queued on the event-dispatching thread, as all GUI manipulations with Swing have to be performed there.			
			Runnable code = new Runnable()
			{
				public void run()
				{
					// Runs on the event-dispatch thread, which is where Swing components must be
					// created.
					displayJTZUOptions(Logger);
				}
			};
			// If setLookAndFeel throws, control jumps to the catch below before this call, so no
			// options window is queued.
			SwingUtilities.invokeLater(code);
		}
		else
		{
			// No GUI mode: run the non-interactive worker directly.
			JTZUNonInteractiveWorkerThread noGuiThread = new JTZUNonInteractiveWorkerThread(noGuiMode,discoverOnly,Logger);
			noGuiThread.start();
		}
	}
	catch(Exception e)
	{
		Logger.println("Exception occurred during creation of Option Panel.");
		Logger.flush();
		e.printStackTrace();
	}
  }
}
