/*
 * Names an entity attribute and turns it into a JPA path on a root, optionally cast with as(). The
 * cast is stored on this instance and as() returns the same object, so the cast stays on every
 * later use of that field object.
 */
package com.cn.lp.jpa.cq.domain;

import java.util.Objects;

import javax.persistence.criteria.Expression;
import javax.persistence.criteria.Root;

public class CQField {
    private String name;
    Class<?> asClass;

    private CQField(){
    }

    public static CQField ofName(String name){
        CQField field = new CQField();
        field.name = name;

        return field;
    }


    public String getName(){
        return name;
    }

    public CQField as(Class<?> clazz){
        asClass = clazz;
        return this;
    }

    public CQField asString(){
        return as(String.class);
    }

    public <X> Expression<X> toExpression(Root<?> root){
        return Objects.isNull(asClass) ? root.get(name) : (Expression<X>) root.get(name).as(asClass);
    }
}
