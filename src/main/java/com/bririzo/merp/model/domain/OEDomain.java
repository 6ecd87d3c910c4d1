/*
 * Static builders for domain filters as nested Object arrays. Each leaf is a three-element [field,
 * operator, value] array, and logical operators are prefix tokens placed before their operands.
 * The or overloads for arrays and lists chain many conditions with one "|" per extra operand, and
 * join concatenates lists that are already built. No method checks its arguments, so the caller
 * must supply valid fields and values.
 */
package com.bririzo.merp.model.domain;

import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OEDomain {

    /**
     * Every builder below funnels into this, producing a new three-element array in the given
     * order.
     */
    public static Object[] custom(Object param1, Object param2, Object param3) {
        return new Object[]{param1, param2, param3};
    }

    /**
     * Gives ["|", left, right], a single prefix OR of two conditions.
     */
    public static Object[] or(Object[] left, Object[] right) {
        return custom("|", left, right);
    }

    public static Object[] or(Object left, Object right) {
        return custom("|", left, right);
    }

    /**
     * Concatenates two flat lists, skipping any array that ValueHelper.isEmpty treats as empty; if
     * both are empty the result is a zero-length array.
     */
    public static Object[] join(Object[] array1, Object[] array2) {
        ArrayList<Object> joinedArray = new ArrayList<>();
        if(!ValueHelper.isEmpty(array1)) {
            Collections.addAll(joinedArray, array1);
        }
        if(!ValueHelper.isEmpty(array2)) {
            Collections.addAll(joinedArray, array2);
        }
        return joinedArray.toArray();
    }

    /**
     * Expands n conditions into prefix form with n-1 "|" tokens; empty input gives an empty array.
     */
    public static Object[] or(Object[] restrictions) {
        if(ValueHelper.isEmpty(restrictions)) {
            return new Object[0];
        }

        ArrayList<Object> result = new ArrayList<>();
        recursiveOr(result, 0, restrictions);
        return result.toArray();
    }

    public static ArrayList<Object> orList(Object[] restrictions) {
        if(ValueHelper.isEmpty(restrictions)) {
            return new ArrayList<>();
        }

        ArrayList<Object> result = new ArrayList<>();
        recursiveOr(result, 0, restrictions);
        return result;
    }

    /**
     * Puts "|" before every element except the last, so [a, b, c] becomes ["|", a, "|", b, c]; a
     * single condition is added alone.
     */
    private static void recursiveOr(ArrayList<Object> result, int startPosition, Object[] restrictions) {
        if(startPosition >= restrictions.length) {
            return;
        }

        if(startPosition + 1 < restrictions.length) {
            result.add("|");
            result.add(restrictions[startPosition]);
            recursiveOr(result, startPosition + 1, restrictions);
            return;
        }

        result.add(restrictions[startPosition]);
    }

    /**
     * Raw List, so any element type is accepted; it is converted to an array and handled like the
     * array overload.
     */
    public static Object[] or(List restrictions) {
        if(ValueHelper.isEmpty(restrictions)) {
            return new Object[0];
        }

        return or(restrictions.toArray());
    }

    /**
     * Builds ["!", left, right], with both operands placed after the operator.
     */
    public static Object[] not(Object left, Object right) {
        return custom("!", left, right);
    }

    public static Object[] and(Object left, Object right) {
        return custom("&", left, right);
    }

    public static Object[] eq(Object field, Object value) {
        return custom(field, "=", value);
    }

    public static Object[] eqq(Object field, Object value) {
        return custom(field, "=?", value);
    }

    public static Object[] neq(Object field, Object value) {
        return custom(field, "!=", value);
    }

    public static Object[] notIs(Object field, Object value) {
        return custom(field, "<>", value);
    }

    public static Object[] like(Object field, Object value) {
        return custom(field, "like", value);
    }

    public static Object[] eqLike(Object field, Object value) {
        return custom(field, "=like", value);
    }

    public static Object[] notLike(Object field, Object value) {
        return custom(field, "not like", value);
    }

    public static Object[] iLike(Object field, Object value) {
        return custom(field, "ilike", value);
    }

    public static Object[] notILike(Object field, Object value) {
        return custom(field, "not ilike", value);
    }

    public static Object[] gt(Object field, Object value) {
        return custom(field, ">", value);
    }

    public static Object[] gte(Object field, Object value) {
        return custom(field, ">=", value);
    }

    public static Object[] lt(Object field, Object value) {
        return custom(field, "<", value);
    }

    public static Object[] lte(Object field, Object value) {
        return custom(field, "<=", value);
    }

    /**
     * The list or array stays a single value element, giving [field, "in", values].
     */
    public static Object[] in(Object field, List values) {
        return custom(field, "in", values);
    }

    public static Object[] in(Object field, Object[] values) {
        return custom(field, "in", values);
    }

    public static Object[] notIn(Object field, Object values) {
        return custom(field, "not in", values);
    }

    public static Object[] childOf(Object field, Object value) {
        return custom(field, "child_of", value);
    }

    /**
     * Wraps the argument in a one-element outer array, e.g. create(eq(f, v)) gives [[f, "=", v]].
     */
    public static Object[] create(Object[] params) {
        return new Object[] {params};
    }

    public static Object[] create(Object param) {
        return new Object[] {param};
    }
}
