/*
 * Drops the application database by connecting to "master" with administrator credentials and
 * issuing one DROP DATABASE statement for DB_NAME. Any SQL or I/O failure is rethrown as an
 * unchecked exception after the connection is closed.
 */
package com.lanvalix.fss.db;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

public class DbDrop
{
    public static void main(String [] args) {
        
        Connection conn = null;
        try {
            String appName = PropertiesHelper.findAppName(args);
            Map<String,String> properties = PropertiesHelper.loadProperties(args, appName);

            SQLParams params = new SQLParams();
            params.setJdbcURL( PropertiesHelper.getRequiredProperty(properties, appName, "DB_MASTER_JDBC_URL"));
            // The connection targets "master", not the database that is about to be dropped.
            params.setJdbcDBName( "master");
            params.setJdbcUser( PropertiesHelper.getRequiredProperty(properties, appName, "DB_SA_USERNAME"));
            params.setJdbcPassword( PropertiesHelper.getRequiredProperty(properties, appName, "DB_SA_PASSWORD"));

            System.out.println("Connection properties...");
            System.out.println(params.toString());

            conn = DbUtil.getConnection(params);
            // The name is wrapped in square brackets, so a name containing spaces is sent as one
            // quoted identifier.
            DbUtil.executeUpdate(conn, "DROP DATABASE [" + PropertiesHelper.getRequiredProperty(properties, appName, "DB_NAME") + "]");
            
        } catch (IOException e) {
            throw new RuntimeException("DbDrop failed.", e );
            
        } catch (SQLException e) {
            throw new RuntimeException("DbDrop failed.", e );
            
        } finally {
            DbUtil.closeNoThrow(conn);
        }
    }
}
