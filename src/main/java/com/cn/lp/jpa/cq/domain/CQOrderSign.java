/*
 * Holds a field and direction pair so that a sort key can be written into a query signature. The
 * factory stores both values without checking them.
 */
package com.cn.lp.jpa.cq.domain;

import com.cn.lp.jpa.cq.CQOrderType;

public class CQOrderSign {
    private CQField field;
    private CQOrderType orderType;

    public static CQOrderSign of(CQField field, CQOrderType orderType) {
        CQOrderSign orderSign = new CQOrderSign();
        orderSign.field = field;
        orderSign.orderType = orderType;
        return orderSign;
    }

    public CQField getField() {
        return field;
    }

    public CQOrderType getOrderType() {
        return orderType;
    }
}
