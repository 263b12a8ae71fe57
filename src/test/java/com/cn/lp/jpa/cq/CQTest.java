/*
 * Builds queries over the four seeded people and checks the names each query returns, in order,
 * and the signs it produces. One repository is created before all tests and is only read, so every
 * test sees the same four rows. Each assertion starts a fresh chain from where(), ends it with
 * build() and runs its specification through findAll, with or without a page.
 */
package com.cn.lp.jpa.cq;

import com.cn.lp.jpa.cq.domain.CQ;
import com.cn.lp.jpa.cq.domain.CQField;
import com.cn.lp.jpa.cq.example.CQExample;
import com.cn.lp.jpa.cq.example.Person;
import com.cn.lp.jpa.cq.expression.CQCondition;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.repository.support.SimpleJpaRepository;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * Each job of the library against ann (Oslo, 30, score 40), bob (Bergen, 25, 20),
 * cid (Oslo, 40, 40) and dan (no city, 35, 50).
 */
class CQTest {
    /**
     * Fields are referred to by the Person attribute names, so these strings must match the
     * entity's field names.
     */
    private static final CQField NAME = CQField.ofName("name");
    private static final CQField CITY = CQField.ofName("city");
    private static final CQField AGE = CQField.ofName("age");
    private static final CQField SCORE = CQField.ofName("score");
    private static final CQField BORN = CQField.ofName("born");

    /**
     * Shared by every test. No test writes to it, so the seeded rows never change between tests.
     */
    private static SimpleJpaRepository<Person, Long> people;

    @BeforeAll
    static void setUp() {
        people = CQExample.people();
    }

    private static CQCondition<Person> where() {
        return CQ.from(Person.class).where();
    }

    /** Names of the rows found, in the order the query gives them. */
    private static String found(CQuery<Person> query) {
        // No sort is passed to findAll, so any row order comes only from the query's own orderBy
        // entries.
        return names(people.findAll(query.toSpecification()));
    }

    private static String names(List<Person> list) {
        return list.stream().map(Person::getName).collect(Collectors.joining(","));
    }

    @Test
    void filtersByValue() {
        assertEquals("ann,cid", found(where().eq(CITY, "Oslo").build()));
        // Dan's null city makes the SQL comparison unknown rather than true, so he is left out
        // even though his city is not Oslo.
        assertEquals("bob", found(where().ne(CITY, "Oslo").build()));
        assertEquals("cid,dan", found(where().gt(AGE, 30).build()));
        assertEquals("ann,cid,dan", found(where().ge(AGE, 30).build()));
        assertEquals("bob", found(where().lt(AGE, 30).build()));
        assertEquals("ann,bob", found(where().le(AGE, 30).build()));
        assertEquals("ann,dan", found(where().in(NAME, Arrays.asList("ann", "dan", "eve")).build()));
        // The bounds take in ann (1994-03-01) and dan (1989-11-05). Cid (1984) falls before the
        // lower bound and bob (1999) after the upper one.
        assertEquals("ann,dan", found(where().between(BORN, LocalDate.of(1989, 1, 1), LocalDate.of(1995, 1, 1)).build()));
        assertEquals("bob", found(where().like(CITY, "B%").build()));
        assertEquals("dan", found(where().isNull(CITY).build()));
        assertEquals("ann,bob,cid", found(where().isNotNull(CITY).build()));
    }

    @Test
    void comparesTwoFieldsOfARow() {
        // Compares one column of a row with another column of the same row. Only cid has age equal
        // to score (40 = 40). Bob is the only row with age above score (25 > 20).
        assertEquals("cid", found(where().eq(AGE, SCORE).build()));
        assertEquals("ann,bob,dan", found(where().ne(AGE, SCORE).build()));
        assertEquals("bob", found(where().gt(AGE, SCORE).build()));
        assertEquals("bob,cid", found(where().ge(AGE, SCORE).build()));
        assertEquals("ann,dan", found(where().lt(AGE, SCORE).build()));
        assertEquals("ann,cid,dan", found(where().le(AGE, SCORE).build()));
    }

    @Test
    void combinesLeftToRightWithNegationAndBlocks() {
        // (bob OR Oslo) AND age > 35: no precedence of and over or.
        assertEquals("cid", found(where().eq(NAME, "bob").or().eq(CITY, "Oslo").and().gt(AGE, 35).build()));
        // not() negates only the next condition.
        assertEquals("cid,dan", found(where().not().eq(NAME, "ann").and().ne(NAME, "bob").build()));
        // A negated first block, and its negation does not reach the condition after it.
        assertEquals("dan", found(where().not().beginBlock().eq(NAME, "ann").or().gt(AGE, 35).endBlock()
                .and().ne(NAME, "bob").build()));
        // A block after a condition, plain and negated.
        assertEquals("ann,bob,cid", found(where().eq(CITY, "Oslo").or().beginBlock()
                .eq(NAME, "bob").and().lt(AGE, 30).endBlock().build()));
        // Age >= 30 matches ann, cid and dan, so the negated block leaves bob. Or-ing that with
        // name cid gives bob,cid.
        assertEquals("bob,cid", found(where().eq(NAME, "cid").or().not().beginBlock()
                .ge(AGE, 30).endBlock().build()));
    }

    @Test
    void skipsOptionalConditions() {
        // Each skipped condition leaves no trace, and a pending not() is dropped with it.
        CQuery<Person> query = where().eqOpt(NAME, null)
                .and().inOpt(CITY, Collections.emptyList())
                .and().betweenOpt(AGE, 20, null)
                .and().likeOpt(NAME, "n", "%", "%")
                .and().eqIf(() -> false, CITY, "Bergen")
                .and().not().likeOpt(NAME, null, "%", "%")
                .and().gtIf(() -> true, AGE, 30)
                .build();
        // Only the like on "%n%" (ann, dan) and age > 30 (dan) survive, so ann, at exactly 30,
        // drops out.
        assertEquals("dan", found(query));
        // The first kept condition carries no AND^ prefix, although and() came before it.
        assertEquals("like#F(name):\"%n%\",AND^gt#F(age):30", query.getSign());
    }

    @Test
    void ordersRowsAlsoWhenPaged() {
        // Rows come back by age from high to low: cid 40, dan 35, ann 30, bob 25.
        assertEquals("cid,dan,ann,bob", found(where().ge(AGE, 20).orderByDesc(AGE).build()));
        // The expected order shows that true sorts descending and false ascending. Score puts dan
        // (50) first and bob (20) last, and name then sorts the tie at 40 as ann before cid.
        assertEquals("dan,ann,cid,bob", found(CQ.from(Person.class)
                .orderBy(SCORE, true).orderBy(NAME, false).build()));

        CQuery<Person> query = CQ.from(Person.class).orderBy(NAME).build();
        // Page index 1 of size 2 over ann, bob, cid, dan holds the third and fourth rows. The
        // total still counts all four rows.
        Page<Person> page = people.findAll(query.toSpecification(), PageRequest.of(1, 2));
        assertEquals("cid,dan", names(page.getContent()));
        assertEquals(4, page.getTotalElements());
    }

    @Test
    void castsAField() {
        // Once age is treated as text, only "30" (ann) and "40" (cid) end in 0.
        assertEquals("ann,cid", found(where().like(CQField.ofName("age").asString(), "%0").build()));
    }

    @Test
    void signsQueries() {
        CQuery<Person> query = where().eq(CITY, "Oslo").and().not().gt(AGE, 30).orderByDesc(AGE).build();
        String sign = "eq#F(city):\"Oslo\",AND^!gt#F(age):30,F(age)*DESC";
        assertEquals(sign, query.getSign());
        // The page is appended as its page number and then its size.
        assertEquals(sign + ",limit2-20", query.getSign(PageRequest.of(2, 20)));
        // Both short signs are pinned as literal values, so any change in how a query is signed
        // breaks these two assertions.
        assertEquals("f8a5c7b0e8f03e59be6ef918fc946a55", query.getShortSign());
        assertEquals("f31b5441369d5ea9925f424595618937", query.getShortSign(PageRequest.of(2, 20)));
        // A Sort carried by the Pageable is written after the limit in Spring's "property:
        // DIRECTION" form. It is kept apart from the query's own orderBy entry.
        assertEquals(sign + ",limit0-2,name: ASC,age: ASC", query.getSign(PageRequest.of(0, 2, Sort.by("name", "age"))));

        // Values as JSON, a negated block between bars, a block of one condition unwrapped, and
        // each entry in call order with the and/or that joins it, a block's too.
        assertEquals("!|AND^int#F(name):[\"ann\",\"bob\"]-OR^between#F(born):[1990,1,1]-[2000,1,1]|,"
                        + "AND^AND^isNull#F(city),OR^eq#F(age):F(score)",
                where().not().beginBlock().in(NAME, Arrays.asList("ann", "bob"))
                        .or().between(BORN, LocalDate.of(1990, 1, 1), LocalDate.of(2000, 1, 1)).endBlock()
                        .and().beginBlock().isNull(CITY).endBlock()
                        .or().eq(AGE, SCORE).build().getSign());
        // Inside the block, the skipped eqOpt leaves no entry. The block's first kept condition
        // still carries its OR^, and the inner one-condition block is unwrapped. Each orderBy
        // without a direction is signed as ASC.
        assertEquals("eq#F(name):\"ann\",AND^|OR^eq#F(age):25-AND^AND^eq#F(city):\"Bergen\"|,F(name)*ASC,F(age)*ASC",
                where().eq(NAME, "ann").and().beginBlock().eqOpt(CITY, null).or().eq(AGE, 25)
                        .and().beginBlock().eq(CITY, "Bergen").endBlock().endBlock()
                        .orderBy(NAME).orderBy(AGE).build().getSign());
    }

    @Test
    void refusesUnbalancedBlocks() {
        // A block still open fails only when build() is called.
        RuntimeException open = assertThrows(RuntimeException.class,
                () -> where().beginBlock().eq(NAME, "ann").build());
        assertEquals("有条件区块未结束", open.getMessage());
        // endBlock() with no block open fails at once, before build() is reached.
        RuntimeException closed = assertThrows(RuntimeException.class,
                () -> where().eq(NAME, "ann").endBlock());
        assertEquals("不能结束跟层", closed.getMessage());
    }
}
