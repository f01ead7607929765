/*
 * Holds an id, a name and an untyped service list. equals compares only the id, and hashCode
 * returns the id itself, which keeps the two consistent in hash-based collections. toString yields
 * the name, or empty text when the name is null.
 */
package ru.jalnezo.simedpatientcommon.core.entities;

import java.util.List;

/**
 * Специальность (врач) клиники. Одинаковые id считаются одним врачом.
 */
public class DoctorModel {
    public int id;
    public String name;
    public List<?> service;

    public DoctorModel() {
    }

    public DoctorModel(int id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DoctorModel)) return false;
        return id == ((DoctorModel) o).id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public String toString() {
        return name == null ? "" : name;
    }
}
