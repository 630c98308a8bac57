/*
 * Snapshot of an instance returned by the start calls, free of Flowable types. It only has setters
 * and getters, so its flags do not follow later engine changes: the example's instance reports
 * ended=false even though its service task still runs later as a job.
 */
package help.lixin.workflow.model;

/**
 * 与引擎无关的流程实例.
 */
public class ProcessInstance {
    private boolean suspended;
    /**
     * False right after start while a service task waits as a job.
     */
    private boolean ended;
    private String processInstanceId;
    private String processDefinitionId;
    /**
     * The key passed to start, such as bk-starting in the test.
     */
    private String businessKey;
    /**
     * Equals processInstanceId for a top-level instance, as the start test asserts.
     */
    private String rootProcessInstanceId;

    public boolean isSuspended() {
        return suspended;
    }

    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }

    public boolean isEnded() {
        return ended;
    }

    public void setEnded(boolean ended) {
        this.ended = ended;
    }

    public String getProcessInstanceId() {
        return processInstanceId;
    }

    public void setProcessInstanceId(String processInstanceId) {
        this.processInstanceId = processInstanceId;
    }

    public String getProcessDefinitionId() {
        return processDefinitionId;
    }

    public void setProcessDefinitionId(String processDefinitionId) {
        this.processDefinitionId = processDefinitionId;
    }

    public String getBusinessKey() {
        return businessKey;
    }

    public void setBusinessKey(String businessKey) {
        this.businessKey = businessKey;
    }

    public String getRootProcessInstanceId() {
        return rootProcessInstanceId;
    }

    public void setRootProcessInstanceId(String rootProcessInstanceId) {
        this.rootProcessInstanceId = rootProcessInstanceId;
    }
}
