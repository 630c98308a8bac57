/*
 * Adapts Flowable's RuntimeService to the engine-neutral IProcessEngineRuntimeService. Almost
 * every method forwards its arguments unchanged, so ids, variable scoping and errors are all
 * Flowable's. The two start methods convert Flowable's ProcessInstance into the engine-neutral
 * model through toProcessInstance. The methods that suspend by process definition always throw.
 * The service keeps no state beyond the RuntimeService reference.
 */
package help.lixin.workflow.flowable6.engine.api.impl;

import help.lixin.workflow.engine.api.IProcessEngineRuntimeService;
import help.lixin.workflow.model.ProcessInstance;

import java.util.Collection;
import java.util.Map;

import org.flowable.engine.RuntimeService;

/**
 * @description: 流程引擎运行时
 */

public class FlowableProcessEngineRuntimeService implements IProcessEngineRuntimeService {

    private RuntimeService runtimeService;

    public FlowableProcessEngineRuntimeService(RuntimeService runtimeService) {
        this.runtimeService = runtimeService;
    }


    @Override
    public ProcessInstance startProcessInstanceByKey(String processDefinitionKey, String businessKey, Map<String, Object> variables) {
        // Flowable starts the latest deployed version for the key. The business key and variables
        // are stored on the new instance before the result is mapped.
        org.flowable.engine.runtime.ProcessInstance processInstance = runtimeService.startProcessInstanceByKey(processDefinitionKey, businessKey, variables);
        return toProcessInstance(processInstance);
    }

    @Override
    public ProcessInstance startProcessInstanceById(String processDefinitionId, String businessKey, Map<String, Object> variables) {
        // Starts one exact definition version, such as an id returned by the deploy service,
        // instead of the latest version for a key.
        org.flowable.engine.runtime.ProcessInstance processInstance = runtimeService.startProcessInstanceById(processDefinitionId, businessKey, variables);
        return toProcessInstance(processInstance);
    }

    @Override
    public void deleteProcessInstance(String processInstanceId, String deleteReason) {
        // Flowable deletes the running instance and records deleteReason in its history.
        runtimeService.deleteProcessInstance(processInstanceId, deleteReason);
    }

    @Override
    public Map<String, Object> getVariables(String executionId) {
        // The non-local variants also resolve variables from parent executions, while the Local
        // ones read only variables stored on the given execution itself.
        return runtimeService.getVariables(executionId);
    }

    @Override
    public Map<String, Object> getVariablesLocal(String executionId) {
        return runtimeService.getVariablesLocal(executionId);
    }

    @Override
    public Map<String, Object> getVariables(String executionId, Collection<String> variableNames) {
        return runtimeService.getVariables(executionId, variableNames);
    }

    @Override
    public Map<String, Object> getVariablesLocal(String executionId, Collection<String> variableNames) {
        return runtimeService.getVariablesLocal(executionId, variableNames);
    }

    @Override
    public Object getVariable(String executionId, String variableName) {
        return runtimeService.getVariable(executionId, variableName);
    }

    @Override
    public void setVariables(String executionId, Map<String, ?> variables) {
        // In Flowable, a non-local set updates a variable wherever it already exists in the parent
        // chain, and otherwise creates it on the top-most execution. The Local variants always
        // write to the given execution.
        runtimeService.setVariables(executionId, variables);
    }

    @Override
    public void setVariable(String executionId, String variableName, Object value) {
        runtimeService.setVariable(executionId, variableName, value);
    }

    @Override
    public void setVariableLocal(String executionId, String variableName, Object value) {
        runtimeService.setVariableLocal(executionId, variableName, value);
    }

    @Override
    public void setVariablesLocal(String executionId, Map<String, ?> variables) {
        runtimeService.setVariablesLocal(executionId, variables);
    }

    @Override
    public void removeVariable(String executionId, String variableName) {
        runtimeService.removeVariable(executionId, variableName);
    }

    @Override
    public void removeVariableLocal(String executionId, String variableName) {
        runtimeService.removeVariableLocal(executionId, variableName);
    }

    @Override
    public void removeVariables(String executionId, Collection<String> variableNames) {
        runtimeService.removeVariables(executionId, variableNames);
    }

    @Override
    public void removeVariablesLocal(String executionId, Collection<String> variableNames) {
        runtimeService.removeVariablesLocal(executionId, variableNames);
    }

    @Override
    public void suspendProcessInstanceById(String processInstanceId) {
        // A suspended instance cannot be continued until it is activated again.
        runtimeService.suspendProcessInstanceById(processInstanceId);
    }

    @Override
    public void suspendProcessInstanceByProcessDefinitionId(String processDefinitionId) {
        // Suspending by process definition is left unsupported here, so callers get a
        // RuntimeException instead of a silent no-op.
        throw new RuntimeException("Flowable不支持该方法");
    }

    @Override
    public void suspendProcessInstanceByProcessDefinitionKey(String processDefinitionKey) {
        throw new RuntimeException("Flowable不支持该方法");
    }


    /**
     * Copies the state flags and the instance, definition, root and business ids. The variables
     * and other Flowable fields are not carried over.
     */
    protected ProcessInstance toProcessInstance(org.flowable.engine.runtime.ProcessInstance flowableProcessInstance) {
        ProcessInstance processInstance = new ProcessInstance();
        processInstance.setSuspended(flowableProcessInstance.isSuspended());
        processInstance.setEnded(flowableProcessInstance.isEnded());
        processInstance.setProcessInstanceId(flowableProcessInstance.getProcessInstanceId());
        processInstance.setProcessDefinitionId(flowableProcessInstance.getProcessDefinitionId());
        processInstance.setBusinessKey(flowableProcessInstance.getBusinessKey());
        processInstance.setRootProcessInstanceId(flowableProcessInstance.getRootProcessInstanceId());
        return processInstance;
    }
}
