/*
 * Checks the module's auto-configuration without building an engine: the three configuration
 * classes run against mocked RepositoryService and RuntimeService. One test checks the beans they
 * register by name; the other adds application beans and checks that a deploy service and a bean
 * named endFactoryService take the place of the module's, while an extra factory is picked up by
 * the convert service.
 */
package help.lixin.workflow.flowable6;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.Mockito.mock;

import help.lixin.workflow.engine.api.IProcessEngineDeployService;
import help.lixin.workflow.example.ExampleApplication;
import help.lixin.workflow.flowable6.config.FlowableEngineConfig;
import help.lixin.workflow.flowable6.config.FlowableFlowNodeFactoryConfig;
import help.lixin.workflow.flowable6.config.FlowableListenerConfig;
import help.lixin.workflow.flowable6.service.IFlowNodeFactoryService;
import help.lixin.workflow.flowable6.service.IProcessDefinitionConvertService;
import help.lixin.workflow.flowable6.service.impl.EndFactoryService;
import help.lixin.workflow.instance.BaseElementDefinition;
import help.lixin.workflow.instance.ProcessDefinition;

import java.util.ArrayList;
import java.util.List;

import org.flowable.bpmn.model.FlowElement;
import org.flowable.bpmn.model.ManualTask;
import org.flowable.engine.RepositoryService;
import org.flowable.engine.RuntimeService;
import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;

/**
 * Registration and back-off of the module's beans, with the Flowable services mocked.
 */
class FlowableAutoConfigurationTest {
    /**
     * Mocked Flowable services satisfy the configurations' dependencies, so no database or engine
     * is built.
     */
    private final ApplicationContextRunner runner = new ApplicationContextRunner()
            .withConfiguration(AutoConfigurations.of(FlowableEngineConfig.class, FlowableFlowNodeFactoryConfig.class, FlowableListenerConfig.class))
            .withBean(RepositoryService.class, () -> mock(RepositoryService.class))
            .withBean(RuntimeService.class, () -> mock(RuntimeService.class));

    @Test
    void registersAllBeans() {
        // Only the deploy service is checked by type and as single; the rest are checked by bean
        // name, so renaming a bean method in the configurations breaks this test.
        runner.run(context -> assertThat(context).hasSingleBean(IProcessEngineDeployService.class)
                .hasBean("flowableProcessEngineRuntimeService").hasBean("flowableProcessDefinitionConvertService")
                .hasBean("startFactoryService").hasBean("endFactoryService").hasBean("sequenceFlowFactoryService")
                .hasBean("serviceTaskFactoryService").hasBean("endExecutionListener").hasBean("pluginBridge"));
    }

    @Test
    void applicationBeansReplaceOrJoin() {
        // A mock so the test can check by identity that the application's bean is the one used.
        IProcessEngineDeployService ownDeployService = mock(IProcessEngineDeployService.class);
        // Factory for the test's NoteDefinition that turns it into a ManualTask with the same id;
        // registered twice below under different names.
        IFlowNodeFactoryService noteFactory = new IFlowNodeFactoryService() {
            @Override
            public Class<? extends BaseElementDefinition> support() {
                return FlowableWorkflowTest.NoteDefinition.class;
            }

            @Override
            public FlowElement apply(BaseElementDefinition elementDefinition) {
                ManualTask task = new ManualTask();
                task.setId(elementDefinition.getId());
                return task;
            }
        };
        // The name endFactoryService makes the module's end factory back off, as the assertion on
        // EndFactoryService shows, while noteFactoryService is a new name and adds a factory.
        runner.withBean(IProcessEngineDeployService.class, () -> ownDeployService)
                .withBean("endFactoryService", IFlowNodeFactoryService.class, () -> noteFactory)
                .withBean("noteFactoryService", IFlowNodeFactoryService.class, () -> noteFactory)
                .run(context -> {
                    assertThat(context.getBean(IProcessEngineDeployService.class)).isSameAs(ownDeployService);
                    assertThat(context).doesNotHaveBean(EndFactoryService.class).hasBean("startFactoryService");

                    // Reuses the example definition but drops its last node, the end event,
                    // because the endFactoryService bean now supports only NoteDefinition.
                    ProcessDefinition definition = ExampleApplication.definition("joined", "recordParams");
                    // Copied because the example's list is fixed-size and remove would throw.
                    List<BaseElementDefinition> nodes = new ArrayList<>(definition.getNodes());
                    FlowableWorkflowTest.NoteDefinition note = new FlowableWorkflowTest.NoteDefinition();
                    note.setId("note");
                    nodes.remove(nodes.size() - 1);
                    nodes.add(note);
                    definition.setNodes(nodes);
                    FlowElement converted = context.getBean(IProcessDefinitionConvertService.class).convert(definition)
                            .getFlowElement("note");
                    // Converting the note into a ManualTask shows the added factory is picked up
                    // by the convert service and keeps the id set above.
                    assertThat(converted).isInstanceOf(ManualTask.class);
                });
    }
}
