/*
 * Outcome of an SDK task: it either succeeded or failed.
 */
package com.app.pokktsdk.enums;

public enum TaskResultType {
    TASK_RESULT_SUCCESS,
    TASK_RESULT_FAILURE
}
