/*
 * Registers the Flowable-backed deploy and runtime services and the pluginBridge delegate, only
 * when the Flowable RuntimeService class is on the classpath. Every bean backs off when the
 * application defines its own. The deploy service takes the convert service that
 * FlowableFlowNodeFactoryConfig builds. Flowable's RepositoryService and RuntimeService are
 * injected from the context.
 */
package help.lixin.workflow.flowable6.config;

import help.lixin.workflow.engine.api.IProcessEngineDeployService;
import help.lixin.workflow.engine.api.IProcessEngineRuntimeService;
import help.lixin.workflow.flowable6.delegate.PluginBridge;
import help.lixin.workflow.flowable6.engine.api.impl.FlowableProcessEngineDeployService;
import help.lixin.workflow.flowable6.engine.api.impl.FlowableProcessEngineRuntimeService;
import help.lixin.workflow.flowable6.service.IProcessDefinitionConvertService;

import org.flowable.engine.RepositoryService;
import org.flowable.engine.RuntimeService;
import org.flowable.engine.delegate.JavaDelegate;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * @description: 流程引擎配置
 **/
@Configuration
@ConditionalOnClass(name = "org.flowable.engine.RuntimeService")
public class FlowableEngineConfig {

    /**
     * Wraps Flowable's RepositoryService, using the definition converter to turn a
     * ProcessDefinition into a BpmnModel before deploying it. Any other
     * IProcessEngineDeployService bean suppresses this one.
     */
    @Bean
    @ConditionalOnMissingBean
    public IProcessEngineDeployService flowableProcessEngineDeployService(RepositoryService repositoryService,
                                                                          IProcessDefinitionConvertService processDefinitionConvertService) {
        return new FlowableProcessEngineDeployService(repositoryService, processDefinitionConvertService);
    }

    /**
     * Adapts Flowable's RuntimeService to the engine-neutral runtime interface, unless another
     * implementation is already registered.
     */
    @Bean
    @ConditionalOnMissingBean
    public IProcessEngineRuntimeService flowableProcessEngineRuntimeService(RuntimeService runtimeService) {
        return new FlowableProcessEngineRuntimeService(runtimeService);
    }

    /**
     * Every service task delegates to ${pluginBridge}. Any bean named pluginBridge replaces this one.
     */
    @Bean
    @ConditionalOnMissingBean(name = "pluginBridge")
    public JavaDelegate pluginBridge(ApplicationContext applicationContext) {
        // The delegate gets the whole ApplicationContext so it can look up beans when a task runs.
        return new PluginBridge(applicationContext);
    }
}
