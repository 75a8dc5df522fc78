/*
 * Returns a new, empty department list on each call and keeps no state.
 */
package com.lanmerix.easycash.repositories;

import com.lanmerix.easycash.models.Department;

import java.util.ArrayList;
import java.util.List;

public class MockDepartmentRepository {

    public List<Department> getDepartments() {
        List<Department> departments = new ArrayList<>();

        return departments;
    }
}
