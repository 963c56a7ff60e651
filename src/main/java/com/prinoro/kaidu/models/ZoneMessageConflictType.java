/*
 * Conflict reported in a zone message: a type name held as a string, and geometry whose WKT
 * ZoneMessage turns into points.
 */
package com.prinoro.kaidu.models;

public class ZoneMessageConflictType {

    public enum ConflictType {
        NoDrone,
        Drone,
        CTR,
        TMA_MTMA,
        CTA,
        P,
        R,
        PROTECT,
        RMZ,
        TMZ,
        GLD,
        TIZ,
        LHZX,
        LHZR,
        TRA,
        D,
        DropZone,
        LHSA
    }

    public String type;
    public GeometryType geometry;
}
