/*
 * One city entry with its id, name and the CinemaData list for that city.
 */
package com.jalladex.custom.entity;

import com.jalladex.custom.net.entity.CinemaData;

import java.util.List;

/**
 * 电子会员卡适用的城市及其影院
 */
public class ElectronicCinema {
    public String id;   // 城市 id
    public String name; // 城市名
    public List<CinemaData> cinema;
}
