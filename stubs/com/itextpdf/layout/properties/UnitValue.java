/*
 * Stand-in for iText's com.itextpdf.layout.properties.UnitValue: a value in points or percent,
 * used for table column widths.
 */
package com.itextpdf.layout.properties;

public class UnitValue {
    public static final int POINT = 1;
    public static final int PERCENT = 2;

    private final int unitType;
    private final float value;

    public UnitValue(int unitType, float value) {
        this.unitType = unitType;
        this.value = value;
    }

    public static UnitValue[] createPercentArray(float[] values) {
        UnitValue[] result = new UnitValue[values.length];
        for (int i = 0; i < values.length; i++) {
            // Values are kept as given, not scaled to sum to 100 as iText does.
            result[i] = new UnitValue(PERCENT, values[i]);
        }
        return result;
    }

    public int getUnitType() {
        return unitType;
    }

    public float getValue() {
        return value;
    }
}
