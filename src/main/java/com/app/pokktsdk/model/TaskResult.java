/*
 * Pairs a TaskResultType with an array of result strings, both set at construction; getResults
 * returns the same array object, so changes made through it are seen by every later caller.
 */
package com.app.pokktsdk.model;

import com.app.pokktsdk.enums.TaskResultType;

/**
 * Wrapper object to represent the post-processed result of tasks
 *
 */
public class TaskResult {
    private TaskResultType taskResultType;
    private String[] results;

    public TaskResult(TaskResultType taskResultType, String[] results){
        this.taskResultType = taskResultType;
        this.results = results;
    }

    public String[] getResults() {
        return results;
    }

    public TaskResultType getTaskResultType() {
        return taskResultType;
    }
}
