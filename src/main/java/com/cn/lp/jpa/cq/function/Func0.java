package com.cn.lp.jpa.cq.function;

/**
 * Function of no arguments, used as the judge of the …If conditions.
 */
public interface Func0<R> {
    R call();
}
