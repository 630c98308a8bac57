/*
 * Runs as a Flowable execution listener. When the execution has a businessId variable, it hands
 * all of the execution's visible variables to every registered completion callback in list order.
 * Executions without that variable are ignored.
 */
package help.lixin.workflow.flowable6.event;

import help.lixin.workflow.service.IProcessExecuteCompleteCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.flowable.engine.delegate.DelegateExecution;
import org.flowable.engine.delegate.ExecutionListener;

public class EndExecutionListener implements ExecutionListener {

    /**
     * Starts empty so that notify can iterate safely when the constructor receives null.
     */
    private List<IProcessExecuteCompleteCallback> processExecuteCompleteCallbacks = new ArrayList<>(0);

    public EndExecutionListener(List<IProcessExecuteCompleteCallback> processExecuteCompleteCallbacks) {
        if (null != processExecuteCompleteCallbacks) {
            this.processExecuteCompleteCallbacks = processExecuteCompleteCallbacks;
        }
    }

    @Override
    public void notify(DelegateExecution execution) {
        // The cast throws a ClassCastException if businessId holds a value that is not a String. A
        // missing or null variable skips all callbacks.
        String businessId = (String) execution.getVariable("businessId");
        if (null != businessId) {
            Map<String, Object> variables = execution.getVariables();
            // Every callback receives the same variables map, and an exception from one stops the
            // callbacks after it.
            processExecuteCompleteCallbacks.forEach(processInstanceEndCallback -> {
                processInstanceEndCallback.callback(variables);
            });
        }
    }
}
