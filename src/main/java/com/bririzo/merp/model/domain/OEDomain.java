package com.bririzo.merp.model.domain;

import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builds domain terms in prefix order: operators "|", "&" and "!" come before their operands, and
 * leaves are [field, operator, value] triples.
 */
public class OEDomain {

    public static Object[] custom(Object param1, Object param2, Object param3) {
        return new Object[]{param1, param2, param3};
    }

    public static Object[] or(Object[] param1, Object[] param2) {
        return custom("|", param1, param2);
    }

    public static Object[] or(Object param1, Object param2) {
        return custom("|", param1, param2);
    }

    /**
     * Null or empty inputs are skipped. Order is kept, with array1's items first, and a new array
     * is always returned.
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
     * n restrictions give n-1 "|" operators, e.g. [a, b, c] becomes ["|", a, "|", b, c]. A single
     * item is returned alone with no operator.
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
     * Recursion depth equals the number of restrictions.
     */
    private static void recursiveOr(ArrayList<Object> result, int startPosition, Object[] restrictions) {
        if(startPosition >= restrictions.length) {
            return;
        }

        // Every element except the last is preceded by "|".
        if(startPosition + 1 < restrictions.length) {
            result.add("|");
            result.add(restrictions[startPosition]);
            recursiveOr(result, startPosition + 1, restrictions);
            return;
        }

        result.add(restrictions[startPosition]);
    }

    public static Object[] or(List restrictions) {
        if(ValueHelper.isEmpty(restrictions)) {
            return new Object[0];
        }

        return or(restrictions.toArray());
    }

    public static Object[] not(Object param1, Object param2) {
        return custom("!", param1, param2);
    }

    public static Object[] and(Object param1, Object param2) {
        return custom("&", param1, param2);
    }

    public static Object[] eq(Object param1, Object param2) {
        return custom(param1, "=", param2);
    }

    public static Object[] eqq(Object param1, Object param2) {
        return custom(param1, "=?", param2);
    }

    public static Object[] neq(Object param1, Object param2) {
        return custom(param1, "!=", param2);
    }

    public static Object[] notIs(Object param1, Object param2) {
        return custom(param1, "<>", param2);
    }

    public static Object[] like(Object param1, Object param2) {
        return custom(param1, "like", param2);
    }

    public static Object[] eqLike(Object param1, Object param2) {
        return custom(param1, "=like", param2);
    }

    public static Object[] notLike(Object param1, Object param2) {
        return custom(param1, "not like", param2);
    }

    public static Object[] iLike(Object param1, Object param2) {
        return custom(param1, "ilike", param2);
    }

    public static Object[] notILike(Object param1, Object param2) {
        return custom(param1, "not ilike", param2);
    }

    public static Object[] gt(Object param1, Object param2) {
        return custom(param1, ">", param2);
    }

    public static Object[] gte(Object param1, Object param2) {
        return custom(param1, ">=", param2);
    }

    public static Object[] lt(Object param1, Object param2) {
        return custom(param1, "<", param2);
    }

    public static Object[] lte(Object param1, Object param2) {
        return custom(param1, "<=", param2);
    }

    public static Object[] in(Object param1, List param2) {
        return custom(param1, "in", param2);
    }

    public static Object[] in(Object param1, Object[] param2) {
        return custom(param1, "in", param2);
    }

    public static Object[] notIn(Object param1, Object param2) {
        return custom(param1, "not in", param2);
    }

    public static Object[] childOf(Object param1, Object param2) {
        return custom(param1, "child_of", param2);
    }

    /**
     * The array is wrapped as one element, not spread, e.g. create(eq(f, 1)) gives [[f, "=", 1]].
     */
    public static Object[] create(Object[] params) {
        return new Object[] {params};
    }

    public static Object[] create(Object param) {
        return new Object[] {param};
    }
}
