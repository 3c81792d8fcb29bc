package com.ellevio.mobilebankansar.model.room;

import java.util.List;

/**
 * Access to the datatotalcount table, whose rows carry a status string and a count.
 */
public interface DataTotalCountDao {

    List<DataTotalCountRoom> select();

    List<DataTotalCountRoom> selectByStatus(String status);

    void insert(DataTotalCountRoom book);

    void insert(List<DataTotalCountRoom> books);

    void delete(DataTotalCountRoom book);

    void update(DataTotalCountRoom bool);

    void deleteAll();

    /**
     * Removes every row whose status equals the given value.
     */
    void deleteByType(String status);

}
