/*
 * Result of building a query: it converts to a Spring Data Specification and exposes sign texts,
 * with variants that also take a Pageable.
 */
package com.cn.lp.jpa.cq;

import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;

public interface CQuery<TFrom> {
    Specification<TFrom> toSpecification();

    String getSign();

    String getSign(Pageable pageable);

    String getShortSign();

    String getShortSign(Pageable pageable);
}
