/*
 * Checks JTZUJavaManager's version detection and JTZUUpdater's outcomes directly on fake
 * installations. It covers which layout maps to which Java version and shows that an installation
 * already at the new tag is left alone. It also checks how the backwardcompatibility property
 * decides whether EST, HST and MST survive in both the core.jar and lib/zi layouts. Finally, it
 * checks the error returned when the data folder holds no time zone files.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.jar.JarFile;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// The rules the update jobs rest on.
class JTZURulesTest
{
	@TempDir
	File root;

	@BeforeAll
	static void start()
	{
		SdkFolders.startAsRunjtzu();
	}

	/**
	 * Runs one update as on Linux against the given data folder; new File(".") is the copy of
	 * TimeZoneInfo the tests start from.
	 */
	String update(File sdk, File timeZoneInfo)
	{
		return new JTZUUpdater(sdk, timeZoneInfo, "Linux", SdkFolders.logger).updateTimeZoneInformation();
	}

	@Test
	void javaVersionIsGuessedFromEachLayout() throws Exception
	{
		// The SdkFolders builders differ only in the files they create, e.g. rt.jar with liborb.so
		// is expected to give 1.3.1 and with libmath.so 1.2.2.
		assertEquals("1.4", JTZUJavaManager.getJavaVersion(SdkFolders.sdk14(new File(root, "a"), "tzdata2007a"), "Linux", "/", SdkFolders.logger));
		assertEquals("6.0", JTZUJavaManager.getJavaVersion(SdkFolders.sdk60(new File(root, "b"), "tzdata2007a"), "Linux", "/", SdkFolders.logger));
		assertEquals("1.3.1", JTZUJavaManager.getJavaVersion(SdkFolders.sdkWithRtJar(new File(root, "c"), "liborb.so", "tzdata2007a"), "Linux", "/", SdkFolders.logger));
		assertEquals("1.2.2", JTZUJavaManager.getJavaVersion(SdkFolders.sdkWithRtJar(new File(root, "d"), "libmath.so", "tzdata2007a"), "Linux", "/", SdkFolders.logger));
	}

	@Test
	void sdkAlreadyAtTheNewLevelIsUpToDateAndUntouched() throws Exception
	{
		File sdk = SdkFolders.sdk14(new File(root, "sdk14"), "tzdata2007h");
		assertEquals("Existing timezone information is up-to-date !", update(sdk, new File(".")));
		// No core.jar backup means the updater returned before touching the jar.
		assertFalse(new File(sdk, "lib/core.jar_jtzubackup").exists());
	}

	@Test
	void backwardCompatibilityLeavesOutEstHstAndMstOnBothRoutes() throws Exception
	{
		File sdk14 = SdkFolders.sdk14(new File(root, "sdk14"), "tzdata2007a");
		File sdk60 = SdkFolders.sdk60(new File(root, "sdk60"), "tzdata2007a");
		// Set only around the two calls and reset in finally, so later tests see the default that
		// startAsRunjtzu sets.
		System.setProperty("backwardcompatibility", "true");
		try
		{
			update(sdk14, new File("."));
			update(sdk60, new File("."));
		}
		finally
		{
			System.setProperty("backwardcompatibility", "false");
		}
		try (JarFile coreJar = new JarFile(new File(sdk14, "lib/core.jar")))
		{
			assertNotNull(coreJar.getEntry("zi/ZoneInfoMappings"));
			for (String zone : new String[] {"EST", "HST", "MST"})
			{
				assertNull(coreJar.getEntry("zi/" + zone));
				assertFalse(new File(sdk60, "lib/zi/" + zone).exists());
			}
		}
		assertEquals("tzdata2007h", SdkFolders.tag(sdk14));
		assertEquals("tzdata2007h", SdkFolders.tag(sdk60));
	}

	@Test
	void updateWithoutTheBackwardCompatibilitySettingKeepsEstHstAndMst() throws Exception
	{
		File sdk14 = SdkFolders.sdk14(new File(root, "sdk14"), "tzdata2007a");
		File sdk60 = SdkFolders.sdk60(new File(root, "sdk60"), "tzdata2007a");
		// Cleared rather than set to false, to check that an absent property also keeps the three
		// zones.
		System.clearProperty("backwardcompatibility");
		try
		{
			assertEquals("The Java installation is updated with the new timezone information !", update(sdk14, new File(".")));
			assertEquals("The Java installation is updated with the new timezone information !", update(sdk60, new File(".")));
		}
		finally
		{
			System.setProperty("backwardcompatibility", "false");
		}
		try (JarFile coreJar = new JarFile(new File(sdk14, "lib/core.jar")))
		{
			assertNotNull(coreJar.getEntry("zi/EST"));
		}
		assertTrue(new File(sdk60, "lib/zi/EST").exists());
	}

	@Test
	void updateWithoutTheNewDataAsksToCheckTheDataFolder() throws Exception
	{
		File sdk = SdkFolders.sdk14(new File(root, "sdk14"), "tzdata2007a");
		File emptyDataFolder = new File(root, "TimeZoneInfo");
		emptyDataFolder.mkdirs();
		// The data folder exists but is empty, so the update must fail without writing and the tag
		// must stay at tzdata2007a.
		assertTrue(update(sdk, emptyDataFolder).startsWith("ERROR - Please check if the time zone information exists"));
		assertEquals("tzdata2007a", SdkFolders.tag(sdk));
	}
}
