/*
 * Finds Java installations on disk and rewrites their time-zone data, either from the console or
 * while driving a Swing window. run picks the mode from nogui. Console mode either discovers, by
 * reading ../DirectorySearch.txt, walking the disk or the listed directories and writing
 * ../SDKList.txt, or patches, by reading ../SDKList.txt back and calling
 * updateTimeZoneInformation. Window mode walks every root and patches what it finds.
 * searchDirectories recurses through the tree and hands marker files to validateandAddSDK, which
 * adds installation roots to the shared m_SDKList. m_excludeDirectoryList must be filled before
 * any walk starts, because every visited path is checked against it.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JOptionPane;

public class JTZUNonInteractiveWorkerThread extends Thread
{
	
	/**
	 * The text "true" (any case) selects console mode in run. Elsewhere, null or "false" means the
	 * window is present and gets status and list updates.
	 */
	String 					nogui;
	/**
	 * Checked only in console mode: "true" (any case) runs discovery and any other value runs
	 * patching.
	 */
	String					discoveronly;
	/**
	 * From os.name. Its prefix picks the library marker names, turns on case-insensitive path
	 * comparison, and turns on the SunOS/HP-UX marker rules.
	 */
	String                  m_osName;
	String                  m_fileSeparator;
	String                  beginMessage;
	String					endMessage;
    /**
     * Marker jar names. A file with one of these names is only accepted when it sits in a
     * directory named lib.
     */
    String                  m_searchJarFileName;
	/**
	 * Platform library names set by initialize. The first two are markers; the _2 name is only
	 * checked as a companion file beside them in bin.
	 */
	String                  m_searchLib131FileName;
	String                  m_searchLib122FileName;
    String                  m_searchLib122FileName_2;
    /**
     * Directory name used as a marker only on SunOS and HP-UX.
     */
    String                  m_searchTimeZoneDirName;
    String                  m_searchJar60FileName; 

    /**
     * Filled lazily by detectMappedDrives on the first isMappedDrive call. Keys are a drive token
     * plus the separator, such as "Z:\". If detection finds nothing, this stays null and detection
     * runs again for the next root.
     */
    Hashtable               m_mappedDrives = null;
    /**
     * Installation root directories, kept free of duplicates by addSDKDirectory. It is filled
     * during the walk or from SDKList.txt, and then read by the writer and the updater.
     */
    Vector					m_SDKList;
    /**
     * Java launcher files seen during the walk. Console discovery prints them but never uses them.
     */
    Vector                  m_JavaExecutableList;
    /**
     * Stays null until a '-' line or the window-mode /proc rule adds an entry. A path equal to or
     * below any entry is not searched.
     */
    Vector					m_excludeDirectoryList = null;
	/**
	 * Set only by the window constructor. showMessage and the status and list updaters dereference
	 * it, so they need that constructor.
	 */
	JTZUNonInteractive		jtzuNonInteractive;
    /**
     * Static, so the count carries over between instances. It counts visited directories only to
     * throttle progress output to every 200th one.
     */
    static long				count = 0;
    /**
     * Set to the directory whose entries are being listed. An entry equal to it is skipped.
     */
    File					m_previousDir;
	/**
	 * Shared log writer. Every block of output ends with a flush so the log stays current during
	 * long walks.
	 */
	PrintWriter				Logger;
	
	/**
	 * Console form of the constructor. The two flag strings are kept as given and read later by
	 * run and the mode methods.
	 */
	JTZUNonInteractiveWorkerThread(String nogui, String discoveronly, PrintWriter Logger)
	{
		this.nogui = nogui;
		this.discoveronly  =  discoveronly;
		this.Logger = Logger;
		initialize();		
   	}
	
	/**
	 * Window form of the constructor. Both flags are forced to "false", so run takes the window
	 * path and every status and list update goes to the given window.
	 */
	JTZUNonInteractiveWorkerThread(JTZUNonInteractive jtzuNonInteractive, PrintWriter Logger)
	{
		this.nogui = "false";
		this.discoveronly = "false";
		this.Logger = Logger;		
		this.jtzuNonInteractive = jtzuNonInteractive;
		initialize();
	}
		
	/**
	 * Must run before any search. It creates the two result lists and sets the marker names that
	 * searchDirectories and validateandAddSDK compare entry names against.
	 */
	private void initialize()
	{
			m_SDKList						=	new Vector();
			m_JavaExecutableList 			=   new Vector();
			beginMessage                    =   "-----------------------Non-interactive Mode Started---------------------";
			endMessage						=	"--------------------------------xxxxxxx---------------------------------";
			
			m_osName 						= 	System.getProperty("os.name");
			m_fileSeparator				 	=   System.getProperty("file.separator");
			m_searchJarFileName 			=   "core.jar";
			m_searchJar60FileName           =   "ibmxmlcrypto.jar"; 
			
			// Windows and OS/2 use .dll names, AIX uses .a archives, and every other system falls
			// back to .so shared objects.
			if (m_osName.startsWith("Windows") || m_osName.startsWith("OS/2"))
			{
				m_searchLib131FileName 		= 	"orb.dll";
				m_searchLib122FileName  	=   "math.dll";
				m_searchLib122FileName_2	=   "xhpi.dll";
			}
			else if (m_osName.startsWith("AIX"))
			{
				m_searchLib131FileName 		= 	"liborb.a";
				m_searchLib122FileName 		= 	"libmath.a";
				m_searchLib122FileName_2 	= 	"libxhpi.a";
			}
			else
			{
				m_searchLib131FileName 		= 	"liborb.so";
				m_searchLib122FileName 		= 	"libmath.so";
				m_searchLib122FileName_2	= 	"libxhpi.so";
			}
			
			m_searchTimeZoneDirName 		=   "zi";										
			Logger.println("JarFileName = " + m_searchJarFileName + "Jar60FileName = " + m_searchJar60FileName + 
							" Lib131FileName = " + m_searchLib131FileName + " Lib122FileName = " + m_searchLib122FileName 
							+ " Lib122FileName2 = " + m_searchLib122FileName_2 + " TimeZoneDirName = " + m_searchTimeZoneDirName );
			Logger.flush();
					
	}
	
	/**
	 * Opens a modal dialog parented on the window. The worker thread waits until the user
	 * dismisses it.
	 */
	public void showMessage(String message, String type, int displayType)
	{
		JOptionPane.showMessageDialog(jtzuNonInteractive, message, type, displayType);
	}
	
	
	/**
	 * Revalidate and repaint are called so the new text shows while the long walk is still
	 * running.
	 */
	public void updateStatus(String message)
	{
		jtzuNonInteractive.getStatusTF().setText(message);
		jtzuNonInteractive.getStatusTF().revalidate();
		jtzuNonInteractive.getStatusTF().repaint();
	}
		   
	/**
	 * Hands the whole vector to the list each time, so the list always shows every root found so
	 * far.
	 */
	public void updateJavaListBox(Vector SDKList)
	{
			jtzuNonInteractive.getJavaListBox().setListData(SDKList);
			jtzuNonInteractive.getJavaScrollPane().revalidate();
			jtzuNonInteractive.getJavaScrollPane().repaint();   
	}
	
	public void updateUpdatedJavaListBox(Vector SDKList)
	{
			jtzuNonInteractive.getUpdatedJavaListBox().setListData(SDKList);
			jtzuNonInteractive.getUpdatedJavaScrollPane().revalidate();
			jtzuNonInteractive.getUpdatedJavaScrollPane().repaint();   
	}
	
	/**
	 * Thread entry point. Any exception that escapes a mode is printed and logged, and then the
	 * thread ends.
	 */
	public void run() 
	{
		
		try 
		{
				// Only the text "true" selects console mode; null or any other value takes the
				// window path.
				if (nogui != null && nogui.equalsIgnoreCase("true"))
				{
					startNonInteractiveMode();
				}
				else
				{
					startGUINonInteractiveMode();
				}								
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			System.out.println("Error occurred - " + " " + e.getMessage());
			Logger.println("Error occurred - " + e.getMessage());			
			Logger.flush();
		}
	}
		
	private void startNonInteractiveMode()
	{			
			if (discoveronly != null && discoveronly.equalsIgnoreCase("true"))
			{
					// Becomes true when the file is missing, when it is empty, or when its first
					// non-blank line is exactly "all".
					boolean searchAll = false;					
					System.out.println("\n\n*********** Command-Line 'Discover Only' Mode Started ***********");
					System.out.println("'Discover Only' Mode: \n\t In this mode, the tool will search for " +
									"Java installations in the directories specified in DirectorySearch.txt and print " +
									"the Java installations detected and their respective time zone version to " +
									"the file SDKList.txt\n");					
																									
					Vector directoryList						=	null;					
     				BufferedReader reader 	= null;     				
					// Resolved against the parent of the working directory, the same place
					// SDKList.txt is written.
					File file 		= new File(".." + m_fileSeparator + "DirectorySearch.txt" );
     				if (!file.exists())
					{
						System.out.print("DirectorySearch.txt file doesn't exist.");
						Logger.print("DirectorySearch.txt file doesn't exist.");
						Logger.flush();
						searchAll = true;
					}
					else
					{	
						 	Logger.println("Scanning DirectorySearch.txt file...");
							Logger.flush();
							
							System.out.println("Scanning DirectorySearch.txt file...");
							
	                         try 
	                         {							
				      			  						
			     					reader = new BufferedReader( new FileReader( file ) );
									String line = null;
									// An empty file returns null here and falls to the else branch
									// further down, which sets searchAll.
									if ( ( line = reader.readLine() ) != null  )
									{
										line = line.trim();
										// Leading blank lines are skipped, so the first non-blank
										// line decides between the "all" mode and the
										// directory-list mode.
										while( line != null && line.length() <= 0 )
				 	 					{
											line = reader.readLine().trim();
				 	 					}
										
										// The comparison is case-sensitive and made after
										// trimming. Under "all", the following lines may only add
										// exclusions.
										if (line.equals("all"))
										{
											searchAll = true;
											System.out.println("DirectorySearch.txt file contains \n" +	line);
											Logger.println("DirectorySearch.txt file contains \n" + line);                     				
											Logger.flush();
											while( ( line = reader.readLine() ) != null)
											{
                     									
												line = line.trim();						
             
												if (line.length() > 0)
												{
													Logger.println("line = " + line);												
													System.out.println(line);
													if (line.charAt(0) == '-')
													{											
																								
														// The sign is dropped but the rest is not trimmed
														// again. For example, "- /opt/old" gives "
														// /opt/old", which is unlikely to exist and is
														// reported invalid.
														String directoryName = line.substring(1);
														Logger.println("directoryName = " + directoryName);
														File dir = new File(directoryName);
														// Only existing directories are kept; anything else
														// is logged as invalid and dropped.
														if (dir.exists() && dir.isDirectory())
														{
																if (m_excludeDirectoryList == null)
																{
																	m_excludeDirectoryList = new Vector();
																}
																m_excludeDirectoryList.add(dir);
																Logger.println(dir);																																									
														}
														else
														{
															Logger.println("Exclude Directory specified -> " + dir + " is invalid");
															System.out.println("Exclude Directory specified -> " + dir + " is invalid");														
														}
		
													}
													else if ( line.charAt(0) == '+')
													{	
														Logger.println("Since there exists 'all' keyword, the above line prefixed with '+' is considered invalid and ignored.");
														System.out.println("Since there exists 'all' keyword, the above line prefixed with '+' is considered invalid and ignored.");
													}							
													else
													{
														Logger.println("The above line is neither prefixed by '+' nor by '-', hence it is considered invalid and ignored.");
														System.out.println("The above line is neither prefixed by '+' nor by '-', hence it is considered invalid and ignored.");
													}                    											               
												}
                     									
											}	
									
											Logger.flush();																		
										}
										else
										{
                     				
											System.out.println("DirectorySearch.txt file contains");
											Logger.println("DirectorySearch.txt file contains");										
											Logger.flush();
											// A do-while is used so the first non-blank line,
											// already read, is handled like the rest before
											// reading continues.
											do                     			
											{
														line = line.trim();						
             
														if (line.length() > 0)
														{
															Logger.println("line = " + line);												
															System.out.println(line);
															if (line.charAt(0) == '-')
															{											
																								
																String directoryName = line.substring(1);
																Logger.println("directoryName = " + directoryName);
																File dir = new File(directoryName);
																if (dir.exists() && dir.isDirectory())
																{
																	if (m_excludeDirectoryList == null)
																	{
																		m_excludeDirectoryList = new Vector();
																	}
									 								m_excludeDirectoryList.add(dir);
																	Logger.println(dir);																																									
																}
																else
																{
																	Logger.println("Exclude Directory specified -> " + dir + " is invalid");
																	System.out.println("Exclude Directory specified -> " + dir + " is invalid");
																}
		
															}
															else if ( line.charAt(0) == '+')
															{																
																// A '+' line such as "+/usr/java" becomes a search
																// root, and only if that directory exists.
																String directoryName = line.substring(1);
																File dir = new File(directoryName);
																if (dir.exists() && dir.isDirectory())
																{
																	if (directoryList == null)
																	{
																			directoryList = new Vector();
																	}
									 								directoryList.add(dir);
																	Logger.println(dir);	
																}
																else
																{
																	Logger.println("Search Directory specified -> " + dir + " is invalid");
																	System.out.println("Search Directory specified -> " + dir + " is invalid");
																}																                    											                                   
															}
															else
															{
																Logger.println("The above line is neither prefixed by '+' nor by '-', hence it is considered invalid and ignored.");
																System.out.println("The above line is neither prefixed by '+' nor by '-', hence it is considered invalid and ignored.");
															}                    											
   											
														}
                     									
                     								                     									
											}
											while ( ( line = reader.readLine() ) != null);
											
											Logger.flush();
										}
							}
							else
							{	 searchAll = true;
							}
						}
						catch (Exception e) 
						{
							Logger.println("Error occurred while reading DirectorySearch.txt " + e.getMessage());							
							Logger.flush();
							System.out.println("Error occurred while reading DirectorySearch.txt " + e.getMessage());
							e.printStackTrace();
						}
						finally 
 						{ 
 							try 
 							{ 
 								if (reader != null)
 								reader.close(); 
 							} 
 							catch (IOException io) 
 							{ 
  								Logger.println("Error occurred while closing the file DirectorySearch.txt " + io.getMessage());
								Logger.flush();
								System.out.println("Error occurred while closing the file  DirectorySearch.txt " + io.getMessage());
								io.printStackTrace();
 							} 
 						} 
                    	
					}
                    if (searchAll) 
					{
							// The message only reports whether exclusions exist; both branches run
							// the same whole-disk walk.
							if (m_excludeDirectoryList != null)
							{
								System.out.println("The tool will search the entire hard disk for SDK/JREs except any excluded directories specified.");
								Logger.println("The tool will search the entire hard disk for SDK/JREs except any excluded directories specified.");
							}
							else
							{
								System.out.println("The tool will search the entire hard disk for SDK/JREs.");
								Logger.println("The tool will search the entire hard disk for SDK/JREs.");
							}
							searchHardDisk();
			
							System.out.println(endMessage);

							System.out.println("The following java executables were found on the system ..");							
							Logger.println("The following java executables were found on the system ..");	 
							
							for (int i = 0; i < getJavaExecutableList().size(); i++)
							{
									System.out.println(getJavaExecutableList().get(i));
									Logger.println(getJavaExecutableList().get(i));
							}
							
							System.out.println(endMessage);
							Logger.println(endMessage);
							Logger.flush();
                
							// With no roots found, SDKList.txt is not rewritten, so any file left
							// from an earlier run stays as it was.
							if (getSDKList().size() == 0) 
							{
									Logger.println("\nThere were no SDKs found to patch in this system.");                     	
									Logger.println(endMessage);
									Logger.flush();
									System.out.println("\nThere were no SDKs found to patch in this system.");
									System.out.println(endMessage);
							} 
							else 
							{
										writeSDKListtoFile();
										System.out.println(endMessage);
										Logger.println(endMessage);
										Logger.flush();
							}  															                                                                          
											                                   
					}                        
					else                 
					{	//Anything besides all
							// No valid '+' directory was found. The message says whether only
							// exclusions were given, and no search runs.
							if (directoryList == null)
							{								
								if (m_excludeDirectoryList == null)
								{
									System.out.println("The DirectorySearch.txt file contains no or invalid directories. Please enter proper directory names in DirectorySearch.txt and re-run the tool.");
									Logger.println("The DirectorySearch.txt file contains no or invalid directories. Please enter proper directory names in DirectorySearch.txt and re-run the tool.");
									System.out.println(endMessage);
									Logger.println(endMessage);
									Logger.flush();
								}
								else
								{
									System.out.println("The DirectorySearch.txt file contains only the directories to be skipped/excluded. Please enter the directory names that you want to search or all keyword to search the entire hard disk in DirectorySearch.txt and re-run the tool.");
									Logger.println("The DirectorySearch.txt file contains only the directories to be skipped/excluded. Please enter the directory names that you want to search or all keyword to search the entire hard disk in DirectorySearch.txt and re-run the tool.");
									System.out.println(endMessage);
									Logger.println(endMessage);
									Logger.flush();
								}
								 
								return;
							}        
							else if (directoryList != null && directoryList.size() > 0)
							{
								System.out.println("The tool will search the user specified directories for SDK/JREs and skip any excluded directories.");
                    			Logger.println(" The tool will search the user specified directories for SDK/JREs and skip any excluded directories.");																
								searchUserSpecifiedDirectories(directoryList);
								
								System.out.println(endMessage);

								System.out.println("The following java executables were found on the system ..");
								Logger.println("The following java executables were found on the system ..");
								
								for (int i = 0; i < getJavaExecutableList().size(); i++)
								{
									System.out.println(getJavaExecutableList().get(i));
									Logger.println(getJavaExecutableList().get(i));
								}

								System.out.println(endMessage);
								Logger.println(endMessage);	

								Logger.flush();

								if (getSDKList().size() == 0)
								{
									Logger.println("There were no SDKs to patch found in this system.");
									Logger.flush();
									System.out.println("There were no SDKs to patch found in this system.");								
								}
								else
								{
									writeSDKListtoFile();
									System.out.println(endMessage);
									Logger.println(endMessage);
									
									Logger.flush();
								}
							}
					}           
					
					// Discovery ends here and never patches anything.
					return;
			}
			
						
			System.out.println("\n\n*********** Command-Line 'Patch' Mode Started ***********");
			System.out.println("'Patch' Mode: \n\t In this mode, the tool patches each of the " +
									 		"Java installations listed in SDKList.txt with the new time zone information.\n"); 
			System.out.println("*********** WARNING MESSAGE ***********");			
			System.out.println("Warning - Applying IBM product maintenance which contains down level time zone data will remove the updates applied by this tool.  In such cases you will need to re-run this tool to restore the time zone data to the latest level. Updates made to the Java time zone data by this tool are not managed by any of the formal change control mechanisms for servicing IBM software products." + "\n");			
						
			// Unless the silentpatch property is set to something other than "false", the tool
			// waits for the user. System.in.read returns after one byte, which the Enter key
			// supplies.
			String silentpatch =  System.getProperty("silentpatch");
			if (silentpatch == null || silentpatch.equalsIgnoreCase("false")){
						System.out.println("Pause...Press Enter key to continue");	
						try{
							System.in.read();
						}catch(Exception e){
							Logger.println("Exception occurred while reading input from console - " + e.getMessage());
							 e.printStackTrace();	
						}
			}			
						            
			File file = new File(".." + m_fileSeparator + "SDKList.txt" );
			if (file.exists())
			{		
					Logger.println("SDKList.txt file exists");
					Logger.flush();
					System.out.println("SDKList.txt file exists");
					
					BufferedReader reader = null;
					try
					{												
							reader = new BufferedReader( new FileReader( file ) );
							String line = null;
							boolean firstTime = true;
							while ( ( line = reader.readLine() ) != null  )
							{   									
									// A blank line gives no tokens and is skipped. The version
									// column that writeSDKListtoFile writes after the tab is
									// ignored.
									StringTokenizer tokenizer = new StringTokenizer(line,"\t");																										
									String javaVersion = "";
									// only the first tab-separated column holds the SDK directory
									if( tokenizer.hasMoreTokens() )
									{									
												// The header is printed once, just before the first
												// listed directory.
												if (firstTime == true)
												{
													Logger.println("List of SDKs from the file " + file.getAbsolutePath());
													System.out.println("List of SDKs from the file " + file.getAbsolutePath());
													firstTime = false;
												}
												String sFile = tokenizer.nextToken();
												File f = new File(sFile);
												Logger.println(f);
												System.out.println(f);
												// Entries are not checked here. Console patching
												// validates each directory later, in
												// updateTimeZoneInformation.
												addSDKDirectory(f);       																																																
									}
  							}
  							
  							// Reached only after the whole file is read; an empty or all-blank
  							// file patches nothing.
  							if (getSDKList().size() == 0)
  							{
  									Logger.println("There were no SDKs found in SDKList.txt.");
									Logger.println(endMessage);
				                    Logger.flush();
	      							System.out.println("There were no SDKs found in SDKList.txt.");
	      							System.out.println(endMessage);
	    				
  							}
  							else
  							{
                    				Logger.println(endMessage);
                    				System.out.println(endMessage); 
                    				Logger.println("\nThe tool will now update the SDK/JREs detected with new timezone information, if applicable.\n");
									Logger.flush();
									System.out.println("\nThe tool will now update the SDK/JREs detected with new timezone information, if applicable.\n");
									updateTimeZoneInformation();
									    
  							}				
							
					}
					catch (Exception e) 
					{
							Logger.println("Error occurred while reading SDKList.txt " + e.getMessage());							
							Logger.flush();
							System.out.println("Error occurred while reading SDKList.txt " + e.getMessage());
							e.printStackTrace();
					}
					finally 
 					{ 
 							try 
 							{ 	
 									if (reader != null)
 									reader.close(); 
 							} 
 							catch (IOException io) 
 							{ 
  									Logger.println("Error occurred while closing the file SDKList.txt " + io.getMessage());
									Logger.flush();
									System.out.println("Error occurred while closing the file  SDKList.txt " + io.getMessage());
									io.printStackTrace();
 							} 
 					} 
			}
			else
			{
					// Patch mode needs the list that discovery writes, so without the file nothing
					// is patched.
					System.out.println("The SDKList.txt file doesn't exist. Please re-run the tool with -Ddiscoveronly=true option to generate the list of SDKs.");
					Logger.println("The SDKList.txt file doesn't exist. Please re-run the tool with -Ddiscoveronly=true option to generate the list of SDKs.");
					System.out.println();
					System.out.println(endMessage);
					Logger.println(endMessage);	
					Logger.flush();			
			}
  }
				
	//GUI
	private void startGUINonInteractiveMode()
	{	
			
			// Window mode reads no DirectorySearch.txt and always walks the whole disk.
			System.out.println("-----------------------Non-interactive Mode Started-------------------------");
			if (m_osName.startsWith("Windows") || m_osName.startsWith("OS/2"))
			{
				//Do nothing
			}
			else
			{
				if (m_excludeDirectoryList == null)
				{
					m_excludeDirectoryList = new Vector();					
				} 
				// On systems other than Windows and OS/2, /proc is excluded so the walk stays out
				// of the process pseudo-filesystem.
				File procDirectory = new File("/proc");
				m_excludeDirectoryList.add(procDirectory);
			}
			
			searchHardDisk();

		
			if (getSDKList().size() == 0)
			{
					showMessage("There were no SDK/JREs found in this system.", "INFORMATION", JOptionPane.INFORMATION_MESSAGE);
					Logger.println("There were no SDKs found in this system.");
					Logger.flush();
					System.out.println("There were no SDKs found in this system.");
			}
			else
			{				
					Logger.println("\nThe tool will now update the SDK/JREs detected with new timezone information, if applicable.\n");
					Logger.flush();
					System.out.println("\nThe tool will now update the SDK/JREs detected with new timezone information, if applicable.\n");
					updateTimeZoneInformation();
 			}			
	}	
	
	private void searchHardDisk()
	{
		
			// On Windows and OS/2, roots that "net use" reports as mapped are skipped, so network
			// shares are not walked. For example, with roots C:\ and Z:\ where Z: is mapped, only
			// C:\ is searched. On other systems, the short-circuit means isMappedDrive is never
			// called.
			File[] roots = File.listRoots();
			for(int i = 0;i < roots.length ; ++i)
			{
				if(!(m_osName.startsWith("Windows") || m_osName.startsWith("OS/2")) || !isMappedDrive(roots[i]))
				{
					searchDirectories(roots[i]);
				}
                else
				{
						Logger.println("Skipping the Mapped Drive - " + roots[i]);
						System.out.println("Skipping the Mapped Drive - " + roots[i]);
				}
             
			}            

			Logger.flush();
			
	}


	/**
	 * Each listed directory is dropped when it equals or lies below any exclusion. An exclusion
	 * deeper inside a listed directory is instead caught by searchDirectories while it walks.
	 */
	private void searchUserSpecifiedDirectories(Vector directoryList)
	{		
		
			for (int i = 0; i < directoryList.size(); i++)
			{
					boolean isExcluded = false;
					
					if (m_excludeDirectoryList != null)
					{			

							String searchDirectoryAbsolute = ((File)directoryList.get(i)).getAbsolutePath();							
							
							for (int j = 0; j < m_excludeDirectoryList.size(); j++) 
							{
								String excludeDirectoryAbsolute = ((File)m_excludeDirectoryList.get(j)).getAbsolutePath();
								if (m_osName.startsWith("Windows") || m_osName.startsWith("OS/2"))
								{
									// Windows and OS/2 paths are compared in lower case. For
									// example, "+C:\Java\jdk" with "-c:\java" counts as excluded.
									searchDirectoryAbsolute = searchDirectoryAbsolute.toLowerCase();
									excludeDirectoryAbsolute = excludeDirectoryAbsolute.toLowerCase();
								}								
								// The loop does not stop at the first match, so every matching
								// exclusion is logged.
								if (isSubDirectory(searchDirectoryAbsolute,excludeDirectoryAbsolute) == true)
								{
									Logger.println(searchDirectoryAbsolute + " is excluded from searching.");
									System.out.println(searchDirectoryAbsolute + " is excluded from searching.");
									isExcluded = true;
								}
							}
					}
                    
					if (isExcluded == false)
					{
							Logger.println("Searching Directory - " + directoryList.get(i));
							System.out.println("Searching Directory - " + directoryList.get(i));
							searchDirectories((File)directoryList.get(i));
					}	
			}

			Logger.println(endMessage);
			Logger.flush();	
						
	}
	

	private void writeSDKListtoFile()
	{
			
			PrintWriter writer = null;
			try 
			{						
					// FileWriter without append mode truncates the file, so the list is replaced
					// rather than added to.
					writer = new PrintWriter(new FileWriter("..".concat(m_fileSeparator).concat("SDKList.txt")));
					System.out.println();
					System.out.println("List of SDK/JREs found that are valid for patching ..");
					
					for (int k = 0; k < getSDKList().size(); k++) 
					{
								// Each line is the root, a tab, and either the current time-zone
								// version or "requires patching" when the check returns null.
								// Patch mode reads back only the part before the tab.
								String timeZoneVersion = (new JTZUVersionCheck((File)getSDKList().get(k), Logger)).retrieveCurrentTZVersion();
								if (timeZoneVersion == null)
								{
									timeZoneVersion = "requires patching";
								}
								System.out.println(getSDKList().get(k) + "\t" + timeZoneVersion);
								writer.println(getSDKList().get(k) + "\t" + timeZoneVersion);
					}											
			}
			catch (Exception e) 
			{
					Logger.println("Error while creating or writing the list of SDKs to SDKList.txt " + e.getMessage());
					Logger.flush();
					System.out.println("Error while creating or writing the list of SDKs to SDKList.txt " + e.getMessage());
					e.printStackTrace();
			}
			finally 
			{ 
 					// Closing runs even after a write error, so whatever lines were written before
 					// the error are kept.
 					try 
 					{ 
 						if (writer != null)
 						writer.close(); 
 					} 
 					catch (Exception e) 
 					{ 
  						Logger.println("Error occurred while closing the file SDKList.txt after writing  " +  e.getMessage());
 						Logger.flush();
 						System.out.println("Error occurred while closing the file SDKList.txt after writing " +  e.getMessage());
						e.printStackTrace();
 					} 
 			} 
	}
	
	
	/**
	 * Patches the roots in list order and counts results by the text the updater returns. The
	 * exact success sentence counts as an update, an "ERROR" prefix counts as an error, and any
	 * other text counts as neither. A final summary goes to the console, or to dialogs in window
	 * mode.
	 */
	private void updateTimeZoneInformation()
	{
		
			
        	//Call JTZUUpdater
         File tzDirectory = new File(".");
         Vector updatedJavaList = new Vector();
         int updateCount = 0;
         int errorCount = 0;         
         
         if ( getSDKList().size() > 0)
         {
         			
         			JTZUUpdater updater = null;
         					         			         				
     				for (int i=0; i<getSDKList().size(); i++)
     				{
     					System.out.println(getSDKList().get(i));
     					
     					boolean isValid = false;
     					            			
            			// Window mode only posts a status line. Console mode checks the directory
            			// first, because its list comes from a file that may be stale.
            			if (nogui == null || nogui.equalsIgnoreCase("false"))
						{
     			     		updateStatus("Attempting to update " + getSDKList().get(i));
						}
                		else
                		{	//CMD
                			isValid = JTZUJavaManager.validateJavaInstallationDirectory((File)getSDKList().get(i), m_osName, m_fileSeparator, Logger);
                			if (isValid == false)
                			{								
								Logger.println(getSDKList().get(i) + " The Java installation Directory is invalid.");
								System.out.println("The above Java installation Directory is invalid. ");
								System.out.println(endMessage);
								Logger.println(endMessage);    		 
								// An invalid directory is skipped without adding to either
								// counter, so it is missing from the error summary.
								continue;
							}
                		}               		
                		
            			updater = new JTZUUpdater((File)getSDKList().get(i), tzDirectory, m_osName, Logger);															
                    		    
                    String result = updater.updateTimeZoneInformation();   
     						System.out.println(result);
     						// The comparison is exact, so any change to the updater's success text
     						// would stop updates from being counted.
     						if (result.equals("The Java installation is updated with the new timezone information !"))
     						{
	     							updateCount++;
	     							updatedJavaList.addElement(getSDKList().get(i));
	     							if (nogui == null || nogui.equalsIgnoreCase("false"))
									{     			     		        								     
									     // The window's updated list is refreshed after every
									     // success, not once at the end.
									     updateUpdatedJavaListBox(updatedJavaList);	
									}										
     						}
     						if (result.startsWith("ERROR"))
     						{
     							errorCount++;
     						}
     						System.out.println(endMessage);
     						Logger.println(endMessage);		
                            Logger.flush(); 
                            updater = null;				
									
     				}
			
											
				if (nogui == null || nogui.equalsIgnoreCase("false"))
				{											
			     	updateStatus("Non-interactive mode is Completed.");				
				}
				
				
				// Console run: nogui is set and is not "false". When nogui is null, this branch is
				// skipped and the dialogs below are used.
				if (nogui != null && nogui.equalsIgnoreCase("false") == false)
	     		{	//CMD
	     			if (updateCount >=1 )
	     			{
	     				System.out.println();
						System.out.println("The following SDK/JREs were updated with the new timezone information.");
						Logger.println();
						Logger.println("The following SDK/JREs were updated with the new timezone information.");
						
						for (int j = 0; j < updatedJavaList.size(); j++) 
						{										
	     					System.out.println(updatedJavaList.get(j));
	     					Logger.println(updatedJavaList.get(j));     			
	     				}
	     			}
	     			if (errorCount >= 1)
					{	
						System.out.println();
						System.out.println("There were some errors while updating SDK/JREs. Please refer to LogFile.log for more information.");
						Logger.println();
						Logger.println("There were some errors while updating SDK/JREs.");						
					}
					// With no updates and no errors, possibly because every root was skipped as
					// invalid, the data is reported as up to date.
					if (updateCount == 0 && errorCount == 0)
					{
						System.out.println();
						System.out.println("The timezone information in SDK/JREs are up-to-date.");
						Logger.println();
						Logger.println("The timezone information in SDK/JREs are up-to-date.");						
					}										
					System.out.println();
					System.out.println(endMessage);
                    Logger.println(endMessage);	
					Logger.flush();
					// Return here so console mode never opens the dialogs below.
					return;
				}
				
				// Each dialog blocks until dismissed, so several outcomes appear one after
				// another.
				if (updateCount >= 1)
				{  
					showMessage("The tool updated " + updateCount + " SDK/JREs detected on the system", "INFORMATION", JOptionPane.INFORMATION_MESSAGE);	
					Logger.println();
					Logger.println("The tool updated " + updateCount + " SDK/JREs detected on the system");	
				}
				if (errorCount >= 1)
				{
					showMessage("There were some errors while updating SDK/JREs. Please refer to LogFile.log for more information.", "INFORMATION", JOptionPane.INFORMATION_MESSAGE);
					Logger.println();
					Logger.println("There were some errors while updating SDK/JREs.");
				}
				if (updateCount == 0 && errorCount == 0)
				{
					showMessage("The timezone information in SDK/JREs on the system are up-to-date","INFORMATION", JOptionPane.INFORMATION_MESSAGE);
					Logger.println();
					Logger.println("The timezone information in SDK/JREs on the system are up-to-date");
				}				
				Logger.println(endMessage);
				Logger.flush();
         }
	}
	
	
	/**
	 * Walks the tree depth-first. A directory equal to or below an exclusion is skipped entirely.
	 * For each remaining entry, symbolic links are skipped, directories are reported, checked for
	 * markers and walked, every entry is checked for a Java launcher, and, except on SunOS and
	 * HP-UX, entries with jar or library marker names go to validateandAddSDK.
	 */
	public void searchDirectories(File file)
	{
			boolean isExcluded = false;
					
			if (m_excludeDirectoryList != null)
			{									
								String directoryFileAbsolute = file.getAbsolutePath();
			
								for (int j = 0; j < m_excludeDirectoryList.size(); j++) 
								{									
										String excludeDirectoryAbsolute  = ((File)m_excludeDirectoryList.get(j)).getAbsolutePath();
										
										// Only an os.name starting with "Windows" lowercases here;
										// on OS/2 this comparison keeps its case.
										if (m_osName.startsWith("Windows"))
										{
											directoryFileAbsolute = directoryFileAbsolute.toLowerCase();
											excludeDirectoryAbsolute = excludeDirectoryAbsolute.toLowerCase();
										}																																												
										if (isSubDirectory(directoryFileAbsolute, excludeDirectoryAbsolute) == true)
										{
											isExcluded = true;
											Logger.println(file + " is excluded from searching.");
											Logger.flush();
											System.out.println(file + " is excluded from searching.");
										}
								}
			}
            
			if (isExcluded == false)
			{
						m_previousDir = file;
						// list() returns null for a plain file or an unreadable directory, and the
						// walk then just returns.
						String[] dirFiles = file.list();
	
						if (dirFiles == null)
						return;
						for (int i = 0 ; i < dirFiles.length; i++) 
						{
								String dirFile = dirFiles[i];
								File f = new File(file + m_fileSeparator + dirFile);
								isExcluded = false;
							    // Entries are skipped when they equal the directory being listed
							    // or when the entry is itself a symbolic link. This keeps the walk
							    // from following links into loops or visiting the same tree twice.
							    if (m_previousDir.equals(f) || !isNotLink(f))
							    continue;                								
							
							    if (f.isDirectory())
		    					{
		    							// Counting starts at zero, so the first directory is
		    							// reported and then every 200th one after it. Console runs
		    							// print, and window runs update the status field.
		    							if (count % 200 == 0)
		    							{
			    							if (nogui != null && nogui.equalsIgnoreCase("false") == false)
			    							{															
															System.out.println("Searching " + f);
									}
									else
									{
											updateStatus("Searching " + f);
									}
				    			}									
				    				
		    							count++;
		    							// On SunOS and HP-UX the markers are directories: the
		    							// time-zone directory and directories named after a CPU
		    							// architecture.
		    							if (m_osName.startsWith("SunOS") || m_osName.startsWith("HP-UX"))   		
    									{
                									//This is for Solaris and HP-UX only.
                									if (dirFile.equals(m_searchTimeZoneDirName))
                									{             										
                										validateandAddSDK(f);				      			
					      					}
                									if (dirFile.equals("PA_RISC") || dirFile.equals("IA64W") || dirFile.equals("sparc")
             										|| dirFile.equals("i386") || dirFile.equals("amd64"))							
						      				{		      								
             											validateandAddSDK(f);
						      				}
      					
				       					}  					
											
											// The recursion runs after the marker checks, for
											// every directory that is not a link.
											searchDirectories(f);
									  }      					
						      		
                    				
						            // Called for every entry; the check itself keeps only files.
						            checkForJavaExecutable(f);
							
							    	// On SunOS and HP-UX, only the directory markers above are
							    	// used, so the file markers below are skipped.
							    	if (m_osName.startsWith("SunOS") || m_osName.startsWith("HP-UX"))
							    	continue;
											
					    			// The _2 library is not a trigger here; validateandAddSDK
					    			// looks for it beside a matched library.
					    			if (dirFile.equals(m_searchJarFileName) || dirFile.equals(m_searchJar60FileName) ||
			    							dirFile.equals(m_searchLib131FileName) || dirFile.equals(m_searchLib122FileName))
	    					{
     								
			    								validateandAddSDK(f);
	    					}
						}
            }
    }
	
	
	/**
	 * Matches the names java and java.exe in any case and records the launcher file itself.
	 */
	private void checkForJavaExecutable(File f)
    {       
			    							
	    			if (f.isFile() && (f.getName().toLowerCase().equals("java") || f.getName().toLowerCase().equals("java.exe")))
	    			{
	    					addJavaExecutableDirectory(f);
	    			}
	    				    
    }
	
	
	/**
	 * Returns true when the canonical path equals the parent's canonical path joined with the
	 * entry's name, so a plain, unlinked entry gives true, even under a relative or linked search
	 * directory. On Windows and OS/2 the comparison ignores case. If the canonical path cannot be
	 * resolved, it returns true and the entry is still searched.
	 */
	private boolean isNotLink(File f)
	{
			try 
			{
					String canonicalName =  f.getCanonicalPath();
					// Example: for /jdk/bin/java, the parent's canonical path /jdk/bin is joined
					// with "java". If java is a link to /usr/bin/java, the canonical path differs
					// and the method returns false.
					String absoluteName = new File(f.getParentFile().getCanonicalFile(), f.getName()).getPath();
					
					if (m_osName.startsWith("Windows") || m_osName.startsWith("OS/2"))
					{
						return absoluteName.equalsIgnoreCase(canonicalName);
					}
					
					return absoluteName.equals(canonicalName);					
			} 
			catch (IOException ioe) 
			{
				// An unresolvable path counts as not a link, so the walk still enters it.
				System.err.println(ioe);
				return true;
			}
	}


	/**
	 * Duplicates are detected with File.equals, which compares path strings. The same installation
	 * reached by two different paths is added twice. In window mode, the list box is refreshed
	 * after each new root.
	 */
	private void addSDKDirectory(File directory)
	{
			
			for (int i = 0; i <getSDKList().size(); i++)
			{
					if (directory.equals(getSDKList().get(i)))
					{
						return;
					}
			}
			getSDKList().add(directory);
			if (nogui == null || nogui.equalsIgnoreCase("false"))
			{
   			    updateJavaListBox(getSDKList());
			}			
	}
	
	
	/**
	 * Uses the same linear duplicate check as addSDKDirectory, but has no window update.
	 */
	private void addJavaExecutableDirectory(File directory)
	{
			for (int i = 0; i <getJavaExecutableList().size(); i++)
			{
					if (directory.equals(getJavaExecutableList().get(i)))
					{
						return;
					}
			}
			getJavaExecutableList().add(directory);
			
	}


	/**
	 * Decides from the marker and the files around it whether the marker's grandparent is an
	 * installation root, and if so adds it. For example, /opt/java/jre/lib/core.jar has parent
	 * lib, so /opt/java/jre is accepted if /opt/java/jre/bin/java exists.
	 */
	private void validateandAddSDK(File f)
	{		
			boolean bFlag = false;
							
			File parentDirectory1 = f.getParentFile();
			File parentDirectory2 = parentDirectory1.getParentFile();
			Logger.println("parentDirectory1 - " + parentDirectory1);
			Logger.println("parentDirectory2 - " + parentDirectory2);
			Logger.flush();
   						
				
			// A jar marker only needs its parent directory to be named lib.
			if (f.getName().equals(m_searchJarFileName) || f.getName().equals(m_searchJar60FileName))
			{
					String libname = parentDirectory1.getName();
					if (libname.equals("lib"))
					{									
						bFlag = true;
					}
			}
			else if (f.getName().equals(m_searchTimeZoneDirName))
			{
				
				// The time-zone directory counts only inside lib and only with ibmorb.jar in
				// lib/endorsed or lib/ext.
				if (parentDirectory1.getName().equals("lib"))
    			{      		    					
     						File ibmorbjar = new File(parentDirectory1.getPath() + m_fileSeparator + "endorsed" + m_fileSeparator + "ibmorb.jar");
     						File ibmorbjar1 = new File(parentDirectory1.getPath() + m_fileSeparator + "ext" + m_fileSeparator + "ibmorb.jar");
     			            if (ibmorbjar.exists() || ibmorbjar1.exists())
     			            {
     			     	  		bFlag = true;
     			            }    			         
     			 }
			}
			else if (f.getName().equals(m_searchLib131FileName) || f.getName().equals(m_searchLib122FileName))
			{
					// A library marker must be in bin, with the grandparent's lib/rt.jar and the
					// companion library in bin. For example, C:\jdk\bin\orb.dll needs
					// C:\jdk\lib\rt.jar and C:\jdk\bin\xhpi.dll.
					if (parentDirectory1.getName().equals("bin"))
					{								
							String rtJarPath  = parentDirectory2 + m_fileSeparator + "lib" + m_fileSeparator + "rt.jar";
							
							String xhpiPath  = parentDirectory2 + m_fileSeparator + "bin" + m_fileSeparator + m_searchLib122FileName_2;
							
							File rtFile = new File(rtJarPath);
							File xhpiFile = new File(xhpiPath);
							
							if (rtFile.exists() && xhpiFile.exists() )
							{
								bFlag = true;
							}	
					}	
			}
			else if (f.getName().equals("PA_RISC") || f.getName().equals("IA64W") || f.getName().equals("sparc")
     						|| f.getName().equals("amd64") || f.getName().equals("i386"))     		
			  {     		    	
     						// For /jre/lib/sparc, this checks /jre/lib/endorsed. The server
     						// directory must exist and endorsed must not, before /jre is passed on
     						// for checking.
     						String endorsedDirPath = parentDirectory1 + m_fileSeparator + "endorsed";
     						// The server directory inside f itself: <parent>/<arch>/server.
     						String serverDirectoryPath = parentDirectory1 + m_fileSeparator + f.getName() + m_fileSeparator + "server";
     			            File endorsedDir = new File(endorsedDirPath);
     			            File serverDirectoryFile = new File(serverDirectoryPath);
     			            if(serverDirectoryFile.exists() && !endorsedDir.exists())
     			            {
     			            	bFlag = JTZUJavaManager.validateSunHotspotJREDirectory(parentDirectory2, m_osName, m_fileSeparator, Logger);        					
     			            }
			  }
            
			
			if (bFlag)
			{
					boolean isValid = true;
					
					// Every marker rule must also find a launcher in the grandparent's bin, named
					// java.exe on Windows and OS/2 and java elsewhere.
					String javaExecutableStringPath = parentDirectory2 + m_fileSeparator + "bin" + m_fileSeparator;
					File javaExecutableFile = null;
					if (m_osName.startsWith("Windows") || m_osName.startsWith("OS/2"))								
					{
						javaExecutableStringPath = javaExecutableStringPath + 	"java.exe";										
					}
					else
					{
						javaExecutableStringPath = javaExecutableStringPath + "java";
					}
					 
					
					javaExecutableFile = new File(javaExecutableStringPath);
					Logger.println("Javaexecutable - " + javaExecutableFile);
					Logger.flush();
					if (!javaExecutableFile.exists())
					{
						isValid = false;						
					}
				
					if (isValid)
					{
						Logger.println("Found a SDK/JRE - " + parentDirectory1.getParentFile());
						Logger.flush();
						// This is the same directory as parentDirectory2, the marker's
						// grandparent.
						addSDKDirectory(parentDirectory1.getParentFile());
					}				
					javaExecutableFile = null;
			}
			
		}		

	/**
	 * True when lhs equals rhs or rhs is one of lhs's ancestors. It climbs getParentFile without
	 * touching the disk. Whole components are compared, so /opt/java/jre is under /opt/java but
	 * /opt/javaX is not. The climb ends when getParentFile returns null at the top.
	 */
	private boolean isSubDirectory(String lhs, String rhs)
	{
			boolean value = false;  		
			File file1  = new File(lhs);
			File file2 = new File(rhs);
			if (file1.equals(file2))
			{
					value = true;
			}
			else
			{
					File temp = null;
					temp = file1.getParentFile();
					boolean iterate = true;
					while (temp != null && iterate)
					{
						if (temp.equals(file2))
						{
							value = true;
							break;
						}
						else
						{
								File temp2 = temp.getParentFile();
								if (temp2 != null && temp2.equals(temp))
								{
									iterate = false;
								}
								else
								{
									temp = temp2;
								}
						}
					}
			}
			
			return value;			
	}
 	
    /**
     * Returns the live vector, so adding to it changes the list this thread patches.
     */
    public Vector getSDKList()
    {
    		return m_SDKList;
    }
    
    public Vector getJavaExecutableList()
    {
    	return m_JavaExecutableList;
    }
    
    /**
     * Looks up the root's path string, such as "Z:\" from listRoots, against keys built as a drive
     * token plus the separator.
     */
    private boolean isMappedDrive(File f)
    {
    		boolean isMapped = false;
			if (m_mappedDrives == null)
			{
					detectMappedDrives();
			}                		

                
                
			if (m_mappedDrives != null)
			{
				String directoryPath = f.getPath();
				if (m_mappedDrives.get(directoryPath) != null)
                {
                	isMapped = true;
                    Logger.println(f + " is mapped");
                    System.out.println(f + " is mapped");
				}
                else
                {
                    Logger.println(f + " is not mapped");
				}
			}
			return isMapped;
    }
	   
	/**
	 * Runs "net use". Any whitespace-separated token ending in a colon on an output line becomes a
	 * key; the values are only a running count, and only key presence is checked. Standard output
	 * is read fully before the error stream, and waitFor runs last. On any exception the error is
	 * logged and the map keeps its current state.
	 */
	private void detectMappedDrives()
	{			
			int i = 1;
			
			String[] command = new String[2];
			command[0] = "net";
			command[1] = "use";            
                   
			try 
			{							
					// Execute through command line
					Process process = Runtime.getRuntime().exec(command);
                 
					// Read the input stream
					BufferedReader result = new BufferedReader(new InputStreamReader(process.getInputStream())); 
					String directory = null;
					while ( (directory = result.readLine()) != null) 
					{               
						Logger.println(directory);			
						
						StringTokenizer tokens = new StringTokenizer(directory, " ");
                        String token = "";
						while (tokens.hasMoreTokens())
						{
							token = tokens.nextToken();
							if (token.endsWith(":"))
							{
								if (m_mappedDrives == null)
								{
									m_mappedDrives = new Hashtable();							
								}
								// For example, a line containing the token "Z:" gives the key
								// "Z:\" on Windows, the same form that listRoots returns.
								token = token + m_fileSeparator;
								Logger.println(token + " is found to be mapped");
 								m_mappedDrives.put(token, new Integer(i++));
							}
						}                             
					}
					Logger.flush();
               
					// Read the error stream
					BufferedReader errorResult = new BufferedReader(new InputStreamReader(process.getErrorStream())); 
					String error = null;
					if (errorResult != null)
					{
						while ((error = errorResult.readLine()) != null)
						{
							Logger.println(error);
						}
						Logger.flush(); 
					}
					result.close();
					errorResult.close();
					process.waitFor();
			} 
			catch (Exception e) 
			{
					e.printStackTrace();
					System.out.println(e.getMessage());
					Logger.println(e.getMessage());
					Logger.flush();
			}
	}
}
