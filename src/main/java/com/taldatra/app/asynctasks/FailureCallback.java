/*
 * Empty interface accepted as DeleteResourceTask's failure callback.
 */
package com.taldatra.app.asynctasks;

public interface FailureCallback {}
