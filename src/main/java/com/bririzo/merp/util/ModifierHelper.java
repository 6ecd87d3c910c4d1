/*
 * Decides whether a view modifier applies to a record. The modifier's value is either a plain
 * boolean or a prefix-notation condition list. checkBooleanModifier walks the list once: "|", "&"
 * and "!" tokens change its state, and each [field, operator, operand] entry becomes a boolean
 * taken from the record. Those booleans are gathered into a tree of Operation nodes under an AND
 * root, and the root is folded at the end to give the answer.
 */
package com.bririzo.merp.util;

import android.util.Log;

import com.bririzo.merp.remote.dto.response.model.ErpRecord;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ModifierHelper {
    /**
     * Modifier names used as keys into the modifiers map given to checkBooleanModifier.
     */
    public static final String INVISIBLE = "invisible";
    public static final String REQUIRED = "required";
    public static final String READONLY = "readonly";
    public static final String TREE_INVISIBLE = "tree_invisible";

    /**
     * Returns false when the modifier is absent, when the record is null, or when the value is
     * neither a Boolean nor a List.
     */
    @SuppressWarnings("SimplifiableIfStatement")
    public static boolean checkBooleanModifier(String modifier, Map<String, Object> modifiers, ErpRecord record) {
        Object value = modifiers.get(modifier);
        if (value == null) {
            return false;
        }
        if (record == null) {
            return false;
        }

        //modifier enabled without condition
        if (value instanceof Boolean) {
            return (boolean) value;
        }

        // condition is array
        if (value instanceof List) {
            List<Object> list = (List<Object>) value;
            // current_condition is the connector for the next leaf. current_op is the node that
            // receives it, and count is how many leaves the open OR group needs before it is
            // closed. Leaves outside an OR group go straight to the AND root.
            Condition current_condition = Condition.AND;
            Operation current_op = new Operation(Condition.AND);
            Operation root_operation = current_op;
            int count = 2;
            for (Object o : list) {
                if (Condition.OR.mValue.equals(o)) {
                    // A "|" met while an OR group is still open widens that group by one, so
                    // "|","|",A,B,C gathers three leaves into one OR node. Otherwise a fresh OR
                    // node needing two leaves is opened.
                    if (current_condition == Condition.OR && current_op != root_operation){
                        count++;
                    } else {
                        current_condition = Condition.OR;
                        current_op = new Operation(Condition.OR);
                        count = 2;
                    }
                } else if (Condition.AND.mValue.equals(o)) {
                    current_condition = Condition.AND;
                } else if (Condition.NOT.mValue.equals(o)) {
                    current_condition = Condition.NOT;
                } else if (o instanceof List) {
                    List<Object> real_cnd = (List<Object>) o;
                    if (real_cnd.size() != 3) {
                        continue;
                    }

                    Boolean result = null;
                    String key = (String) real_cnd.get(0);
                    String operator = (String) real_cnd.get(1);
                    Object operand = real_cnd.get(2);
                    Object fieldValue = record.get(key);
                    // A null field value is compared as false, so ["active","=",false] holds when
                    // the field is null.
                    if (fieldValue == null) {
                        fieldValue = false;
                    }

                    // A Boolean field compared with a number uses the number's truth value.
                    // Operand 0 becomes false and 1 becomes true, so [flag,"=",1] matches a true
                    // flag.
                    if (fieldValue instanceof Boolean && operand instanceof Number) {
                        operand = ((Number) operand).intValue() != 0;
                    }

                    // A Boolean field tested against a list is swapped for an empty list, so "in"
                    // and "not in" then ask whether the operand list holds an empty list.
                    if (fieldValue instanceof Boolean && operand instanceof List) {
                        fieldValue = new ArrayList<>();
                    }

                    if ("=".equals(operator)) {
                        result = operand.equals(fieldValue);
                    } else if ("==".equals(operator)) {
                        result = operand.equals(fieldValue);
                    } else if ("!=".equals(operator)) {
                        result = !operand.equals(fieldValue);
                    } else if ("<>".equals(operator)) {
                        result = !operand.equals(fieldValue);
                    } else if ("in".equals(operator)) {
                        // When the operand is not a list, result stays null and the entry is
                        // skipped below.
                        if (operand instanceof List) {
                            result = ((List) operand).contains(fieldValue);
                        }
                    } else if ("not in".equals(operator)) {
                        if (operand instanceof List) {
                            result = !((List) operand).contains(fieldValue);
                        }
                    } else if ("is".equals(operator)) {
                        result = operand.equals(fieldValue);
                    } else if ("is not".equals(operator)) {
                        result = !operand.equals(fieldValue);
                    } else if (">".equals(operator)) {
                        result = ValueHelper.dataToFloat(fieldValue) > ValueHelper.dataToFloat(operand);
                    } else if (">=".equals(operator)) {
                        result = ValueHelper.dataToFloat(fieldValue) >= ValueHelper.dataToFloat(operand);
                    } else if ("<".equals(operator)) {
                        result = ValueHelper.dataToFloat(fieldValue) < ValueHelper.dataToFloat(operand);
                    } else if ("<=".equals(operator)) {
                        result = ValueHelper.dataToFloat(fieldValue) <= ValueHelper.dataToFloat(operand);
                    } else {
                        // An unknown operator is logged and reported to analytics, and the entry
                        // then adds no operand.
                        String message = "Unhandled condition: [" + key + ", " + operator + ", " + operand + "]";
                        Log.w("mERP", message);
                        AnalyticsUtil.shared().logEvent("UNHANDLED_API", "ModifierHelper", message);
                        continue;
                    }
                    if (result == null) {
                        continue;
                    }
                    // "!" negates only the next evaluated leaf. The connector then goes back to OR
                    // inside an open group, or to AND at the root.
                    if (current_condition == Condition.NOT) {
                        result = !result;
                        current_condition = (current_op != root_operation) ? Condition.OR : Condition.AND;
                    }
                    if (current_condition == Condition.OR){
                        current_op.mOperands.add(result);
                        // Once the group holds count leaves it is attached to the root, and later
                        // leaves go to the root again. For example, with "|",A,B the node OR(A,B)
                        // is attached after B.
                        if (current_op.mOperands.size() >= count){
                            if (current_op != root_operation) {
                                root_operation.mOperands.add(current_op);
                                current_op = root_operation;
                            }
                        }
                    } else {
                        current_op.mOperands.add(result);
                    }
                }
            }
            // If no entry was usable, the root AND has no operands and yields true.
            return root_operation.operationResult();
        }

        return false;
    }


    /**
     * A node of the condition tree whose operands are Booleans or nested Operations, combined by
     * mCondition.
     */
    private static class Operation {

        private Condition mCondition;
        private List<Object> mOperands = new ArrayList<>();

        private Operation(Condition mCondition) {
            this.mCondition = mCondition;
        }

        public boolean operationResult(){
            // OR folds from false and AND from true, so an empty OR is false and an empty AND is
            // true. Any other operand type throws IllegalStateException.
            boolean result = (mCondition == Condition.OR) ? false : true;
            for (Object operand : mOperands){
                boolean operand_result;
                if (operand instanceof Boolean) operand_result = (boolean) operand;
                else if (operand instanceof Operation) operand_result = ((Operation) operand).operationResult();
                else throw new IllegalStateException("Unknown operand type: " + operand);

                switch (mCondition){
                    case OR: result = result || operand_result; break;
                    case AND: result = result && operand_result; break;
                    case NOT: result = result && !operand_result; break;
                }
            }
            return result;
        }
    }

    /**
     * Connector tokens of a condition list; mValue is the exact string a list element is matched
     * against.
     */
    private enum Condition {
        AND("&"),
        OR("|"),
        NOT("!");

        private final String mValue;

        Condition(String mValue) {
            this.mValue = mValue;
        }
    }
}
