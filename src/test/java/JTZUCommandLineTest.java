/*
 * Runs the worker thread synchronously and without a window, as it runs on the command line.
 * Discovery reads ../DirectorySearch.txt and writes each SDK/JRE found, with its time zone tag, to
 * ../SDKList.txt. Patching reads that list and updates each entry. Each test builds fake
 * installations under a temporary folder and then checks the list file, the new tags, the backups
 * left behind or the log.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Jobs 4 and 5: the worker thread as JTZUMain.main makes it for NOGUI=true.
class JTZUCommandLineTest
{
	@TempDir
	File root;

	@BeforeAll
	static void start()
	{
		SdkFolders.startAsRunjtzu();
	}

	@Test
	void discoverOnlyWritesTheSdksOfTheSearchedFoldersAndSkipsTheExcludedOne() throws Exception
	{
		File sdk14 = SdkFolders.sdk14(new File(root, "sdk14"), "tzdata2007a");
		File sdk60 = SdkFolders.sdk60(new File(root, "sdk60"), "tzdata2007b");
		File sdk131 = SdkFolders.sdkWithRtJar(new File(root, "sdk131"), "liborb.so", "tzdata2006p");
		SdkFolders.sdk14(new File(root, "skip/sdk14"), "tzdata2007a");
		// A "+" line adds a folder to search and a "-" line excludes one, so the copy under skip/
		// must not appear in the list.
		Files.write(new File("../DirectorySearch.txt").toPath(), List.of("+" + root, "-" + new File(root, "skip")));

		// Calling run() instead of start() finishes the work before the assertions read the files.
		// The second string is "true" here for discovery and "false" in the patch test.
		new JTZUNonInteractiveWorkerThread("true", "true", SdkFolders.logger).run();

		List<String> sdkList = Files.readAllLines(new File("../SDKList.txt").toPath());
		assertEquals(3, sdkList.size(), sdkList.toString());
		assertTrue(sdkList.contains(sdk14 + "\ttzdata2007a"));
		assertTrue(sdkList.contains(sdk60 + "\ttzdata2007b"));
		assertTrue(sdkList.contains(sdk131 + "\ttzdata2006p"));
	}

	@Test
	void discoverOnlySearchesAFolderGivenByARelativePath() throws Exception
	{
		File sdk14 = SdkFolders.sdk14(new File(root, "sdk14"), "tzdata2007a");
		// Path of the temp folder relative to the working directory; the expected list entry keeps
		// this relative form, e.g. relativeRoot + "/sdk14".
		String relativeRoot = new File(".").getCanonicalFile().toPath().relativize(root.toPath()).toString();
		Files.write(new File("../DirectorySearch.txt").toPath(), List.of("+" + relativeRoot));

		new JTZUNonInteractiveWorkerThread("true", "true", SdkFolders.logger).run();

		assertEquals(List.of(relativeRoot + "/sdk14\ttzdata2007a"), Files.readAllLines(new File("../SDKList.txt").toPath()));
	}

	@Test
	void patchUpdatesEachListedSdkAndReportsTheInvalidOne() throws Exception
	{
		File sdk14 = SdkFolders.sdk14(new File(root, "sdk14"), "tzdata2007a");
		File sdk60 = SdkFolders.sdk60(new File(root, "sdk60"), "tzdata2007b");
		File notSdk = new File(root, "notsdk");
		notSdk.mkdirs();
		// The third entry is an empty folder, so the worker must log it as invalid while still
		// patching the two real installations.
		Files.write(new File("../SDKList.txt").toPath(), List.of(sdk14 + "\ttzdata2007a", sdk60 + "\ttzdata2007b", notSdk + "\trequires patching"));

		new JTZUNonInteractiveWorkerThread("true", "false", SdkFolders.logger).run();

		assertEquals("tzdata2007h", SdkFolders.tag(sdk14));
		assertTrue(new File(sdk14, "lib/core.jar_jtzubackup").isFile());
		assertEquals("tzdata2007h", SdkFolders.tag(sdk60));
		assertTrue(new File(sdk60, "lib/zi_jtzubackup/ZoneInfoMappings").isFile());
		assertTrue(SdkFolders.log.toString().contains(notSdk + " The Java installation Directory is invalid."));
	}
}
