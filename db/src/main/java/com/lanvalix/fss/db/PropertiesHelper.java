/*
 * Loads an application's configuration into a plain string map and finds the application's name
 * and SQL script folder from command-line arguments or the working directory. Properties come from
 * a URL given as the second argument, or else from "<app>-config.properties" on the classpath or
 * under JBOSS_HOME/bin, overlaid by an optional copy under the user's home folder. Every loaded
 * value has ${NAME} tokens expanded, first against the same file and then against system
 * properties. Lookups through getProperty prefix the key with the upper-cased application name, so
 * callers pass the bare name constants declared here.
 */
package com.lanvalix.fss.db;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PropertiesHelper {
	  
    
    /**
     * Bare property names; getProperty and getRequiredProperty prefix each with the upper-cased
     * application name before the map lookup.
     */
    public static final String PROPERTY_MASTER_JDBC_URL = "DB_MASTER_JDBC_URL";
    public static final String PROPERTY_DB_SA_USERNAME = "DB_SA_USERNAME";
    public static final String PROPERTY_DB_SA_PASSWORD = "DB_SA_PASSWORD";
    
    public static final String PROPERTY_DB_NAME = "DB_NAME";
    
    public static final String PROPERTY_DB_JDBC_URL = "DB_JDBC_URL";
    
    public static final String PROPERTY_DB_USERNAME = "DB_USERNAME";
    public static final String PROPERTY_DB_PASSWORD = "DB_PASSWORD";
      
    public static final String PROPERTY_DB_DATA_PATH = "DB_DATA_PATH";
    public static final String PROPERTY_DB_LOG_PATH = "DB_LOG_PATH";
    
    public static final String PROPERTY_DB_LINKED_SERVER = "DB_LINKED_SERVER";
    public static final String PROPERTY_DB_LINKED_DB = "DB_LINKED_DB";
       
    /**
     * Matches ${NAME} only where NAME is made of word characters, so a key containing a dot, such
     * as the system property user.home, cannot be referenced and stays as literal text.
     */
    static final Pattern tokenPattern = Pattern.compile("\\$\\{\\w+\\}");
    
   
    /**
     * When a second argument exists it is opened as a URL, and neither the classpath lookup nor
     * the user-home overlay applies on that path; otherwise the named application's file is
     * searched for. args must not be null.
     */
    public static Map<String, String> loadProperties(String [] args, String appName) throws IOException {
        Map<String, String> properties = null; 
        if(args.length > 1){
            
            String propFileUrl = args[1];
            InputStream inputStream = new URL(propFileUrl).openStream();
            try {
                properties = loadProperties(inputStream);
            } finally {
                // loadProperties(InputStream) already closes the stream in its own finally block;
                // this close is a second guard whose failure is ignored.
                try {inputStream.close();} catch (IOException e){}
            }           
        }else{
            properties = loadProperties(appName);
        }
        return properties;
    }
    
    
    /**
     * Looks for "<appName>-config.properties" at the classpath root first and falls back to
     * JBOSS_HOME/bin; a miss in both places ends in a RuntimeException rather than an empty map.
     */
    public static Map<String, String> loadProperties(String appName) throws IOException {

        String propertyFileSuffix = "-config.properties";
        String propertyFileName = appName + propertyFileSuffix;
        InputStream inputStream =  PropertiesHelper.class.getResourceAsStream("/" + propertyFileName);
        
        
        if(inputStream == null){
            //trying to load from a JBOSS_HOME/bin dir
            String jbossHome = System.getenv("JBOSS_HOME");
            // The environment variable is required only when the classpath has no such resource.
            if(jbossHome == null){  
                throw new RuntimeException("JBOSS_HOME environment variable is not specified");
            }
            File propertiesFile = new File(jbossHome + "/bin/" + propertyFileName);
            if(propertiesFile.isFile() && propertiesFile.exists()){
                inputStream =  new FileInputStream(propertiesFile);
            }else{
                throw new RuntimeException(appName + propertyFileSuffix + " file is not found in CLASSPATH or ${JBOSS_HOME}/bin folder");
            }
            
        }
        Map<String, String> properties = loadProperties(inputStream);
        
                   
    		// A file of the same name under ~/.lanvalix overrides the base file key by key through
    		// putAll. Each stream is loaded separately, so its tokens are expanded only against
    		// itself and system properties and cannot refer to keys defined only in the base file.
    		File userFile = findUserFile(propertyFileName);
    		if(userFile != null) {
    			System.out.println("Deploying properties from userProfile file " + userFile.getCanonicalPath());
    			properties.putAll(loadProperties(new FileInputStream(userFile))); 
    		}
        
        return properties;
    }

    private static File findUserFile(String propertyFileName) {
    		String userHome = System.getProperty("user.home");
    		File propertiesFile = new File(userHome + "/.lanvalix/" + propertyFileName);
    		return propertiesFile.exists() && propertiesFile.isFile() ? propertiesFile : null;
	}


	/**
	 * Returns a new map with every value token-expanded, and closes the stream in all cases,
	 * including when load throws. Each pass allows a depth of 5: with A=${B}, B=${C}, C=${D},
	 * D=${E}, E=${F}, expanding A looks up B at limit 4 and so on down to F at limit 0, which
	 * throws. Four chained lookups therefore succeed and a fifth fails; a self-reference such as
	 * A=${A} fails the same way.
	 */
	public static Map<String, String> loadProperties(InputStream is) throws IOException {
        Map<String, String> props = null; 
        try{
           Properties fileProps = new Properties();
           props = new HashMap<String, String>();
           fileProps.load(is);
           for(Object key : fileProps.keySet()){
               String value = fileProps.getProperty(key.toString());
               value = replaceTokens(fileProps, value, 5); //1st pass trough properties
               // Tokens left unresolved by the file pass are retried here; for example
               // URL=jdbc:${HOST}/x, with HOST absent from the file and a system property
               // HOST=db1, gives jdbc:db1/x.
               value = replaceTokens(System.getProperties(), value, 5); //2nd pass trough system properties if any. will do tokenization recursively
               props.put(key.toString(), value);
               // Values of keys ending in the upper-case "PASSWORD" are masked in this console
               // log; all other values print in full.
               System.out.println("Setting property " + key.toString() + "=" + (key.toString().endsWith("PASSWORD") ? "********" : value));
           }
            
        }finally{
          if(is!=null){
            try{is.close();}catch(IOException e){}
          }
        }
        
        return props;
    }
        
    /**
     * Rebuilds the string by copying the text between matches and substituting each token's
     * expansion. A token whose key is absent from props is copied back unchanged, so a later pass
     * can still resolve it. Null or token-free values are returned as given.
     */
    protected static String replaceTokens(Properties props, String value, int recursiveLimit) {
        if(value != null && value.indexOf('$') != -1) { // the string has a token $
            
            final Matcher matcher = tokenPattern.matcher(value);

            final StringBuilder builder = new StringBuilder();

            int currentIndex = 0;
            while (matcher.find()) {

                final String token = matcher.group();

                // Strips the leading "${" and the trailing "}" to get the key.
                final String nestedKey = token.substring(2, token.length() - 1);

                builder.append(value.substring(currentIndex, matcher.start()));
                
                final String nestedValue = getPropertyTokenized(props, nestedKey, recursiveLimit - 1);
                builder.append(nestedValue != null ? nestedValue : token);

                currentIndex = matcher.end();
            }
            // Appends the text after the last match, or the whole string if no token matched the
            // pattern.
            builder.append(value.substring(currentIndex, value.length()));
            value = builder.toString(); 
        }
        return value;
    }


    /**
     * The limit is decremented in replaceTokens, so this guard is what turns a cycle or an
     * over-deep chain into an exception instead of unbounded recursion. A key absent from props
     * yields null through replaceTokens' null pass-through.
     */
    protected static String getPropertyTokenized(Properties props, String key, int recursiveLimit) throws RuntimeException {
        String value = null;
        if(recursiveLimit == 0) {
            throw new RuntimeException("Property " + key + " seems to have a recursive token reference");
        }
        if(key != null){
            value = replaceTokens(props, props.getProperty(key), recursiveLimit);
        }
        return value;
    }

    
    public static String getProperty(Map<String, String> properties, String appName, String propertyName) {
       // For example, appName "fss" with PROPERTY_DB_NAME looks up "FSS_DB_NAME"; the map keys
       // must already carry this prefix.
       final String propertyNameForApplication = appName.toUpperCase() + "_" + propertyName;  
       return properties.get(propertyNameForApplication);
    }

    public static String getRequiredProperty(Map<String, String> properties, String appName, String propertyName) {
        final String propertyValue = getProperty(properties, appName, propertyName);
        // Whitespace-only values count as missing; the message names the bare property, not the
        // prefixed key.
        if(propertyValue == null || propertyValue.trim().length() == 0){ // null or empty string
            throw new RuntimeException("missing property: " + propertyName + " for " + appName);
        }
        return propertyValue;
     }

    /**
     * Paths resolve against the working directory. When its parent is named "sql", the scripts are
     * in ../<appName>; otherwise they are in target/sql of the working directory, and failing that
     * in target/sql of a sibling Maven module. Any result that is not a directory ends in
     * FileNotFoundException.
     */
    public static File findSqlDir(String appName) throws FileNotFoundException, IOException {
        File baseDir = new File("../");
        File sqlDir = null;
        if (baseDir.getCanonicalFile().getName().equals("sql")){ // this is when running env contains the whole "sql" folder
            sqlDir = new File(baseDir, appName); 
        }else{
            //this is a test env that helps to run in Eclipse
            //assume that sql files are copied in this dir
            sqlDir = new File("target/sql");
            if(!sqlDir.isDirectory()) {
                //We may be running standalone tests, that need all the modules' sql files to create a db
                //We are searching for /target/sql in other modules 
                sqlDir = findDirectoryInSiblingModules("target/sql");
            }
        }
        if(sqlDir == null || !sqlDir.isDirectory()) {
            throw new FileNotFoundException("can't localte 'sql' directory");
        }
        return sqlDir;
    }

    /**
     * Try to find "path" among all sibling modules.
     */
    private static File findDirectoryInSiblingModules(String path) {
        // Siblings are searched only when the parent itself has a pom.xml, that is, when the
        // working directory sits inside a multi-module build.
        final File parentDir = new File("../");
        if (!new File(parentDir, "pom.xml").isFile()) {
            return null;
        }

        // The first sibling with a pom.xml and an existing path wins; File.listFiles gives no
        // order guarantee, so with several candidates the choice is not fixed. Only existence is
        // checked here; findSqlDir rejects a non-directory.
        for(File child : parentDir.listFiles()) {
            // looking for a sibling module carrying "path"
            if (child.isDirectory() && new File(child, "pom.xml").isFile()) {
                final File sqlDir = new File(child, path);
                if (sqlDir.exists()) {
                    return sqlDir;
                }
            }
        }
        return null;
    }


    /**
     * Suffix length, 18; getAppNameFromEclipse cuts it off, so "fss-config.properties" (21
     * characters) yields "fss".
     */
    static final int suffixLength = "-config.properties".length();

    /**
     * Find the application selected by user. If no application is selected raise an exception.
     */
    public static String findAppName(String[] args) throws IOException {
        // With no arguments the name is inferred. Outside an "sql" parent, the single config file
        // in src/main/resources decides it; inside one, the subfolders other than lib and bin must
        // number exactly one, and otherwise the exception lists the choices.
        String appName = null;
        if (args.length > 0) {
            // take the first argument as application name
            appName = args[0];
        } else {
            final File baseDir = new File("../");
            System.out.println("Running findAppName("+appName+") from baseDir " + baseDir.getCanonicalPath());
            if (!baseDir.getCanonicalFile().getName().equals("sql")){ 
                // this is good for eclipse debug running mode
                appName = getAppNameFromEclipse();
            } else {
                final List<String> applications = new ArrayList<String>();
                boolean isMatchingFolderFound = false;
                // Only directories count as applications, and lib and bin are skipped, so a layout
                // of sql/lib, sql/bin and sql/fss yields the single candidate fss.
                for(final File applicationDir : baseDir.listFiles()) {
                    if (!applicationDir.isDirectory() ||
                        applicationDir.getName().equals("lib") ||
                        applicationDir.getName().equals("bin")) { 
                        continue;
                    }
                    // Applications are kept in folders with application's name
                    // one of them may be the actual application name
                    applications.add(applicationDir.getName());
                    if (appName != null && 
                        appName.equals(applicationDir.getName())) { 
                        isMatchingFolderFound = true;
                        break;
                    }
                }

                // There are no folders... Cannot run any application here
                if (applications.size() == 0) {
                    throw new RuntimeException("No applications found in the " + baseDir.getAbsolutePath() +
                                               ". Expecting folders with sql scripts named by the application name");
                }
                // Guess the application
                if (appName == null) {
                    if (applications.size() != 1) {
                        throw new RuntimeException("Application must be specified as the first argument. " + 
                                                   "Available applications: " + applications.toString());
                    }
                    // only one folder found.. application can be found
                    appName = applications.iterator().next();
                    isMatchingFolderFound = true;
                }
                // Need to check if we've found the right folder for the application
                if (appName != null && !isMatchingFolderFound) {
                    throw new RuntimeException("No matching folder found for application " + appName +
                                               ". Supported applications: " + applications.toString());
                }
            }
        }
        return appName;
    }

    /**
     * Reads src/main/resources under the working directory and requires exactly one
     * *-config.properties file besides common-config.properties; none or several throw, so the
     * returned name is never ambiguous.
     */
    private static String getAppNameFromEclipse() throws IOException {
        final File resourceFolder = new File("src/main/resources");
        System.out.println("Running getAppNameFromEclipse() from resourceFolder " + resourceFolder.getCanonicalPath());
        if (!(resourceFolder.exists() && resourceFolder.isDirectory())) {
            throw new RuntimeException("The resource folder " + resourceFolder.getCanonicalPath() + " does not exists");
        }
        // now lets find config property file
        final FilenameFilter filter = new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    // Excluded so that "common" is never taken as an application name.
                    if ("common-config.properties".equals(name))
                        return false;
                    if (name.endsWith("-config.properties"))
                        return true;
                    return false;
                }
            };

        File [] propertyFiles = resourceFolder.listFiles(filter);
        if (propertyFiles.length == 0) {
            throw new RuntimeException("No config files found. Expecting one <app-name>-config.properties file.");
        } else if (propertyFiles.length > 1) {
            throw new RuntimeException("Too many config files found. Expecting one <app-name>-config.properties file.");
        }

        String propertyFileName = propertyFiles[0].getName();
        String retVal = propertyFileName.substring(0, propertyFileName.length() - suffixLength);
        System.out.println("...Return app name from Eclipse = " + retVal);
        return retVal;
    }


}
