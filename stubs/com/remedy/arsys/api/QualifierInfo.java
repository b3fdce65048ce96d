/*
 * Stand-in for the AR System Java API (see README.md): a parsed qualification. It knows field
 * references in single quotes by name or id, double-quoted strings, numbers, $NULL$,
 * = != < <= > >= LIKE (with %), AND OR NOT and parentheses. A string compared with a selection
 * field stands for the selection of that name. A blank qualification matches every entry.
 */
package com.remedy.arsys.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QualifierInfo {
    /**
     * Only these tokens are read, so &&, || and ! for AND, OR and NOT, arithmetic operators and
     * keywords such as $USER$ or $DATE$ give a syntax error here, while the AR System accepts them
     * in qualifications.
     */
    private static final Pattern TOKEN = Pattern.compile(
            "\\s*('[^']*'|\"[^\"]*\"|-?\\d+(\\.\\d+)?|\\$NULL\\$|!=|<=|>=|[=<>()]|[A-Za-z]+)");

    /** AND, OR, NOT or a comparison; null matches every entry. */
    private final String op;
    /** Sub-qualifiers for AND, OR and NOT; for a comparison a Field or a literal Value. */
    private final Object left;
    private final Object right;

    private QualifierInfo(String op, Object left, Object right) {
        this.op = op;
        this.left = left;
        this.right = right;
    }

    static QualifierInfo parse(String text, Field[] fields) throws ARException {
        String source = text == null ? "" : text;
        List<String> tokens = new ArrayList<String>();
        Matcher matcher = TOKEN.matcher(source);
        int end = 0;
        while (matcher.find(end) && matcher.start() == end) {
            tokens.add(matcher.group(1));
            end = matcher.end();
        }
        if (!source.substring(end).isBlank()) {
            throw syntaxError(source.substring(end).trim());
        }
        if (tokens.isEmpty()) {
            return new QualifierInfo(null, null, null);
        }
        Parser parser = new Parser(tokens, fields);
        QualifierInfo result = parser.or();
        if (parser.position < tokens.size()) {
            throw syntaxError(tokens.get(parser.position));
        }
        return result;
    }

    private static ARException syntaxError(String near) {
        return new ARException(1587, "Syntax error in qualification near: " + near);
    }

    boolean matches(Map<Long, Value> values) {
        if (op == null) {
            return true;
        } else if (op.equals("AND")) {
            return ((QualifierInfo) left).matches(values) && ((QualifierInfo) right).matches(values);
        } else if (op.equals("OR")) {
            return ((QualifierInfo) left).matches(values) || ((QualifierInfo) right).matches(values);
        } else if (op.equals("NOT")) {
            return !((QualifierInfo) left).matches(values);
        }
        Value a = operand(left, right, values);
        Value b = operand(right, left, values);
        if (a.getValue() == null || b.getValue() == null) {
            boolean bothNull = a.getValue() == null && b.getValue() == null;
            return op.equals("=") ? bothNull : op.equals("!=") && !bothNull;
        }
        // Only % is a wildcard in this stub, while AR System LIKE also takes _ for any one
        // character and brackets for a set of characters.
        if (op.equals("LIKE")) {
            StringBuilder regex = new StringBuilder("(?s)");
            for (String part : b.toString().split("%", -1)) {
                regex.append(Pattern.quote(part)).append(".*");
            }
            return a.toString().matches(regex.substring(0, regex.length() - 2));
        }
        int order = Value.compare(a, b);
        switch (op) {
        case "=": return order == 0;
        case "!=": return order != 0;
        case "<": return order < 0;
        case "<=": return order <= 0;
        case ">": return order > 0;
        default: return order >= 0;
        }
    }

    /** The value of one side of a comparison; a string beside a selection field is its number. */
    private static Value operand(Object side, Object other, Map<Long, Value> values) {
        if (side instanceof Field) {
            Value value = values.get(((Field) side).getFieldID().getValue());
            return value == null ? new Value() : value;
        }
        Value literal = (Value) side;
        if (other instanceof Field && ((Field) other).getFieldLimit() instanceof EnumLimitInfo
                && literal.getValue() instanceof String) {
            Integer number = ((EnumLimitInfo) ((Field) other).getFieldLimit()).numberOf(literal.toString());
            return number == null ? literal : new Value(DataType.ENUM, number);
        }
        return literal;
    }

    private static final class Parser {
        private final List<String> tokens;
        private final Field[] fields;
        private int position;

        Parser(List<String> tokens, Field[] fields) {
            this.tokens = tokens;
            this.fields = fields;
        }

        QualifierInfo or() throws ARException {
            QualifierInfo result = and();
            while (accept("OR")) {
                result = new QualifierInfo("OR", result, and());
            }
            return result;
        }

        QualifierInfo and() throws ARException {
            QualifierInfo result = not();
            while (accept("AND")) {
                result = new QualifierInfo("AND", result, not());
            }
            return result;
        }

        QualifierInfo not() throws ARException {
            if (accept("NOT")) {
                return new QualifierInfo("NOT", not(), null);
            }
            if (accept("(")) {
                QualifierInfo result = or();
                expect(")");
                return result;
            }
            Object left = operand();
            String op = next().toUpperCase();
            if (!op.matches("=|!=|<|<=|>|>=|LIKE")) {
                throw syntaxError(op);
            }
            return new QualifierInfo(op, left, operand());
        }

        Object operand() throws ARException {
            String token = next();
            String inner = token.length() > 1 ? token.substring(1, token.length() - 1) : "";
            if (token.startsWith("'")) {
                for (Field field : fields) {
                    if (field.getName().equals(inner) || field.getFieldID().toString().equals(inner)) {
                        return field;
                    }
                }
                throw new ARException(314, "Field not found in the qualification: " + inner);
            } else if (token.startsWith("\"")) {
                return new Value(inner);
            } else if (token.equals("$NULL$")) {
                return new Value();
            } else if (Character.isDigit(token.charAt(token.length() - 1))) {
                return new Value(token, DataType.REAL);
            }
            throw syntaxError(token);
        }

        private String next() throws ARException {
            if (position == tokens.size()) {
                throw syntaxError("the end");
            }
            return tokens.get(position++);
        }

        private boolean accept(String token) {
            if (position < tokens.size() && tokens.get(position).equalsIgnoreCase(token)) {
                position++;
                return true;
            }
            return false;
        }

        private void expect(String token) throws ARException {
            if (!accept(token)) {
                throw syntaxError(position < tokens.size() ? tokens.get(position) : "the end");
            }
        }
    }
}
