/*
 * Works out whether replacement timezone data is newer than the data installed in a Java SDK by
 * reading a version string from each and comparing them. The SDK's Java version is obtained once
 * through JTZUJavaManager and steers every later step. For "1.4" and "6.0" the version is cut from
 * a fixed range of the first line of a ZoneInfoMappings file. For other versions the whole first
 * line of a Version file is used, and in both cases only text beginning with "tzdata" is accepted.
 * The full constructor reads the installed version from under the SDK's lib folder, checks that
 * the expected files exist in the update directory, and only then reads the update version.
 * isTimeZoneVersionUptodate compares the two stored strings, all progress goes to the supplied
 * PrintWriter, and most read failures are logged and turned into a null result.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class JTZUVersionCheck
{
    /**
     * Root of the SDK being checked; its lib folder is where rt.jar, core.jar and the zi directory
     * are looked for.
     */
    File m_sdkDirectory = null;
    /**
     * Directory holding the replacement files; only the three-argument constructor sets it, so
     * with the other constructor it stays null.
     */
    File m_timezoneDirectory = null;

    /**
     * Required prefix of a version string; text that does not start with it is rejected and leaves
     * the result null.
     */
    String m_searchString;
    /**
     * Name of the file holding the version, chosen from the Java version in each constructor; it
     * is matched case-insensitively against jar entries and directory listings.
     */
    String m_searchFileName;

    String m_fileSeparator;
    String m_osName;
    /**
     * Java version string as returned by JTZUJavaManager; each branch calls equals on it against
     * "1.4", "6.0", "1.3.1" or "1.2.2", so it must be set before any retrieval or validation runs.
     */
    String m_javaVersion;

    /**
     * Installed and update version strings; either stays null when its lookup fails, and a null on
     * either side makes isTimeZoneVersionUptodate return false.
     */
    String m_currentVersion = null;
    String m_updateVersion = null;

    /**
     * Result of validateTimeZoneInfo; stays false for Java versions that method does not
     * recognize.
     */
    boolean m_tzInfoExists = false;

    /**
     * Every method writes to this writer without a null check, so callers must pass a usable one.
     */
    PrintWriter Logger= null;

    /**
     * Character range of the version inside the first ZoneInfoMappings line: substring(11, 22)
     * yields the 11 characters at positions 11 through 21.
     */
    final int startIndex = 11;
    final int endIndex = 22;
    
    /**
     * Builds the full check in a fixed order. The Java version comes first, because the search
     * file name and every branch depend on it. Then the installed version is read and the update
     * directory is validated. The update version is read only when validation succeeded, so a
     * failed validation leaves m_updateVersion null and the object reports not up to date.
     */
    public JTZUVersionCheck(File sdkDirectory, File timezoneDirectory,PrintWriter Logger)
    {
    	this.Logger = Logger;
    	m_fileSeparator = System.getProperty("file.separator");
        m_osName = System.getProperty("os.name");

        m_sdkDirectory = sdkDirectory;
        m_timezoneDirectory = timezoneDirectory;
        m_searchString = "tzdata";
        setJavaVersion();
        if(getJavaVersion().equals("1.4") ||  getJavaVersion().equals("6.0"))
            m_searchFileName = "ZoneInfoMappings";
        else
            m_searchFileName = "Version";
        m_currentVersion = retrieveCurrentTZVersion();
        validateTimeZoneInfo();
        if (TimeZoneInfoExists())
            m_updateVersion = retrieveUpdateTZVersion(m_timezoneDirectory);
    }

    /**
     * Sets up only the paths, Java version and search file name; neither version is read and
     * validation is not run, so isTimeZoneVersionUptodate returns false because both version
     * fields stay null. The retrieve methods still work on such an object but do not store their
     * results.
     */
    public JTZUVersionCheck(File sdkDirectory, PrintWriter Logger)
    {
    	this.Logger = Logger;
    	m_fileSeparator = System.getProperty("file.separator");
        m_osName = System.getProperty("os.name");

        m_sdkDirectory = sdkDirectory;
        m_searchString = "tzdata";
        setJavaVersion();
        if(getJavaVersion().equals("1.4") ||  getJavaVersion().equals("6.0"))
            m_searchFileName = "ZoneInfoMappings";
        else
            m_searchFileName = "Version";
    }

    /**
     * Delegates detection to JTZUJavaManager using the SDK path, OS name and separator; both
     * constructors call it before anything that tests the version.
     */
    public void setJavaVersion()
    {
    	m_javaVersion = JTZUJavaManager.getJavaVersion(m_sdkDirectory, m_osName, m_fileSeparator,Logger);
    }

    private String getJavaVersion()
    {
        return m_javaVersion;
    }

    /**
     * Dispatches on the Java version: "1.4" and "6.0" read a ZoneInfoMappings source, every other
     * value reads a Version entry from rt.jar.
     */
    public String retrieveCurrentTZVersion()
    {
        if(getJavaVersion().equals("1.4") || getJavaVersion().equals("6.0")){
            return retrieveHigherJDKCurrentTZVersion();
        }
        else
            return retrieveLowerJDKCurrentTZVersion();
    }

    /**
     * Looks for an rt.jar entry whose full name equals m_searchFileName, ignoring case, and
     * returns its whole first line if it begins with "tzdata". A missing jar, missing entry, empty
     * entry, other text or any exception gives null.
     */
    public String retrieveLowerJDKCurrentTZVersion()
    {
        try{
            String jarFileName = m_sdkDirectory+m_fileSeparator+"lib"+m_fileSeparator+"rt.jar";
            File jarFile = new File(jarFileName);
            if(!jarFile.exists()){
                Logger.println(jarFile+" doesn't exist.");
                Logger.flush();
                return null;
            }
            else{
                Logger.println("Retrieving version from - "+jarFileName);
                String versionString = null;
                JarFile jar = new JarFile(jarFileName);
                // Scans entries one by one; after the loop, entry holds the match only when found
                // is true, otherwise it is simply the last entry and is not read.
                Enumeration entries = jar.entries();
                boolean found=false;
                JarEntry entry = null;
                Logger.println("Version file - "+m_searchFileName);
                while(entries.hasMoreElements())
                {
                    entry = (JarEntry)entries.nextElement();
                    if(entry.getName().equalsIgnoreCase(m_searchFileName))
                    {
                        found = true;
                        break;
                    }
                }
                if(found) {
                    BufferedReader reader= null;
                    try
                    {
                        // No charset is given, so the line is decoded with the platform default.
                        reader = new BufferedReader(new InputStreamReader(jar.getInputStream(entry)));
                        String versionText = reader.readLine();
                        if (versionText != null)
                        {
                            Logger.println("Content of Version file - "+versionText);
                            String versionValue = versionText;
                            Logger.println("versionString - "+versionValue);
                            Logger.flush();
                            if(versionValue.startsWith(m_searchString))
                                versionString = versionValue;
                            else{
                                Logger.println("Did not find the version string in Version file.");
                                Logger.flush();
                            }
                        }
                        else{
                            Logger.println("Version file contains blank lines.");
                            Logger.flush();
                        }
                    }
                    catch(Exception e){
                        Logger.println("Error occurred while reading "+m_searchFileName+" "+e.getMessage());
                        Logger.flush();
                        System.out.println("Error occurred while reading "+m_searchFileName+" "+e.getMessage());
                        e.printStackTrace();
                    }
                    finally{
                        // Closes both reader and jar on every path through the read, including
                        // after an exception; this branch then returns, so the close below is not
                        // reached.
                        try{
                            if(reader != null)
                                reader.close();
                            jar.close();
                        }
                        catch(IOException ioe){
                            Logger.println("Error occurred while closing "+m_searchFileName+" "+ioe.getMessage());
                            Logger.flush();
                            System.out.println("Error occurred while closing "+m_searchFileName+" "+ioe.getMessage());
                            ioe.printStackTrace();
                        }
                    }
                    return versionString;
                }
                // Reached only when no entry matched, so the jar is closed here and null is
                // returned.
                jar.close();
                Logger.println("The rt.jar file doesn't have Version file.");
                Logger.flush();
                return versionString;
            }
        }catch(Exception e){
            // Catches failures opening or scanning the jar and reports them as null.
            Logger.println("Exception occurred while retrieving version from rt file."+e.getMessage());
            Logger.flush();
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads the installed version for "1.4" and "6.0". It normally takes the zi/ZoneInfoMappings
     * entry from core.jar. When the OS name starts with either prefix tested below, or the jar
     * checked on the next line exists in lib, it instead reads the SDK's lib/zi through the same
     * method that reads the update directory.
     */
    public String retrieveHigherJDKCurrentTZVersion()
    {
        try{
            File oldJCEJar = new File(m_sdkDirectory.getPath()+m_fileSeparator+"lib"+m_fileSeparator+"ibmxmlcrypto.jar");
            // All three conditions must hold to use core.jar; any one failing sends control to the
            // directory branch at the end.
            if(!m_osName.startsWith("SunOS") && !m_osName.startsWith("HP-UX") && !oldJCEJar.exists())
            {
                String jarFileName = m_sdkDirectory+m_fileSeparator+"lib"+m_fileSeparator+"core.jar";
                File coreJar = new File(jarFileName);
                if(!coreJar.exists()){
                    Logger.println(coreJar+" doesn't exist.");
                    Logger.flush();
                    return null;
                }
                else{
                    Logger.println("Retrieving version from - "+jarFileName);
                    String versionString = null;
                    JarFile jar = new JarFile(jarFileName);
                    Enumeration entries = jar.entries();
                    // Entries in core.jar sit under zi/, so the prefix is added before the
                    // case-insensitive match.
                    String searchFileName = "zi/"+m_searchFileName;
                    boolean found=false;
                    JarEntry entry = null;
                    Logger.println("ZoneInfoMappings file - "+searchFileName);
                    while(entries.hasMoreElements())
                    {
                        entry = (JarEntry)entries.nextElement();
                        if(entry.getName().equalsIgnoreCase(searchFileName))
                        {
                            found = true;
                            break;
                        }
                    }
                    if(found){
                        BufferedReader reader = null;
                        try{
                            // ISO-8859-1 maps each byte to exactly one character, so character
                            // offsets in the line equal byte offsets in the file, which the fixed
                            // substring range relies on.
                            reader = new BufferedReader(new InputStreamReader(jar.getInputStream(entry),"ISO-8859-1"));
                            String versionText = reader.readLine();
                            if (versionText != null)
                            {
                                Logger.println("Content of ZoneInfoMappings file - "+versionText);
                                // the tzdata version sits at a fixed offset in the first line
                                String versionValue = versionText.substring(startIndex,endIndex);
                                Logger.println("versionString - "+versionValue);
                                Logger.flush();
                                // For example, if characters 11 to 21 read "tzdata2007k" they
                                // become the version, and anything else leaves versionString null.
                                // A first line shorter than 22 characters makes substring throw,
                                // which the catch below turns into a null result.
                                if(versionValue.startsWith(m_searchString))
                                    versionString = versionValue;
                                else{
                                    Logger.println("Did not find the version string in ZoneInfoMappings file.");
                                    Logger.flush();
                                }
                            }
                            else{
                                Logger.println("ZoneInfoMappings file contains blank lines.");
                                Logger.flush();
                            }
                        }
                        catch(Exception e){
                            Logger.println("Error occurred while reading "+searchFileName+" "+e.getMessage());
                            Logger.flush();
                            System.out.println("Error occurred while reading "+searchFileName+" "+e.getMessage());
                            e.printStackTrace();
                        }
                        finally{
                            try{
                                if(reader != null)
                                    reader.close();
                                jar.close();
                            }
                            catch(IOException ioe){
                                Logger.println("Error occurred while closing "+searchFileName +" "+ioe.getMessage());
                                Logger.flush();
                                System.out.println("Error occurred while closing "+searchFileName +" "+ioe.getMessage());
                                ioe.printStackTrace();
                            }
                        }
                        return versionString;
                    }
                    jar.close();
                    Logger.println("The core.jar file doesn't have ZoneInfoMappings file.");
                    Logger.flush();
                    return versionString;
                }
            }
            else{
                // Same directory reader as for the update files, pointed at the SDK's own lib/zi,
                // so the result has the same 11-character form as the core.jar path.
                File zoneInfoDir = new File(m_sdkDirectory.getPath()+m_fileSeparator+"lib"+m_fileSeparator+"zi");
                return retrieveHigherJDKUpdateTZVersion(zoneInfoDir);
            }
        }catch(Exception e){
            Logger.println("Exception occurred while retrieving version from core.jar file."+e.getMessage());
            Logger.flush();
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Maps the Java version to where the update files sit under the given directory: zi for "1.4"
     * and "6.0", a 1.2.2 subdirectory for "1.2.2", and the directory itself otherwise. These match
     * the paths validateTimeZoneInfo checks.
     */
    public String retrieveUpdateTZVersion(File timezoneDirectory)
    {
        if(getJavaVersion().equals("1.4") || getJavaVersion().equals("6.0"))
            return retrieveHigherJDKUpdateTZVersion(new File(timezoneDirectory.getPath()+m_fileSeparator+"zi"));
        else if (getJavaVersion().equals("1.2.2"))
            return retrieveLowerJDKUpdateTZVersion(new File(timezoneDirectory.getAbsolutePath()+m_fileSeparator+"1.2.2"));
        else
            return retrieveLowerJDKUpdateTZVersion(timezoneDirectory);
    }

    /**
     * Reads the first line of the Version file in a plain directory and returns it if it starts
     * with "tzdata". File.list returns null when the path is not a readable directory, which is
     * reported and returned as null. An empty directory, no matching name or an empty file also
     * give null.
     */
    public String retrieveLowerJDKUpdateTZVersion(File timeZoneDirectory)
    {
        Logger.println("Retrieving version from "+timeZoneDirectory.getAbsolutePath());
        Logger.flush();
        String versionString = null;
        String fileString = null;
        String[] fileList = timeZoneDirectory.list();
        if(fileList == null){
            Logger.println("Version file doesn't exist in the new Timezone Files provided with the tool.");
            Logger.flush();
            return null;
        }
        for(int i=0; i< fileList.length;i++)
        {
            fileString = fileList[i];
            // The break at the end of this block stops the scan at the first matching name.
            if(fileString.equalsIgnoreCase(m_searchFileName)){
                File versionFile = new File(timeZoneDirectory,m_searchFileName);
                Logger.println("Version file - "+versionFile.getAbsolutePath());
                Logger.flush();
                BufferedReader reader = null;

                try
                {
                    // Decoded with the platform default charset, as in the rt.jar reader.
                    reader = new BufferedReader(new InputStreamReader(new FileInputStream(versionFile)));
                    String versionText = reader.readLine();
                    if (versionText != null)
                    {
                        Logger.println("Content of Version file - "+versionText);
                        String versionValue = versionText;
                        Logger.println("versionString - "+versionValue);
                        if (versionValue.startsWith(m_searchString))
                            versionString = versionValue;
                        else
                        {
                            Logger.println("Did not find the version string in Version file.");
                            Logger.flush();
                        }
                    }
                }
                catch(Exception e){
                    Logger.println("Error occurred while reading "+versionFile+" "+e.getMessage());
                    Logger.flush();
                    System.out.println("Error occurred while reading "+versionFile+" "+e.getMessage());
                    e.printStackTrace();
                }
                finally{
                    try{
                        if(reader != null)
                            reader.close();
                    }
                    catch(IOException ioe){
                        Logger.println("Error occurred while closing "+versionFile+" "+ioe.getMessage());
                        Logger.flush();
                        System.out.println("Error occurred while closing "+versionFile+" "+ioe.getMessage());
                        ioe.printStackTrace();
                    }
                }
                break;
            }
        }
        return versionString;
    }

    /**
     * Directory counterpart of the core.jar reader. It finds ZoneInfoMappings in the given
     * directory, decodes it as ISO-8859-1, and returns characters 11 to 21 of its first line when
     * they start with "tzdata". It serves both the update files and, on some systems, the SDK's
     * own lib/zi.
     */
    public String retrieveHigherJDKUpdateTZVersion(File timeZoneDirectory)
    {
        Logger.println("Retrieving version from "+timeZoneDirectory.getAbsolutePath());
        Logger.flush();
        String versionString = null;
        String fileString = null;
        String[] fileList = timeZoneDirectory.list();
        if(fileList == null){
            Logger.println("ZoneInfoMappings file doesn't exist in the new Timezone Files provided with the tool.");
            Logger.flush();
            return null;
        }
        for(int i=0; i< fileList.length;i++)
        {
            fileString = fileList[i];
            if(fileString.equalsIgnoreCase(m_searchFileName)){
                File versionFile = new File(timeZoneDirectory,m_searchFileName);
                Logger.println("ZoneInfoMappings file - "+versionFile.getAbsolutePath());
                Logger.flush();
                BufferedReader reader = null;

                try
                {
                    reader = new BufferedReader(new InputStreamReader(new FileInputStream(versionFile),"ISO-8859-1"));
                    String versionText = reader.readLine();
                    if (versionText != null)
                    {
                        Logger.println("Content of ZoneInfoMappings file - "+versionText);
                        // the tzdata version sits at a fixed offset in the first line
                        String versionValue = versionText.substring(startIndex,endIndex);
                        Logger.println("versionString - "+versionValue);
                        // A first line shorter than 22 characters throws in substring; the catch
                        // logs it and the method returns null.
                        if (versionValue.startsWith(m_searchString))
                            versionString = versionValue;
                        else
                        {
                            Logger.println("Did not find the version string in ZoneInfoMappings file.");
                            Logger.flush();
                        }
                    }
                }
                catch(Exception e){
                    Logger.println("Error occurred while reading "+versionFile+" "+e.getMessage());
                    Logger.flush();
                    System.out.println("Error occurred while reading "+versionFile+" "+e.getMessage());
                    e.printStackTrace();
                }
                finally{
                    try{
                        if(reader != null)
                            reader.close();
                    }
                    catch(IOException ioe){
                        Logger.println("Error occurred while closing "+versionFile+" "+ioe.getMessage());
                        Logger.flush();
                        System.out.println("Error occurred while closing "+versionFile+" "+ioe.getMessage());
                        ioe.printStackTrace();
                    }
                }
                break;
            }
        }
        return versionString;
    }

    /**
     * Checks that the update directory has the files the chosen layout needs and records the
     * outcome through setTimeZoneInfoExists. "1.4" and "6.0" need zi/ZoneInfoMappings. "1.3.1"
     * needs java/util/TimeZone.class and Version at the top level, and "1.2.2" needs the same two
     * files under a 1.2.2 subdirectory. Any other version matches no branch and leaves the flag
     * unchanged.
     */
    public void validateTimeZoneInfo()
    {
        if(getJavaVersion().equals("1.4") ||  getJavaVersion().equals("6.0")){
            File zoneInfoDir = new File(m_timezoneDirectory+m_fileSeparator+"zi");
            Logger.println("zi "+zoneInfoDir.getAbsolutePath());
            // The zi directory is checked on its own so its absence gets its own log line before
            // the mapping file is looked at.
            if(zoneInfoDir.exists() && zoneInfoDir.isDirectory()){
                File zoneInfoMapping = new File(m_timezoneDirectory +m_fileSeparator+"zi"+m_fileSeparator+"ZoneInfoMappings");
                Logger.println("ZoneInfoMappings file "+zoneInfoMapping.getAbsolutePath());
                if(!zoneInfoMapping.exists())
                {
                    Logger.println("ZoneInfoMappings File "+zoneInfoMapping.getAbsolutePath() +" doesn't exist in the TimeZoneInfo Directory.");
                    Logger.flush();
                    setTimeZoneInfoExists(false);
                    return;
                }
                else{
                    setTimeZoneInfoExists(true);
                    return;
                }
            }
            else{
                Logger.println("zi Directory "+zoneInfoDir.getAbsolutePath() + " doesn't exist in the TimeZoneInfo Directory.");
                Logger.flush();
                setTimeZoneInfoExists(false);
                return;
            }
        }
        else if(getJavaVersion().equals("1.3.1")){
            File timeZoneClass = new File(m_timezoneDirectory+m_fileSeparator+"java"+m_fileSeparator+"util"+m_fileSeparator+"TimeZone.class");
            Logger.println("TimeZone.class path "+timeZoneClass.getAbsolutePath());
            // TimeZone.class is tested before Version, so a missing class file fails validation
            // even when Version is present.
            if(!timeZoneClass.exists())
            {
                Logger.println("1.3.1 TimeZone.class "+timeZoneClass.getAbsolutePath() +" doesn't exist in the TimeZoneInfo Directory.");
                Logger.flush();
                setTimeZoneInfoExists(false);
                return;
            }
            else
            {
                File versionFile = new File(m_timezoneDirectory+m_fileSeparator+"Version");
                Logger.println("1.3.1 Version file "+versionFile.getAbsolutePath());
                if(!versionFile.exists())
                {
                    Logger.println("1.3.1 Version File "+versionFile.getAbsolutePath() +" doesn't exist in the TimeZoneInfo Directory.");
                    Logger.flush();
                    setTimeZoneInfoExists(false);
                    return;
                }
                else{
                    setTimeZoneInfoExists(true);
                    return;
                }
            }
        }
        else if(getJavaVersion().equals("1.2.2"))
        {
            File timeZoneClass = new File(m_timezoneDirectory + m_fileSeparator+"1.2.2"+m_fileSeparator+"java"+m_fileSeparator+"util"+m_fileSeparator+"TimeZone.class");
            Logger.println("TimeZone.class path "+timeZoneClass.getAbsolutePath());
            if(!timeZoneClass.exists())
            {
                Logger.println("1.2.2 TimeZone.class "+timeZoneClass.getAbsolutePath() +" doesn't exist in the TimeZoneInfo Directory.");
                Logger.flush();
                setTimeZoneInfoExists(false);
                return;
            }
            else
            {
                File versionFile = new File(m_timezoneDirectory+m_fileSeparator+"1.2.2"+ m_fileSeparator+"Version");
                Logger.println("Version file "+versionFile.getAbsolutePath());
                if(!versionFile.exists()){
                    Logger.println("1.2.2 Version File "+versionFile.getAbsolutePath() +" doesn't exist in the TimeZoneInfo Directory.");
                    Logger.flush();
                    setTimeZoneInfoExists(false);
                    return;
                }
                else{
                    setTimeZoneInfoExists(true);
                    return;
                }
            }
        }
    }

    public void setTimeZoneInfoExists(boolean exists)
    {
        m_tzInfoExists =exists;
    }

    /**
     * Read by the full constructor to decide whether to fetch the update version.
     */
    public boolean TimeZoneInfoExists()
    {
        return m_tzInfoExists;
    }

    /**
     * Returns true only when both versions were found and the update is not greater under
     * String.compareTo, which compares character by character. With update "tzdata2007k" and
     * current "tzdata2007f", 'k' is greater than 'f', so the result is positive and the method
     * returns false because the installed data is older. Equal strings give 0 and true.
     */
    public boolean isTimeZoneVersionUptodate()
    {
        Logger.println("updateVersion - "+m_updateVersion);
        Logger.println("currentVersion - "+m_currentVersion);
        if(m_updateVersion != null && m_currentVersion != null){
            if(m_updateVersion.compareTo(m_currentVersion) > 0){
                return false;
            }
            else
                return true;
        }
        // Either version missing counts as not up to date.
        return false;
    }
}
