/*
 * Lets a ProcessDefinition carry its whole layout as a single plane of shapes and edges.
 */
package help.lixin.workflow.di;

/**
 * 流程图.
 */
public class DiagramDefinition {
    private PlaneDefinition plane;

    public PlaneDefinition getPlane() {
        return plane;
    }

    public void setPlane(PlaneDefinition plane) {
        this.plane = plane;
    }
}
