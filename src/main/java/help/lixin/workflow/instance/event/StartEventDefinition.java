package help.lixin.workflow.instance.event;

import help.lixin.workflow.instance.BaseElementDefinition;

/**
 * 开始事件.
 */
public class StartEventDefinition extends BaseElementDefinition {
}
