package com.cn.lp.jpa.cq.domain;

import com.cn.lp.jpa.cq.CQLogicalType;

/**
 * Entry recorded by CQSign. Its logical type prefixes its text, except for the first top-level
 * entry.
 */
public interface CQSignItem {
    CQLogicalType getLogicalType();

    String getText();
}
