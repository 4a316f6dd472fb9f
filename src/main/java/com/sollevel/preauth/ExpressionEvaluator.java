package com.sollevel.preauth;

import com.sollevel.util.Logger;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Evaluates an expression with logical AND, OR, NOT operators. Supports : LeftParantheses, RightParantheses
 */
public class ExpressionEvaluator {

    // List of valid operators
    private static final ArrayList<String> operators = new ArrayList<String>() {{
        add("OR");
        add("AND");
        add("NOT");
    }};

    /**
     * Method to get the precedence of an operator.
     *
     * @param operator
     * @return int, the precedence of the operator
     */
    private static int precedenceOf(String operator) {
        // A token that is not an operator gets 0, which ranks below every operator.
        int precedence = 0;

        if (operator.equals("OR")) {
            precedence = 1;
        } else if (operator.equals("AND")) {
            precedence = 2;
        } else if (operator.equals("NOT")) {
            precedence = 3;
        }

        return precedence;
    }

    /**
     * Method to check precedence of operator stack and input symbol
     * a has a precedence >= b
     *
     * @param a, String, operator from the stack top
     * @param b, String, test operator
     * @return boolean, true if a has >= predecedence than b
     */
    private static boolean hasPrecedenceAtLeast(String a, String b) {
        return precedenceOf(a) >= precedenceOf(b);
    }

    private static boolean isBooleanLiteral(String token) {
        boolean result = false;

        if ("true false".indexOf(token) >= 0) {
            result = true;
        }

        return result;
    }

    /**
     * Converts an infix expression to postfix.
     *
     * @param infixTokens
     * @return
     */
    public static String[] convert2Postfix(String[] infixTokens) {
        Stack<String> s = new Stack<>();
        ArrayList<String> result = new ArrayList<>();

        try {
            for (String token : infixTokens) {
                // This is shunting-yard. Before a binary operator is pushed, stacked operators of equal
                // or higher precedence are popped, so equal operators group left to right, and "("
                // stops the popping. For example, "true OR false AND true" becomes "true false
                // true AND OR".
                if (isOperator(token)) {
                    // Pop greater precedence operators from the stack
                    // NOT is a unary prefix operator with no left operand, so it pops nothing
                    while (!"NOT".equals(token) && !s.isEmpty() && !"(".equals(s.peek()) && hasPrecedenceAtLeast(s.peek(), token)) {
                        result.add(s.pop());
                    }
                    s.push(token); // push operator
                } else if ("(".equals(token)) {
                    s.push(token); // push ( to stack
                } else if (")".equals(token)) {
                    // pop elements until ( is found
                    while (!s.isEmpty() && !"(".equals(s.peek())) {
                        result.add(s.pop());
                    }
                    // An unmatched ")" is dropped without error. An unmatched "(" is appended at
                    // the end, and evaluatePostfix skips it because it is neither a literal nor an
                    // operator.
                    if (!s.isEmpty()) {
                        s.pop(); // discard the matching (
                    }
                } else { // constant or variable, just postfixList
                    result.add(token);
                }
            }

            // Append remaining stack items to the result
            while (!s.empty()) {
                result.add(s.pop());
            }
        } catch (Exception ex) {
            // On an exception, the tokens converted so far are still returned.
            Logger.e("EvalInfixExpression", ex.getMessage());
        }
        return result.toArray(new String[result.size()]);
    }

    /**
     * Convenience method to evaluate an infix expression. The input expression is
     * converted to postfix and then evaluated to determine the passcriteria
     *
     * @param infix
     * @return
     */
    public static Boolean evalInfix(String[] infix) {
        String[] postfix = convert2Postfix(infix);
        return evaluatePostfix(postfix);
    }

    /**
     * Evaluates expression in postfix notation. Returns false on error.
     *
     * @param postfix
     * @return
     */
    public static Boolean evaluatePostfix(String[] postfix) {
        // Too few operands makes pop throw. The exception is caught below, so the method returns
        // false.
        Boolean result = false;
        try {
            Stack<Boolean> evalStack = new Stack<>();

            for (String token : postfix) {
                if (isBooleanLiteral(token)) {
                    Boolean value = false;
                    if (token.equals("true"))
                        value = true;

                    evalStack.push(value);
                } else if (isOperator(token)) {
                    // Both operands are already evaluated, and AND and OR are commutative, so pop
                    // order does not change the result.
                    if (token.equals("AND")) {
                        Boolean a1 = evalStack.pop();
                        Boolean a2 = evalStack.pop();
                        evalStack.push(a1 && a2);
                    } else if (token.equals("OR")) {
                        Boolean a1 = evalStack.pop();
                        Boolean a2 = evalStack.pop();
                        evalStack.push(a1 || a2);
                    } else if (token.equals("NOT")) {
                        Boolean a1 = evalStack.pop();
                        evalStack.push(!a1);
                    }
                }
            }

            // Get result
            result = evalStack.pop();
        } catch (Exception ex) {
            // Only the top value is returned. Extra operands left below it are ignored.
            Logger.e("EvalInfixExpression", ex.getMessage());
        }

        return result;
    }

    /**
     * Method to check if a token is an operator
     *
     * @param token, String, the token to be checked
     * @return true if token is an operator, false otherwise
     */
    public static boolean isOperator(String token) {
        // The match is exact and case-sensitive, so "and" is not an operator.
        return operators.contains(token);
    }
}
