/*
 * Base of the shape and edge types, so one plane list can hold both; ref must match a node id in
 * the definition.
 */
package help.lixin.workflow.di;

/**
 * 图形元素基类, ref指向流程节点id.
 */
public abstract class AbstractElementDefinition {
    private String ref;

    public String getRef() {
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }
}
