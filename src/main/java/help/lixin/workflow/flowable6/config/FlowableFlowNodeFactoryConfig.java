/*
 * Builds the node factories that turn ProcessDefinition elements into BPMN, and the converter that
 * dispatches to them. Each factory reports the model class it handles through support(). The
 * converter bean collects every IFlowNodeFactoryService in the context, including custom ones,
 * into a map keyed by that class. Each default factory steps aside when a bean of the same name
 * exists, so one can be replaced by name without touching the others.
 */
package help.lixin.workflow.flowable6.config;

import help.lixin.workflow.flowable6.service.IFlowNodeFactoryService;
import help.lixin.workflow.flowable6.service.IProcessDefinitionConvertService;
import help.lixin.workflow.flowable6.service.impl.EndFactoryService;
import help.lixin.workflow.flowable6.service.impl.FlowableProcessDefinitionConvertService;
import help.lixin.workflow.flowable6.service.impl.SequenceFlowFactoryService;
import help.lixin.workflow.flowable6.service.impl.ServiceTaskFactoryService;
import help.lixin.workflow.flowable6.service.impl.StartFactoryService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * @description: 节点工厂
 **/
@Configuration
@ConditionalOnClass(name = "org.flowable.engine.RuntimeService")
public class FlowableFlowNodeFactoryConfig {
    /**
     * Backs off by bean name rather than by type, because all four factories share the
     * IFlowNodeFactoryService type and a type check would keep all but the first from registering.
     */
    @Bean
    @ConditionalOnMissingBean(name = "startFactoryService")
    public IFlowNodeFactoryService startFactoryService() {
        return new StartFactoryService();
    }

    @Bean
    @ConditionalOnMissingBean(name = "endFactoryService")
    public IFlowNodeFactoryService endFactoryService() {
        return new EndFactoryService();
    }

    @Bean
    @ConditionalOnMissingBean(name = "sequenceFlowFactoryService")
    public IFlowNodeFactoryService sequenceFlowFactoryService() {
        return new SequenceFlowFactoryService();
    }

    @Bean
    @ConditionalOnMissingBean(name = "serviceTaskFactoryService")
    public IFlowNodeFactoryService serviceTaskFactoryService() {
        return new ServiceTaskFactoryService();
    }

    @Bean
    @ConditionalOnMissingBean
    public IProcessDefinitionConvertService flowableProcessDefinitionConvertService(List<IFlowNodeFactoryService> flowNodeServices) {
        // Keyed by the class each factory supports. When two factories report the same class, the
        // one later in the injected list overwrites the earlier in the map.
        Map<Class, IFlowNodeFactoryService> plugins = new HashMap<>();
        // A null list leaves the map empty, and the converter then has no factory for any node.
        if (Objects.nonNull(flowNodeServices)) {
            for (IFlowNodeFactoryService flowNodeService : flowNodeServices) {
                plugins.put(flowNodeService.support(), flowNodeService);
            }
        }
        return new FlowableProcessDefinitionConvertService(plugins);
    }
}
