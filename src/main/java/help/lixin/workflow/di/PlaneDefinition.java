/*
 * Holds shapes and edges together in one list typed by their shared base, so the subclass of each
 * entry tells a shape from an edge.
 */
package help.lixin.workflow.di;

import java.util.List;

/**
 * 流程图的平面, 包含全部图形元素.
 */
public class PlaneDefinition {
    private List<AbstractElementDefinition> elements;

    public List<AbstractElementDefinition> getElements() {
        return elements;
    }

    public void setElements(List<AbstractElementDefinition> elements) {
        this.elements = elements;
    }
}
