package com.lanvalix.fss.destiny.rostering.api.data;

/**
 * PENDING and RUNNING are still in progress; SUCCESS, FAILED and ERROR end a job.
 */
public enum JobStatus {
  NOT_FOUND, // job could not be found
  PENDING, // waiting for it to start
  RUNNING, // currently running
  SUCCESS, // completed without any errors
  FAILED, // business logic failed
  ERROR // unable to complete
}
