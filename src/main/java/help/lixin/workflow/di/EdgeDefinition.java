/*
 * An edge drawn as an ordered list of points; ref names a sequence flow, and the example gives
 * each flow two points.
 */
package help.lixin.workflow.di;

import java.util.List;

/**
 * 连线图形.
 */
public class EdgeDefinition extends AbstractElementDefinition {
    private List<WaypointDefinition> waypoints;

    public List<WaypointDefinition> getWaypoints() {
        return waypoints;
    }

    public void setWaypoints(List<WaypointDefinition> waypoints) {
        this.waypoints = waypoints;
    }
}
