/*
 * Reads the two extension elements of the current flow element, resolves the plugin bean by name
 * from the Spring context and hands it the same execution, so anything the plugin sets on the
 * execution lands in the running process. getElementText is the only reader of extension data, and
 * execute calls it twice per run.
 */
package help.lixin.workflow.flowable6.delegate;

import java.util.List;

import org.flowable.bpmn.model.ExtensionElement;
import org.flowable.bpmn.model.FlowElement;
import org.flowable.engine.delegate.DelegateExecution;
import org.flowable.engine.delegate.JavaDelegate;
import org.springframework.context.ApplicationContext;

/**
 * 服务任务的统一委托(${pluginBridge}): 按服务任务的plugin:plugin扩展元素找到同名的JavaDelegate插件Bean,
 * 把plugin:pluginParams作为瞬时局部变量pluginParams交给插件, 用同一个execution执行插件.
 * 插件不存在时抛出异常, 由Flowable按作业失败处理(重试后进入死信作业).
 */
public class PluginBridge implements JavaDelegate {
    /**
     * Queried on each execution, so plugin beans are resolved by name at run time rather than when
     * the bridge is built.
     */
    private ApplicationContext applicationContext;

    public PluginBridge(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

    @Override
    public void execute(DelegateExecution execution) {
        // 部署后的流程定义由XML解析而来, 两个扩展元素各自以元素名为key.
        FlowElement serviceTask = execution.getCurrentFlowElement();
        String plugin = getElementText(serviceTask, "plugin");
        // getBean throws when no bean of that name and type exists; the test with noSuchPlugin
        // sees the job fail and a timer job with an exception remain.
        JavaDelegate pluginDelegate = applicationContext.getBean(plugin, JavaDelegate.class);
        // Set before the plugin runs and transient, so the plugin can read it through getVariable
        // during this call but it is not persisted with the process variables.
        execution.setTransientVariableLocal("pluginParams", getElementText(serviceTask, "pluginParams"));
        pluginDelegate.execute(execution);
    }

    protected String getElementText(FlowElement flowElement, String name) {
        List<ExtensionElement> elements = flowElement.getExtensionElements().get(name);
        // Returns null when the element is absent or has no entries, and the first entry's text
        // when it is repeated.
        return null == elements || elements.isEmpty() ? null : elements.get(0).getElementText();
    }
}
