/*
 * Builds a Flowable BpmnModel from a process definition in two passes. First, each node goes to
 * the factory registered for its exact class, and the result is added to one executable process.
 * Then the shapes and edges of the optional diagram are copied into the model's layout data, keyed
 * by element ref. The model is also serialized to BPMN XML, which is only logged at debug level.
 */
package help.lixin.workflow.flowable6.service.impl;

import help.lixin.workflow.di.AbstractElementDefinition;
import help.lixin.workflow.di.BoundsDefinition;
import help.lixin.workflow.di.EdgeDefinition;
import help.lixin.workflow.di.ShapeDefinition;
import help.lixin.workflow.di.WaypointDefinition;
import help.lixin.workflow.flowable6.service.IFlowNodeFactoryService;
import help.lixin.workflow.flowable6.service.IProcessDefinitionConvertService;
import help.lixin.workflow.instance.BaseElementDefinition;
import help.lixin.workflow.instance.ProcessDefinition;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.flowable.bpmn.converter.BpmnXMLConverter;
import org.flowable.bpmn.model.BpmnDiEdge;
import org.flowable.bpmn.model.BpmnModel;
import org.flowable.bpmn.model.FlowElement;
import org.flowable.bpmn.model.GraphicInfo;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Flowable bpmn转换实现.
 *
 */
public class FlowableProcessDefinitionConvertService implements IProcessDefinitionConvertService {
    private Logger logger = LoggerFactory.getLogger(FlowableProcessDefinitionConvertService.class);
    /**
     * Keyed by the concrete definition class. It stays an empty ConcurrentHashMap when the
     * constructor gets null, so any conversion that has nodes then fails.
     */
    private Map<Class, IFlowNodeFactoryService> plugins = new ConcurrentHashMap<>();

    public FlowableProcessDefinitionConvertService(Map<Class, IFlowNodeFactoryService> plugins) {
        if (Objects.nonNull(plugins)) {
            // The caller's map is kept by reference, so later changes to it affect lookups here.
            this.plugins = plugins;
        }
    }

    @Override
    public BpmnModel convert(ProcessDefinition processDefinition) throws Exception {
        BpmnModel bpmnModel = new BpmnModel();
        // Declares the plugin prefix with the same namespace URI that ServiceTaskFactoryService
        // puts on its extension elements.
        bpmnModel.addNamespace("plugin", "http://workflow-plugin.example");

        org.flowable.bpmn.model.Process process = new org.flowable.bpmn.model.Process();
        process.setId(processDefinition.getId());
        process.setName(processDefinition.getName());
        process.setExecutable(true);

        bpmnModel.addProcess(process);

        for (BaseElementDefinition element : processDefinition.getNodes()) {
            // The lookup uses getClass(), so a subclass of a supported definition has no factory
            // unless it is registered under its own class.
            IFlowNodeFactoryService nodePluginService = plugins.get(element.getClass());
            if (null == nodePluginService) {
                String msg = String.format("不支持[%s]节点", element.getClass());
                // One unsupported node aborts the whole conversion, and no partial model is
                // returned.
                throw new RuntimeException(msg);
            }
            FlowElement flowNode = nodePluginService.apply(element);
            process.addFlowElement(flowNode);
        }

        // Layout is optional: without a diagram or plane, the model has flow elements but no
        // graphic info.
        if (null != processDefinition.getDiagram() && null != processDefinition.getDiagram().getPlane()) {
            List<AbstractElementDefinition> elements = processDefinition.getDiagram().getPlane().getElements();

            for (AbstractElementDefinition element : elements) {
                if (element instanceof ShapeDefinition) {
                    ShapeDefinition shapeDefinition = (ShapeDefinition) element;
                    String shapeDefinitionRef = shapeDefinition.getRef();

                    BoundsDefinition bounds = shapeDefinition.getBounds();
                    // A shape without bounds is skipped, so its element gets no position.
                    if (null != bounds) {
                        // GraphicInfo(x, y, height, width): height comes before width.
                        bpmnModel.addGraphicInfo(shapeDefinitionRef, new GraphicInfo(bounds.getX(),
                                bounds.getY(), bounds.getHeight(), bounds.getWidth()));
                    }
                } else if (element instanceof EdgeDefinition) {
                    EdgeDefinition edgeDefinition = (EdgeDefinition) element;
                    String bpmnElementRef = edgeDefinition.getRef();
                    BpmnDiEdge edge = new BpmnDiEdge();
                    List<WaypointDefinition> waypointDefinitions = edgeDefinition.getWaypoints();
                    // An edge with null waypoints is dropped entirely. With waypoints such as
                    // (10,20) and (50,20), the edge info and the flow graphic list both receive
                    // the same two points.
                    if (null != waypointDefinitions) {
                        List<GraphicInfo> waypoints = waypointDefinitions.stream()
                                .map(i -> new GraphicInfo(i.getX(), i.getY())).collect(Collectors.toList());
                        edge.setWaypoints(waypoints);
                        bpmnModel.addEdgeInfo(bpmnElementRef, edge);
                        bpmnModel.addFlowGraphicInfoList(bpmnElementRef, waypoints);
                    }
                }
            }
        }

        BpmnXMLConverter bpmnXMLConverter = new BpmnXMLConverter();
        // Serialization runs on every call, whatever the log level. The caller gets the model, not
        // these bytes.
        byte[] xml = bpmnXMLConverter.convertToXML(bpmnModel, "UTF-8");
        if (logger.isDebugEnabled()) {
            logger.debug(new String(xml));
        }

        return bpmnModel;
    }
}
