/*
 * Plain holder for one province: a string id, a name and a list of City entries, with getters and
 * setters that do no checking or copying.
 */
package com.dorbelia.tma.goodsfd.ui;

import com.dorbelia.tma.goodsfd.City;

import java.util.List;

public class province {
    private String id;
    private String name;
    private List<City> city;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<City> getCity() {
        return city;
    }

    public void setCity(List<City> city) {
        this.city = city;
    }
}
