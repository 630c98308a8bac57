/*
 * Maps a sequence-flow definition onto a Flowable SequenceFlow with the same id, name, source and
 * target references.
 */
package help.lixin.workflow.flowable6.service.impl;

import help.lixin.workflow.flowable6.service.IFlowNodeFactoryService;
import help.lixin.workflow.instance.BaseElementDefinition;
import help.lixin.workflow.instance.sequence.SequenceFlowDefinition;

import org.apache.commons.lang3.ObjectUtils;
import org.flowable.bpmn.model.FlowElement;
import org.flowable.bpmn.model.SequenceFlow;

public class SequenceFlowFactoryService implements IFlowNodeFactoryService {

    @Override
    public Class<? extends BaseElementDefinition> support() {
        return SequenceFlowDefinition.class;
    }

    @Override
    public FlowElement apply(BaseElementDefinition elementDefinition) {
        SequenceFlowDefinition sequenceFlowDefinition = (SequenceFlowDefinition) elementDefinition;

        SequenceFlow sequenceFlow = new SequenceFlow();
        // Id and name are read through the base type, from the same object as the cast value.
        sequenceFlow.setId(elementDefinition.getId());
        sequenceFlow.setName(elementDefinition.getName());

        String source = sequenceFlowDefinition.getSource();
        String target = sequenceFlowDefinition.getTarget();

        // ObjectUtils.isNotEmpty treats null and "" alike, so a missing source or target leaves
        // the reference unset rather than set to an empty id.
        if (ObjectUtils.isNotEmpty(source)) {
            sequenceFlow.setSourceRef(source);
        }

        if (ObjectUtils.isNotEmpty(target)) {
            sequenceFlow.setTargetRef(target);
        }

        return sequenceFlow;
    }
}
