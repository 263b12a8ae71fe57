/*
 * Final step of the fluent chain; it produces the finished query.
 */
package com.cn.lp.jpa.cq.expression;

import com.cn.lp.jpa.cq.CQuery;

public interface CQBuilder<TFrom> {
    CQuery<TFrom> build();
}
