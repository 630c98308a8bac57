/*
 * Boots Spring Boot, deploys the definition built by the static definition method and starts one
 * instance by that deployment's key, with the business key and the businessId variable both set to
 * order-1. main then polls the engine until the instance is gone, because the service task
 * finishes only when the async executor picks it up. The greet bean is the plugin the task names
 * and printCallback the completion hook; the tests reuse definition with another plugin name.
 */
package help.lixin.workflow.example;

import help.lixin.workflow.di.BoundsDefinition;
import help.lixin.workflow.di.DiagramDefinition;
import help.lixin.workflow.di.EdgeDefinition;
import help.lixin.workflow.di.PlaneDefinition;
import help.lixin.workflow.di.ShapeDefinition;
import help.lixin.workflow.di.WaypointDefinition;
import help.lixin.workflow.dto.ProcessDefinitionDeployResult;
import help.lixin.workflow.engine.api.IProcessEngineDeployService;
import help.lixin.workflow.engine.api.IProcessEngineRuntimeService;
import help.lixin.workflow.instance.BaseElementDefinition;
import help.lixin.workflow.instance.ProcessDefinition;
import help.lixin.workflow.instance.event.EndEventDefinition;
import help.lixin.workflow.instance.event.StartEventDefinition;
import help.lixin.workflow.instance.sequence.SequenceFlowDefinition;
import help.lixin.workflow.instance.task.ServiceTaskDefinition;
import help.lixin.workflow.model.ProcessInstance;
import help.lixin.workflow.service.IProcessExecuteCompleteCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.flowable.engine.RuntimeService;
import org.flowable.engine.delegate.JavaDelegate;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;

/**
 * Example host application: it deploys a small definition (start -> service task -> end), starts it
 * with a businessId and prints what comes back. The module's beans come from its auto-configuration.
 */
@SpringBootApplication
public class ExampleApplication {
    /**
     * Throws whatever deploy throws; the try-with-resources closes the context once polling ends.
     */
    public static void main(String[] args) throws Exception {
        try (ConfigurableApplicationContext context = SpringApplication.run(ExampleApplication.class, args)) {
            // The key in the result equals the id passed here, example, as the deploy test shows
            // for its own definition.
            ProcessDefinitionDeployResult result = context.getBean(IProcessEngineDeployService.class).deploy(definition("example", "greet"));
            System.out.printf("deployed: id=%s key=%s name=%s version=%d%n", result.getId(), result.getKey(), result.getName(), result.getVersion());
            // businessId is passed because the workflow test shows the completion callback fires
            // only when that variable is set, so without it printCallback would print nothing.
            ProcessInstance instance = context.getBean(IProcessEngineRuntimeService.class)
                    .startProcessInstanceByKey(result.getKey(), "order-1", Collections.singletonMap("businessId", "order-1"));
            System.out.printf("started: processInstanceId=%s processDefinitionId=%s businessKey=%s ended=%s%n",
                    instance.getProcessInstanceId(), instance.getProcessDefinitionId(), instance.getBusinessKey(), instance.isEnded());
            // The service task runs on Flowable's async executor: wait until the instance has ended.
            RuntimeService runtimeService = context.getBean(RuntimeService.class);
            // Checks up to 300 times with 100 ms pauses, about 30 seconds, and stops as soon as
            // the count for this instance id reaches zero; hitting the limit is not reported as a
            // failure.
            for (int i = 0; i < 300 && runtimeService.createProcessInstanceQuery().processInstanceId(instance.getProcessInstanceId()).count() > 0; i++) {
                Thread.sleep(100);
            }
            // Counts all running instances, not only the one started above.
            System.out.println("running instances left: " + runtimeService.createProcessInstanceQuery().count());
        }
    }

    /**
     * The plugin that the example's service task names: bean name "greet".
     */
    @Bean
    public JavaDelegate greet() {
        // getVariable also sees the transient local that PluginBridge sets, so for the example
        // this prints Hello, workflow.
        return execution -> System.out.println("plugin greet ran with pluginParams=" + execution.getVariable("pluginParams"));
    }

    @Bean
    public IProcessExecuteCompleteCallback printCallback() {
        // Called with the process variables when the instance ends; here that map carries
        // businessId=order-1.
        return variables -> System.out.println("completion callback: variables=" + variables);
    }

    /**
     * start -> flow1 -> task (runs the plugin with params "Hello, workflow") -> flow2 -> end, with
     * a 100 x 80 shape for the task and waypoints for both flows.
     */
    public static ProcessDefinition definition(String id, String plugin) {
        // These ids are what the flows, shapes and edges below refer to, so renaming one means
        // renaming its refs too.
        StartEventDefinition start = node(new StartEventDefinition(), "start", "开始");
        ServiceTaskDefinition task = node(new ServiceTaskDefinition(), "task", "插件任务");
        // Must name a JavaDelegate bean: greet in main, recordParams in the tests.
        task.setPlugin(plugin);
        task.setParams("Hello, workflow");
        EndEventDefinition end = node(new EndEventDefinition(), "end", "结束");
        // Arrays.asList gives a fixed-size list, so callers that edit the nodes copy it first, as
        // the auto-configuration test does.
        List<BaseElementDefinition> nodes = Arrays.asList(start, flow("flow1", "start", "task"), task, flow("flow2", "task", "end"), end);

        PlaneDefinition plane = new PlaneDefinition();
        // Coordinates line up: start ends at x 30 where flow1 begins, the task spans x 80 to 180,
        // and flow2 runs from 180 to the end shape at 230, all at y 40, the middle of each box.
        plane.setElements(Arrays.asList(shape("start", 0, 25, 30, 30), shape("task", 80, 0, 100, 80),
                shape("end", 230, 25, 30, 30), edge("flow1", 30, 40, 80, 40), edge("flow2", 180, 40, 230, 40)));
        DiagramDefinition diagram = new DiagramDefinition();
        diagram.setPlane(plane);

        ProcessDefinition processDefinition = new ProcessDefinition();
        processDefinition.setId(id);
        // Becomes the deployed name; changing it is what gives the deploy test version 2.
        processDefinition.setName("示例流程");
        processDefinition.setNodes(nodes);
        processDefinition.setDiagram(diagram);
        return processDefinition;
    }

    /**
     * Generic so each call returns the concrete subclass and callers can set type-specific fields
     * afterwards.
     */
    private static <T extends BaseElementDefinition> T node(T node, String id, String name) {
        node.setId(id);
        node.setName(name);
        return node;
    }

    private static SequenceFlowDefinition flow(String id, String source, String target) {
        // Flows get a null name.
        SequenceFlowDefinition flow = node(new SequenceFlowDefinition(), id, null);
        flow.setSource(source);
        flow.setTarget(target);
        return flow;
    }

    /**
     * Copies x, y, width and height into a new bounds object as given, with no checks.
     */
    private static ShapeDefinition shape(String ref, double x, double y, double width, double height) {
        BoundsDefinition bounds = new BoundsDefinition();
        bounds.setX(x);
        bounds.setY(y);
        bounds.setWidth(width);
        bounds.setHeight(height);
        ShapeDefinition shape = new ShapeDefinition();
        shape.setRef(ref);
        shape.setBounds(bounds);
        return shape;
    }

    /**
     * Builds a straight edge of exactly two waypoints; a bent path cannot be made with this
     * helper.
     */
    private static EdgeDefinition edge(String ref, double x1, double y1, double x2, double y2) {
        List<WaypointDefinition> waypoints = new ArrayList<>();
        // Walks the two points in order, so the first waypoint is where the flow starts.
        for (double[] point : new double[][]{{x1, y1}, {x2, y2}}) {
            WaypointDefinition waypoint = new WaypointDefinition();
            waypoint.setX(point[0]);
            waypoint.setY(point[1]);
            waypoints.add(waypoint);
        }
        EdgeDefinition edge = new EdgeDefinition();
        edge.setRef(ref);
        edge.setWaypoints(waypoints);
        return edge;
    }
}
