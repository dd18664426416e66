/*
 * Helpers shared by the tests. startAsRunjtzu sets the tool's system properties and makes ../Temp.
 * The builder methods lay out fake installations with the files and jar entries the tool looks
 * for. tag reads an installation's current time zone tag through JTZUVersionCheck, and closeDialog
 * dismisses the next message dialog. The log is kept in memory so tests can search its text.
 */
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

// Builds the SDK/JRE layouts the tool recognises on Linux, and starts the tests as runjtzu.sh
// starts the tool: from a copy of TimeZoneInfo/ with ../Temp made.
class SdkFolders
{
	static void startAsRunjtzu()
	{
		// Values every test class relies on unless it sets its own; a test that changes one resets
		// it afterwards.
		System.setProperty("nogui", "false");
		System.setProperty("discoveronly", "false");
		System.setProperty("silentpatch", "true");
		System.setProperty("backwardcompatibility", "false");
		new File("../Temp").mkdirs();
	}

	static StringWriter log = new StringWriter();
	/**
	 * Autoflush, so log holds every println at once without a flush call.
	 */
	static PrintWriter logger = new PrintWriter(log, true);

	static byte[] zoneInfoMappings(String tag)
	{
		// Only the trailing tag varies, so the mapping files the tests build differ only in it.
		return ("javazm\0\1D\0\13" + tag).getBytes(StandardCharsets.ISO_8859_1);
	}

	static File sdk14(File dir, String tag) throws IOException
	{
		file(dir, "bin/java", new byte[0]);
		// The three blank zone entries give the backward-compatibility tests entries to remove or
		// keep.
		jar(new File(dir, "lib/core.jar"), "zi/ZoneInfoMappings", zoneInfoMappings(tag), "zi/EST", "zi/HST", "zi/MST");
		return dir;
	}

	static File sdk60(File dir, String tag) throws IOException
	{
		file(dir, "bin/java", new byte[0]);
		file(dir, "lib/rt.jar", new byte[0]);
		file(dir, "lib/ibmxmlcrypto.jar", new byte[0]);
		file(dir, "lib/zi/ZoneInfoMappings", zoneInfoMappings(tag));
		file(dir, "lib/zi/EST", new byte[1]);
		file(dir, "lib/zi/HST", new byte[1]);
		file(dir, "lib/zi/MST", new byte[1]);
		return dir;
	}

	// 1.3.1 with liborb.so, 1.2.2 with libmath.so
	static File sdkWithRtJar(File dir, String library, String tag) throws IOException
	{
		file(dir, "bin/java", new byte[0]);
		file(dir, "bin/" + library, new byte[0]);
		file(dir, "bin/libxhpi.so", new byte[0]);
		jar(new File(dir, "lib/rt.jar"), "Version", (tag + "\n").getBytes(StandardCharsets.ISO_8859_1), "java/util/TimeZone.class");
		return dir;
	}

	static void file(File dir, String name, byte[] data) throws IOException
	{
		File f = new File(dir, name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), data);
	}

	/**
	 * Writes name with its data first, then each blank name as an empty entry; closing the stream
	 * completes the jar.
	 */
	static void jar(File f, String name, byte[] data, String... blankEntries) throws IOException
	{
		f.getParentFile().mkdirs();
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(f)))
		{
			out.putNextEntry(new JarEntry(name));
			out.write(data);
			for (String blank : blankEntries)
			{
				out.putNextEntry(new JarEntry(blank));
			}
		}
	}

	static String tag(File sdk)
	{
		// Read through the tool's own version check, so the tests compare what the tool itself
		// sees.
		return new JTZUVersionCheck(sdk, logger).retrieveCurrentTZVersion();
	}

	// Waits for the message dialog a window raised, closes it and returns its message.
	static String closeDialog() throws Exception
	{
		// Up to 1200 polls at 100 ms, about two minutes, enough for a full non-interactive run.
		for (int i = 0; i < 1200; i++)
		{
			for (Window w : Window.getWindows())
			{
				if (w instanceof JDialog && w.isShowing())
				{
					// Relies on the dialog's first content component being the JOptionPane, as in
					// dialogs from showMessageDialog.
					Object message = ((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).getMessage();
					SwingUtilities.invokeAndWait(w::dispose);
					return message.toString();
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog");
	}
}
