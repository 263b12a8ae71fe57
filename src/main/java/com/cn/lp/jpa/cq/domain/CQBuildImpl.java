/*
 * Builds a JPA query fluently. CQ.from returns this builder, and the same object serves every
 * stage (from, condition, logical, order-by) by returning this. Each condition call records a text
 * item in sign and appends a deferred predicate lambda to the current condition block, and
 * beginBlock and endBlock push and pop nested blocks. Two pending values shape the next condition:
 * non, set by not() and cleared after one condition or skip, and lastLogicalType, set by
 * and()/or() and kept until changed. build requires every block to be closed and hands the root
 * predicate, the orders and the sign text to CQueryImpl.
 */
package com.cn.lp.jpa.cq.domain;

import com.cn.lp.jpa.cq.CQLogicalType;
import com.cn.lp.jpa.cq.CQOrderType;
import com.cn.lp.jpa.cq.CQuery;
import com.cn.lp.jpa.cq.expression.CQCondition;
import com.cn.lp.jpa.cq.expression.CQFrom;
import com.cn.lp.jpa.cq.expression.CQLogical;
import com.cn.lp.jpa.cq.expression.CQOrderBy;
import com.cn.lp.jpa.cq.function.Func0;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.List;

import javax.persistence.criteria.Predicate;

class CQBuildImpl<TFrom> implements CQFrom<TFrom>, CQLogical<TFrom>, CQCondition<TFrom> {
    private Class<TFrom> fromClass;
    /**
     * Innermost open block; it starts as a root block and is replaced on each beginBlock and
     * endBlock, so every append goes to the deepest open block.
     */
    private CQConditionBlock<TFrom> conditionBlock = CQConditionBlock.of();
    /**
     * Sort orders are kept in the order the calls were made.
     */
    private List<CQOrder<TFrom>> orders = Lists.newArrayList();
    /**
     * Operator that joins the next condition to what the block already holds. It starts as AND and
     * keeps its last and()/or() value, so or().eq(a,1).eq(b,2) joins both conditions with OR.
     */
    private CQLogicalType lastLogicalType = CQLogicalType.AND;
    /**
     * Records a text item for each call; build turns it into the query's sign through createSign.
     */
    public CQSign sign;
    /**
     * Set by not() and consumed by the next condition, the next block start or the next skipped
     * optional or conditional call.
     */
    private boolean non;

    CQBuildImpl(Class<TFrom> fromClass){
        this.fromClass = fromClass;
        sign = new CQSign(fromClass);
        non = false;
    }

    @Override
    public CQCondition<TFrom> where() {
        // Returns the same builder, and conditions start in the root block.
        return this;
    }


    @Override
    public CQOrderBy<TFrom> orderBy(CQField field) {
        // Each order is also recorded in the sign, in the same sequence as the orders list.
        sign.markOrder(field, CQOrderType.ASC);
        orders.add(CQOrder.of(CQOrderType.ASC, field));
        return this;
    }

    @Override
    public CQOrderBy<TFrom> orderByDesc(CQField field) {
        sign.markOrder(field, CQOrderType.DESC);
        orders.add(CQOrder.of(CQOrderType.DESC, field));
        return this;
    }

    @Override
    public CQuery<TFrom> build() {
        // Throws when a beginBlock has no matching endBlock, because the nested conditions only
        // reach the root when their block is closed.
        if(!conditionBlock.isRoot()) {
            throw new RuntimeException("有条件区块未结束");
        }

        // When no condition was added at all, the query gets a null predicate.
        return CQueryImpl.of(fromClass, conditionBlock.toCondition().orElse(null), orders, sign.createSign());
    }

    @Override
    public CQCondition<TFrom> not() {
        // Negates only the next condition or the next block, because each condition method copies
        // this flag and then clears it.
        non = true;
        return this;
    }

    @Override
    public CQLogical<TFrom> endBlock() {
        // Unlike beginBlock, this leaves non as it is, so a not() issued just before endBlock
        // still applies to the next condition.
        sign.markBlock(lastLogicalType, non, false);
        // Folds the nested block into its parent using the operator and negation captured at
        // beginBlock, then makes the parent current; an empty block adds nothing.
        conditionBlock = conditionBlock.endBlock();

        return this;
    }

    @Override
    public CQCondition<TFrom> beginBlock() {
        // Example: eq(a,1).or().beginBlock().eq(b,2).and().eq(c,3).endBlock() leaves the root
        // holding a OR (b AND c). The block keeps OR for joining its parent, while the first
        // condition inside the block ignores its own operator.
        sign.markBlock(lastLogicalType, non, true);
        // non moves onto the block and is cleared here, so not().beginBlock()...endBlock() negates
        // the whole block rather than its first condition.
        conditionBlock = conditionBlock.beginBlock(lastLogicalType, non);
        non = false;

        return this;
    }


    @Override
    public <T> CQLogical<TFrom> eq(CQField field, final T v) {
        // The sign item is recorded before non is cleared, so it carries the negation too.
        sign.markCondition(lastLogicalType, non, "eq", field, v);
        // The lambda runs only when the predicate is built, after non has been reset, so the flag
        // is copied into an effectively final local now.
        final boolean currentNon = non;

        // Appended with the current operator. In an empty block the operator is ignored; otherwise
        // the block becomes (previous) op (this), folded from the left with no precedence, so
        // eq(a,1).and().eq(b,2).or().eq(c,3) gives (a AND b) OR c.
        conditionBlock.append((root, query, cb) ->
        {
            Predicate predicate =  cb.equal(field.toExpression(root), v);
            if(currentNon)
                return cb.not(predicate);
            else return predicate;
        }, lastLogicalType);

        // Cleared so that the negation does not carry into the following condition.
        non = false;
        return this;
    }


    @Override
    public CQLogical<TFrom> eq(CQField field1, CQField field2) {
        // Compares two columns of the same root row instead of comparing a column with a value.
        sign.markCondition(lastLogicalType, non, "eq", field1, field2);
        final boolean currentNon = non;

        conditionBlock.append((root, query, cb) -> {
            Predicate predicate =  cb.equal(field1.toExpression(root), field2.toExpression(root));
            if(currentNon)
                return cb.not(predicate);
            else return predicate;
        }, lastLogicalType);


        non = false;
        return this;
    }


    @Override
    public <T> CQLogical<TFrom> ne(CQField field, final T v) {
        sign.markCondition(lastLogicalType, non, "ne", field, v);
        final boolean currentNon = non;

        conditionBlock.append((root, query, cb) -> {
            // With not() this gives NOT(field <> v).
            Predicate predicate =  cb.notEqual(field.toExpression(root), v);
            if(currentNon)
                return cb.not(predicate);
            else return predicate;
        }, lastLogicalType);

        non = false;
        return this;
    }


    @Override
    public CQLogical<TFrom> ne(CQField field1, CQField field2) {
        // Column-to-column inequality on the same row.
        sign.markCondition(lastLogicalType, non, "ne", field1, field2);
        final boolean currentNon = non;

        conditionBlock.append((root, query, cb) -> {
            Predicate predicate =  cb.notEqual(field1.toExpression(root), field2.toExpression(root));
            if(currentNon)
                return cb.not(predicate);
            else return predicate;
        }, lastLogicalType);

        non = false;
        return this;
    }


    @Override
    public <T extends Comparable<T>> CQLogical<TFrom> gt(CQField field, final T v) {
        // T must be Comparable because CriteriaBuilder.greaterThan only accepts comparable
        // expressions and values.
        sign.markCondition(lastLogicalType, non, "gt", field, v);
        final boolean currentNon = non;

        conditionBlock.append((root, query, cb) -> {
            Predicate predicate =  cb.greaterThan(field.toExpression(root), v);
            if(currentNon)
                return cb.not(predicate);
            else return predicate;
        }, lastLogicalType);

        non = false;
        return this;
    }


    @Override
    public CQLogical<TFrom> gt(CQField field1, CQField field2) {
        sign.markCondition(lastLogicalType, non, "gt", field1, field2);
        final boolean currentNon = non;

        conditionBlock.append((root, query, cb) -> {
            // Both sides are read through toExpression, so a cast set with as() applies on either
            // side.
            Predicate predicate =  cb.greaterThan(field1.toExpression(root), field2.toExpression(root));
            if(currentNon)
                return cb.not(predicate);
            else return predicate;
        }, lastLogicalType);

        non = false;
        return this;
    }


    @Override
    public <T extends Comparable<T>> CQLogical<TFrom> ge(CQField field, final T v) {
        // Inclusive counterpart of gt; the same negation and operator handling applies.
        sign.markCondition(lastLogicalType, non, "ge", field, v);
        final boolean currentNon = non;

        conditionBlock.append((root, query, cb) -> {
            Predicate predicate =  cb.greaterThanOrEqualTo(field.toExpression(root), v);
            if(currentNon)
                return cb.not(predicate);
            else return predicate;
        }, lastLogicalType);

        non = false;
        return this;
    }


    @Override
    public CQLogical<TFrom> ge(CQField field1, CQField field2) {
        sign.markCondition(lastLogicalType, non, "ge", field1, field2);
        final boolean currentNon = non;

        conditionBlock.append((root, query, cb) -> {
            Predicate predicate =  cb.greaterThanOrEqualTo(field1.toExpression(root), field2.toExpression(root));
            if(currentNon)
                return cb.not(predicate);
            else return predicate;
        }, lastLogicalType);

        non = false;
        return this;
    }

    @Override
    public <T extends Comparable<T>> CQLogical<TFrom> lt(CQField field, final T v) {
        // Strict less-than; with not() it becomes NOT(field < v).
        sign.markCondition(lastLogicalType, non, "lt", field, v);
        final boolean currentNon = non;

        conditionBlock.append((root, query, cb) -> {
            Predicate predicate =  cb.lessThan(field.toExpression(root), v);
            if(currentNon)
                return cb.not(predicate);
            else return predicate;
        }, lastLogicalType);

        non = false;
        return this;
    }


    @Override
    public CQLogical<TFrom> lt(CQField field1, CQField field2) {
        sign.markCondition(lastLogicalType, non, "lt", field1, field2);
        final boolean currentNon = non;

        conditionBlock.append((root, query, cb) -> {
            Predicate predicate =  cb.lessThan(field1.toExpression(root), field2.toExpression(root));
            if(currentNon)
                return cb.not(predicate);
            else return predicate;
        }, lastLogicalType);

        non = false;
        return this;
    }


    @Override
    public <T extends Comparable<T>> CQLogical<TFrom> le(CQField field, final T v) {
        // Inclusive counterpart of lt.
        sign.markCondition(lastLogicalType, non, "le", field, v);
        final boolean currentNon = non;

        conditionBlock.append((root, query, cb) -> {
            Predicate predicate =  cb.lessThanOrEqualTo(field.toExpression(root), v);
            if(currentNon)
                return cb.not(predicate);
            else return predicate;
        }, lastLogicalType);

        non = false;
        return this;
    }


    @Override
    public CQLogical<TFrom> le(CQField field1, CQField field2) {
        sign.markCondition(lastLogicalType, non, "le", field1, field2);
        final boolean currentNon = non;

        conditionBlock.append((root, query, cb) -> {
            Predicate predicate =  cb.lessThanOrEqualTo(field1.toExpression(root), field2.toExpression(root));
            if(currentNon)
                return cb.not(predicate);
            else return predicate;
        }, lastLogicalType);

        non = false;
        return this;
    }

    @Override
    public CQLogical<TFrom> in(CQField field, Collection<?> values) {
        sign.markCondition(lastLogicalType, non, "int", field, values);
        final boolean currentNon = non;

        conditionBlock.append((root, query, cb) -> {
            // Uses Expression.in on the field rather than a CriteriaBuilder method. The collection
            // is passed as it is, and inOpt is the variant that drops a null or empty collection.
            Predicate predicate =  field.toExpression(root).in(values);
            if(currentNon)
                return cb.not(predicate);
            else return predicate;
        }, lastLogicalType);

        non = false;
        return this;
    }


    @Override
    public <T extends Comparable<T>> CQLogical<TFrom> between(CQField field, T v1, T v2) {
        // Recorded with markBetween because it carries two values.
        sign.markBetween(lastLogicalType, non, field, v1, v2);
        final boolean currentNon = non;

        conditionBlock.append((root, query, cb) -> {
            // Inclusive at both ends, as in SQL BETWEEN, so between(f, 1, 3) matches 1, 2 and 3.
            Predicate predicate =  cb.between(field.toExpression(root), v1, v2);
            if(currentNon)
                return cb.not(predicate);
            else return predicate;
        }, lastLogicalType);

        non = false;
        return this;
    }


    @Override
    public CQLogical<TFrom> like(CQField field, String v) {
        sign.markCondition(lastLogicalType, non, "like", field, v);
        final boolean currentNon = non;

        conditionBlock.append((root, query, cb) -> {
            // The pattern is used exactly as given, so any wildcards must already be in v; the
            // likeOpt overload with prefix and suffix adds them.
            Predicate predicate =  cb.like(field.toExpression(root), v);
            if(currentNon)
                return cb.not(predicate);
            else return predicate;
        }, lastLogicalType);

        non = false;
        return this;
    }


    @Override
    public CQLogical<TFrom> isNull(CQField field) {
        // Null checks pass no value to the sign.
        sign.markCondition(lastLogicalType, non, "isNull", field);
        final boolean currentNon = non;

        conditionBlock.append((root, query, cb) -> {
            // not().isNull(f) and isNotNull(f) build different SQL but select the same rows.
            Predicate predicate =  cb.isNull(field.toExpression(root));
            if(currentNon)
                return cb.not(predicate);
            else return predicate;
        }, lastLogicalType);

        non = false;
        return this;
    }


    @Override
    public CQLogical<TFrom> isNotNull(CQField field) {
        sign.markCondition(lastLogicalType, non, "isNotNull", field);
        final boolean currentNon = non;

        conditionBlock.append((root, query, cb) -> {
            Predicate predicate =  cb.isNotNull(field.toExpression(root));
            if(currentNon)
                return cb.not(predicate);
            else return predicate;
        }, lastLogicalType);

        non = false;
        return this;
    }


    @Override
    public <T> CQLogical<TFrom> eqOpt(CQField field, T v) {
        // The Opt variants drop the condition when the value is null. They still clear non, so a
        // not() in front of a skipped condition does not negate the next one.
        if(v == null){
            non = false;
            return this;
        }

        return eq(field, v);
    }


    @Override
    public <T> CQLogical<TFrom> neOpt(CQField field, T v) {
        if(v == null){
            non = false;
            return this;
        }

        return ne(field, v);
    }


    @Override
    public <T extends Comparable<T>> CQLogical<TFrom> gtOpt(CQField field, T v) {
        if(v == null){
            non = false;
            return this;
        }

        return gt(field, v);
    }


    @Override
    public <T extends Comparable<T>> CQLogical<TFrom> geOpt(CQField field, T v) {
        if(v == null){
            non = false;
            return this;
        }

        return ge(field, v);
    }


    @Override
    public <T extends Comparable<T>> CQLogical<TFrom> ltOpt(CQField field, T v) {
        if(v == null){
            non = false;
            return this;
        }

        return lt(field, v);
    }


    @Override
    public <T extends Comparable<T>> CQLogical<TFrom> leOpt(CQField field, T v) {
        if(v == null){
            non = false;
            return this;
        }

        return le(field, v);
    }


    @Override
    public CQLogical<TFrom> inOpt(CQField field, Collection<?> values) {
        // An empty collection is skipped as well as null, so inOpt never emits an IN over no
        // values.
        if(values == null || values.isEmpty()){
            non = false;
            return this;
        }

        return in(field, values);
    }


    @Override
    public <T extends Comparable<T>> CQLogical<TFrom> betweenOpt(CQField field, T v1, T v2) {
        // Both bounds are required; a single null skips the whole range rather than turning it
        // into a one-sided comparison.
        if(v1 == null || v2 == null){
            non = false;
            return this;
        }

        return between(field, v1, v2);
    }


    @Override
    public CQLogical<TFrom> likeOpt(CQField field, String v) {
        // Only null is skipped; an empty string is still applied as a pattern.
        if(v == null){
            non = false;
            return this;
        }

        return like(field, v);
    }


    @Override
    public CQLogical<TFrom> likeOpt(CQField field, String v, String prefix, String suffix) {
        if(v == null){
            non = false;
            return this;
        }

        // For example, prefix "%", suffix "%" and v "ab" give "%ab%". prefix and suffix must not
        // be null, and v is not escaped.
        return like(field, prefix.concat(v).concat(suffix));
    }


    @Override
    public <T> CQLogical<TFrom> eqIf(Func0<Boolean> judge, CQField field, T v) {
        // judge is called right away, while the chain is built, not when the query runs. A false
        // result skips the condition and clears non, and v is passed on even when it is null.
        if(!judge.call()){
            non = false;
            return this;
        }

        return eq(field, v);
    }


    @Override
    public <T> CQLogical<TFrom> neIf(Func0<Boolean> judge, CQField field, T v) {
        if(!judge.call()){
            non = false;
            return this;
        }

        return ne(field, v);
    }


    @Override
    public <T extends Comparable<T>> CQLogical<TFrom> gtIf(Func0<Boolean> judge, CQField field, T v) {
        if(!judge.call()){
            non = false;
            return this;
        }

        return gt(field, v);
    }


    @Override
    public <T extends Comparable<T>> CQLogical<TFrom> geIf(Func0<Boolean> judge, CQField field, T v) {
        if(!judge.call()){
            non = false;
            return this;
        }

        return ge(field, v);
    }


    @Override
    public <T extends Comparable<T>> CQLogical<TFrom> ltIf(Func0<Boolean> judge, CQField field, T v) {
        if(!judge.call()){
            non = false;
            return this;
        }

        return lt(field, v);
    }


    @Override
    public <T extends Comparable<T>> CQLogical<TFrom> leIf(Func0<Boolean> judge, CQField field, T v) {
        if(!judge.call()){
            non = false;
            return this;
        }

        return le(field, v);
    }


    @Override
    public CQLogical<TFrom> inIf(Func0<Boolean> judge, CQField field, Collection<?> values) {
        // Unlike inOpt, this variant does not check the collection for null or emptiness.
        if(!judge.call()){
            non = false;
            return this;
        }

        return in(field, values);
    }


    @Override
    public <T extends Comparable<T>> CQLogical<TFrom> betweenIf(Func0<Boolean> judge, CQField field, T v1, T v2) {
        // Unlike betweenOpt, the bounds are not checked for null here.
        if(!judge.call()){
            non = false;
            return this;
        }

        return between(field, v1, v2);
    }


    @Override
    public CQLogical<TFrom> likeIf(Func0<Boolean> judge, CQField field, String v) {
        if(!judge.call()){
            non = false;
            return this;
        }

        return like(field, v);
    }

    @Override
    public CQCondition<TFrom> and() {
        // Stays in effect for every later condition and block until or() is called.
        lastLogicalType = CQLogicalType.AND;
        return this;
    }

    @Override
    public CQCondition<TFrom> or() {
        // Stays in effect for every later condition and block until and() is called.
        lastLogicalType = CQLogicalType.OR;
        return this;
    }
}
