/*
 * Composite validator for corridor shapes whose component list, built by getComponents, holds a
 * single LengthValidator checking the path length against maxLength.
 */
package com.prinoro.maps.customshapes.validators;

import java.util.ArrayList;
import java.util.List;

public class CorridorValidator extends AShapeValidator {
    public CorridorValidator(double maxLength, double width, double minWidth, double maxWidth) {
        super(getComponents(maxLength, width, minWidth, maxWidth));
    }

    private static List<IShapeValidator> getComponents (double maxLength, double width, double minWidth, double maxWidth) {
        return new ArrayList<IShapeValidator>(){{
            add(new LengthValidator(maxLength));
        }};
    }

    /**
     * Rebuilds the component list so the new limit applies from the next update.
     */
    void setParams(double maxLength, double width, double minWidth, double maxWidth) {
        setValidators(getComponents(maxLength, width, minWidth, maxWidth));
    }
}
