package com.taldetec.ngs.server.ver;

import com.taldetec.ngs.ezstorage.EZSConfig;
import com.taldetec.ngs.ver.util.VersionConstant;

import java.io.File;
import java.io.IOException;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Each getter first asks testingDelegate and returns its answer when it is not null; otherwise it
 * reads the version or server properties.
 */
public class AnalyzerConfig {
	
	/**
	 * Returned as text when "runThreadSec" is missing.
	 */
	static final String DEFAULT_RUN_THREAD_SEC = "5000";

	private AnalyzerConfig testingDelegate;
  
  
	private EZSConfig ezsConfig;
	private CountDownLatch testLatch;

        private String versionInstallDir;
        
        /**
         * Loaded on first use and then kept in static fields, so all instances share them and
         * later file changes are not seen.
         */
        private static Properties version_properties;
        private static Properties server_properties;
        
        private static final Log LOGGER = LogFactory.getLog(AnalyzerConfig.class);

        
        private Properties getVersionProperties() {
        if(version_properties == null)
        {
            version_properties = VersionConstant.fetchConfig(VersionConstant.VERSION_PROPERTY_FILE_NAME);
        }            
        return version_properties;
        }
        
        private Properties getServerProperties() {
        if(server_properties == null)
        {
            server_properties = VersionConstant.fetchConfig(VersionConstant.SERVER_PROPERTY_FILE_NAME);
        }            
        return server_properties;
        }
        
	public AnalyzerConfig() {
	  this.testingDelegate = null;
	}
	
	
	/**
	 * Pass a parent configuration used for test-level override.
	 * 
	 * @param inner
	 */
	public AnalyzerConfig(AnalyzerConfig inner) {
	  this.testingDelegate = inner;
	}

	/**
         * Get the project directory for the given user, organization and collaboration
         * under the project root.
         * 
         * @return
         */
        public String getProjectDir(String userName, String organization,
                String organizationId, String collaboration, String collaborationId) {
            String projectRoot = getProjectRoot();
            return makeProjectDir(userName, organization, organizationId,
                            collaboration, collaborationId, projectRoot);
        }
        
        
        /**
	 * Get the installation directory file for the analysis version binaries.
	 * 
	 * @return
	 */
	public String getInstallDir(String versionInfo) {

    String installDir = null;
    if (testingDelegate != null) {
      installDir = testingDelegate.getInstallDir(versionInfo);
      if (installDir != null) return installDir;
    }
	
		return VersionConstant.getVersionPath(versionInfo);
	}
	
	
	  /**
   * Returns true if a process should be launched to periodically update analysis %age complete.
   * 
   * @return
   */
  public String enableStatusUpdater() {
  
    String enableStatusUpdater = null;
    if (testingDelegate != null) {
      enableStatusUpdater = testingDelegate.enableStatusUpdater();
      if (enableStatusUpdater != null) return enableStatusUpdater;
    }
    
    // Only a case-insensitive "true" gives "true"; a missing or other value gives "false".
    return Boolean.parseBoolean(getVersionProperties().getProperty("runWebService"))?"true":"false";
  }
  
	/**
	 * Get the root directory under which analysis run directories are to be created.
	 * 
	 * @return
	 */
	public String getProjectDir() {
    
    String projectDir = null;
    if (testingDelegate != null) {
      projectDir = testingDelegate.getProjectDir();
      if (projectDir != null) return projectDir;
    }
    
    return getServerProperties().getProperty("lifescope.projects");
	}
	
	
	  
  /**
   * Creates the project directory under the project root, with sub directories for
   * organization, collaboration and user when these are present.
   * @return
   */
  public String makeProjectDir(String user, String organization,
          String organizationId, String collaboration, String collaborationId, String installDir) {
      // top-level projects should always be kept under the same dir.
      String r = getProjectRoot();
      File projectDir = new File(r);
      
      // The organization folder is added only when both name and id are non-null; the id never
      // appears in the path. Folders nest as organization, collaboration, user, with each run of
      // whitespace turned into one '_'. For example root /p, organization "My  Org" and user "jo"
      // give /p/My_Org/jo.
      if(organization != null && organizationId != null) {
          //replace spaces by underscores and make project sub dir
          organization = organization.replaceAll("\\s+", "_");
          projectDir = new File(projectDir, organization);
      }
      
      if(collaboration != null && collaborationId != null) {
          //replace spaces by underscores and make project sub dir
          collaboration = collaboration.replaceAll("\\s+", "_");
          projectDir = new File(projectDir, collaboration);
      }
      
      if(user != null) {
          //replace spaces by underscores and make project sub dir
          user = user.replaceAll("\\s+", "_");
          projectDir = new File(projectDir, user);
      }
      
      // mkdirs creates missing parents. The path is returned whatever it returns; it returns false
      // when the directory already exists.
      projectDir.mkdirs();

      return projectDir.getPath();
  }
  
  /**
 * Get the absolute location where all user token folders are created, and the user later picks
 * from one.
 * @return 
 */
public String getProjectRoot() {
            String value = null;
    if (testingDelegate != null) {
      value = testingDelegate.getProjectRoot();
      if (value != null) return value;
    }
    if(server_properties == null)
    {
        server_properties = VersionConstant.fetchConfig(VersionConstant.SERVER_PROPERTY_FILE_NAME);
    }
    // "lifescope.projects" must be set; a missing value throws NullPointerException at trim().
    return server_properties.getProperty("lifescope.projects").trim();
}

        
        public String getProjectDir(String userName, String organization,
                String organizationId) {
            String installDir = getProjectRoot();
            return makeProjectDir(userName, organization, organizationId, null, null, installDir);
        }
  
	/**
	 * Directory for writing UI temp data (not final datasets).
	 * 
	 * @return
	 * @throws IOException 
	 */
	public String getUiTempDir() throws IOException {
        String value = null;
    if (testingDelegate != null) {
      value = testingDelegate.getUiTempDir();
      if (value != null) return value;
    }
    
		return getVersionProperties().getProperty("tmpdir");
	}
  
	/**
	 * The name of the key for hospital IDs
	 * 
	 * @return
	 */
	public String getHospitalIDKey() {
        String value = null;
    if (testingDelegate != null) {
      value = testingDelegate.getHospitalIDKey();
      if (value != null) return value;
    }
    
    return getVersionProperties().getProperty("hospitalIDKey");
	}
  
	/**
   * The name of the key for patient IDs
   * 
   * @return
   */
  public String getPatientIDKey() {
    String value = null;
    if (testingDelegate != null) {
      value = testingDelegate.getPatientIDKey();
      if (value != null) return value;
    }
    
    return getVersionProperties().getProperty("patientIDKey");
  }
  
	
	  /**
   * If lims/ui services should be used.
   * 
   * @return
   */
  public boolean getRunWebService() {
  
      Boolean value = null;
    if (testingDelegate != null) {
      value = testingDelegate.getRunWebService();
      // The delegate returns a primitive boolean, so it is never null here and a delegate's answer
      // is always used.
      if (value != null) return value;
    }
    
    return Boolean.parseBoolean(getVersionProperties().getProperty("runWebService"));
  }
  
	/**
	 * Extra java arguments used when launching the Java analysis process.
	 * @return
	 */
	public String getAnalysisLaunchJavaArgs() {
    
    String vmargs = null;
    if (testingDelegate != null) {
      vmargs = testingDelegate.getAnalysisLaunchJavaArgs();
      if (vmargs != null) return vmargs;
    }
    
    vmargs = getServerProperties().getProperty("analysisLaunchJavaArgs");
    
    // A missing property becomes "" so callers can append it to a command line.
    if (vmargs == null) vmargs = "";
    
		return vmargs;
	}
	
	  /**
   * Get the location of the installed hadoop.
   * @return
   */
  public String getHadoopHome() {
  
      String value = null;
      if (testingDelegate != null) {
        value = testingDelegate.getHadoopHome();
        if (value != null) return value;
      }
    
    value = getServerProperties().getProperty("hadoop.home");
    return value;
    
  }

	/**
	 * An interval for how often to access the web service while checking for aux data files that are available.
	 * This must not be quicker than what the server can handle, averaged over time.
	 * 
	 * @return sec
	 */
	public String getRunThreadSec() {
  
	  String value = null;
	  if (testingDelegate != null) {
	    value = testingDelegate.getRunThreadSec();
	    if (value != null) return value;
	  }
  
	  String sec = null;
	  sec = getVersionProperties().getProperty("runThreadSec");
	  if (sec == null) return DEFAULT_RUN_THREAD_SEC;
	  else return sec;
	}

        /**
         * Site local directory location for the specifed Version.
         * 
         * @return
         */
	public String getVersionInstallDir() {
		String value = null;
		if (testingDelegate != null) {
			value = testingDelegate.getVersionInstallDir();
			if (value != null) {
				return value;
			}
		}
                
        // The order is delegate, then a value given to setVersionInstallDir, then the fixed
        // version path.
        if(versionInstallDir != null)
        {
            return versionInstallDir;
        }
        
        return VersionConstant.BIOSCOPEROOT_VERSION_PATH;    
	}
        /**
     * Contains the directory of the local reference files
     *
     * @return
     */
    public String getLocalReferenceFileDirectory() {
        String value = null;
        if (testingDelegate != null) {
            value = testingDelegate.getLocalReferenceFileDirectory();
            if (value != null) {
                return value;
            }
        }
        
        return getServerProperties().getProperty("local.reference.file.directory");
    }
	
	
	/**
	 * Bean providing access to key properties used in storage access.
	 * 
	 * @return
	 */
	public EZSConfig getEZSConfig() {
	  LOGGER.info("0010 inside getEZSConfig");
          
      // A config stored by setEZSConfig beats the delegate. Without either, the config is read
      // from file again on every call and is not cached.
      if(ezsConfig != null) {
        return ezsConfig;
      }  
      EZSConfig value = null;
	  if (ezsConfig == null && testingDelegate != null) {
	    value = testingDelegate.getEZSConfig();
	    if (value != null) return value;
	  }
          LOGGER.info("0013 inside getEZSConfig");
          
	  return EZSConfig.fromFile();
	}
	
	public void setEZSConfig(EZSConfig ezsc) {
	  // Setters pass the value on to the delegate as well, so both levels hold the same object.
	  if (testingDelegate != null) {
	    testingDelegate.setEZSConfig(ezsc);
	  }
	  this.ezsConfig = ezsc;
	}
	
	/**
	 * A latch used for test-level parallelization.
	 * @return
	 */
	public CountDownLatch getTestLatch() {
	  CountDownLatch value = null;
	  if (testingDelegate != null) {
      value = testingDelegate.getTestLatch();
      if (value != null) return value;
    }
	  return testLatch;
	}

	public void setTestLatch(CountDownLatch latch) {
	  if (testingDelegate != null) {
      testingDelegate.setTestLatch(latch);
    }
	  this.testLatch = latch;
	}

        //public to store the install dir
        public void setVersionInstallDir(String install) {
            versionInstallDir = install;
        }
        
        public AnalysisStarter.type getAnalsysStarterType() {
            
            AnalysisStarter.type value = null;
            if (testingDelegate != null) {
                value = testingDelegate.getAnalsysStarterType();
                if (value != null) {
                    return value;
                }
            }
            
            // The default is LOCAL when the property is absent. valueOf is case-sensitive, and an
            // unknown name throws IllegalArgumentException.
            String typeString = getVersionProperties().getProperty("analysis.starter.type", AnalysisStarter.type.LOCAL.toString());
            if(typeString == null) {
                return AnalysisStarter.type.LOCAL;
            }
            return AnalysisStarter.type.valueOf(typeString);
            
        }
        public long getHardRuntimeDurationLimit() {

            long value = 0;
            if (testingDelegate != null) {
                value = testingDelegate.getHardRuntimeDurationLimit();
                return value;
            }

            // 0 is returned when the property is absent or does not parse as a long.
            String property = getVersionProperties().getProperty("hard.runtime.duration.limit");
            if (property == null) {
                return value;
            }

            try {
                value = Long.parseLong(property);
            } catch (Exception e) {
                LOGGER.error("Illegal value for hard.runtime.duration.limit, use " + value, e);
            }

            return value;
        }
}
