/*
 * Holds two description strings, and each is empty rather than null by default.
 */
package com.jalladex.custom.entity;

import java.io.Serializable;

public class FaceDesc implements Serializable {
    public String desc1 = "";
    public String desc2 = "";
}
