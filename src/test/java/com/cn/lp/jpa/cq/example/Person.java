/*
 * Declares the JPA entity that the example and the tests store and query. Rows are built only
 * through of(), which sets every column directly. The id is assigned when a row is saved. getName
 * feeds the tests' name lists, and toString feeds the example's printout.
 */
package com.cn.lp.jpa.cq.example;

import java.time.LocalDate;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

/**
 * Small entity for the example and the tests.
 */
@Entity
public class Person {
    /**
     * The id is generated on save, so of() never sets it.
     */
    @Id
    @GeneratedValue
    private Long id;
    private String name;
    /**
     * Left null for dan, which the isNull and ne tests depend on.
     */
    private String city;
    private Integer age;
    private Integer score;
    private LocalDate born;

    /**
     * A factory that sets fields directly, since the class has no setters.
     */
    public static Person of(String name, String city, Integer age, Integer score, LocalDate born){
        Person person = new Person();
        person.name = name;
        person.city = city;
        person.age = age;
        person.score = score;
        person.born = born;
        return person;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        // Null fields print as "null", as dan's city does in the example output.
        return name + "(" + city + ", age " + age + ", score " + score + ", born " + born + ")";
    }
}
