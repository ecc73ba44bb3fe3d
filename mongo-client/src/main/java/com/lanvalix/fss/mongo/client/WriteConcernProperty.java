package com.lanvalix.fss.mongo.client;

import com.mongodb.WriteConcern;

/**
 * Enumeration of all configurable property values wrapping the Mongo driver's
 * {@code WriteConcern} interfaces.<br>
 * 
 */
public enum WriteConcernProperty {
		/**
		 * Constant names are the accepted property strings through lookup, so renaming one changes
		 * which configured values resolve.
		 */
		ACKNOWLEDGED(WriteConcern.ACKNOWLEDGED),
		UNACKNOWLEDGED(WriteConcern.UNACKNOWLEDGED),
		JOURNALED(WriteConcern.JOURNALED),
		FSYNC_SAFE(WriteConcern.FSYNC_SAFE),
		FSYNCED(WriteConcern.FSYNCED),
		JOURNAL_SAFE(WriteConcern.JOURNAL_SAFE),
		MAJORITY(WriteConcern.MAJORITY),
		NORMAL(WriteConcern.NORMAL),
		REPLICA_ACKNOWLEDGED(WriteConcern.REPLICA_ACKNOWLEDGED),
		REPLICAS_SAFE(WriteConcern.REPLICAS_SAFE),
		SAFE(WriteConcern.SAFE);
	
	// Instance fields
	private WriteConcern writeConcern;

	/**
	 * Private constructor.
	 * 
	 * @param writeConcern
	 */
	private WriteConcernProperty(WriteConcern writeConcern) {
		this.writeConcern = writeConcern;
	}
	
	/**
	 * Returns the {@code WriteConcern} wrapped by this property value.
	 * 
	 * @return
	 */
	public WriteConcern getWriteConcern() {
		return writeConcern;
	}
	
	/**
	 * Returns the {@code WriteConcernProperty} instance denoted by the given String, or {@code null} if none
	 * is found.
	 * 
	 * @param propertyVaue The property value to lookup.
	 * @return
	 */
	public static WriteConcernProperty lookup(String propertyVaue) {
		WriteConcernProperty prop = null;
		try {
			// Matching ignores case, so "majority" and "MAJORITY" both give MAJORITY. Unknown
			// names yield null, but a null argument throws NullPointerException here.
			prop = WriteConcernProperty.valueOf(propertyVaue.toUpperCase());
		} catch (IllegalArgumentException ex) {
			// Do nothing
		}
		return prop;
	}
}
