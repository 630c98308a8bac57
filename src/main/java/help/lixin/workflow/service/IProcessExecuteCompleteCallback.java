package help.lixin.workflow.service;

import java.util.Map;

/**
 * 流程执行完成回调, 由应用实现.
 */
public interface IProcessExecuteCompleteCallback {
    /**
     * 流程到达结束事件时回调.
     *
     * @param variables 流程变量
     */
    void callback(Map<String, Object> variables);
}
