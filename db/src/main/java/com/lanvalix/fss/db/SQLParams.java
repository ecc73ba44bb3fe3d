/*
 * Holds connection settings and builds the effective JDBC URL. getJdbcURL keeps a databaseName=
 * value already present in the stored URL, and otherwise fills in the separately set database
 * name. toString shows the stored URL as set, not the rewritten one, and masks the password.
 */
package com.lanvalix.fss.db;

/**
 * A simple POJO that holds JDBC connection parameters
 *
 */



public class SQLParams {
	
	private String jdbcURL;
	private String jdbcDBName;
	private String jdbcUser;
	private String jdbcPassword;
	
	private String extractParameterValue(final String jdbcUrl, final String name){

		String value = null;
		if(jdbcUrl != null && name != null){
			int index = jdbcUrl.toLowerCase().indexOf(name.toLowerCase());
			if(index != -1){
				final String [] fields = jdbcUrl.substring(index + name.length()).split(";");
				value = fields[0];
			}
		}
		return value;
	}
	
	/**
	 * Replaces the matched "name...;" segment with name+value using String.replace, which
	 * substitutes every identical occurrence and writes name in the casing given, so
	 * "DATABASENAME=" becomes "databaseName=". The URL is unchanged when name is absent.
	 */
	private String replaceParameterValue(final String jdbcUrl, final String name, final String value){
		String url = jdbcUrl;
		if(jdbcUrl != null && name != null){
			int index = jdbcUrl.toLowerCase().indexOf(name.toLowerCase());
			if(index != -1){
				final String [] fields = jdbcUrl.substring(index).split(";");
				final String param = fields[0];
				url = url.replace(param,  name + value);
			}
		}
		return url;
	}
	
	public String getJdbcDBName() {
		return jdbcDBName;
	}

	public void setJdbcDBName(String jdbcDBName) {
		this.jdbcDBName = jdbcDBName;
	}

	public String getJdbcURL() {
		
		String dbName = extractParameterValue(jdbcURL, "databaseName=");
		
		if(dbName == null || dbName.trim().length() == 0){
			dbName = getJdbcDBName() == null ? "" : getJdbcDBName();
		}
		
		return replaceParameterValue(jdbcURL, "databaseName=", dbName);
		
	}

	public void setJdbcURL(String jdbcURL) {
		this.jdbcURL = jdbcURL;
	}

	public String getJdbcUser() {
		return jdbcUser;
	}

	public void setJdbcUser(String jdbcUser) {
		this.jdbcUser = jdbcUser;
	}

	public String getJdbcPassword() {
		return jdbcPassword;
	}

	public void setJdbcPassword(String jdbcPassword) {
		this.jdbcPassword = jdbcPassword;
	}
	
	@Override
	public String toString(){
		StringBuilder builder = new StringBuilder();
		builder.append("URL: ").append(jdbcURL).append("\n");
		builder.append("Database: ").append(jdbcDBName).append("\n");
		builder.append("UserName: ").append(jdbcUser).append("\n");
		builder.append("Password: ").append("unlisted").append("\n");
		return builder.toString();
	}
	
	
}
