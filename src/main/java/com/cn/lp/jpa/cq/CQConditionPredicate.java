/*
 * Deferred condition that produces a JPA Predicate for a given root, query and builder when the
 * query is built.
 */
package com.cn.lp.jpa.cq;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

public interface CQConditionPredicate<TFrom> {
    Predicate toPredicate(Root<TFrom> from, CriteriaQuery<?> cq, CriteriaBuilder cb);
}
