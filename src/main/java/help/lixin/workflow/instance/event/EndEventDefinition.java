package help.lixin.workflow.instance.event;

import help.lixin.workflow.instance.BaseElementDefinition;

/**
 * 结束事件.
 */
public class EndEventDefinition extends BaseElementDefinition {
}
