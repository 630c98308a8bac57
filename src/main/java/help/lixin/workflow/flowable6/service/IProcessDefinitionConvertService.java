package help.lixin.workflow.flowable6.service;

import help.lixin.workflow.instance.ProcessDefinition;

import org.flowable.bpmn.model.BpmnModel;

/**
 * 工作流定义文件转换.
 *
 */
public interface IProcessDefinitionConvertService {
    /**
     * 类型转换.
     *
     * @param processDefinition 自定义流程对象
     * @return bpmn model对象
     */
    BpmnModel convert(ProcessDefinition processDefinition) throws Exception;
}
