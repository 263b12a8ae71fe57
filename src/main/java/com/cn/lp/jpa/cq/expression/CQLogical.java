/*
 * Step after a condition: join another with and/or, close a block, order or build.
 */
package com.cn.lp.jpa.cq.expression;

public interface CQLogical<TFrom> extends CQOrderBy<TFrom> {
    CQCondition<TFrom> and();

    CQCondition<TFrom> or();

    CQLogical<TFrom> endBlock();
}
