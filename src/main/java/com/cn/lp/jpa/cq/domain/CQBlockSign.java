/*
 * Sign item that marks where a condition block opens or closes. It also keeps the logical type and
 * the negation flag given when it was recorded.
 */
package com.cn.lp.jpa.cq.domain;

import com.cn.lp.jpa.cq.CQLogicalType;

public class CQBlockSign implements CQSignItem {
    private boolean start;
    private CQLogicalType logicalType;
    private boolean non;

    public static CQBlockSign of(CQLogicalType logicalType, boolean non, boolean start){
        CQBlockSign blockSign = new CQBlockSign();
        blockSign.start = start;
        blockSign.logicalType = logicalType;
        blockSign.non = non;
        return blockSign;
    }

    public boolean isStart() {
        return start;
    }

    public boolean isNon() {
        return non;
    }

    @Override
    public CQLogicalType getLogicalType() {
        return logicalType;
    }

    @Override
    public String getText() {
        // The text depends only on start; the logical type and negation are read through their own
        // getters.
        return start ? "beginBlock" : "endBlock";
    }
}
