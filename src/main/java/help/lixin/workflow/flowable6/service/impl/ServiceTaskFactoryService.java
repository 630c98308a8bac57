/*
 * Converts a service-task definition into an asynchronous Flowable ServiceTask that delegates to
 * the pluginBridge expression. The definition's plugin name and parameters become extension
 * elements in the plugin namespace, which ends up in the exported XML.
 */
package help.lixin.workflow.flowable6.service.impl;

import help.lixin.workflow.flowable6.service.IFlowNodeFactoryService;
import help.lixin.workflow.instance.BaseElementDefinition;
import help.lixin.workflow.instance.task.ServiceTaskDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.flowable.bpmn.model.ExtensionElement;
import org.flowable.bpmn.model.FlowElement;
import org.flowable.bpmn.model.ServiceTask;

public class ServiceTaskFactoryService implements IFlowNodeFactoryService {
    @Override
    public Class<? extends BaseElementDefinition> support() {
        return ServiceTaskDefinition.class;
    }

    @Override
    public FlowElement apply(BaseElementDefinition elementDefinition) {
        // The cast throws ClassCastException for any other definition type.
        ServiceTaskDefinition serviceTaskDefinition = (ServiceTaskDefinition) elementDefinition;

        ServiceTask serviceTask = new ServiceTask();
        serviceTask.setId(serviceTaskDefinition.getId());
        serviceTask.setName(serviceTaskDefinition.getName());
        // 设置异步调度
        serviceTask.setAsynchronous(true);

        // 委托给pluginBridge执行插件任务
        serviceTask.setImplementation("${pluginBridge}");
        serviceTask.setImplementationType("delegateExpression");

        // Each value is added only when it is non-null, so an empty string still produces an
        // element with empty text.
        String plugin = serviceTaskDefinition.getPlugin();
        String pluginParams = serviceTaskDefinition.getParams();
        Map<String, List<ExtensionElement>> extensionElements = serviceTask.getExtensionElements();
        List<ExtensionElement> exts = new ArrayList<>();
        if (null != plugin) {
            ExtensionElement pluginExtension = new ExtensionElement();
            pluginExtension.setNamespace("http://workflow-plugin.example");
            pluginExtension.setNamespacePrefix("plugin");
            pluginExtension.setName("plugin");
            // With plugin "mail" and null params, the task gets a single element, plugin:plugin,
            // whose text is mail.
            pluginExtension.setElementText(plugin);
            exts.add(pluginExtension);
        }

        if (null != pluginParams) {
            ExtensionElement pluginParamsExtension = new ExtensionElement();
            pluginParamsExtension.setNamespace("http://workflow-plugin.example");
            pluginParamsExtension.setNamespacePrefix("plugin");
            pluginParamsExtension.setName("pluginParams");
            pluginParamsExtension.setElementText(pluginParams);
            exts.add(pluginParamsExtension);
        }

        if (!exts.isEmpty()) {
            // Both elements go into one list under the key plugin rather than under their own
            // names. When neither value is set, the task keeps its default extension map.
            extensionElements.put("plugin", exts);
            serviceTask.setExtensionElements(extensionElements);
        }

        return serviceTask;
    }
}
