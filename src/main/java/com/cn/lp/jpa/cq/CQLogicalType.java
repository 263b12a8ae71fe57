/*
 * Maps the two logical operators onto CriteriaBuilder. apply joins a whole collection of
 * predicates in one call, and combine joins exactly two. Each constant overrides both abstract
 * methods with the matching and/or call.
 */
package com.cn.lp.jpa.cq;

import java.util.Collection;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

public enum CQLogicalType {
    AND{
        @Override
        public <TFrom> Predicate apply(Root<TFrom> from, CriteriaQuery<?> cq, CriteriaBuilder cb,
                                       Collection<Predicate> predicates){
            // JPA treats a conjunction of zero predicates as true, so an empty collection matches
            // every row here.
            return cb.and(predicates.toArray(new Predicate[0]));
        }

        @Override
        public Predicate combine(Predicate c1, Predicate c2, CriteriaBuilder cb) {
            return cb.and(c1, c2);
        }
    },
    OR{
        @Override
        public <TFrom> Predicate apply(Root<TFrom> from, CriteriaQuery<?> cq, CriteriaBuilder cb,
                                       Collection<Predicate> predicates){
            // A disjunction of zero predicates is false in JPA, so an empty collection matches no
            // row here.
            return cb.or(predicates.toArray(new Predicate[0]));
        }

        @Override
        public Predicate combine(Predicate c1, Predicate c2, CriteriaBuilder cb) {
            return cb.or(c1, c2);
        }
    };

    public abstract<TFrom> Predicate apply(Root<TFrom> from, CriteriaQuery<?> cq, CriteriaBuilder cb,
                              Collection<Predicate> predicates);

    /**
     * The condition tree uses this to join the predicate folded so far with the next one.
     */
    public abstract Predicate combine(Predicate c1, Predicate c2, CriteriaBuilder cb);
}
