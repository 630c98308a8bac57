/*
 * Turns an end-event definition into a Flowable EndEvent with the same id and name and one
 * execution listener on the end event, so the engine calls whatever the endExecutionListener
 * expression resolves to when a run reaches this end.
 */
package help.lixin.workflow.flowable6.service.impl;

import help.lixin.workflow.flowable6.service.IFlowNodeFactoryService;
import help.lixin.workflow.instance.BaseElementDefinition;
import help.lixin.workflow.instance.event.EndEventDefinition;

import java.util.List;

import org.flowable.bpmn.model.EndEvent;
import org.flowable.bpmn.model.FlowElement;
import org.flowable.bpmn.model.FlowableListener;

public class EndFactoryService implements IFlowNodeFactoryService {
    /**
     * Flowable resolves this at runtime as a delegate expression, so a bean named
     * endExecutionListener must exist when the process runs.
     */
    private final static String DEFAULT_END_LISTENER_DELEGATE_EXPRESSION = "${endExecutionListener}";

    @Override
    public Class<? extends BaseElementDefinition> support() {
        return EndEventDefinition.class;
    }

    @Override
    public FlowElement apply(BaseElementDefinition elementDefinition) {
        // The cast throws ClassCastException if a caller passes any type other than the one
        // support() reports.
        EndEventDefinition endEventDefinition = (EndEventDefinition) elementDefinition;

        EndEvent endEvent = new EndEvent();
        endEvent.setId(endEventDefinition.getId());
        endEvent.setName(endEventDefinition.getName());

        FlowableListener endListener = new FlowableListener();
        endListener.setEvent("end");
        endListener.setImplementation(DEFAULT_END_LISTENER_DELEGATE_EXPRESSION);
        endListener.setImplementationType("delegateExpression");
        List<FlowableListener> executionListeners = endEvent.getExecutionListeners();
        executionListeners.add(endListener);

        return endEvent;
    }
}
