/*
 * Box drawn for a node; in the example the task shape is 100 by 80 at x 80.
 */
package help.lixin.workflow.di;

/**
 * 节点图形.
 */
public class ShapeDefinition extends AbstractElementDefinition {
    private BoundsDefinition bounds;

    public BoundsDefinition getBounds() {
        return bounds;
    }

    public void setBounds(BoundsDefinition bounds) {
        this.bounds = bounds;
    }
}
