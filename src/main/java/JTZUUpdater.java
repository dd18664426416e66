/*
 * Patches a Java installation's time zone data with zone files kept next to the tool, and reports
 * the outcome as one of a few fixed messages. updateTimeZoneInformation is the entry point. After
 * a version check, it takes one of two paths. The first copies a new zi directory over lib/zi
 * using external copy commands. The second rebuilds the runtime jar: back up the jar, empty a
 * ../Temp work area, unpack the jar there, overlay the new zone files, zip the tree back up and
 * copy the result over the installed jar. The constructor must run first, because it fixes the
 * Java version, directories and jar name that every later step reads. Each step returns a boolean,
 * and the first false ends the update with errorMessage; any backup made before that point is left
 * where it was written.
 */
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.zip.Deflater;
import java.util.zip.ZipFile;

public class JTZUUpdater
{
    /**
     * SDK root; every target path is built from its lib subdirectory (lib/zi, lib/rt.jar,
     * lib/core.jar).
     */
    File m_sdkDirectory;
    /**
     * Directory holding the new time zone data, handed to JTZUVersionCheck. For Java 1.3.1 on
     * HP-UX or SunOS, the constructor swaps it for the relative directory HP131 or Sun131.
     */
    File m_tzDirectory;
    /**
     * Root of the replacement zone files. It is set in the jar branch of updateTimeZoneInformation
     * before updateTimeZoneFiles runs, and processTimeZoneList strips this prefix from each file
     * it copies.
     */
    File locationOfTimeZoneData;
    /**
     * Absolute path of ../Temp, fixed when the object is built; the unpacked jar, the new jar and,
     * on the zi path, a working copy of lib/zi all land here.
     */
    String m_temporaryDirectory;
    /**
     * Absolute path of the SDK lib directory, so the jar backup sits beside the jar it copies.
     */
    String m_backupDirectory;
    String m_osName;
    String m_fileSeparator;
    String m_jarFileName;
    String m_javaVersion;
    String m_backwardCompatibility = "false";
    /**
     * Full path of the installed jar. It is assigned only in the jar branch, and unzipJar's error
     * message also prints it.
     */
    String jarFile;
    /**
     * Path fragments with a separator on both sides, e.g. "/zi/" on Unix. One of them is copied
     * into JavaVersionToPatch and appended to user.dir and to the temporary directory to locate
     * the zone files.
     */
    String Java14x;
    String Java131;
    String Java122;
    /**
     * Starts as the zi fragment and is reassigned in the jar branch by Java version before any
     * zone file is copied.
     */
    String JavaVersionToPatch;

    /**
     * Shared between processFileList, which fills it, and createJar, which reads the first index
     * slots. A 30001st file throws ArrayIndexOutOfBoundsException from processFileList, which
     * createJar calls outside its try block.
     */
    String[] filesToZip = new String[30000]; //upper limit on the number of timezone files
    /**
     * Number of used slots in filesToZip, which is also the next free index; no method here resets
     * it.
     */
    int    index=0;
    /**
     * Three of the fixed results updateTimeZoneInformation returns; the fourth, for missing tool
     * data, is built inline.
     */
    String errorMessage;
    String successMessage;
    String tzuptodateMessage;
    PrintWriter Logger = null;

    /**
     * Field setup order matters: setJavaVersion must run before the 1.3.1 check and before
     * setJarFileName, since both read m_javaVersion. logtool must be non-null, because every
     * method writes to it without a check.
     */
    JTZUUpdater(File sdkDirectory, File rootDir, String osName, PrintWriter logtool)
    {
        m_sdkDirectory = sdkDirectory;
        m_tzDirectory = rootDir;
        m_osName = osName;
        Logger = logtool;

        // "/" on Unix and "\" on Windows. Every path and fragment below is joined with it.
        m_fileSeparator = System.getProperty("file.separator");
        errorMessage    = "ERROR occurred while updating the timezone information !";
        successMessage  = "The Java installation is updated with the new timezone information !";
        tzuptodateMessage = "Existing timezone information is up-to-date !";
        Java14x = m_fileSeparator + "zi" + m_fileSeparator;
        Java131 = m_fileSeparator + "java" + m_fileSeparator;
        Java122 = m_fileSeparator + "1.2.2" + m_fileSeparator;
        JavaVersionToPatch = Java14x;
        // The backwardcompatibility system property, when set, replaces the initial "false". A
        // value of "true", in any case, removes EST, HST and MST from lib/zi or leaves them out of
        // the rebuilt jar.
        m_backwardCompatibility = System.getProperty("backwardcompatibility", m_backwardCompatibility);

        setJavaVersion();

        // For 1.3.1 on HP-UX or SunOS, the new data lives in a platform subdirectory, resolved
        // against the working directory; on any other system rootDir stays as passed.
        if (getJavaVersion().equals("1.3.1")) {
            if (m_osName.equalsIgnoreCase("HP-UX")) {
                m_tzDirectory = new File("HP131");
            }
            else if (m_osName.equalsIgnoreCase("SunOS")) {
               m_tzDirectory = new File("Sun131");
            }
        }

        setTemporaryDirectory();

        setBackupDirectory();

        setJarFileName();
    }

    public void setJavaVersion()
    {
        // The returned string is compared to "1.4", "1.3.1", "1.2.2" and "6.0" throughout; any
        // other value falls into the default branches.
        m_javaVersion = JTZUJavaManager.getJavaVersion(m_sdkDirectory, m_osName, m_fileSeparator, Logger);
    }

    private String getJavaVersion() { return m_javaVersion; }

    private void setTemporaryDirectory()
    {
        // getAbsolutePath does not fold the ".." away. With working directory /opt/tool/bin, the
        // result is /opt/tool/bin/../Temp, and that exact string is the prefix relativePath later
        // strips.
        File atemporaryDirectory  = new File(".." + m_fileSeparator + "Temp");
        m_temporaryDirectory = atemporaryDirectory.getAbsolutePath();
    }

    private String getTemporaryDirectory()
    {

        return m_temporaryDirectory;
    }

    private void setBackupDirectory()
    {
        // For example, sdk/lib, where updateTimeZoneInformation places rt.jar_jtzubackup or
        // core.jar_jtzubackup.
        File abackupDirectory = new File( m_sdkDirectory.getPath() + m_fileSeparator + "lib");
        m_backupDirectory = abackupDirectory.getAbsolutePath();
    }

    private String getBackupDirectory()
    {
        return m_backupDirectory;
    }

    private void setJarFileName()
    {

        // Only "1.4" uses core.jar; every other version gets rt.jar, though a 6.0 runtime always
        // takes the zi path and never reads the jar name.
        if (getJavaVersion().equals("1.4"))
        {
            m_jarFileName = "core.jar";
        }
        else
        {
            m_jarFileName = "rt.jar";
        }

    }

    private String getJarFileName()
    {
        return m_jarFileName;

    }

    public String updateTimeZoneInformation()
    {
        Logger.println("Temporary Directory - " + getTemporaryDirectory());

        Logger.println("Check if the Java installation needs time zone update...");
        // The check compares the SDK's installed data with m_tzDirectory; the two queries below
        // pick between missing data, up to date and needs update.
        JTZUVersionCheck versionCheck = new JTZUVersionCheck(m_sdkDirectory, m_tzDirectory,Logger);

        if (versionCheck.TimeZoneInfoExists())
        {
            if (versionCheck.isTimeZoneVersionUptodate())
            {
                Logger.println(tzuptodateMessage);
                Logger.flush();
                return tzuptodateMessage;
           }
            else
            {
                System.out.println("Existing time zone information is old, the Java needs time zone update.");
                System.out.println("The tool will now update the Java with the new timezone information...");
                Logger.println("Existing time zone information is old, this Java needs time zone update.");
                Logger.println("The tool will now update the Java with the new timezone information...");
                 Logger.flush();
                // Chooses the update strategy. SunOS or HP-UX with 1.4 takes the zi path, and so
                // does any system with 6.0. SunOS with 1.3.1, Windows with 1.4, and Linux with
                // 1.2.2 take the jar path. So the Windows commands inside this branch only run for
                // 6.0.
                if ( (m_osName.startsWith("SunOS")|| m_osName.startsWith("HP-UX") || m_javaVersion.equals("6.0")) && !(m_osName.startsWith("SunOS") && m_javaVersion.equals("1.3.1")) ) {
                    String libDir = m_sdkDirectory.getPath() + m_fileSeparator + "lib";
                    String ziDirectoryName = libDir + m_fileSeparator + "zi";
                    String ziBackupName = libDir + m_fileSeparator + "zi" + "_jtzubackup";

                    Logger.println("ziDirectoryName - "+ziDirectoryName);
                    Logger.println("ziDirectoryPath - "+libDir);
                    Logger.println("ziBackupName - "+ziBackupName);
                    // First copy: the current lib/zi goes into the temporary directory. The xcopy
                    // switches copy subdirectories including empty ones, treat the target as a
                    // directory and suppress the overwrite prompt.
                    String[] cpycmds = null;
                    if ( m_osName.startsWith("Windows"))
                    {
                         cpycmds = new String[8];
                         cpycmds[0] = "cmd.exe";
                         cpycmds[1] = "/C";
                         cpycmds[2] = "xcopy";
                         cpycmds[3] = "\"" + ziDirectoryName + "\"";
                         cpycmds[4] = "\"" +  getTemporaryDirectory() + "\\zi" + "\"";
                         cpycmds[5] = "/E";
                         cpycmds[6] = "/I";
                         cpycmds[7] = "/Y";
                    }
                    else
                    {
                        // cp -r places the copy at Temp/zi when Temp already exists; otherwise
                        // Temp itself becomes the copy.
                        cpycmds = new String[4];
                        cpycmds[0] = "cp";
                        cpycmds[1] = "-r";
                        cpycmds[2] = ziDirectoryName;
                        cpycmds[3] = getTemporaryDirectory();
                    }

                    // processCommand counts any stderr output or exit status 1 as failure.
                    // Stopping here returns before lib/zi has been changed.
                    if (!processCommand(cpycmds,null))
                    {
                        Logger.println("TimeZone files could not be copied to temporary directory.");
                        Logger.flush();
                        return errorMessage;
                    }
                    else
                    {
                        Logger.println("Timezone files copied to the Temporary directory.");
                        Logger.flush();
                    }
                    // Second copy: a backup beside zi named zi_jtzubackup. It must exist before
                    // the next command overwrites lib/zi.
                    String[] bkupCommands = null;
                    if ( m_osName.startsWith("Windows"))
                    {
                        bkupCommands = new String[8];
                        bkupCommands[0] = "cmd.exe";
                        bkupCommands[1] = "/C";
                        bkupCommands[2] = "xcopy";
                        bkupCommands[3] = "\"" + ziDirectoryName + "\"";
                        bkupCommands[4] = "\"" + ziBackupName + "\"";
                        bkupCommands[5] = "/E";
                        bkupCommands[6] = "/I";
                        bkupCommands[7] = "/Y";
                    }
                    else
                    {
                        bkupCommands = new String[4];
                        bkupCommands[0] = "cp";
                        bkupCommands[1] = "-r";
                        bkupCommands[2] = ziDirectoryName;
                        bkupCommands[3] = ziBackupName;
                    }


                    if (!processCommand(bkupCommands,null))
                    {
                        Logger.println("Backup of Timezone files could not be made." + ziBackupName);
                        Logger.flush();
                        return errorMessage;
                    }
                    else
                    {
                        Logger.println("Backup of the Timezone files made." + ziBackupName);
                        Logger.flush();
                    }
                    // Third copy: the source "zi" is relative, and processCommand passes a null
                    // directory, so the child resolves it against the JVM's current directory. cp
                    // -r zi lib merges into lib/zi, overwriting files of the same name; files
                    // missing from the new set stay.
                    String[]  timeZoneCommands = null;

                    if ( m_osName.startsWith("Windows"))
                    {
                        timeZoneCommands = new String[8];
                        timeZoneCommands[0] = "cmd.exe";
                        timeZoneCommands[1] = "/C";
                        timeZoneCommands[2] = "xcopy";
                        // relative path of the zi directory as the source
                        timeZoneCommands[3] = "zi";
                        timeZoneCommands[4] = "\"" + libDir + "\\zi" + "\"";
                        timeZoneCommands[5] = "/E";
                        timeZoneCommands[6] = "/I";
                        timeZoneCommands[7] = "/Y";
                        Logger.println("Part of the Command - " +timeZoneCommands[2]);
                        Logger.println(timeZoneCommands[3] +" " + timeZoneCommands[4] + " " + timeZoneCommands[5] + " " +timeZoneCommands[6]);
                    }
                    else
                    {
                        timeZoneCommands = new String[4];
                        timeZoneCommands[0] = "cp";
                        timeZoneCommands[1] = "-r";
                        timeZoneCommands[2] = "zi";
                        timeZoneCommands[3] = libDir;
                        Logger.println("Part of the Command - " +timeZoneCommands[2]);
                        Logger.println(timeZoneCommands[3]);
                    }


                    if (!processCommand(timeZoneCommands,null))
                    {
                        Logger.println("TimeZone files could not be updated in the Java timezone directory.");
                        Logger.flush();
                        return errorMessage;
                    }
                    // The removal runs after the new files are copied, so the copy cannot bring
                    // EST, HST or MST back. rm and del each get all three paths in one command.
                    if (m_backwardCompatibility.equalsIgnoreCase("true"))
                    {
                        String[]  deleteCommands = null;
                        if ( m_osName.startsWith("Windows"))
                        {
                            deleteCommands = new String[6];
                            deleteCommands[0] = "cmd.exe";
                            deleteCommands[1] = "/C";
                            deleteCommands[2] = "del";
                            deleteCommands[3] = libDir + m_fileSeparator + "zi" + m_fileSeparator + "EST";
                            deleteCommands[4] = libDir + m_fileSeparator + "zi" + m_fileSeparator + "HST";
                            deleteCommands[5] = libDir + m_fileSeparator + "zi" + m_fileSeparator + "MST";
                        }
                        else
                        {
                            deleteCommands = new String[4];
                            deleteCommands[0] = "rm";
                            deleteCommands[1] = libDir + m_fileSeparator + "zi" + m_fileSeparator + "EST";
                            deleteCommands[2] = libDir + m_fileSeparator + "zi" + m_fileSeparator + "HST";
                            deleteCommands[3] = libDir + m_fileSeparator + "zi" + m_fileSeparator + "MST";
                        }
                        if (!processCommand(deleteCommands,null))
                        {
                            Logger.println("TimeZone files could not be updated as per Backward Compatibility feature in the Java timezone directory.");
                            Logger.flush();
                            return errorMessage;
                        }
                    }
                    Logger.println("Timezone files replaced with the new timezone information.");
                    Logger.flush();
                    return successMessage;

                } // If JDK is ZUNI, then update through zi directory
                else { // other than ZUNI jdk follow this path
                    // For example, sdk/lib/rt.jar is backed up to sdk/lib/rt.jar_jtzubackup.
                    jarFile = m_sdkDirectory + m_fileSeparator + "lib" + m_fileSeparator + getJarFileName();
                    String backupJarFile = getBackupDirectory() + m_fileSeparator + (getJavaVersion().equals("1.4") ? "core.jar_jtzubackup":"rt.jar_jtzubackup");
                    Logger.println("jarFile - "+jarFile);
                    Logger.println("backupJarFile - "+backupJarFile);
                    Logger.flush();

                    // The order is fixed. Backup comes first, so the original is kept before
                    // anything else runs. Cleanup empties Temp, so the unpacked tree holds only
                    // this jar's entries. Then unzip, overlay, rezip and copy back, each using the
                    // previous step's output.
                    if (!backupJarFile(backupJarFile,jarFile))
                    {
                        return errorMessage;
                    }

                    if (!cleanupBeforePatching())
                    {
                        return errorMessage;
                    }

                    if (!unzipJar())
                    {
                        return errorMessage;
                    }

                    // Picks where the new files sit and where they go in the unpacked jar: 1.4
                    // uses zi, 1.2.2 uses 1.2.2, and every other version uses java.
                    if (getJavaVersion().equals("1.4"))
                    {
                        JavaVersionToPatch = Java14x;
                    }
                    else
                    {
                        if (getJavaVersion().equals("1.2.2"))
                        {
                            JavaVersionToPatch = Java122;
                        }
                        else
                        {
                            JavaVersionToPatch = Java131;
                        }
                    }

                    // File normalisation drops the trailing separator, giving e.g. user.dir/zi.
                    // relativePath relies on this when it skips exactly one separator after the
                    // root.
                    locationOfTimeZoneData = new File(System.getProperty("user.dir") + JavaVersionToPatch);
                    // The 1.3.1 data for SunOS and HP-UX sits one level deeper, under the same
                    // Sun131 or HP131 names the constructor chose.
                    if (getJavaVersion().equals("1.3.1")) {
                        // Sun 131
                        if (m_osName.equalsIgnoreCase("SunOS")) {
                            locationOfTimeZoneData = new File(System.getProperty("user.dir")
                                                            + m_fileSeparator
                                                            + "Sun131"
                                                            + JavaVersionToPatch);
                        }
                        else if (m_osName.equalsIgnoreCase("HP-UX")) {
                            locationOfTimeZoneData = new File(System.getProperty("user.dir")
                                                            + m_fileSeparator
                                                            + "HP131"
                                                            + JavaVersionToPatch);
                        }
                    }

                    // The unpacked tree in Temp must exist by now; these files overwrite or add to
                    // it.
                    if (!updateTimeZoneFiles())
                    {
                        return errorMessage;
                    }

                    // Writes Temp/<jar name>; restoreJarFile then copies that file over the
                    // installed jar.
                    if (!createJar())
                    {
                        return errorMessage;
                    }
                    Logger.println("Jar File updated in the temporary location - "+getTemporaryDirectory());
                    Logger.flush();


                    if (!restoreJarFile(jarFile))
                    {
                        return errorMessage;
                    }

                    return successMessage;
                }
            }
        }
        else
        {
            String message = "ERROR - Please check if the time zone information exists in TimeZoneInfo directory under the tool installation directory.";
            Logger.println(message);
            Logger.flush();
            return message;

        }

    }

    /**
     * Runs one external command and waits for it. It returns false if the child writes any line to
     * stderr, exits with status exactly 1, or if launching or reading throws; other nonzero exit
     * codes still count as success. A null dir runs the child in the JVM's current directory.
     */
    private boolean processCommand(String commands[], File dir)
    {
        boolean success = true;
        try
        {
           for (int i = 0; i <commands.length; i++)
            {

                Logger.print(commands[i] + "  ");
            }
            Logger.println();
            Logger.flush();
            // The String[] form of exec passes each element as a separate argument without shell
            // parsing. That is why Windows built-ins such as xcopy, copy and del are wrapped in
            // cmd.exe /C.
            Process aprocess = Runtime.getRuntime().exec(commands, null, dir);

            BufferedReader input = new BufferedReader(new InputStreamReader(aprocess.getInputStream()));

            String line;
            // stdout is read to its end before stderr is read.
            while ((line = input.readLine()) != null)
            {
                Logger.println(line);
            }
            Logger.flush();

            BufferedReader error = new BufferedReader(new InputStreamReader(aprocess.getErrorStream()));

            if ( error != null)
             {
                // Any stderr line, even a warning, makes the result false.
                while ((line = error.readLine()) != null)
                {
                    System.out.println(line);
                    Logger.println(line);
                    success = false;
                }
                Logger.flush();
             }
            // waitFor is called only after both streams are drained, so the exit status is read
            // last.
            if (aprocess.waitFor() == 1)  success = false;

          }
        catch (Exception e)
        {
            e.printStackTrace();
            System.out.println(e.getMessage());
            Logger.println(e.getMessage());
            Logger.flush();
            return false;
        }
        return success;
    }

    /**
     * Copies bytes in 1024-byte chunks. FileOutputStream truncates an existing destination, so the
     * target ends up an exact copy. Any IOException is logged and gives false; try-with-resources
     * closes both streams either way.
     */
    private boolean copyFile(File srcFile, File destFile)
    {
        Logger.println("copying " + srcFile.toString() + " to " + destFile.toString());
        Logger.flush();
        try (FileInputStream   input = new FileInputStream(srcFile);
             FileOutputStream output = new FileOutputStream(destFile)) {

            byte[] buf = new byte[1024];
            int    len;

            while ((len = input.read(buf)) != -1)
            {
                output.write(buf, 0, len);
            }
        }
        catch (IOException e)
          {
              Logger.println(e.toString());
              Logger.flush();
              return false;
          }

        return true;
    }

    /**
     * Walks the new data tree recursively and mirrors each file into the unpacked jar. For
     * example, with root user.dir/zi, the file user.dir/zi/America/New_York gets subPath
     * America/New_York and lands at Temp/zi/America/New_York for 1.4. Under 1.2.2 it lands at
     * Temp/America/New_York, without the fragment.
     */
    private boolean processTimeZoneList(File fileList)
    {
         if (fileList.isFile())
        {
            String subPath = relativePath(fileList.toString(),locationOfTimeZoneData);
            File   destFile;
            if ( getJavaVersion().equals("1.2.2"))
            {
                destFile = new File(getTemporaryDirectory() + m_fileSeparator + subPath);
            }
            else
            {
                destFile = new File(getTemporaryDirectory() + JavaVersionToPatch + subPath);
            }

            try {
              // The parent directory must exist first, because FileOutputStream in copyFile cannot
              // create missing directories.
              if (!destFile.exists())
              {
                File parent = new File(destFile.getParent());
                if (!parent.exists())
                {
                     // createDir creates a single level, so a destination two or more directories
                     // below any existing one makes it fail.
                     if (!createDir(parent))
                     {
                          return false;
                     }

                }

                destFile.createNewFile();
              }
            }
            catch (IOException e)
            {
              Logger.println("processTimeZoneList exception next");
              Logger.println(e.toString());
              Logger.flush();
              return false;
            }

            if (!copyFile(fileList,destFile))
            {
                Logger.println("Error updating time zone files copying "+ fileList.toString() + " to " + destFile.toString());
                Logger.flush();
                return false;
            }
        }
        else
        {
            // A path that is neither file nor directory, such as a missing root, copies nothing
            // and still counts as success.
            if (fileList.isDirectory())
            {
                 String[] filelist = fileList.list();
                 int numfiles      = filelist.length;
                 // The first failing child stops the walk and fails the whole call.
                 for (int i = 0; i < numfiles; i++)
                 {
                     if (!processTimeZoneList(new File(fileList, filelist[i]) ))
                     {
                         return false;
                     }
                 }
            }
            else
            {
                 return true;
            }
        }
       return true;
    }

    /**
     * mkdir creates only the last path element. It returns false when the parent is missing or dir
     * already exists, and both cases are logged as errors.
     */
    private boolean createDir(File dir)
    {
        Logger.println("creating dir " + dir.toString());
        if (!dir.mkdir())
        {
           Logger.println("Error creating " + " " + dir.toString());
           Logger.flush();
           return false;
        }
        return true;
    }

    /**
     * Overlays the new zone files, then for every version but 1.4 adds the Version file. The whole
     * call fails if either part fails.
     */
    private boolean updateTimeZoneFiles()
    {
        Logger.println("updating time zone infomation for " + jarFile);
        Logger.flush();
        if (!processTimeZoneList(locationOfTimeZoneData))
        {
             return false;
        }

        //Need to also copy Version file
        if (!getJavaVersion().equals("1.4") ){
             // The Version file sits in the parent of the data root (e.g.
             // user.dir/java/../Version). It is copied to the root of Temp, so createJar adds it
             // as a top-level Version entry.
             if (!copyFile(new File(locationOfTimeZoneData + m_fileSeparator + ".." + m_fileSeparator + "Version"),
                           new File(getTemporaryDirectory() + m_fileSeparator + "Version")))
              {
                  return false;
              }
         }
        return true;
    }

    /**
     * Unpacks the installed jar into Temp, keeping each entry's path, e.g.
     * java/util/TimeZone.class becomes Temp/java/util/TimeZone.class. The jar is opened with
     * verification enabled. It relies on cleanupBeforePatching having emptied Temp beforehand.
     */
    private boolean unzipJar()
    {
        Enumeration entries;
        int         BUFFER = 2048;

        try (JarFile jarFile = new JarFile(new File(m_sdkDirectory
                                                 + m_fileSeparator + "lib"
                                                 + m_fileSeparator + getJarFileName()),  true, ZipFile.OPEN_READ)) {

            File dest = new File(getTemporaryDirectory());

            entries = jarFile.entries();
            Logger.println("unzipping " + jarFile.getName() + " to " + getTemporaryDirectory() + " ready for patching");
            Logger.flush();
            while (entries.hasMoreElements())  {
                JarEntry entry = (JarEntry) entries.nextElement();
                String entryName = entry.getName();

                File destFile = new File(dest, entryName);

                (destFile.getParentFile()).mkdirs();

                if (!entry.isDirectory())  {
                    BufferedInputStream is = new BufferedInputStream(jarFile.getInputStream(entry));
                    int    currentByte;
                    // establish buffer for writing file
                    byte[] data = new byte[BUFFER];

                    // write the current file to disk
                    try (FileOutputStream fos = new FileOutputStream(destFile);
                         BufferedOutputStream bos = new BufferedOutputStream(fos, BUFFER)) {

                        // read and write until last byte is encountered
                        while ((currentByte = is.read(data, 0, BUFFER)) != -1)
                        {
                            bos.write(data, 0, currentByte);
                        }
                        bos.flush();
                    }
                    is.close();
                }
            }
        }
        catch (IOException ioe)
        {
            // The try resource is out of scope here, so jarFile is the String field holding the
            // path built in updateTimeZoneInformation.
            Logger.println("Error occurred unzipping " + jarFile.toString() + " to " +getTemporaryDirectory() );
            Logger.println(ioe.toString());
            Logger.flush();
            return false;
        }
        return true;
     }


     /**
      * Collects every regular file under a directory, depth first, into filesToZip. Directories
      * are only descended, never recorded, so an empty directory yields no jar entry.
      */
     private void processFileList(File aFileList)
     {
         if (aFileList.isFile())
        {
            filesToZip[index] = aFileList.toString();
            index ++;

        }
        else if (aFileList.isDirectory())
        {
           String[] filelist = aFileList.list();
           int numfiles      = filelist.length;

           for (int i = 0; i < numfiles; i++)
           {
               processFileList(new File(aFileList, filelist[i]));
           }
       }
       return;
     }

    /**
     * Strips the root plus one separator and switches to '/'. For example,
     * "/opt/t/zi/America/New_York" with root "/opt/t/zi" (length 9) gives substring(10) =
     * "America/New_York". Precondition: file_name must begin with the root's exact string followed
     * by one separator.
     */
    private String relativePath(String file_name, File abs_path)
    {

        String out = file_name.substring(abs_path.toString().length() + 1);
        return out.replace(File.separatorChar, '/');
    }


    private boolean createJar()
    {
        byte[]         buf = new byte[1024];
        int            len;
        Logger.println("recreating " + jarFile + " from " + getTemporaryDirectory() + " after patching");
        Logger.flush();
        // The list is built before tempFile is opened, so the new jar is not included in its own
        // contents.
        processFileList(new File(getTemporaryDirectory()));
        File tempFile = new File(getTemporaryDirectory() + m_fileSeparator + getJarFileName());

        try (JarOutputStream zipfile = new JarOutputStream(new FileOutputStream(tempFile))) {

              //Use the default compression level when creating the jar file.
              zipfile.setLevel(Deflater.DEFAULT_COMPRESSION);

              for (int i = 0; i < index; i++)
              {
                // With backward compatibility enabled, the ZI files for
                // EST, HST & MST are left out of the generated jar file.
                if (m_backwardCompatibility.equalsIgnoreCase("true"))
                {
                  // Entry names use '/', so the skip list matches only files directly under zi;
                  // data kept under java or elsewhere is never filtered.
                  String entry = relativePath(filesToZip[i],new File(getTemporaryDirectory()));
                  if ((entry.equals("zi/EST")) ||
                      (entry.equals("zi/HST")) ||
                      (entry.equals("zi/MST")))
                  {
                    Logger.println("****** Skipped the file - " + entry);
                    continue;
                  }
                }

                try (FileInputStream in = new FileInputStream(filesToZip[i])) {

                    // Each entry is named by its path relative to Temp, e.g. Temp/zi/EST becomes
                    // zi/EST, matching the layout the old jar was unpacked from.
                    zipfile.putNextEntry(new JarEntry(relativePath(filesToZip[i],new File(getTemporaryDirectory()))));
                    while ((len = in.read(buf)) > 0)
                    {
                        zipfile.write(buf, 0, len);
                    }
                    zipfile.closeEntry();
                }
              }
        }
        catch ( IllegalArgumentException iae)
        {
            Logger.println(iae.toString());
            Logger.println("Error creating new jar " + tempFile.toString());
            Logger.flush();
            return false;
        }
        catch (FileNotFoundException fe)
        {
            Logger.println(fe.toString());
            Logger.println("Error creating new jar " + tempFile.toString());
            Logger.flush();
            return false;
        }
        catch (IOException ioe)
        {
            Logger.println(ioe.toString());
            Logger.println("Error creating new jar " + tempFile.toString());
            Logger.flush();
            return false;
        }
        return true;
    }

   /**
    * Deletes everything inside the temporary directory but keeps the directory itself.
    * Precondition: Temp must exist as a directory, since list() returns null otherwise and reading
    * its length throws NullPointerException.
    */
   private boolean cleanupBeforePatching()
    {
       Logger.println("Cleaning temporary directory " + getTemporaryDirectory() + " before patching");
       Logger.flush();
       File fileList = new File(getTemporaryDirectory());
       String[] filelist = fileList.list();
       int numfiles      = filelist.length;
       for (int i = 0; i < numfiles; i++)
       {
           if (!deleteFileList(new File(fileList, filelist[i])))
           {
               Logger.println("Error occurred deleting " + fileList.toString());
               Logger.flush();
               return false;
           }
       }
       return true;
    }

    /**
     * Deletes bottom-up, children before their directory, because File.delete fails on a non-empty
     * directory. The result is whether the item itself was deleted, and the first failing child
     * ends the walk.
     */
    private boolean deleteFileList(File fileList)
    {

        if (fileList.isDirectory())
        {
            String[] filelist = fileList.list();
            int numfiles      = filelist.length;

            for (int i = 0; i < numfiles; i++)
            {
                if (!deleteFileList(new File(fileList, filelist[i])))
                {
                    Logger.println("Error occurred deleting " + fileList.toString());
                    Logger.flush();
                    return false;
                }
            }
        }
        return fileList.delete();

    }


    /**
     * Copies aJarFile, the installed jar, to oldJarFile, the backup path. Windows and OS/2 go
     * through cmd copy with quoted paths, other systems through cp; processCommand's rules decide
     * success.
     */
    private boolean backupJarFile(String oldJarFile, String aJarFile)
    {
        String[] bkCommand = null;

        if ((m_osName.startsWith("Windows") || m_osName.startsWith("OS/2")))
        {
            bkCommand = new String[5];
            bkCommand[0] = "cmd.exe";
            bkCommand[1] = "/C";
            bkCommand[2] = "copy";
            bkCommand[3] =  "\"" + aJarFile + "\"";
            bkCommand[4] = "\"" + oldJarFile + "\"";
        }
        else
        {
            bkCommand = new String[3];
            bkCommand[0] = "cp";
            bkCommand[1] = aJarFile;
            bkCommand[2] = oldJarFile;
        }
        Logger.println("Backing up Jar file");
        Logger.flush();
        if (!processCommand(bkCommand,null))
        {
            Logger.println("Backup of Jar file could not be made.  The following command failed ");
            for (int i = 0; i < bkCommand.length; i++)
            {
                Logger.print(bkCommand[i] + "  ");
            }

            Logger.flush();
            return false;
        }
        else
        {
            Logger.println("Backup of the Jar file made - "+oldJarFile);
            Logger.flush();
        }

        return true;
    }

    /**
     * Copies Temp/<jar name> over destFile, the installed jar. The temporary jar and the earlier
     * backup are both left in place.
     */
    private boolean restoreJarFile(String destFile)
    {


        String[] mvCommand = null;

        if ((m_osName.startsWith("Windows") || m_osName.startsWith("OS/2")))
        {
            mvCommand = new String[5];
            mvCommand[0] = "cmd.exe";
            mvCommand[1] = "/C";
            mvCommand[2] = "copy";
            mvCommand[3] = "\"" + getTemporaryDirectory() + m_fileSeparator + getJarFileName() + "\"";
            mvCommand[4] = "\"" + destFile + "\"";
        }
        else
        {
            mvCommand = new String[3];
            mvCommand[0] = "cp";
            mvCommand[1] = getTemporaryDirectory() + m_fileSeparator + getJarFileName();
            mvCommand[2] = destFile;
        }
        Logger.println("Copying new jar file (with updated time zone info)");
        Logger.flush();
        if (!processCommand(mvCommand,null))
        {
            Logger.println("Jar file could not be copied to Java installation directory. The following command failed ");
            for (int i = 0; i < mvCommand.length; i++)
            {
                Logger.print(mvCommand[i] + "  ");
            }
            Logger.println();
            Logger.flush();
            return false;
        }
        else
        {
            Logger.println("Jar File copied back to the Java installation directory.");
            Logger.println(successMessage);
            Logger.flush();
        }

       return true;
    }
}
