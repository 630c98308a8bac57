/*
 * Builds a plain Flowable StartEvent with the definition's id and name. Unlike the end event, it
 * gets no listeners, timers or other triggers.
 */
package help.lixin.workflow.flowable6.service.impl;

import help.lixin.workflow.flowable6.service.IFlowNodeFactoryService;
import help.lixin.workflow.instance.BaseElementDefinition;
import help.lixin.workflow.instance.event.StartEventDefinition;

import org.flowable.bpmn.model.FlowElement;
import org.flowable.bpmn.model.StartEvent;

public class StartFactoryService implements IFlowNodeFactoryService {
    @Override
    public Class<? extends BaseElementDefinition> support() {
        return StartEventDefinition.class;
    }

    @Override
    public FlowElement apply(BaseElementDefinition elementDefinition) {
        // The cast throws ClassCastException when the convert service routes another type here.
        StartEventDefinition startEventDefinition = (StartEventDefinition) elementDefinition;
        StartEvent startEvent = new StartEvent();
        startEvent.setId(startEventDefinition.getId());
        startEvent.setName(startEventDefinition.getName());

        return startEvent;
    }
}
