/*
 * Empty base type shared by the town and track save inputs.
 */
package com.taldatra.app.asynctasks;

public class SaveTargetTaskInput {
}
