/*
 * Sets up a fresh in-memory database with four people and shows queries built with CQ against it.
 * people() gives a repository that the tests also use. main runs three queries through it and
 * prints each query's sign, its short sign and the rows found, the last one for a single page.
 */
package com.cn.lp.jpa.cq.example;

import com.cn.lp.jpa.cq.CQuery;
import com.cn.lp.jpa.cq.domain.CQ;
import com.cn.lp.jpa.cq.domain.CQField;

import java.time.LocalDate;
import java.util.Arrays;

import javax.persistence.EntityManager;

import org.hibernate.cfg.Configuration;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.support.SimpleJpaRepository;

/**
 * Example: a few people on in-memory H2 with Hibernate, queried through a Spring Data JPA
 * repository with queries built by CQ.
 */
public class CQExample {
    /**
     * A repository over a new in-memory database holding ann, bob, cid and dan.
     */
    public static SimpleJpaRepository<Person, Long> people(){
        // The nanoTime suffix gives each call its own database name, so each repository starts
        // empty. hbm2ddl create then builds the table from Person's mapping.
        EntityManager em = new Configuration()
                .addAnnotatedClass(Person.class)
                .setProperty("hibernate.connection.url", "jdbc:h2:mem:cq" + System.nanoTime())
                .setProperty("hibernate.hbm2ddl.auto", "create")
                .buildSessionFactory()
                .createEntityManager();
        SimpleJpaRepository<Person, Long> repository = new SimpleJpaRepository<>(Person.class, em);
        // The repository is used outside any Spring-managed transaction, so saveAll runs inside an
        // explicit one that is committed before the repository is returned.
        em.getTransaction().begin();
        repository.saveAll(Arrays.asList(
                Person.of("ann", "Oslo", 30, 40, LocalDate.of(1994, 3, 1)),
                Person.of("bob", "Bergen", 25, 20, LocalDate.of(1999, 7, 9)),
                Person.of("cid", "Oslo", 40, 40, LocalDate.of(1984, 1, 20)),
                Person.of("dan", null, 35, 50, LocalDate.of(1989, 11, 5))));
        em.getTransaction().commit();
        return repository;
    }

    public static void main(String[] args){
        SimpleJpaRepository<Person, Long> repository = people();

        // City Oslo or age < 30 matches ann, bob and cid. Ordered by age from high to low, they
        // come back as cid, ann, bob.
        CQuery<Person> inOsloOrYoung = CQ.from(Person.class).where()
                .eq(CQField.ofName("city"), "Oslo").or().lt(CQField.ofName("age"), 30)
                .orderByDesc(CQField.ofName("age")).build();
        print(inOsloOrYoung);
        System.out.println("  " + repository.findAll(inOsloOrYoung.toSpecification()));

        // A non-null city leaves ann, bob and cid. The negated block removes cid, the only Oslo
        // resident over 35, so the result by name is ann, bob.
        CQuery<Person> notOldOslo = CQ.from(Person.class).where()
                .isNotNull(CQField.ofName("city"))
                .and().not().beginBlock()
                    .eq(CQField.ofName("city"), "Oslo").and().gt(CQField.ofName("age"), 35)
                .endBlock()
                .orderBy(CQField.ofName("name")).build();
        print(notOldOslo);
        System.out.println("  " + repository.findAll(notOldOslo.toSpecification()));

        // A query with no conditions, used only for ordering. Page 1 of size 2 returns cid and
        // dan.
        CQuery<Person> byName = CQ.from(Person.class).orderBy(CQField.ofName("name")).build();
        Pageable secondPage = PageRequest.of(1, 2);
        System.out.println(byName.getSign(secondPage) + "  " + byName.getShortSign(secondPage));
        System.out.println("  " + repository.findAll(byName.toSpecification(), secondPage).getContent());
    }

    private static void print(CQuery<Person> query){
        System.out.println(query.getSign() + "  " + query.getShortSign());
    }
}
