/*
 * Turns one recorded sort key, made of a direction and a field, into a JPA Criteria order on the
 * query root, with the field looked up by its name.
 */
package com.cn.lp.jpa.cq.domain;

import com.cn.lp.jpa.cq.CQOrderType;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Order;
import javax.persistence.criteria.Root;

public class CQOrder<TFrom> {
    private CQOrderType type;
    private CQField field;

    private CQOrder(CQOrderType type, CQField field) {
        this.type = type;
        this.field = field;
    }

    static <TFrom> CQOrder<TFrom> of(CQOrderType type, CQField field) {
        return new CQOrder<>(type, field);
    }

    Order toOrder(Root<TFrom> root,
                  CriteriaQuery<?> query,
                  CriteriaBuilder cb) {
        // Only ASC and DESC produce an order. Any other constant reaches the default and throws,
        // so a new direction needs its own case here.
        switch (type) {
            case ASC:
                return cb.asc(root.get(field.getName()));
            case DESC:
                return cb.desc(root.get(field.getName()));
            default:
                throw new IllegalArgumentException("不支持的类型: " + type.name());
        }
    }
}
