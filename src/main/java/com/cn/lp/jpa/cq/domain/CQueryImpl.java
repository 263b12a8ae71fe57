/*
 * Acts both as a finished query and as a Spring Data Specification over the root entity. It holds
 * an optional condition, the sort keys and a signature string built before construction, and of()
 * fills them in. toPredicate applies the condition and the order to the CriteriaQuery itself and
 * then returns the query's restriction. The sign methods derive plain or paged keys, and their MD5
 * forms, from the stored signature.
 */
package com.cn.lp.jpa.cq.domain;

import com.cn.lp.jpa.cq.CQConditionPredicate;
import com.cn.lp.jpa.cq.CQuery;
import com.cn.lp.jpa.cq.utils.CodingAide;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Order;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;

class CQueryImpl<TFrom> implements CQuery<TFrom>, Specification<TFrom> {
    private Class<TFrom> fromClass;
    private CQConditionPredicate<TFrom> condition;
    private List<CQOrder<TFrom>> orders;
    /**
     * Returned as is by getSign(). The paged and short forms are built from it.
     */
    private String signKey;

    private CQueryImpl() {
    }


    /**
     * orders must not be null, because toPredicate calls isEmpty on it. An empty list means no
     * ordering, and a null condition means no where clause.
     */
    static <TFrom> CQueryImpl<TFrom> of(Class<TFrom> fromClass,
                                        @Nullable CQConditionPredicate<TFrom> condition,
                                        List<CQOrder<TFrom>> orders,
                                        String signKey) {
        CQueryImpl<TFrom> result = new CQueryImpl<>();
        result.fromClass = fromClass;
        result.condition = condition;
        result.orders = orders;
        result.signKey = signKey;
        return result;
    }

    @Override
    public Specification<TFrom> toSpecification() {
        return this;
    }

    @Override
    public String getSign() {
        return signKey;
    }

    @Override
    public String getSign(Pageable pageable) {
        // Page number and size are appended so each page gets its own key. For example, page 2
        // with size 20 adds ",limit2-20". A sort in the pageable replaces the query's own order,
        // so it is appended too.
        return signKey + ",limit" + pageable.getPageNumber() + "-" + pageable.getPageSize()
                + (pageable.getSort().isSorted() ? "," + pageable.getSort() : "");
    }

    @Override
    public String getShortSign(Pageable pageable) {
        // Passes the full paged signature, including page, size and any sort, through
        // CodingAide.MD5.
        return CodingAide.MD5(getSign(pageable));
    }

    @Override
    public String getShortSign() {
        return CodingAide.MD5(getSign());
    }

    @Override
    public Predicate toPredicate(Root<TFrom> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
        if (Objects.nonNull(condition)) {
            // The condition's predicate is set as the where clause on the query rather than only
            // returned. With no condition, the query keeps whatever restriction it already had.
            query.where(condition.toPredicate(root, query, cb));
        }

        if (!orders.isEmpty()) {
            List<Order> os = new ArrayList<>();
            for (CQOrder<TFrom> order : orders) {
                os.add(order.toOrder(root, query, cb));
            }
            // orderBy replaces any ordering already on the query, so these keys override one set
            // before this call.
            query.orderBy(os);
        }

        // Returns the restriction that was just set, or null when the query has no where clause.
        return query.getRestriction();
    }
}
