/*
 * Runs the single dbinit.sql script against the application's own database. main resolves the
 * application name and properties and calls the public execute. That method builds connection
 * parameters from DB_JDBC_URL, DB_NAME and the application credentials, opens the connection and
 * locates the script folder when none is given. The private execute then finds exactly one file
 * named dbinit.sql and runs it with no substitutions, stopping at the first failing batch. Any
 * failure is wrapped in a RuntimeException.
 */
package com.lanvalix.fss.db;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

/**
 * Use this class to run dbinit.sql
 * 
 */
public class DbInit {
    
    public static void main(String [] args) {
        try {            
            String appName = PropertiesHelper.findAppName(args);
            Map<String,String> properties = PropertiesHelper.loadProperties(args, appName);
            // Passing null for the folder makes execute locate the sql folder from the application
            // name.
            execute(appName, properties, null);
        } catch (IOException e) {
            throw new RuntimeException("DbInit failed", e);
        }
    }
    
    public static void execute(String appName, Map<String,String> properties, File sqlDir) throws IOException {
        
        // look in the "sql" folder for the scripts
        
        Connection conn = null;
        try {
            SQLParams params = new SQLParams();
            params.setJdbcURL( PropertiesHelper.getRequiredProperty(properties, appName, "DB_JDBC_URL"));
            // DB_NAME is read directly under an upper-cased application prefix; for example, app
            // "fss" reads key "FSS_DB_NAME". A missing key gives null here rather than going
            // through getRequiredProperty.
            params.setJdbcDBName( properties.get( appName.toUpperCase() + "_" + "DB_NAME"));
            params.setJdbcUser( PropertiesHelper.getRequiredProperty(properties, appName, "DB_USERNAME"));
            params.setJdbcPassword( PropertiesHelper.getRequiredProperty(properties, appName, "DB_PASSWORD"));

            System.out.println("Connection properties...");
            System.out.println(params.toString());
            conn = DbUtil.getConnection(params);

			if ( sqlDir == null ) {
				sqlDir = PropertiesHelper.findSqlDir(appName);
            }

            execute(conn, sqlDir);
            
        } catch (SQLException e) {
            throw new RuntimeException("DbInit failed", e);
            
        } finally {
            DbUtil.closeNoThrow(conn); 
        }
        
    }
    
    /**
     * Every exception, including the case where no script is found, is printed and rethrown as
     * "Failed to init database.".
     */
    private static void execute(Connection conn, File sqlScriptFolder)
    {
        try
        {
            File scriptToRun = getScriptToRun(sqlScriptFolder);
            if ( scriptToRun == null)
            {
                throw new RuntimeException("Failed to find dbinit.sql script");
            }
            
            System.out.println("Running script " + scriptToRun.getName() + "...");
            // An empty args array makes processQuerySubstitutions return the batch unchanged, so
            // apostrophes in the script are not doubled.
            DbUtil.processScriptFromFile(conn, scriptToRun.getAbsolutePath(), new String[] {}, null, true);
        }
        catch (Exception ex)
        {
            System.err.println("Failed to init database.");
            throw new RuntimeException("Failed to init database.", ex);
        }
        finally
        {
            DbUtil.closeNoThrow(conn);
        }
        
    }

    
    /**
     * Returns the file only when exactly one regular file named dbinit.sql is listed. A directory
     * with that name is rejected by the filter, and zero matches gives null.
     */
    private static File getScriptToRun(File scriptFolder)
    {
        File[] files = scriptFolder.listFiles(new FileFilter() {

            public boolean accept(File pathname)
            {
                if ( pathname.isFile() )
                {
                    if ( pathname.getName().equals("dbinit.sql"))
                    {
                        return true;
                    }
                }
                return false;
            }
        });
        
        if ( files.length == 1 )
        {
            return files[0];
        }
        return null;
    }
    
}
