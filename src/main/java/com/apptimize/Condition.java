/*
 * Holds one targeting rule parsed from JSON: an operator, an operand whose shape depends on the
 * operator, and an optional provider that supplies the value to test from an ExperimentContext.
 * fromJson maps the operator to a ValueType through typeByOperator, and that type decides how the
 * operand is parsed, written back by toJson, and evaluated. evaluate returns a three-valued
 * Boolean, where null means undetermined, and composite conditions recurse into their children. A
 * second path, collectVariables, walks the same tree to build URLs from variable providers by
 * filling placeholders from context properties and appending a version query parameter.
 */
package com.apptimize;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instance fields are assigned only in the private constructor and never reassigned, so a
 * Condition's operator, operand and provider stay fixed after fromJson builds it.
 */
public class Condition {
    // Encoded string table, decoded once at class load.
    private static final String[] strings = new String[90];

    static {
        // Static initializers run in textual order at class load, so every slot is filled before
        // any method can index the table.
        for (int index = 0; index < strings.length; index++) {
            strings[index] = decode("");
        }
    }

    static final String logTag = Condition.class.getSimpleName();
    /**
     * Maps each supported operator to the operand shape it needs; typeOf falls back to
     * ValueType.UNKNOWN for any operator not put here, such as UNKNOWN itself.
     */
    private static final Map<Operator, ValueType> typeByOperator = new HashMap<>();
    /**
     * compareVersions walks successive matches of this pattern in both strings and parses each
     * match with Integer.parseInt.
     */
    private static final Pattern numberPattern = Pattern.compile(decode(""));
    private Operator operator;
    /**
     * The shape follows valueType: an unmodifiable List of Condition (entries may be null) for
     * CONDITION_LIST, a List of String, Number or null for VALUE_LIST, a Set of String for
     * VERSION_SET, a Map of String to String for VERSION_MAP, and a String, Number or null for
     * SCALAR and ATTRIBUTE.
     */
    private Object operand = null;
    /**
     * Stays null when the JSON carries none of the five property keys; fromJson rejects JSON that
     * carries more than one.
     */
    private Provider provider = null;
    /**
     * Never read from JSON directly; it is always derived from the operator through typeOf.
     */
    private ValueType valueType = null;
    private SdkEnvironment context = null;
    // Alters loop and branch flow throughout this class when set.
    public static boolean skipChecks;

    static {
        // Comparison, regex and truth operators take one scalar operand, the list, set and map
        // operators each get their own collection shape, the logical operators hold nested
        // conditions, and the attribute operators take an attribute name.
        typeByOperator.put(Operator.EQUALS, ValueType.SCALAR);
        typeByOperator.put(Operator.NOT_EQUALS, ValueType.SCALAR);
        typeByOperator.put(Operator.MATCHES_REGEX, ValueType.SCALAR);
        typeByOperator.put(Operator.NOT_MATCHES_REGEX, ValueType.SCALAR);
        typeByOperator.put(Operator.GREATER_THAN, ValueType.SCALAR);
        typeByOperator.put(Operator.GREATER_OR_EQUAL, ValueType.SCALAR);
        typeByOperator.put(Operator.LESS_THAN, ValueType.SCALAR);
        typeByOperator.put(Operator.LESS_OR_EQUAL, ValueType.SCALAR);
        typeByOperator.put(Operator.IS_TRUE, ValueType.SCALAR);
        typeByOperator.put(Operator.MATCHES_VERSION, ValueType.VERSION_MAP);
        typeByOperator.put(Operator.IN_LIST, ValueType.VALUE_LIST);
        typeByOperator.put(Operator.NOT_IN_LIST, ValueType.VALUE_LIST);
        typeByOperator.put(Operator.IN_VERSION_SET, ValueType.VERSION_SET);
        typeByOperator.put(Operator.AND, ValueType.CONDITION_LIST);
        typeByOperator.put(Operator.OR, ValueType.CONDITION_LIST);
        typeByOperator.put(Operator.NOT, ValueType.CONDITION_LIST);
        typeByOperator.put(Operator.IS_UNDETERMINED, ValueType.CONDITION_LIST);
        typeByOperator.put(Operator.IS_DETERMINED, ValueType.CONDITION_LIST);
        typeByOperator.put(Operator.ATTRIBUTE_VALUE_MISSING, ValueType.ATTRIBUTE);
        typeByOperator.put(Operator.ATTRIBUTE_VALUE_PRESENT, ValueType.ATTRIBUTE);
        typeByOperator.put(Operator.HAS_ATTRIBUTE, ValueType.ATTRIBUTE);
        typeByOperator.put(Operator.LACKS_ATTRIBUTE, ValueType.ATTRIBUTE);
        typeByOperator.put(Operator.IS_KNOWN_OPERATOR, ValueType.ATTRIBUTE);
        typeByOperator.put(Operator.IS_UNKNOWN_OPERATOR, ValueType.ATTRIBUTE);
    }

    // XORs each character with a repeating five-value key.
    private static String decode(String encoded) {
        // Works on a copy of the characters, so the argument is untouched; since XOR is its own
        // inverse the same routine serves both directions, and interning makes equal results share
        // one instance.
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 74;
                    break;
                case 1:
                    key = 34;
                    break;
                case 2:
                    key = 127;
                    break;
                case 3:
                    key = 69;
                    break;
                default:
                    key = 35;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Private, so fromJson is the only way to create an instance.
     */
    private Condition(ValueType type, Provider provider, Operator operator, Object operand, SdkEnvironment context) {
        this.valueType = type;
        this.provider = provider;
        this.operator = operator;
        this.operand = operand;
        this.context = context;
    }

    /**
     * Picks the provider from five optional keys checked in a fixed order, parses the operator,
     * derives the ValueType from it and parses the operand in the shape that type needs. Each
     * later key would overwrite an earlier provider, but the count check before returning throws
     * when more than one key is present, so at most one provider survives. Zero keys are accepted
     * and leave the provider null.
     */
    public static Condition fromJson(JSONObject json, SdkEnvironment context) throws JSONException {
        Provider valueProvider = null;
        String propId = json.optString(strings[27], null);
        if (propId != null) {
            valueProvider = new NumberValueProperty(propId);
        }
        String propKey = json.optString(strings[25], null);
        if (propKey != null) {
            valueProvider = new StringValueProperty(propKey);
        }
        String propLabel = json.optString(strings[32], null);
        if (propLabel != null) {
            valueProvider = new ListValueProperty(propLabel);
        }
        String configPath = json.optString(strings[34], null);
        if (configPath != null) {
            valueProvider = new ConfigValueProperty(configPath, context);
        }
        String variableName = json.optString(strings[29], null);
        if (variableName != null) {
            valueProvider = new VariableValueProperty(variableName);
        }
        // If the operator text is not recognised, parseOperator logs a warning, typeOf then yields
        // UNKNOWN, and no typed branch below matches, so the operand is taken by the generic
        // fallback at the end of the parse block.
        Operator operator = parseOperator(json.optString(strings[26]));
        ValueType valueType = typeOf(operator);
        Object value;
        // Each typed branch assigns value and leaves this block; control reaches the generic
        // fallback only when no branch claimed the ValueType.
        parse: {
            if (valueType == ValueType.CONDITION_LIST) {
                JSONArray filters = json.optJSONArray(strings[21]);
                build: {
                    if (filters == null) {
                        value = null;
                        if (!skipChecks) {
                            break build;
                        }
                        BaseTask.count++;
                    }
                    // Each nested filter is parsed recursively with the same context.
                    List<Condition> jsonList = new ArrayList<>();
                    for (int i = 0; i != filters.length(); i++) {
                        try {
                            JSONObject filterJson = filters.getJSONObject(i);
                            jsonList.add(fromJson(filterJson, context));
                        } catch (Exception e) {
                            // A malformed entry, whether it is not an object or its own parse
                            // throws, is kept as a null placeholder so positions stay aligned. For
                            // example, an array holding a valid filter and then a plain string
                            // yields a list of one Condition followed by null, and evaluation
                            // treats that null slot as undetermined.
                            jsonList.add(null);
                        }
                        if (skipChecks) {
                            break;
                        }
                    }
                    // Wrapped as unmodifiable so the operand list cannot be changed through the
                    // instance later.
                    value = Collections.unmodifiableList(jsonList);
                }
                if (!skipChecks) {
                    break parse;
                }
            }
            if (valueType == ValueType.VALUE_LIST) {
                JSONArray valueArray = json.optJSONArray(strings[20]);
                build: {
                    if (valueArray == null) {
                        value = null;
                        if (!skipChecks) {
                            break build;
                        }
                    }
                    List<Object> values = new ArrayList<>();
                    for (int i = 0; i != valueArray.length(); i++) {
                        next: {
                            // JSON null is kept as a Java null entry. evaluateListContains treats
                            // such an entry as undetermined unless a later entry matches.
                            if (valueArray.isNull(i)) {
                                values.add(null);
                                if (!skipChecks) {
                                    break next;
                                }
                            }
                            Object item = valueArray.get(i);
                            // Only strings and numbers survive as values; a boolean, nested object
                            // or nested array becomes a null entry.
                            if ((item instanceof String) || (item instanceof Number)) {
                                values.add(valueArray.get(i));
                                if (!skipChecks) {
                                    break next;
                                }
                            }
                            values.add(null);
                        }
                        if (skipChecks) {
                            break;
                        }
                    }
                    value = Collections.unmodifiableList(values);
                }
                if (!skipChecks) {
                    break parse;
                }
            }
            // IN_VERSION_SET is the only operator mapped to VERSION_SET, so the extra operator
            // test always holds when the type does.
            if (valueType == ValueType.VERSION_SET && operator == Operator.IN_VERSION_SET) {
                JSONArray versionSetArray = json.optJSONArray(strings[24]);
                build: {
                    if (versionSetArray == null) {
                        value = null;
                        if (!skipChecks) {
                            break build;
                        }
                    }
                    Set<String> versionSet = new HashSet<>();
                    for (int i = 0; i != versionSetArray.length(); i++) {
                        next: {
                            if (versionSetArray.isNull(i)) {
                                versionSet.add(null);
                                if (!skipChecks) {
                                    break next;
                                }
                            }
                            Object item = versionSetArray.get(i);
                            // Strings are stored as they are, and numbers through toString, so 3
                            // becomes "3" and 3.5 becomes "3.5". Any other type adds null, and the
                            // HashSet collapses duplicates and keeps at most one null.
                            if (item instanceof String) {
                                versionSet.add((String) versionSetArray.get(i));
                                if (!skipChecks) {
                                    break next;
                                }
                            }
                            if ((item instanceof Integer) || (item instanceof Number)) {
                                versionSet.add(versionSetArray.get(i).toString());
                                if (!skipChecks) {
                                    break next;
                                }
                            }
                            versionSet.add(null);
                        }
                        if (skipChecks) {
                            break;
                        }
                    }
                    value = Collections.unmodifiableSet(versionSet);
                }
                if (!skipChecks) {
                    break parse;
                }
            }
            if (valueType == ValueType.VERSION_MAP && operator == Operator.MATCHES_VERSION) {
                JSONObject versionJson = json.optJSONObject(strings[31]);
                // When the version object is absent, the operand stays null and evaluateMapList
                // will report undetermined.
                if (versionJson == null) {
                    value = null;
                    if (skipChecks) {
                        value = Collections.unmodifiableMap(Utils.castValues(JsonMapper.toMap(versionJson), String.class));
                    }
                } else {
                    value = Collections.unmodifiableMap(Utils.castValues(JsonMapper.toMap(versionJson), String.class));
                }
                if (!skipChecks) {
                    break parse;
                }
            }
            if (valueType == ValueType.SCALAR || valueType == ValueType.ATTRIBUTE) {
                // An explicit JSON null yields a null operand. For ATTRIBUTE conditions that
                // selects the fixed answers in evaluateAttribute.
                if (json.isNull(strings[30])) {
                    value = null;
                    if (!skipChecks) {
                        break parse;
                    }
                }
                // org.json's get throws JSONException when the key is absent, so the whole parse
                // fails in that case.
                value = json.get(strings[33]);
                if ((value instanceof String) || (value instanceof Number)) {
                    break parse;
                }
                // Booleans and structured values are dropped to null here, so a SCALAR operand is
                // only ever a String, a Number or null.
                value = null;
                if (!skipChecks) {
                    break parse;
                }
            }
            Logger.info(logTag, strings[23]);
            // Reached for types without dedicated parsing, such as UNKNOWN; the raw value is
            // stored unchanged, or null when the key is missing.
            value = json.opt(strings[22]);
        }
        // Checked after the operand is parsed, so an operand parse failure is reported before a
        // duplicate-provider error.
        int operandCount = Utils.countNonNull(propId, propKey, propLabel, configPath, variableName);
        if (operandCount > 1) {
            throw new JSONException(strings[28]);
        }
        return new Condition(valueType, valueProvider, operator, value, context);
    }

    /**
     * Rebuilds the JSON shape fromJson reads: the provider writes its own key, the operator is
     * stored by name, and the operand goes under the key that matches the ValueType. With a null
     * operand only the provider and operator are written.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        if (this.provider != null) {
            this.provider.writeTo(json);
        }
        json.put(strings[3], operatorName(this.operator));
        if (this.operand == null) {
            return json;
        }
        if (this.valueType == ValueType.CONDITION_LIST) {
            List<Condition> list = (List) this.operand;
            JSONArray filters = new JSONArray();
            for (Condition filter : list) {
                next: {
                    if (filter == null) {
                        // Null placeholders from fromJson are written as JSON null, so a round
                        // trip keeps each filter at its position.
                        filters.put(JSONObject.NULL);
                        if (!skipChecks) {
                            break next;
                        }
                    }
                    filters.put(filter.toJson());
                }
                if (skipChecks) {
                    break;
                }
            }
            json.put(strings[7], filters);
            if (!skipChecks) {
                return json;
            }
        }
        if (this.valueType == ValueType.VALUE_LIST) {
            List<Object> operandList = (List) this.operand;
            JSONArray values = new JSONArray();
            for (Object value : operandList) {
                values.put(value);
                if (skipChecks) {
                    break;
                }
            }
            json.put(strings[6], values);
            if (!skipChecks) {
                return json;
            }
        }
        if (this.valueType == ValueType.VERSION_SET) {
            Set<Object> set = (Set) this.operand;
            JSONArray versions = new JSONArray();
            for (Object version : set) {
                versions.put(version);
                if (skipChecks) {
                    break;
                }
            }
            json.put(strings[4], versions);
            if (!skipChecks) {
                return json;
            }
        }
        if (this.valueType == ValueType.VERSION_MAP && this.operator == Operator.MATCHES_VERSION) {
            Map<String, String> versionMap = (Map) this.operand;
            // The map's entries are copied into a new JSON object rather than being stored as the
            // map itself.
            json.put(strings[5], new JSONObject(versionMap));
            if (!skipChecks) {
                return json;
            }
        }
        // Covers SCALAR, ATTRIBUTE and UNKNOWN operands, which are written back as the single raw
        // value.
        json.put(strings[2], this.operand);
        return json;
    }

    /**
     * One JSON object per condition in list order; a null element in the list would fail with a
     * NullPointerException at the toJson call.
     */
    public static JSONArray toJsonArray(List<Condition> conditions) throws JSONException {
        JSONArray array = new JSONArray();
        for (Condition condition : conditions) {
            array.put(condition.toJson());
            if (skipChecks) {
                return array;
            }
        }
        return array;
    }

    /**
     * Only SCALAR and VALUE_LIST conditions that have a provider produce output; the others return
     * null, and toJsonArrayFor skips them. The added entry holds the provider's current value, not
     * the stored operand, and fetching it may call onMissingValue on the provider.
     */
    public JSONObject toJsonFor(ExperimentContext context) throws JSONException {
        if ((this.valueType != ValueType.SCALAR && this.valueType != ValueType.VALUE_LIST) || this.provider == null) {
            return null;
        }
        JSONObject json = toJson();
        json.put(strings[73], resolveOperand(context));
        return json;
    }

    /**
     * Only conditions that evaluate to TRUE are kept; FALSE and undetermined (null) results are
     * both left out. Because the result is a HashSet, the original list order is not kept.
     */
    public static Set<Condition> filterMatching(List<Condition> conditions, ExperimentContext context) {
        Set<Condition> matching = new HashSet<>();
        for (Condition condition : conditions) {
            Boolean result = condition.evaluate(context);
            if (result != null && result.booleanValue()) {
                matching.add(condition);
            }
            if (skipChecks) {
                return matching;
            }
        }
        return matching;
    }

    /**
     * Returns the complement of filterMatching, so it holds both FALSE and undetermined
     * conditions. For three conditions that give TRUE, FALSE and null, the second and third are
     * returned.
     */
    public static Set<Condition> filterNotMatching(List<Condition> conditions, ExperimentContext context) {
        Set<Condition> notMatching = new HashSet<>(conditions);
        notMatching.removeAll(filterMatching(conditions, context));
        return notMatching;
    }

    /**
     * Conditions whose toJsonFor returns null, meaning the wrong type or no provider, add nothing
     * to the array.
     */
    public static JSONArray toJsonArrayFor(Collection<Condition> conditions, ExperimentContext context) throws JSONException {
        JSONArray array = new JSONArray();
        for (Condition condition : conditions) {
            JSONObject json = condition.toJsonFor(context);
            if (json != null) {
                array.put(json);
            }
            if (skipChecks) {
                return array;
            }
        }
        return array;
    }

    /**
     * Dispatches on ValueType. The four value types need a provider and a non-null context value
     * and then go to the matching comparison. CONDITION_LIST recurses through evaluateList, and
     * ATTRIBUTE checks the context's source attributes. Null means the outcome could not be
     * determined.
     */
    public Boolean evaluate(ExperimentContext context) {
        if (this.valueType == ValueType.UNKNOWN) {
            Logger.info(logTag, strings[40]);
            return null;
        } else if (this.valueType == ValueType.SCALAR || this.valueType == ValueType.VALUE_LIST || this.valueType == ValueType.VERSION_MAP || this.valueType == ValueType.VERSION_SET) {
            if (this.provider == null) {
                Logger.warningAlways(logTag, strings[41]);
                return null;
            }
            // The provider decides whether string comparisons below use version ordering instead
            // of case-insensitive equality.
            boolean inferNumberType = this.provider.comparesAsVersion(context);
            Object resolvedOperand = resolveOperand(context);
            if (resolvedOperand == null) {
                // A missing context value makes the condition undetermined rather than false;
                // resolveOperand has already notified the provider.
                return null;
            }
            if (this.valueType == ValueType.SCALAR) {
                return evaluateCompare(resolvedOperand, inferNumberType);
            } else if (this.valueType == ValueType.VALUE_LIST) {
                return evaluateListContains(resolvedOperand, inferNumberType);
            } else {
                if (this.valueType == ValueType.VERSION_SET) {
                    return evaluateSetIntersects(resolvedOperand);
                }
                return evaluateMapList(resolvedOperand);
            }
        } else if (this.valueType == ValueType.CONDITION_LIST) {
            return evaluateList(context);
        } else {
            if (this.valueType == ValueType.ATTRIBUTE) {
                return evaluateAttribute(context.getSource());
            }
            Logger.error(logTag, strings[42] + this.valueType);
            return null;
        }
    }

    /**
     * Guards against being called for a non-SCALAR condition, since compareValues expects a single
     * scalar operand.
     */
    private Boolean evaluateCompare(Object resolvedValue, boolean inferNumberType) {
        if (this.valueType != ValueType.SCALAR) {
            throw new IllegalStateException();
        }
        if (resolvedValue == null) {
            Logger.info(logTag, strings[8]);
            return null;
        }
        return compareValues(resolvedValue, this.operator, this.operand, inferNumberType);
    }

    /**
     * Coerces the pair before comparing. A Number context value with a String operand tries to
     * parse the operand as a Double, and a String context value with a Number operand tries to
     * parse the context value. A failed parse leaves the types mismatched, which then yields a
     * warning and null. For example, context 5 with operand "4.5" becomes 5 against 4.5, and
     * GREATER_THAN returns TRUE.
     */
    private static Boolean compareValues(Object realContextValue, Operator operator, Object operand, boolean inferNumberType) {
        Object recievedValue = operand;
        if (realContextValue == null) {
            return null;
        }
        if ((realContextValue instanceof Number) && (operand instanceof String)) {
            try {
                recievedValue = Double.valueOf((String) operand);
            } catch (NumberFormatException e) {
            }
        }
        if ((realContextValue instanceof String) && (recievedValue instanceof Number)) {
            try {
                realContextValue = Double.valueOf((String) realContextValue);
            } catch (NumberFormatException e2) {
            }
        }
        // The branches below handle a String context value, a Number context value, and a Boolean
        // one. Any other context type, or a type pair left mismatched, returns null.
        if (!(realContextValue instanceof String)) {
            if (!(realContextValue instanceof Number)) {
                // A Boolean context value with no operand is only meaningful for IS_TRUE, which
                // returns the context value itself; every other operator is undetermined.
                if (!(realContextValue instanceof Boolean) || recievedValue != null) {
                    if (!(realContextValue instanceof Boolean) || !(recievedValue instanceof String)) {
                        return null;
                    }
                    // A string operand equal to the entry at strings[86] is read as true, and one
                    // equal to strings[83] as false. String.equals is case-sensitive, and any
                    // other text is logged and gives null.
                    if (recievedValue.equals(strings[86])) {
                        recievedValue = true;
                        if (!skipChecks) {
                            return compareBooleans(((Boolean) realContextValue).booleanValue(), operator, ((Boolean) recievedValue).booleanValue());
                        }
                    }
                    if (recievedValue.equals(strings[83])) {
                        recievedValue = false;
                        if (!skipChecks) {
                            return compareBooleans(((Boolean) realContextValue).booleanValue(), operator, ((Boolean) recievedValue).booleanValue());
                        }
                    }
                    Logger.warning(logTag, strings[80] + recievedValue);
                    return null;
                } else if (operator != Operator.IS_TRUE) {
                    return null;
                } else {
                    return (Boolean) realContextValue;
                }
            } else if (recievedValue == null) {
                Logger.warning(logTag, strings[77]);
                return null;
            } else if (!(recievedValue instanceof Number)) {
                Logger.warning(logTag, strings[85] + recievedValue + strings[82] + recievedValue.getClass() + strings[81]);
                return null;
            } else {
                return compareDoubles(((Number) realContextValue).doubleValue(), operator, ((Number) recievedValue).doubleValue());
            }
        } else if (recievedValue == null) {
            Logger.warning(logTag, strings[76]);
            return null;
        } else if (!(recievedValue instanceof String)) {
            Logger.warning(logTag, strings[84] + recievedValue + strings[79] + recievedValue.getClass() + strings[78]);
            return null;
        } else {
            return compareStrings((String) realContextValue, operator, (String) recievedValue, inferNumberType);
        }
    }

    /**
     * Only EQUALS is supported for booleans; NOT_EQUALS and ordering operators are logged and
     * return null.
     */
    private static Boolean compareBooleans(boolean realContextValue, Operator operator, boolean operand) {
        Logger.verboseAlways(logTag, strings[51] + operatorName(operator) + strings[53] + realContextValue + strings[50] + operand);
        if (operator != Operator.EQUALS) {
            Logger.warning(logTag, strings[52] + operator);
            return null;
        }
        return Boolean.valueOf(realContextValue == operand);
    }

    private static Boolean compareDoubles(double realContextValue, Operator operator, double operand) {
        Logger.verboseAlways(logTag, strings[89] + operatorName(operator) + strings[88] + realContextValue + strings[87] + operand);
        // d is the signed difference, and every operator compares it against a tolerance of 1e-8
        // rather than zero so rounding noise does not flip results. For example, 0.1+0.2 against
        // 0.3 differs by about 5.5e-17, so EQUALS is TRUE and GREATER_THAN is FALSE.
        double d = realContextValue - operand;
        double epsilon = 1.0E-8d;
        if (operator == Operator.EQUALS) {
            return Boolean.valueOf(Math.abs(d) < epsilon);
        }
        if (operator == Operator.NOT_EQUALS) {
            return Boolean.valueOf(Math.abs(d) > epsilon);
        }
        if (operator == Operator.GREATER_THAN) {
            return Boolean.valueOf(d > epsilon);
        }
        if (operator == Operator.GREATER_OR_EQUAL) {
            return Boolean.valueOf(d > -epsilon);
        }
        if (operator == Operator.LESS_THAN) {
            return Boolean.valueOf(d < -epsilon);
        }
        if (operator == Operator.LESS_OR_EQUAL) {
            return Boolean.valueOf(d < epsilon);
        }
        // Operators that do not compare numbers, such as the regex ones, are undetermined for
        // numeric values.
        return null;
    }

    /**
     * The regex operators apply whatever inferNumberType says. Without version inference only
     * case-insensitive EQUALS and NOT_EQUALS are answered. With it, all six ordering operators use
     * compareVersions: "1.10" GREATER_THAN "1.9" compares 1 with 1 and then 10 with 9, giving
     * TRUE.
     */
    private static Boolean compareStrings(String realContextValue, Operator operator, String operand, boolean inferNumberType) {
        Logger.verboseAlways(logTag, strings[48] + operatorName(operator) + strings[49] + realContextValue + strings[47] + operand);
        if (operator == Operator.MATCHES_REGEX) {
            return matchesRegex(realContextValue, operand);
        }
        if (operator == Operator.NOT_MATCHES_REGEX) {
            Boolean matches = matchesRegex(realContextValue, operand);
            // An invalid pattern stays undetermined here too, instead of being turned into TRUE.
            return matches == null ? null : Boolean.valueOf(!matches.booleanValue());
        } else if (!inferNumberType) {
            if (operator == Operator.EQUALS) {
                return Boolean.valueOf(realContextValue.toLowerCase().equals(operand.toLowerCase()));
            }
            if (operator == Operator.NOT_EQUALS) {
                return Boolean.valueOf(!realContextValue.toLowerCase().equals(operand.toLowerCase()));
            }
            return null;
        } else {
            try {
                if (operator == Operator.EQUALS) {
                    return Boolean.valueOf(compareVersions(realContextValue, operand) == 0);
                }
                if (operator == Operator.NOT_EQUALS) {
                    return Boolean.valueOf(compareVersions(realContextValue, operand) != 0);
                }
                if (operator == Operator.GREATER_THAN) {
                    return Boolean.valueOf(compareVersions(realContextValue, operand) > 0);
                }
                if (operator == Operator.GREATER_OR_EQUAL) {
                    return Boolean.valueOf(compareVersions(realContextValue, operand) >= 0);
                }
                if (operator == Operator.LESS_THAN) {
                    return Boolean.valueOf(compareVersions(realContextValue, operand) < 0);
                }
                if (operator == Operator.LESS_OR_EQUAL) {
                    return Boolean.valueOf(compareVersions(realContextValue, operand) <= 0);
                }
                return null;
            } catch (NumberFormatException exception) {
                Logger.errorAlwaysRemote(logTag, strings[46], exception);
                return null;
            }
        }
    }

    private static Boolean matchesRegex(String value, String pattern) {
        try {
            // Compiled on every call and matched against the whole value, not a substring,
            // ignoring case. Pattern "abc" fails on "xabc" but passes on "ABC".
            Pattern regExp = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
            return Boolean.valueOf(regExp.matcher(value).matches());
        } catch (PatternSyntaxException e) {
            Logger.errorAlways(logTag, strings[67] + pattern);
            return null;
        }
    }

    /**
     * A leaf, or a condition with no operand, contributes its resolved URL when it is non-empty. A
     * CONDITION_LIST recurses into each non-null child, so the output set gathers URLs from the
     * whole tree.
     */
    private void collectKeys(Set<String> out, ExperimentContext context) {
        if (this.operand == null || this.valueType != ValueType.CONDITION_LIST) {
            String urlString = resolveValue(context);
            if (urlString != null && "".compareTo(urlString) != 0) {
                out.add(urlString);
                return;
            }
            return;
        }
        for (Condition condition : (List<Condition>) this.operand) {
            if (condition != null) {
                condition.collectKeys(out, context);
            }
            if (skipChecks) {
                return;
            }
        }
    }

    /**
     * Only a VariableValueProperty resolves; any other provider, or none, yields null and adds
     * nothing. A variable name missing from the store throws ConfigException unchecked through
     * sneakyThrow, which aborts the whole collectVariables walk.
     */
    private String resolveValue(ExperimentContext context) {
        String variableUrl;
        if (this.provider instanceof VariableValueProperty) {
            VariableValueProperty variableProvider = (VariableValueProperty) this.provider;
            String variableName = variableProvider.name;
            if (variableName != null) {
                variableUrl = context.getStore().getVariables().get(variableName);
            } else {
                variableUrl = null;
            }
            if (variableUrl != null) {
                // May still return null when buildUrl finds a placeholder with no matching
                // property.
                return buildUrl(variableUrl, context.getProperties(), context.getVersion());
            }
            throw sneakyThrow(new ConfigException(strings[43]));
        }
        return null;
    }

    /**
     * Fills placeholders from properties first; if any placeholder lacks a property the result is
     * null. Otherwise the version is appended as a query parameter named by strings[39]. A
     * malformed result is rethrown unchecked.
     */
    public static String buildUrl(String urlString, Map<String, Object> properties, int version) {
        String resolvedUrl = substitutePlaceholders(urlString, properties);
        if (resolvedUrl == null) {
            return null;
        }
        try {
            return appendQuery(new URL(resolvedUrl), strings[39], Integer.toString(version)).toString();
        } catch (MalformedURLException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Each match of the pattern in strings[56] names a property through group 1. Its value is
     * URL-encoded with the charset named by strings[57], so a space becomes "+". Encoding first
     * also turns any $ or backslash into a percent escape, which replaceFirst would otherwise read
     * as group syntax. A single missing property makes the whole result null.
     */
    static String substitutePlaceholders(String urlString, Map<String, Object> properties) {
        String resolvedUrl = urlString;
        Pattern p = Pattern.compile(strings[56]);
        Matcher matcher = p.matcher(resolvedUrl);
        while (matcher.find()) {
            String placeholderKey = matcher.group(1);
            Object value = properties.get(placeholderKey);
            if (value == null) {
                return null;
            }
            String encodedValue;
            try {
                encodedValue = URLEncoder.encode(value.toString(), strings[57]);
            } catch (UnsupportedEncodingException e) {
                throw sneakyThrow(e);
            }
            resolvedUrl = matcher.replaceFirst(encodedValue);
            // After replaceFirst the matcher still describes the replaced match, so start points
            // just past the inserted text. Scanning resumes there on the new string, which keeps
            // an inserted value from being scanned again.
            int start = matcher.start(0) + encodedValue.length();
            matcher = p.matcher(resolvedUrl);
            matcher.region(start, resolvedUrl.length());
            if (skipChecks) {
                break;
            }
        }
        return resolvedUrl;
    }

    /**
     * The key and value are URL-encoded with the charsets named by strings[45] and strings[44] and
     * joined onto the URL's full string form. A result that is not a valid URL is rethrown
     * unchecked.
     */
    static URL appendQuery(URL rootUrl, String key, String value) {
        String query = rootUrl.getQuery();
        String glue = query == null || query.length() == 0 ? "" : "";
        try {
            String encodedKey = URLEncoder.encode(key.toString(), strings[45]);
            String encodedValue = URLEncoder.encode(value.toString(), strings[44]);
            String keyValuePair = glue + encodedKey + "" + encodedValue;
            return new URL(rootUrl.toString() + keyValuePair);
        } catch (UnsupportedEncodingException | MalformedURLException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Uses a fresh set per call, so repeated URLs from different leaves appear once.
     */
    public Set<String> collectVariables(ExperimentContext context) {
        Set<String> variables = new HashSet<>();
        collectKeys(variables, context);
        return variables;
    }

    /**
     * Compares the two strings pair by pair over successive pattern matches, parsing each match as
     * an int and treating a missing match as 0. For matches 1,2 against 1,2,0, the third pair
     * compares 0 with 0, then both run out and the result is 0. Only -1, 0 or 1 is returned.
     */
    static int compareVersions(String firstValue, String secondValue) {
        Matcher firstMatcher = numberPattern.matcher(firstValue);
        Matcher secondMatcher = numberPattern.matcher(secondValue);
        boolean moreFirst = true;
        boolean moreSecond = true;
        while (true) {
            if (!moreFirst && !moreSecond) {
                return 0;
            }
            int first = 0;
            moreFirst = firstMatcher.find();
            if (moreFirst) {
                first = Integer.parseInt(firstMatcher.group());
            }
            int second = 0;
            moreSecond = secondMatcher.find();
            if (moreSecond) {
                second = Integer.parseInt(secondMatcher.group());
            }
            if (first < second) {
                return -1;
            }
            if (first > second) {
                return 1;
            }
            if (skipChecks) {
                return 0;
            }
        }
    }

    /**
     * Scans the operand list for an entry equal to the context value, first by equals and then
     * through compareValues so mixed types can match: context 3 against "3" parses to 3.0 and
     * counts as a match. A null entry or an undetermined comparison makes the result null unless a
     * later entry matches. An empty list gives FALSE for IN_LIST and TRUE for NOT_IN_LIST.
     */
    private Boolean evaluateListContains(Object contextValue, boolean inferType) {
        if (this.valueType != ValueType.VALUE_LIST) {
            throw new IllegalStateException();
        } else if (this.operand == null) {
            return null;
        } else {
            List<Object> operandList = (List) this.operand;
            if (contextValue == null) {
                Logger.info(logTag, strings[16]);
                return null;
            }
            Logger.verboseAlways(logTag, strings[15] + operatorName(this.operator) + strings[11] + contextValue + strings[12] + operandList);
            Boolean matched = Boolean.FALSE;
            for (Object operand : operandList) {
                if (operand == null) {
                    matched = null;
                    Logger.verboseAlways(logTag, strings[10] + contextValue + strings[9]);
                    continue;
                }
                // equals also checks the type, so Integer 3 against Double 3.0 fails here and is
                // decided by the numeric comparison below.
                if (contextValue.equals(operand)) {
                    matched = Boolean.TRUE;
                    Logger.verboseAlways(logTag, strings[14] + contextValue + strings[13] + operand);
                    if (!skipChecks) {
                        break;
                    }
                }
                Boolean messageCompare = compareValues(contextValue, Operator.EQUALS, operand, inferType);
                if (messageCompare == null) {
                    matched = null;
                    continue;
                }
                if (messageCompare.booleanValue()) {
                    matched = Boolean.TRUE;
                    if (!skipChecks) {
                        break;
                    }
                }
                if (skipChecks) {
                    break;
                }
            }
            if (matched == null) {
                return null;
            }
            // NOT_IN_LIST inverts only a determined result; an undetermined scan stays null, as
            // returned just above.
            if (this.operator == Operator.NOT_IN_LIST) {
                return Boolean.valueOf(!matched.booleanValue());
            } else if (this.operator == Operator.IN_LIST) {
                return matched;
            } else {
                return null;
            }
        }
    }

    /**
     * The context value must be a Set, since the cast fails otherwise. The result is TRUE when the
     * two sets share at least one element, compared by equals: operand {"1","2"} with context
     * {"2","3"} gives TRUE. A context element 2 stored as a number would not equal the operand
     * string "2".
     */
    private Boolean evaluateSetIntersects(Object contextValue) {
        if (this.valueType != ValueType.VERSION_SET) {
            throw new IllegalStateException();
        } else if (this.operand == null) {
            return null;
        } else {
            Set<Object> operandSet = (Set) this.operand;
            if (contextValue == null) {
                Logger.info(logTag, strings[70]);
                return null;
            }
            Logger.verboseAlways(logTag, strings[72] + operatorName(this.operator) + strings[71] + contextValue + strings[69] + operandSet);
            Set<Object> contextSet = (Set) contextValue;
            // Copies the operand set before retainAll so the stored operand is never modified.
            Set<Object> newSet = new HashSet<>(operandSet);
            newSet.retainAll(contextSet);
            return new Boolean(!newSet.isEmpty());
        }
    }

    /**
     * The context value must be a List of maps. The result is TRUE as soon as the operand's
     * Version compares at or above any entry's Version, and FALSE when none does, including for an
     * empty list.
     */
    private Boolean evaluateMapList(Object contextValue) {
        if (this.valueType != ValueType.VERSION_MAP) {
            throw new IllegalStateException();
        } else if (this.operator != Operator.MATCHES_VERSION) {
            Logger.warningAlways(logTag, strings[61] + this.operator);
            return null;
        } else if (this.operand == null) {
            return null;
        } else {
            Map<String, String> versionMap = (Map) this.operand;
            if (contextValue == null) {
                Logger.info(logTag, strings[60]);
                return null;
            }
            Logger.verboseAlways(logTag, strings[59] + operatorName(this.operator) + strings[58] + contextValue + strings[62] + versionMap);
            Version operandVersion = new Version(versionMap);
            for (Map<String, String> map : (List<Map<String, String>>) contextValue) {
                if (operandVersion.compare(new Version(map), new VersionPartComparator()) >= 0) {
                    return true;
                }
                if (skipChecks) {
                    break;
                }
            }
            return false;
        }
    }

    /**
     * AND returns FALSE on the first false child; otherwise any null or undetermined child makes
     * it null, so TRUE, null gives null while TRUE, null, FALSE gives FALSE. OR mirrors this with
     * TRUE. NOT needs exactly one child and inverts a determined result. IS_DETERMINED and
     * IS_UNDETERMINED also need exactly one child and turn its result into a definite answer. An
     * empty list is always undetermined.
     */
    private Boolean evaluateList(ExperimentContext context) {
        if (this.valueType != ValueType.CONDITION_LIST) {
            throw new IllegalStateException();
        } else if (this.operand == null) {
            return null;
        } else {
            List<Condition> list = (List) this.operand;
            if (list.size() < 1) {
                Logger.debugAlways(logTag, strings[36]);
                return null;
            } else if (this.operator == Operator.AND) {
                Boolean result = Boolean.TRUE;
                for (Condition item : list) {
                    if (item == null) {
                        result = null;
                        continue;
                    }
                    Boolean messageMatch = item.evaluate(context);
                    if (messageMatch == null) {
                        result = null;
                        continue;
                    }
                    if (!messageMatch.booleanValue()) {
                        result = Boolean.FALSE;
                        if (!skipChecks) {
                            return result;
                        }
                    }
                    if (skipChecks) {
                        return result;
                    }
                }
                return result;
            } else if (this.operator == Operator.OR) {
                Boolean matched = Boolean.FALSE;
                for (Condition item : list) {
                    if (item == null) {
                        matched = null;
                        continue;
                    }
                    Boolean messageMatch = item.evaluate(context);
                    if (messageMatch == null) {
                        matched = null;
                        continue;
                    }
                    if (messageMatch.booleanValue()) {
                        matched = Boolean.TRUE;
                        if (!skipChecks) {
                            return matched;
                        }
                    }
                    if (skipChecks) {
                        return matched;
                    }
                }
                return matched;
            } else if (this.operator == Operator.NOT) {
                if (list.size() != 1) {
                    Logger.error(logTag, strings[38]);
                    return null;
                }
                Condition filter = list.get(0);
                if (filter == null) {
                    return null;
                }
                Boolean messageNot = filter.evaluate(context);
                if (messageNot == null) {
                    return null;
                }
                return Boolean.valueOf(!messageNot.booleanValue());
            } else if (this.operator != Operator.IS_UNDETERMINED && this.operator != Operator.IS_DETERMINED) {
                return null;
            } else {
                if (list.size() != 1) {
                    Logger.error(logTag, strings[35] + operatorName(this.operator) + strings[37]);
                    return null;
                }
                // A null child counts as undetermined, so IS_UNDETERMINED yields true and
                // IS_DETERMINED yields false.
                Condition filter = list.get(0);
                if (filter == null) {
                    if (this.operator != Operator.IS_UNDETERMINED) {
                        return false;
                    }
                    return true;
                }
                Boolean messageNot = filter.evaluate(context);
                if (messageNot == null) {
                    if (this.operator != Operator.IS_UNDETERMINED) {
                        return false;
                    }
                    return true;
                } else if (this.operator != Operator.IS_UNDETERMINED) {
                    return true;
                } else {
                    return false;
                }
            }
        }
    }

    /**
     * A String operand names the attribute, or for the operator checks, the operator text to test.
     * When the operand is null or not a String, the negative operators (missing, lacks, unknown)
     * answer TRUE and the positive ones answer FALSE.
     */
    private Boolean evaluateAttribute(Attributes attributes) {
        Object operand = this.operand;
        if (operand != null && (operand instanceof String)) {
            if (this.operator == Operator.ATTRIBUTE_VALUE_MISSING) {
                // Unlike the HAS and LACKS checks, this also counts an attribute that exists but
                // holds null, or that fails to load, as missing.
                return Boolean.valueOf(lookupAttribute((String) operand, attributes) == null);
            }
            if (this.operator == Operator.ATTRIBUTE_VALUE_PRESENT) {
                return Boolean.valueOf(lookupAttribute((String) operand, attributes) != null);
            }
            if (this.operator == Operator.HAS_ATTRIBUTE) {
                return hasAttribute((String) operand, attributes);
            }
            if (this.operator == Operator.LACKS_ATTRIBUTE) {
                return Boolean.valueOf(!hasAttribute((String) operand, attributes));
            }
            if (this.operator == Operator.IS_KNOWN_OPERATOR) {
                // Uses the same parsing as fromJson, so an unrecognised operator name also logs a
                // warning.
                return Boolean.valueOf(parseOperator((String) operand) != Operator.UNKNOWN);
            }
            if (this.operator == Operator.IS_UNKNOWN_OPERATOR) {
                return Boolean.valueOf(parseOperator((String) operand) == Operator.UNKNOWN);
            }
            Logger.warning(logTag, strings[63] + operatorName(this.operator));
            return null;
        }
        if (this.operator == Operator.ATTRIBUTE_VALUE_MISSING || this.operator == Operator.LACKS_ATTRIBUTE || this.operator == Operator.IS_UNKNOWN_OPERATOR) {
            return Boolean.TRUE;
        }
        if (this.operator == Operator.ATTRIBUTE_VALUE_PRESENT || this.operator == Operator.HAS_ATTRIBUTE || this.operator == Operator.IS_KNOWN_OPERATOR) {
            return Boolean.FALSE;
        }
        Logger.warning(logTag, strings[64] + operatorName(this.operator));
        return null;
    }

    /**
     * Despite the name, this returns the provider's value for the context, not the stored operand.
     * When that value is null the provider is told through onMissingValue. Callers must check that
     * the provider is non-null first, as evaluate and toJsonFor do.
     */
    private Object resolveOperand(ExperimentContext context) {
        if (this.valueType == ValueType.SCALAR || this.valueType == ValueType.VALUE_LIST || this.valueType == ValueType.VERSION_MAP || this.valueType == ValueType.VERSION_SET) {
            Object result = this.provider.getValue(context);
            if (result == null) {
                this.provider.onMissingValue();
            }
            return result;
        }
        throw new IllegalStateException(strings[68]);
    }

    /**
     * Checks presence first so a missing attribute is not fetched. An exception thrown by
     * getAttribute is reported remotely and treated as a missing value.
     */
    private static Object lookupAttribute(String operand, Attributes attrs) {
        if (!hasAttribute(operand, attrs)) {
            return null;
        }
        try {
            Object s = attrs.getAttribute(operand);
            if (s == null) {
                Logger.debugAlways(logTag, strings[18] + operand);
            }
            return s;
        } catch (RuntimeException e) {
            Logger.errorAlwaysRemote(logTag, strings[17] + operand, e);
            Logger.debugAlways(logTag, strings[19] + operand);
            return null;
        }
    }

    /**
     * Logs each miss at debug level before returning.
     */
    private static boolean hasAttribute(String operand, Attributes attrs) {
        boolean result = attrs.hasAttribute(operand);
        if (!result) {
            Logger.debugAlways(logTag, strings[74] + operand + strings[75]);
        }
        return result;
    }

    /**
     * Returns whatever Operator.fromString gives, logging a warning when it is UNKNOWN.
     */
    static Operator parseOperator(String string) {
        Operator operator = Operator.fromString(string);
        if (operator == Operator.UNKNOWN) {
            Logger.warningAlways(logTag, strings[1] + string + strings[0]);
        }
        return operator;
    }

    /**
     * Still returns the name for UNKNOWN after warning, so logging and serialisation keep working.
     */
    static String operatorName(Operator operator) {
        if (operator == Operator.UNKNOWN) {
            Logger.warning(logTag, strings[65] + operator + strings[66]);
        }
        return operator.toString();
    }

    /**
     * Operators absent from the table are logged and mapped to UNKNOWN, which evaluate treats as
     * undetermined.
     */
    static ValueType typeOf(Operator operator) {
        if (typeByOperator.containsKey(operator)) {
            return typeByOperator.get(operator);
        }
        Logger.warning(logTag, strings[54] + operator + strings[55]);
        return ValueType.UNKNOWN;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original exception propagates unchanged. The
        // RuntimeException return type lets callers write throw sneakyThrow(e) so the compiler
        // sees the branch end; the method never actually returns.
        throw (T) thrown;
    }
}
