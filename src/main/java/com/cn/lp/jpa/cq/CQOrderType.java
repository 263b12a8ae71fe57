/*
 * Sort direction that the builder records for each ordered field.
 */
package com.cn.lp.jpa.cq;

public enum  CQOrderType {
    ASC,
    DESC
}
