/*
 * Registers a perfmon4j factory snapshot that carries only an instance name. getInstance creates a
 * new object on each call, and the no-argument form reports a null instance name.
 */
package com.lanvalix.fss.mongo.client.perfmon;

import org.perfmon4j.instrument.SnapShotProvider;
import org.perfmon4j.instrument.SnapShotString;

@SnapShotProvider(type = SnapShotProvider.Type.FACTORY) 
public class MongoDbHealthSnapshot {

	private final String instanceName;
	
	private MongoDbHealthSnapshot() {
		this(null);
	}
	
	private MongoDbHealthSnapshot(String instanceName) {
		this.instanceName = instanceName;
	}
	
    @SnapShotString(isInstanceName = true)
    public String getInstanceName() {
        return instanceName;
    }

    public static MongoDbHealthSnapshot getInstance(String instanceName) {
    	return new MongoDbHealthSnapshot(instanceName);
    }
    
    public static MongoDbHealthSnapshot getInstance() {
    	return new MongoDbHealthSnapshot();
    }


	
}
