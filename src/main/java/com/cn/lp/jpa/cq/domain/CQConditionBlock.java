/*
 * Holds the predicate tree that the builder assembles, with one block for each nesting level. Each
 * block folds the predicates appended to it from the left into a single combined predicate.
 * beginBlock opens a child that points back to its parent, and endBlock appends the child's folded
 * predicate to the parent and returns the parent. The nested CombineConditionPredicate evaluates
 * the tree lazily, when JPA asks for a Predicate.
 */
package com.cn.lp.jpa.cq.domain;

import com.cn.lp.jpa.cq.CQConditionPredicate;
import com.cn.lp.jpa.cq.CQLogicalType;

import java.util.Objects;
import java.util.Optional;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.springframework.util.Assert;

class CQConditionBlock<TFrom> {
    /**
     * Null only for the root block.
     */
    private CQConditionBlock<TFrom> parent;
    private CQConditionPredicate<TFrom> condition;
    /**
     * Operator that joins this block to its parent on endBlock; the root never uses it.
     */
    private CQLogicalType logicalType;
    private boolean non;

    private CQConditionBlock(){
    }

    public static <TFrom> CQConditionBlock<TFrom> of(){
        return new CQConditionBlock<>();
    }

    CQConditionBlock<TFrom> beginBlock(CQLogicalType logicalType, boolean non){
        CQConditionBlock<TFrom> newLayer = CQConditionBlock.of();
        newLayer.parent = this;
        newLayer.logicalType = logicalType;
        // the negation of the nested block is applied by this block when the nested one is appended
        this.non = non;

        return newLayer;
    }

    CQConditionBlock<TFrom> endBlock(){
        if(isRoot()) {
            throw new RuntimeException("不能结束跟层");
        }

        // parent.non, set by beginBlock, decides whether the child's predicate is negated when it
        // is appended.
        toCondition().ifPresent(c -> parent.append(c, logicalType));

        parent.non = false;
        return parent;
    }

    void append(CQConditionPredicate<TFrom> condition, CQLogicalType logicalType){
        // The first predicate in a block has nothing to join, so its operator is dropped and only
        // the negation is kept, through a one-sided wrapper.
        if(Objects.isNull(this.condition)) {
            if(non){
                condition = CombineConditionPredicate.ofNon(condition);
            }

            this.condition = condition;
        }
        else {
            // Left fold: the existing tree becomes c1, and when non is set only the new predicate
            // c2 is negated.
            this.condition = CombineConditionPredicate.of(this.condition, condition, non, logicalType);
        }
    }

    Optional<CQConditionPredicate<TFrom>> toCondition(){
        return Optional.ofNullable(condition);
    }

    public boolean isRoot(){
        return Objects.isNull(parent);
    }

    public CQConditionBlock<TFrom> getRoot(){
        // Walks parent links recursively up to the block that has no parent.
        return isRoot() ? this : parent.getRoot();
    }

    private static class CombineConditionPredicate<TFrom> implements CQConditionPredicate<TFrom>{
        CQConditionPredicate<TFrom> c1;
        CQConditionPredicate<TFrom> c2;
        CQLogicalType logicalType;
        boolean non;

        CombineConditionPredicate(){
        }

        public static <TFrom> CombineConditionPredicate<TFrom> ofNon(CQConditionPredicate<TFrom> c1){
            CombineConditionPredicate<TFrom> result = new CombineConditionPredicate<>();
            result.c1 = c1;

            Assert.notNull(c1, "previous expression must not be null");
            result.non = true;
            return result;
        }

        public static <TFrom> CombineConditionPredicate<TFrom> of(CQConditionPredicate<TFrom> c1, CQConditionPredicate<TFrom> c2, boolean non, CQLogicalType logicalType){
            CombineConditionPredicate<TFrom> result = new CombineConditionPredicate<>();
            result.c1 = c1;

            Assert.notNull(c1, "previous expression must not be null");
            result.c2 = c2;

            Assert.notNull(c2, "following expression must not be null");
            result.logicalType = logicalType;
            result.non = non;

            return result;
        }

        @Override
        public Predicate toPredicate(Root<TFrom> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
            Predicate p1 = c1.toPredicate(root, query, cb);
            // Of the two factories, only ofNon leaves c2 null, and it always sets non, so this
            // branch handles that case.
            if(c2 == null && non){
                return cb.not(p1);
            }

            Predicate p2 = c2.toPredicate(root, query, cb);
            if(non){
                p2 = cb.not(p2);
            }

            // Example: with c1 = a, c2 = b, non true and OR, the result is a OR NOT b.
            return logicalType.combine(p1, p2, cb);
        }
    }
}
