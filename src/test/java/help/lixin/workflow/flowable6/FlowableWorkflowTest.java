/*
 * End-to-end tests of the Flowable-backed services: conversion, deploy versioning, starting,
 * deleting, variables, suspension, plugin runs and the completion callback. Plugins adds a
 * recordParams delegate and a callback that write into two static lists, which clear empties
 * before each test so assertions see only that test's entries. The helpers follow the usual order:
 * start deploys the example definition under a key and starts it by that key, executeJob runs the
 * instance's single pending job, and running asks the engine whether the instance still exists.
 * Each test uses its own key so deployments from other tests in the same context do not mix in.
 */
package help.lixin.workflow.flowable6;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import help.lixin.workflow.dto.ProcessDefinitionDeployResult;
import help.lixin.workflow.engine.api.IProcessEngineDeployService;
import help.lixin.workflow.engine.api.IProcessEngineRuntimeService;
import help.lixin.workflow.example.ExampleApplication;
import help.lixin.workflow.flowable6.service.IProcessDefinitionConvertService;
import help.lixin.workflow.instance.BaseElementDefinition;
import help.lixin.workflow.instance.ProcessDefinition;
import help.lixin.workflow.model.ProcessInstance;
import help.lixin.workflow.service.IProcessExecuteCompleteCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.flowable.bpmn.model.BpmnModel;
import org.flowable.bpmn.model.GraphicInfo;
import org.flowable.engine.ManagementService;
import org.flowable.engine.RuntimeService;
import org.flowable.engine.delegate.JavaDelegate;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Bean;

/**
 * Deploys, starts and runs processes through the auto-configured beans of the example application,
 * on H2 in memory. The async executor is off, so each service task waits as a job until the test
 * executes it.
 */
@SpringBootTest(classes = {ExampleApplication.class, FlowableWorkflowTest.Plugins.class},
        properties = "flowable.async-executor-activate=false")
class FlowableWorkflowTest {
    // Static because Spring creates the beans and the test reads what they record; a plain
    // ArrayList is enough because, with the async executor off, jobs run on the test thread
    // through executeJob.
    static final List<Object> pluginParams = new ArrayList<>();
    // Copies of the variable maps passed to the callback, one per completed instance that had a
    // businessId.
    static final List<Map<String, Object>> completed = new ArrayList<>();

    static class Plugins {
        @Bean
        public JavaDelegate recordParams() {
            // Records whatever PluginBridge set as pluginParams, or null if nothing was set.
            return execution -> pluginParams.add(execution.getVariable("pluginParams"));
        }

        @Bean
        public IProcessExecuteCompleteCallback recordCallback() {
            // Copies the map so each recorded entry keeps the values from the moment of the call.
            return variables -> completed.add(new HashMap<>(variables));
        }
    }

    /** A node class that no factory supports. */
    static class NoteDefinition extends BaseElementDefinition {
    }

    @Autowired
    IProcessDefinitionConvertService convertService;
    @Autowired
    IProcessEngineDeployService deployService;
    @Autowired
    IProcessEngineRuntimeService runtime;
    @Autowired
    RuntimeService runtimeService;
    @Autowired
    ManagementService managementService;

    // Needed before each test because the lists are static and outlive single test methods.
    @BeforeEach
    void clear() {
        pluginParams.clear();
        completed.clear();
    }

    // Deploys under key, which is the definition id, and starts by that key with business key bk-
    // plus the key; variables may be null.
    ProcessInstance start(String key, String plugin, Map<String, Object> variables) throws Exception {
        deployService.deploy(ExampleApplication.definition(key, plugin));
        return runtime.startProcessInstanceByKey(key, "bk-" + key, variables);
    }

    // singleResult expects exactly one job for the instance: it throws if there are several, and
    // if there are none getId fails on null.
    void executeJob(ProcessInstance instance) {
        managementService.executeJob(managementService.createJobQuery().processInstanceId(instance.getProcessInstanceId()).singleResult().getId());
    }

    // True while the runtime still holds the instance; ended or deleted instances count zero.
    boolean running(ProcessInstance instance) {
        return runtimeService.createProcessInstanceQuery().processInstanceId(instance.getProcessInstanceId()).count() > 0;
    }

    @Test
    void convertBuildsNodesAndDiagram() throws Exception {
        BpmnModel model = convertService.convert(ExampleApplication.definition("convert", "recordParams"));
        // Five flow elements: two events, the task and two flows.
        assertEquals(5, model.getProcessById("convert").getFlowElements().size());
        GraphicInfo task = model.getGraphicInfo("task");
        assertEquals(100, task.getWidth());
        assertEquals(80, task.getHeight());
        // Two locations for flow1, matching the two waypoints the example's edge helper makes.
        assertEquals(2, model.getFlowLocationGraphicInfo("flow1").size());

        ProcessDefinition unsupported = ExampleApplication.definition("unsupported", "recordParams");
        // Keeps the start event and adds a node no factory supports; the expected message embeds
        // Class.toString, so it reads class followed by the full class name.
        unsupported.setNodes(Arrays.asList(unsupported.getNodes().get(0), new NoteDefinition()));
        RuntimeException error = assertThrows(RuntimeException.class, () -> convertService.convert(unsupported));
        assertEquals("不支持[" + NoteDefinition.class + "]节点", error.getMessage());
    }

    @Test
    void deployKeepsVersionUntilDefinitionChanges() throws Exception {
        ProcessDefinition definition = ExampleApplication.definition("deploy", "recordParams");
        ProcessDefinitionDeployResult first = deployService.deploy(definition);
        assertEquals("deploy", first.getKey());
        assertEquals("示例流程", first.getName());
        assertEquals(1, first.getVersion());
        // Redeploying an unchanged definition returns the existing id instead of a new version.
        assertEquals(first.getId(), deployService.deploy(definition).getId());

        // A change to the definition's content, here only the name, yields version 2 with a new
        // id.
        definition.setName("changed");
        ProcessDefinitionDeployResult changed = deployService.deploy(definition);
        assertEquals(2, changed.getVersion());
        assertNotEquals(first.getId(), changed.getId());
    }

    @Test
    void startByKeyAndById() throws Exception {
        ProcessInstance byKey = start("starting", "recordParams", Collections.singletonMap("amount", 5));
        assertEquals("bk-starting", byKey.getBusinessKey());
        // Not ended because the service task waits as a job while the async executor is off.
        assertFalse(byKey.isEnded());
        // A top-level instance is its own root.
        assertEquals(byKey.getProcessInstanceId(), byKey.getRootProcessInstanceId());
        assertEquals(5, runtime.getVariable(byKey.getProcessInstanceId(), "amount"));

        // Starts by the definition id from the first instance; null variables are accepted.
        ProcessInstance byId = runtime.startProcessInstanceById(byKey.getProcessDefinitionId(), "other", null);
        assertEquals(byKey.getProcessDefinitionId(), byId.getProcessDefinitionId());
        assertEquals("other", byId.getBusinessKey());
    }

    @Test
    void deleteRemovesRunningInstance() throws Exception {
        ProcessInstance instance = start("delete", "recordParams", null);
        // The reason is free text; afterwards the instance is gone from the runtime.
        runtime.deleteProcessInstance(instance.getProcessInstanceId(), "test");
        assertFalse(running(instance));
    }

    @Test
    void variablesGlobalAndLocal() throws Exception {
        String root = start("variables", "recordParams", null).getProcessInstanceId();
        // The instance waits at the task on one child execution, so variables can be set there
        // apart from the root.
        String child = runtimeService.createExecutionQuery().processInstanceId(root).onlyChildExecutions().singleResult().getId();

        // a and b go through the non-local calls and end up on the root, as the next assertion
        // shows by finding only a and b local there.
        runtime.setVariable(child, "a", 1);
        runtime.setVariables(child, Collections.singletonMap("b", 2));
        runtime.setVariableLocal(child, "c", 3);
        runtime.setVariablesLocal(child, Collections.singletonMap("d", 4));
        // TreeMap sorts the keys so the comparison does not depend on map order.
        assertEquals(Arrays.asList("a", "b"), new ArrayList<>(new TreeMap<>(runtime.getVariablesLocal(root)).keySet()));
        // The child sees all four: its own c and d plus a and b from the root.
        assertEquals(4, runtime.getVariables(child).size());
        assertEquals(2, runtime.getVariablesLocal(child).size());
        // The missing name x is left out rather than mapped to null.
        assertEquals(Collections.singletonMap("a", 1), runtime.getVariables(child, Arrays.asList("a", "x")));
        // a is left out because it lives on the root, not locally on the child.
        assertEquals(Collections.singletonMap("c", 3), runtime.getVariablesLocal(child, Arrays.asList("a", "c")));

        runtime.removeVariable(child, "a");
        runtime.removeVariables(child, Collections.singletonList("b"));
        runtime.removeVariableLocal(child, "c");
        runtime.removeVariablesLocal(child, Collections.singletonList("d"));
        // Empty shows the non-local removals reached the root and the local ones the child.
        assertTrue(runtime.getVariables(child).isEmpty());
    }

    @Test
    void suspendById() throws Exception {
        ProcessInstance instance = start("suspend", "recordParams", null);
        runtime.suspendProcessInstanceById(instance.getProcessInstanceId());
        // Checked through Flowable's own query because the returned ProcessInstance only holds
        // values from start and would still say not suspended.
        assertTrue(runtimeService.createProcessInstanceQuery().processInstanceId(instance.getProcessInstanceId()).singleResult().isSuspended());

        // Suspending by definition id or by key is not offered by this implementation and throws
        // with the same message.
        assertEquals("Flowable不支持该方法", assertThrows(RuntimeException.class,
                () -> runtime.suspendProcessInstanceByProcessDefinitionId(instance.getProcessDefinitionId())).getMessage());
        assertEquals("Flowable不支持该方法", assertThrows(RuntimeException.class,
                () -> runtime.suspendProcessInstanceByProcessDefinitionKey("suspend")).getMessage());
    }

    @Test
    void serviceTaskRunsPluginAsJob() throws Exception {
        ProcessInstance instance = start("service", "recordParams", null);
        // Nothing has run yet: the plugin runs only once the job is executed.
        assertTrue(pluginParams.isEmpty());
        executeJob(instance);
        // The task's params reach the plugin unchanged as pluginParams.
        assertEquals(Collections.singletonList("Hello, workflow"), pluginParams);
        // The same job run also carries the instance through the end event.
        assertFalse(running(instance));

        ProcessInstance unknown = start("unknown", "noSuchPlugin", null);
        // The missing plugin bean makes the job fail, and the exception reaches the caller of
        // executeJob.
        assertThrows(RuntimeException.class, () -> executeJob(unknown));
        assertTrue(running(unknown));
        // The failed job is kept as a timer job with its exception, and the instance stays
        // running.
        assertNotNull(managementService.createTimerJobQuery().processInstanceId(unknown.getProcessInstanceId()).withException().singleResult());
    }

    @Test
    void callbacksNeedBusinessId() throws Exception {
        // Starts and runs the job in one step; completion calls the callback with the variables,
        // here including businessId.
        executeJob(start("callback", "recordParams", Collections.singletonMap("businessId", "order-7")));
        assertEquals(1, completed.size());
        assertEquals("order-7", completed.get(0).get("businessId"));

        ProcessInstance withoutBusinessId = start("noCallback", "recordParams", null);
        executeJob(withoutBusinessId);
        assertFalse(running(withoutBusinessId));
        // The instance ended but no callback entry was added, so the callback depends on
        // businessId being present.
        assertEquals(1, completed.size());
    }
}
