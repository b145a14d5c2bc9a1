package com.selsaren.snl.workflows;

/**
 * Service managing the workflows.
 */
public interface IWorkflowService {

}
