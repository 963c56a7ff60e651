/*
 * Composite polygon check combining self-intersection, a maximum area and a minimum vertex angle,
 * run in that order.
 */
package com.prinoro.maps.customshapes.validators;

import java.util.ArrayList;
import java.util.List;

public class PolygonValidator extends AShapeValidator {
    public PolygonValidator(double maxArea, double minEdgeAngle) {
        super(getComponents(maxArea, minEdgeAngle));
    }

    private static List<IShapeValidator> getComponents (double maxArea, double minEdgeAngle) {
        return new ArrayList<IShapeValidator>(){{
            add(new EdgeIntersectionValidator());
            add(new AreaValidator(maxArea));
            add(new EdgeAngleValidator(minEdgeAngle));
        }};
    }

    /**
     * Replaces the children with fresh ones, which start empty and rebuild their cached angle and
     * edge-pair data when next updated.
     */
    void setParams(double maxArea, double minEdgeAngle) {
        setValidators(getComponents(maxArea, minEdgeAngle));
    }
}
