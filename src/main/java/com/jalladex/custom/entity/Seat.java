/*
 * One cell of a seat map. It holds an id, type, status, row and column ordinates, a name, a
 * couple-seat link, a zone id, a priority and a zone icon index, each behind a getter and a
 * setter. The row and column are strings, so layout code must parse them before using them as
 * numbers. price and service_fee are public fields; price also has accessors, while service_fee is
 * only reached directly.
 */
package com.jalladex.custom.entity;

import java.io.Serializable;

/**
 * 座位图中的一个座位
 */
public class Seat implements Serializable {
    private String sitid;
    private String type;
    private String status;              // 0 可选/已选，-1 非座位
    private String ordinate_vertical;   // 所在行
    private String ordinate_horizontal; // 所在列
    private String sitname;
    private String relation_sit;        // 情侣座关联的座位
    private String fenquId;             // 所在分区
    private int priority;
    /**
     * An index into a list of zone icons, kept apart from fenquId, which names the zone itself.
     */
    private int seatFlag;               // 分区图标的下标
    public String price;
    public String service_fee;

    public String getSitid() {
        return sitid;
    }

    public void setSitid(String sitid) {
        this.sitid = sitid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getOrdinate_vertical() {
        return ordinate_vertical;
    }

    public void setOrdinate_vertical(String ordinate_vertical) {
        this.ordinate_vertical = ordinate_vertical;
    }

    public String getOrdinate_horizontal() {
        return ordinate_horizontal;
    }

    public void setOrdinate_horizontal(String ordinate_horizontal) {
        this.ordinate_horizontal = ordinate_horizontal;
    }

    public String getSitname() {
        return sitname;
    }

    public void setSitname(String sitname) {
        this.sitname = sitname;
    }

    public String getRelation_sit() {
        return relation_sit;
    }

    public void setRelation_sit(String relation_sit) {
        this.relation_sit = relation_sit;
    }

    public String getFenquId() {
        return fenquId;
    }

    public void setFenquId(String fenquId) {
        this.fenquId = fenquId;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getSeatFlag() {
        return seatFlag;
    }

    public void setSeatFlag(int seatFlag) {
        this.seatFlag = seatFlag;
    }

    /**
     * These accessors wrap the public price field, so both paths read and write the same value.
     */
    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
