/*
 * Builds the progress window for the non-interactive mode: a list of SDK/JREs found, a list of
 * those updated, a read-only status line and an Exit button. The constructor lays out the window
 * and then starts a JTZUNonInteractiveWorkerThread with this window and the log writer, so the
 * search begins as soon as the window is built. The getters expose the lists, their scroll panes
 * and the status field for that thread to fill.
 */
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintWriter;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

// The window of the non-interactive mode: JTZUNonInteractiveWorkerThread fills its lists and
// status line while it searches for SDK/JREs and updates each one found.

public class JTZUNonInteractive extends JFrame implements ActionListener
{
	JList m_JavaListBox;
	JList m_UpdatedJavaListBox;
	JScrollPane m_JavaScrollPane;
	JScrollPane m_UpdatedJavaScrollPane;
	JTextField m_StatusTF;
	JButton m_ExitButton;

	public JTZUNonInteractive(PrintWriter Logger)
	{
		setIconImage(Toolkit.getDefaultToolkit().getImage(JTZUMain.class.getResource("spacer.gif")));
		setTitle(JTZUMain.jtzuTitle);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// JTZUMain centres the window by this size.
		setSize(650,450);

		m_JavaListBox = new JList();
		m_JavaScrollPane = new JScrollPane(m_JavaListBox);
		m_JavaScrollPane.setBorder(BorderFactory.createTitledBorder("SDK/JREs found:"));
		m_UpdatedJavaListBox = new JList();
		m_UpdatedJavaScrollPane = new JScrollPane(m_UpdatedJavaListBox);
		m_UpdatedJavaScrollPane.setBorder(BorderFactory.createTitledBorder("SDK/JREs updated:"));
		m_StatusTF = new JTextField();
		// Read-only so the user cannot alter the status text the worker reports.
		m_StatusTF.setEditable(false);
		m_ExitButton = new JButton("Exit");
		m_ExitButton.addActionListener(this);

		// The two lists one above the other
		JPanel listPane = new JPanel(new GridLayout(2,1));
		listPane.add(m_JavaScrollPane);
		listPane.add(m_UpdatedJavaScrollPane);

		// The status line above the Exit button
		JPanel bottomPanel = new JPanel(new BorderLayout());
		bottomPanel.add(m_StatusTF, BorderLayout.NORTH);
		JPanel buttonPanel = new JPanel(new FlowLayout());
		buttonPanel.add(m_ExitButton);
		bottomPanel.add(buttonPanel, BorderLayout.SOUTH);

		JPanel contentPane = new JPanel(new BorderLayout());
		contentPane.setBorder(BorderFactory.createEmptyBorder(20,20,5,20));
		contentPane.add(listPane, BorderLayout.CENTER);
		contentPane.add(bottomPanel, BorderLayout.SOUTH);
		setContentPane(contentPane);

		// Started last, after setContentPane, so every component the thread reaches through the
		// getters already exists when it runs.
		new JTZUNonInteractiveWorkerThread(this, Logger).start();
	}

	public JTextField getStatusTF()
	{
		return m_StatusTF;
	}

	public JList getJavaListBox()
	{
		return m_JavaListBox;
	}

	public JList getUpdatedJavaListBox()
	{
		return m_UpdatedJavaListBox;
	}

	public JScrollPane getJavaScrollPane()
	{
		return m_JavaScrollPane;
	}

	public JScrollPane getUpdatedJavaScrollPane()
	{
		return m_UpdatedJavaScrollPane;
	}

	public void actionPerformed(ActionEvent e)
	{
		// Exit is the only button registered here, so any other source is ignored; quitting is
		// left to JTZUMain.exitTool.
		if(e.getSource() == m_ExitButton)
		{
			JTZUMain.exitTool(this);
		}
	}
}
