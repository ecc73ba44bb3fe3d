/*
 * Enumerates seven job types, with UNKNOWN declared first.
 */
package com.lanvalix.fss.destiny.rostering.api.data;

public enum JobType {
  UNKNOWN,
  FULL_ROSTER,
  INCREMENTAL,
  JOB_REAPER,
  AASP_HEARTBEAT,
  ROSTER_REAPER,
  BATCH_REAPER
}
