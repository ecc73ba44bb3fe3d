// Stand-in for the maker's com.lanvalix.fsc.ws.client.DeploymentMode (library not available here).
package com.lanvalix.fsc.ws.client;

/** Where the software runs; read from the system property "deployment.mode" (default DEVELOPMENT). */
public enum DeploymentMode {
    DEVELOPMENT, PRODUCTION;

    public static DeploymentMode getDeploymentMode() {
        String mode = System.getProperty("deployment.mode");
        return PRODUCTION.name().equalsIgnoreCase(mode) ? PRODUCTION : DEVELOPMENT;
    }
}
