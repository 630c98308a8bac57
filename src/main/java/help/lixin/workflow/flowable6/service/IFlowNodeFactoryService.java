package help.lixin.workflow.flowable6.service;

import help.lixin.workflow.instance.BaseElementDefinition;

import org.flowable.bpmn.model.FlowElement;

/**
 * 通用流程节点转换服务.
 *
 */
public interface IFlowNodeFactoryService {
    /**
     * 用于标识当前解析器能够支持的元素类型.
     *
     * @return 当前解析器能够支持的元素类型
     */
    Class<? extends BaseElementDefinition> support();

    /**
     * 处理自定义节点.
     *
     * @param elementDefinition 自定义节点
     * @return bpmn model节点
     */
    FlowElement apply(BaseElementDefinition elementDefinition);
}
