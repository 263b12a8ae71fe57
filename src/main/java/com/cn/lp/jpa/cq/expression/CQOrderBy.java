/*
 * Ordering step. Every call returns the same step type, so several sort keys can be chained before
 * build.
 */
package com.cn.lp.jpa.cq.expression;

import com.cn.lp.jpa.cq.domain.CQField;

public interface CQOrderBy<TFrom> extends CQBuilder<TFrom> {
    CQOrderBy<TFrom> orderBy(CQField field);

    CQOrderBy<TFrom> orderByDesc(CQField field);

    /**
     * Calls orderByDesc when desc is true and orderBy otherwise, so the direction can be passed as
     * a flag.
     */
    default CQOrderBy<TFrom> orderBy(CQField field, boolean desc) {
        if (desc) {
            return orderByDesc(field);
        } else {
            return orderBy(field);
        }
    }

}
