/*
 * plugin ends up as the bean name PluginBridge resolves, and params reaches that bean as
 * pluginParams; the example uses greet with Hello, workflow.
 */
package help.lixin.workflow.instance.task;

import help.lixin.workflow.instance.BaseElementDefinition;

/**
 * 服务任务: 插件名称与插件参数.
 */
public class ServiceTaskDefinition extends BaseElementDefinition {
    private String plugin;
    private String params;

    public String getPlugin() {
        return plugin;
    }

    public void setPlugin(String plugin) {
        this.plugin = plugin;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }
}
