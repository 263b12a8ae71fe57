/*
 * Entry point: from(clazz) starts a new query builder for that entity class.
 */
package com.cn.lp.jpa.cq.domain;

import com.cn.lp.jpa.cq.expression.CQFrom;

public final class CQ {
    public static <TFrom> CQFrom<TFrom> from(Class<TFrom> clazz){
        return new CQBuildImpl<>(clazz);
    }
}
