import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;

public class JTZUJavaManager {
	static final String JDK122="1.2.2";
	static final String JDK131="1.3.1";
	static final String JDK140ANDHIGHER="1.4";
	static final String JDK60="6.0";
	
	/**
	 * Guesses the JDK level from which marker files exist under sdkFolder and returns one of the
	 * JDK constants; every branch below replaces the initial tag text. Findings are written to
	 * writer.
	 */
	public static String getJavaVersion(File sdkFolder, String systemPlatform, String fileSeperator, PrintWriter writer)
	{
		String tag="The version driven is";
		File libraryFile1 = null; //ORB Library File
		File libraryFile2=null; // MATH library file
		File libraryFile3 = null;//XHPI Library File
		File rtJarFile=null;
		File jarFile60=null;
		
		String nativeLib1=null;
		String nativeLib2=null;
		String nativeLib3=null;
		
		String jarFile="ibmxmlcrypto.jar";
		// Any platform name not starting with Windows, OS/2 or AIX gets the .so library names.
		if (systemPlatform.startsWith("Windows") || systemPlatform.startsWith("OS/2")) {
			nativeLib1="orb.dll";
			nativeLib2="math.dll";
			nativeLib3="xhpi.dll";
		}
		else if (systemPlatform.startsWith("AIX")) {
			nativeLib1="liborb.a";
			nativeLib2="libmath.a";
			nativeLib3="libxhpi.a";
		}
		else {
			nativeLib1="liborb.so";
			nativeLib2="libmath.so";
			nativeLib3="libxhpi.so";
		}
			writer.println("SDK directory = "+sdkFolder.getPath());		
		 libraryFile1 = new File(sdkFolder.getPath()+fileSeperator+"bin"+fileSeperator+nativeLib1);
		 libraryFile2 = new File(sdkFolder.getPath()+fileSeperator+"bin"+fileSeperator+nativeLib2);
		 libraryFile3 = new File(sdkFolder.getPath()+fileSeperator+"bin"+fileSeperator+nativeLib3);
		 rtJarFile = new File(sdkFolder.getPath()+fileSeperator+"lib"+fileSeperator+"rt.jar");
			jarFile60= new File(sdkFolder.getPath()+fileSeperator+"lib"+fileSeperator+jarFile);
			writer.println("Library File of 1.3.1 = " +libraryFile1);
			writer.println("Library File of 1.2.2 = " +libraryFile2+" libFile2 = "+libraryFile3);
		    writer.println("rt jar File = " +rtJarFile);
			writer.println("jar File 60 = "+jarFile60);

			// Order matters: an install holding rt.jar plus both the math and xhpi libraries is
			// reported as 1.2.2 even if the orb library is also present, so the 1.3.1 test only
			// sees installs that failed this one.
			if (rtJarFile.exists() && (libraryFile2.exists() && libraryFile3.exists()))
			{
				tag=JDK122;
				writer.println(sdkFolder+" is 1.2.2 JDK");
				writer.flush();
			}
			else if(rtJarFile.exists() && libraryFile1.exists())
			{
				tag=JDK131;
				writer.println(sdkFolder+" is 1.3.1 JDK");
				writer.flush();
				
			}
			else if(rtJarFile.exists() && jarFile60.exists())
			{
				tag=JDK60;
				writer.println(sdkFolder+" is 6.0 JDK");
				writer.flush();
			}
			else if(rtJarFile.exists() && 
					(!libraryFile1.exists() &&
					(systemPlatform.startsWith("HP-UX") || systemPlatform.startsWith("SunOS"))))
			{
				// see whether this "rt.jar" looks more like a Sun product than an IBM one, in order to guess which vintage.
				// Under Solaris use presence of "endorsed" and/or "zi" Base directory.
				//  Presence of zi means that this is more likely to be 1.4.x than 1.3.x.
				String EndorseFolderName=sdkFolder.getPath()+fileSeperator+"lib"+fileSeperator+"endorsed";
				String Zifolder=sdkFolder.getPath()+fileSeperator+"lib"+fileSeperator+"zi";
				String ExtFolderName=sdkFolder.getPath()+fileSeperator+"lib"+fileSeperator+"ext";
				String DemoFolderName=sdkFolder.getPath()+fileSeperator+ ".." + fileSeperator +"demo";
				File extFolder = new File(ExtFolderName);
				File demoFolder = new File(DemoFolderName);
				File EndorseFolder=new File(EndorseFolderName);
				File ZiFolder=new File(Zifolder);
				if ((!EndorseFolder.exists())&& (!ZiFolder.exists()))
				{
					tag = JDK131;
					writer.println(sdkFolder+" is 1.3.1 JDK");
					// Real 1.3 likely, on Sun operating system; log whether the ext and demo folders are present
					if (extFolder.exists())
						writer.println(extFolder+" is present");
					if (demoFolder.exists())
						writer.println(demoFolder +" is present");
				}
				else {
						tag=JDK140ANDHIGHER;
						writer.println(sdkFolder+" is probably either 1.4 or 5.0 JDK");
				}
				writer.flush();
			}
			else
			{
				// Final fallback: a folder without rt.jar, or one matching none of the tests
				// above, is also reported as 1.4 or later.
				tag=JDK140ANDHIGHER;
				writer.println(sdkFolder+" is either 1.4 or 5.0 JDK");
				writer.flush();
			}

		return tag;
	}	
	
	/**
	 * Returns true only if the platform-specific checks pass and bin holds the java executable, or
	 * if the Sun HotSpot check accepts the folder, which returns early and skips the executable
	 * test.
	 */
	public static boolean validateJavaInstallationDirectory(File sdkFolder, String systemPlatform, String fileSeperator, PrintWriter writer) {
		// For SparcSolaris test against SDK or JRE?
		if (systemPlatform.startsWith("SunOS") 	|| (systemPlatform.startsWith("HP-UX"))	)  {
			File zifolder=new File(sdkFolder.getPath()+fileSeperator+"lib"+fileSeperator+"zi");
			writer.println("zi Directory = "+zifolder);
			// A zi entry that is a plain file counts the same as no zi folder.
			if ((!zifolder.exists())||(!zifolder.isDirectory())) {
				// alternative test for "Sun" JREs
				if (validateSunHotspotJREDirectory(sdkFolder, systemPlatform, fileSeperator, writer)) {
					// the installation has passed the alternative test
					return true;
				}
				writer.println("zi folder doesn't exist or is not a directory in the SDK/JRE.");
				writer.flush();
				return false;		
			}
			else {
				String orbJarFileName1=sdkFolder.getPath()+fileSeperator+"lib"+fileSeperator+"endorsed"+fileSeperator+"ibmorb.jar";
				String orbJarFileName2=sdkFolder.getPath()+fileSeperator+"lib"+fileSeperator+"ext"+fileSeperator+"ibmorb.jar";
				File orbJarFile1= new File(orbJarFileName1);
				File orbJarFile2= new File(orbJarFileName2);
				writer.println("orbJarFile1 = "+orbJarFile1);
				writer.println("orbJarFile2 = "+orbJarFile2);
				
				// ibmorb.jar in either lib/endorsed or lib/ext is enough.
				if (!(orbJarFile1.exists()||orbJarFile2.exists())) {
					writer.println("Orb Jar file doesn't exist in the SDK/JRE.");
					writer.flush();
					return false;		
				}
			}
			
		}
		else {
			String coreJarFileName=sdkFolder.getPath()+fileSeperator+"lib"+fileSeperator+"core.jar";
			String libFileName1=null;
			String libFileName2=null;
			String libFileName3=null;
			String jarFile="ibmxmlcrypto.jar";
			File JarFileCheck = new File (sdkFolder.getPath()+fileSeperator+"lib"+fileSeperator+jarFile);
			
			if (systemPlatform.startsWith("Windows") || systemPlatform.startsWith("OS/2")) {
				libFileName1 = sdkFolder.getPath()+fileSeperator+"bin"+fileSeperator+"orb.dll";
				libFileName2 = sdkFolder.getPath()+fileSeperator+"bin"+fileSeperator+"math.dll";
				libFileName3 = sdkFolder.getPath()+fileSeperator+"bin"+fileSeperator+"xhpi.dll";
			}
			else if (systemPlatform.startsWith("AIX")) {
				libFileName1 = sdkFolder.getPath()+fileSeperator+"bin"+fileSeperator+"liborb.a";
				libFileName2 = sdkFolder.getPath()+fileSeperator+"bin"+fileSeperator+"libmath.a";
				libFileName3 = sdkFolder.getPath()+fileSeperator+"bin"+fileSeperator+"libxhpi.a";
			}
			else { //Linux and other platforms
				libFileName1 = sdkFolder.getPath()+fileSeperator+"bin"+fileSeperator+"liborb.so";
				libFileName2 = sdkFolder.getPath()+fileSeperator+"bin"+fileSeperator+"libmath.so";
				libFileName3 = sdkFolder.getPath()+fileSeperator+"bin"+fileSeperator+"libxhpi.so";
			}
			
			
			File coreJarFile = new File(coreJarFileName);
			File libraryFile1=new File(libFileName1);
			File libraryFile2=new File(libFileName2);
			File libraryFile3=new File(libFileName3);
			// Any single marker passes: core.jar, ibmxmlcrypto.jar, the orb library, or the math
			// and xhpi libraries together.
			if (!(coreJarFile.exists() || JarFileCheck.exists() || libraryFile1.exists() || (libraryFile2.exists()&&libraryFile3.exists()))) {
				writer.println("Core.jar, ibmxmlcrypto.jar or the library file doesn't exist");
				writer.flush();
				return false;
			}
		}
		String executablePath = sdkFolder.getPath()+fileSeperator+"bin"+fileSeperator;
		if (systemPlatform.startsWith("Windows") || systemPlatform.startsWith("OS/2")) {
			executablePath += "java.exe";
		}
		else {
			executablePath += "java";
		}
		File javaExecutable=new File(executablePath);
		// print rather than println, so " exists." or " doesn't exist." ends the same log line.
		writer.print("JavaExecutable - "+javaExecutable);
		if (!javaExecutable.exists()) {
			writer.println(" doesn't exist.");
			writer.flush();
			return false;
		}
		else {
			writer.println(" exists.");
			writer.flush();
			return true;
		}
		
	}	
	
	
	
	// Method to test whether a Sun HotSpot JRE looks like an IBM customisation of one, or not

	static boolean validateSunHotspotJREDirectory(File jreDir, String systemPlatform, String fileSeperator, PrintWriter writer) {
		// br stays null unless the license file is actually opened, which the null test in the
		// finally block relies on.
		BufferedReader br = null;
		// a quick check on a couple of things about the specified tree for a "Sun" installation ...
		String FullPathToParent = jreDir.getParent()+fileSeperator;
		// Paths are rebuilt from parent plus name. Here ext and endorsed sit directly under jreDir
		// rather than under lib, and demo is looked for one level above jreDir.
		String demoFolderName=FullPathToParent+jreDir.getName()+fileSeperator+".."+fileSeperator+"demo";
		String extFolderName=FullPathToParent+jreDir.getName()+fileSeperator+"ext";
		String endorsedFolderName=FullPathToParent+jreDir.getName()+fileSeperator+"endorsed";
		String FullPathToJreLicenseFile = new String(FullPathToParent+jreDir.getName()+fileSeperator);
		String FullPathToJreSolarisLibFolder = FullPathToParent+jreDir.getName()+fileSeperator+"lib";
		// Candidate names of the license file in the JRE root, tried in order
		String[] JreLicenseFileRoots	= {	"LICENSE.TXT",	"License.txt",	"license.txt",	"LICENSE"};
		
		File demoFolder = new File(demoFolderName);
		File endorsedFolder = new File(endorsedFolderName);
		File jreLicenseFile = new File	(FullPathToJreLicenseFile+JreLicenseFileRoots[0]);
		int jreLicensePrefixIndex = 1;
		// Candidates are tried in array order and the first that exists wins. If none exists,
		// jreLicenseFile is left pointing at the last name, "LICENSE", and the exists() test
		// further down sends this case to the no-license branch.
		while	(!jreLicenseFile.exists()) {
			if (jreLicensePrefixIndex < JreLicenseFileRoots.length)
				jreLicenseFile = new File (FullPathToJreLicenseFile+JreLicenseFileRoots[jreLicensePrefixIndex++]);
			else
				break;
		}
		
		// Lib folders for the architectures of the other platform rule out an IBM installation
		String tempFolderName;
		File tempFolder;
		File extFolder;
		File ibmOrbFile;
		String ibmOrbPath;
		
		String msgPrefix = FullPathToParent+jreDir.getName()+": ";
		String msgText = msgPrefix;
		
		// Finding a lib folder named for the other platform's architectures returns false at once,
		// before anything is logged.
		if (systemPlatform.startsWith("SunOS")) {
			tempFolderName = FullPathToJreSolarisLibFolder + fileSeperator + "PA_RISC";
			tempFolder = new File(tempFolderName);
			if (tempFolder.exists()) {
				return false;	// we think no to indicate non-IBM
			}
			tempFolderName = FullPathToJreSolarisLibFolder + fileSeperator + "IA64W";
			tempFolder = new File(tempFolderName);
			if (tempFolder.exists()) {
				return false;	// we think no to indicate non-IBM
			}
		}
		else if (systemPlatform.startsWith("HP-UX")) {
			tempFolderName = FullPathToJreSolarisLibFolder + fileSeperator + "sparc";
			tempFolder = new File(tempFolderName);
			if (tempFolder.exists()) {
				return false;	// we think no to indicate non-IBM
			}
			tempFolderName = FullPathToJreSolarisLibFolder + fileSeperator + "i386";
			tempFolder = new File(tempFolderName);
			if (tempFolder.exists()) {
				return false;	// we think no to indicate non-IBM
			}
			tempFolderName = FullPathToJreSolarisLibFolder + fileSeperator + "amd64";
			tempFolder = new File(tempFolderName);
			if (tempFolder.exists()) {
				return false;	// we think no to indicate non-IBM
			}
		}
		
		// On this JRE, we can decide there is non-IBM presence when
		// we detect either an endorsed folder, suggesting probably JDK 1.4 (or later), or a demo folder one level up.
		
	if (endorsedFolder.exists()) {
			// So we can probably eliminate JDK 1.3 JRE suggestion
			writer.println(msgPrefix + " JRE structure suggests 1.4.x or later.");
			writer.flush();
			return false;	// we think no to indicate non-IBM
		}
		else if (demoFolder.exists()) {
			writer.println(msgPrefix + " JRE seems indistinguishable from that distributed from system vendor.");
			writer.flush();
			return false;	// we think no to indicate non-IBM
		} else {
			// So far no strong evidence that this JRE is other than an IBM one.
			// To get some more weight of evidence though, look for the following:
			//	ibmorb.jar within {JRE root}/ext
			//	IBM license text in JRE root
			
			extFolder = new File(extFolderName);
			ibmOrbPath = new String (extFolderName+fileSeperator+"ibmorb.jar");
			ibmOrbFile = new File (ibmOrbPath);
			// A missing ibmorb.jar is only logged and does not change the result; the license
			// check below decides it.
			if (extFolder.exists()) {
				msgText = msgText.concat("\nChecking presence of IBM ORB");
				if (!ibmOrbFile.exists()) {
					msgText = msgText.concat(": No IBM ORB located.");
					writer.println(msgText);
					writer.flush();
				}
			}

			//	Open the license file to look for the license preamble produced by IBM
			
			boolean winningCandidate = true;
			
	
			if (jreLicenseFile.exists())
			{
				try {
					String sNextLine;
					boolean sunProduct, ibmProduct;
					sunProduct = ibmProduct = false;
					String workingString = "";
	
					br = new BufferedReader(new FileReader(jreLicenseFile));
					sNextLine = br.readLine();
					while (true) {
						// Blank lines are skipped by reading ahead. A non-blank line is appended
						// and then replaced by "", so the next pass takes this branch and reads
						// on; the loop ends only when readLine returns null.
						if (sNextLine.length() <= 0) {
							sNextLine = br.readLine();
							if (sNextLine != null)
								continue;
							else
								break;
						}
						// Trimmed lines are joined with nothing between them, so a word wrapped as
						// "Micro" at one line end and "systems" at the next still matches.
						workingString = workingString.concat(sNextLine.trim());
						sNextLine = "";
					}

					if	(workingString.indexOf("Microsystems") > -1) {
						sunProduct = true;
						if	(workingString.indexOf("IBM") > -1) {
							// need to go on to parse a bit more to decide whether license text was of IBM flavour
							// Just to keep it simple, we can arguably get a pretty good handle simply by looking for few substrings in the IBM should-be preamble
							if (workingString.indexOf("licensed") + workingString.indexOf("conjunction") + workingString.indexOf("representative") > 0)
								ibmProduct = true;
							else {
								msgText = msgText.concat(" Version of IBM JRE License Notice unrecognised.");
								writer.println(msgText);
								writer.flush();
							}
						}
						else {
							msgText = msgText.concat(" Only a Sun JRE License file located. No IBM License Notice.");
							writer.println(msgText);
							writer.flush();
						}
					}
					else {
						// while the license notice does bear some kind of branding, it doesn't clearly show it to be Sun
						//	namely does not contain the word "Microsystems".
						msgText = msgText.concat(" Only a vendor's JRE License file located. No IBM License Notice.");
						writer.println(msgText);
						writer.flush();
					}
				
					// True only when the text contains both "Microsystems" and "IBM" and passes
					// the word check; every other path above leaves at least one flag false.
					winningCandidate = sunProduct && ibmProduct;
	
				} catch (Exception e) {
					// the origins of this JRE could not be determined, so it is declared non-eligible
					msgText = msgText.concat(	" No license file located."
												+ " Error occurred attempting to read license file. "
												+ e.getMessage());
					writer.println(msgText);
					writer.flush();
					
					winningCandidate = false;	// declared for clarity

					e.printStackTrace();
					
				} finally {
					// The reader is closed here whether parsing finished or threw. A failure to
					// close is only reported and does not change winningCandidate.
					try {
						if (br != null) {
							br.close();
						}
					} catch (IOException ioe) {
						writer.println("Error occurred while closing the license file " + ioe.getMessage());
						writer.flush();
						System.out.println("Error occurred while closing the license file " + ioe.getMessage());

						ioe.printStackTrace();
					}
				}	//	end of finally
	
			} else { // !jreLicenseFile.exists()
					 // here it is likely that we simply don't have a Sun flavour JRE 'cos it has no license file
				msgText = msgText.concat(" No JRE license file located. No IBM License Notice.");
				writer.println(msgText);
				writer.flush();
				winningCandidate = false;
			} // end else !jreLicenseFile.exists()	
			
			return winningCandidate;
				
		} // end else {, no suggestion of actual Sun-flavour installation
	}	// end method definition
}
