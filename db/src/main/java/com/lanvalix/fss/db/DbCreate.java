/*
 * Creates the application database by connecting to the "master" database with administrator
 * credentials and running create_database.sql from a script folder. The application name and the
 * property map come from the command-line arguments. The script folder is the third argument when
 * one is given; otherwise it is found from the application name. Five database settings are passed
 * to the script as positional substitution values.
 */
package com.lanvalix.fss.db;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

public class DbCreate {

    public static void main(String [] args) {
	
        Connection conn = null;
        try {
            String appName = PropertiesHelper.findAppName(args);
            Map<String,String> properties = PropertiesHelper.loadProperties(args, appName);
            
            SQLParams params = new SQLParams();
            params.setJdbcURL( PropertiesHelper.getRequiredProperty(properties, appName, "DB_MASTER_JDBC_URL"));
            // The target database does not exist yet, so the connection names "master" rather than
            // the application's own database.
            params.setJdbcDBName( "master");
            params.setJdbcUser( PropertiesHelper.getRequiredProperty(properties, appName, "DB_SA_USERNAME"));
            params.setJdbcPassword( PropertiesHelper.getRequiredProperty(properties, appName, "DB_SA_PASSWORD"));

            System.out.println("Connection properties...");
            System.out.println(params.toString());
            conn = DbUtil.getConnection(params);

            File sqlScriptFolder = null;
            // An explicit folder in args[2] takes precedence over the folder located from the
            // application name.
            if ( args.length >= 3 ) {
                sqlScriptFolder = new File(args[2]);
            }else {
                sqlScriptFolder = PropertiesHelper.findSqlDir(appName);
            }

            File createScript = new File(sqlScriptFolder, "create_database.sql");
	   // The order matters: DB_NAME, DB_DATA_PATH, DB_LOG_PATH, DB_USERNAME and DB_PASSWORD become
	   // {0} through {4} in the script text. These are read with getProperty rather than
	   // getRequiredProperty. Passing true for stopOnError makes the first failing batch end the
	   // run.
	   DbUtil.processScriptFromFile(conn,createScript.getAbsolutePath(), 
							new String[] {
							PropertiesHelper.getProperty(properties, appName, "DB_NAME"), 
							PropertiesHelper.getProperty(properties,appName, "DB_DATA_PATH"), 
							PropertiesHelper.getProperty(properties, appName,"DB_LOG_PATH"), 
							PropertiesHelper.getProperty(properties,appName, "DB_USERNAME"), 
							PropertiesHelper.getProperty(properties, appName,"DB_PASSWORD") },
							null, true);
            
        } catch (SQLException e) {
	    // Checked failures are rethrown unchecked with the cause attached, and the finally block
	    // still closes the connection.
	    throw new RuntimeException("DbCreate failed.", e );
        } catch (IOException e) {
            throw new RuntimeException("DbCreate failed.", e );
        } finally {
            DbUtil.closeNoThrow(conn);
        }
    }
}
