/*
 * Step of the fluent chain that adds one condition on a field. Each comparison returns a
 * CQLogical, from which the caller can join another condition, close a block, order or build. The
 * Opt variants take only the field and value or values, and the If variants also take a
 * Func0<Boolean> judge. beginBlock and not return this same step, so a condition must still follow
 * them.
 */
package com.cn.lp.jpa.cq.expression;

import com.cn.lp.jpa.cq.domain.CQField;
import com.cn.lp.jpa.cq.function.Func0;

import java.util.Collection;

public interface CQCondition<TFrom> {
    /**
     * Opens a nested group. Because the result is a condition step, a condition must follow before
     * the group can be closed with endBlock on CQLogical.
     */
    CQCondition<TFrom> beginBlock();

    /**
     * Returns a condition step again, so a condition or a new block must follow the negation.
     */
    CQCondition<TFrom> not();

    <T> CQLogical<TFrom> eq(CQField field, T value);

    /**
     * Takes a second CQField instead of a value, so two fields are compared with each other; gt,
     * ge, lt, le and ne have the same overload.
     */
    CQLogical<TFrom> eq(CQField field, CQField other);

    <T> CQLogical<TFrom> ne(CQField field, T value);

    CQLogical<TFrom> ne(CQField field, CQField other);

    <T extends Comparable<T>> CQLogical<TFrom> gt(CQField field, T value);

    CQLogical<TFrom> gt(CQField field, CQField other);

    <T extends Comparable<T>> CQLogical<TFrom> ge(CQField field, T value);

    CQLogical<TFrom> ge(CQField field, CQField other);

    <T extends Comparable<T>> CQLogical<TFrom> lt(CQField field, T value);

    CQLogical<TFrom> lt(CQField field, CQField other);

    <T extends Comparable<T>> CQLogical<TFrom> le(CQField field, T value);

    CQLogical<TFrom> le(CQField field, CQField other);

    /**
     * Accepts a collection of any element type.
     */
    CQLogical<TFrom> in(CQField field, Collection<?> values);

    <T extends Comparable<T>> CQLogical<TFrom> between(CQField field, T value1, T value2);

    CQLogical<TFrom> like(CQField field, String value);

    CQLogical<TFrom> isNull(CQField field);

    CQLogical<TFrom> isNotNull(CQField field);

    <T> CQLogical<TFrom> eqOpt(CQField field, T value);

    <T> CQLogical<TFrom> neOpt(CQField field, T value);

    <T extends Comparable<T>> CQLogical<TFrom> gtOpt(CQField field, T value);

    <T extends Comparable<T>> CQLogical<TFrom> geOpt(CQField field, T value);

    <T extends Comparable<T>> CQLogical<TFrom> ltOpt(CQField field, T value);

    <T extends Comparable<T>> CQLogical<TFrom> leOpt(CQField field, T value);

    CQLogical<TFrom> inOpt(CQField field, Collection<?> values);

    <T extends Comparable<T>> CQLogical<TFrom> betweenOpt(CQField field, T value1, T value2);

    CQLogical<TFrom> likeOpt(CQField field, String value);

    /**
     * Like likeOpt(field, value), with an explicit prefix and suffix string added.
     */
    CQLogical<TFrom> likeOpt(CQField field, String value, String prefix, String suffix);

    <T> CQLogical<TFrom> eqIf(Func0<Boolean> judge, CQField field, T value);

    <T> CQLogical<TFrom> neIf(Func0<Boolean> judge, CQField field, T value);

    <T extends Comparable<T>> CQLogical<TFrom> gtIf(Func0<Boolean> judge, CQField field, T value);

    <T extends Comparable<T>> CQLogical<TFrom> geIf(Func0<Boolean> judge, CQField field, T value);

    <T extends Comparable<T>> CQLogical<TFrom> ltIf(Func0<Boolean> judge, CQField field, T value);

    <T extends Comparable<T>> CQLogical<TFrom> leIf(Func0<Boolean> judge, CQField field, T value);

    /**
     * Collection form of the If variants, gated by the same kind of judge.
     */
    CQLogical<TFrom> inIf(Func0<Boolean> judge, CQField field, Collection<?> values);

    <T extends Comparable<T>> CQLogical<TFrom> betweenIf(Func0<Boolean> judge, CQField field, T value1, T value2);

    CQLogical<TFrom> likeIf(Func0<Boolean> judge, CQField field, String value);
}
