/*
 * Starting step of the chain: build at once, order, or add conditions with where().
 */
package com.cn.lp.jpa.cq.expression;

public interface CQFrom<TFrom> extends CQBuilder<TFrom>, CQOrderBy<TFrom> {
    /**
     * 构建查询条件
     */
    CQCondition<TFrom> where();
}
