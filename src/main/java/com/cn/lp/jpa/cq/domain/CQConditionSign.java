/*
 * Sign item for one condition: the logical type that joins it and its text. of copies both into
 * public fields, which the getters also expose.
 */
package com.cn.lp.jpa.cq.domain;

import com.cn.lp.jpa.cq.CQLogicalType;

public class CQConditionSign implements CQSignItem {
    public CQLogicalType cqLogicalType;
    public String text;

    public static CQConditionSign of(CQLogicalType cqLogicalType, String data){
        CQConditionSign conditionSign = new CQConditionSign();
        conditionSign.cqLogicalType = cqLogicalType;
        conditionSign.text = data;
        return conditionSign;
    }

    @Override
    public CQLogicalType getLogicalType() {
        return cqLogicalType;
    }

    @Override
    public String getText() {
        return text;
    }
}
