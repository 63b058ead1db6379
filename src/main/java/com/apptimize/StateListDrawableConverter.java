/*
 * Maps between a JSON object and a StateListDrawableInfo. convertBack writes each state's int set
 * and its drawable, through the context's DrawableJsonConverter, as one object in an array.
 * convert reads such an array back into a StateListDrawable, plus a list of state sets marked
 * visible that are not added to the drawable. Keys and messages come from STRINGS, decoded once at
 * class load. Any failure in convertBack is thrown on as the original object, checked exceptions
 * included.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts a StateListDrawable to and from a JSON object.
 * The drawable of each state is converted using DrawableJsonConverter.
 */
public class StateListDrawableConverter implements Converter<JSONObject, StateListDrawableInfo> {

    /**
     * Entries are decoded by decode when the class loads; convertBack reads indices 5 to 8 and
     * convert reads indices 0 to 4.
     */
    private static final String[] STRINGS = {
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode("")
    };

    private static final String TAG = StateListDrawableConverter.class.getSimpleName();

    /**
     * A shared serializer for arrays of drawable JSON, built on DrawableJsonConverter.SERIALIZER.
     */
    public static JsonSerializer<JSONArray> sharedSerializer = new JsonArraySerializer(DrawableJsonConverter.SERIALIZER);

    private DrawableJsonConverter converter;

    public StateListDrawableConverter(final ConverterContext context) {
        // One converter per instance, obtained for the given context and used for every state
        // drawable in both directions.
        this.converter = DrawableJsonConverter.forContext(context);
    }

    @Override
    public JSONObject convertBack(final StateListDrawableInfo converted) {
        try {
            final JSONArray stateArray = new JSONArray();

            try {
                // State i pairs getStateSet(i) with getStateDrawable(i), and each pair becomes one
                // object in stateArray in the same order.
                for (int i = 0; i < converted.getStateCount(); ++i) {
                    int[] states = converted.getStateSet(i);
                    final Drawable d = converted.getStateDrawable(i);

                    final JSONArray setJson = new JSONArray();
                    // Each state id is copied as a plain JSON number; an empty set gives an empty
                    // array.
                    for (final int stateId : states) {
                        setJson.put(stateId);
                        if (TaskQueue.breakLoops) {
                            break;
                        }
                    }

                    final JSONObject stateDrawableDefinition = new JSONObject();
                    stateDrawableDefinition.put(STRINGS[7], setJson);
                    // The drawable is wrapped in a DrawableDescriptor and turned into JSON by the
                    // per-context converter.
                    stateDrawableDefinition.put(
                            STRINGS[5],
                            converter.toJson(DrawableDescriptor.of(d))
                    );
                    stateArray.put(stateDrawableDefinition);
                    if (TaskQueue.breakLoops) {
                        break;
                    }
                }
            } catch (UnsupportedDrawableException e) {
                // A drawable the converter cannot handle aborts the whole conversion, so no
                // partial array is returned.
                throw new ValueConversionException(STRINGS[8]);
            }
            final JSONObject result = new JSONObject();
            result.put(STRINGS[6], stateArray);
            return result;
        } catch (Throwable thrown) {
            // Catches everything, including the ValueConversionException above and any
            // JSONException from put, and throws the same object again; rethrow's return type only
            // lets this line compile as a throw.
            throw rethrow(thrown);
        }
    }

    @Override
    public StateListDrawableInfo convert(final JSONObject json) throws JSONException {
        // getJSONArray throws JSONException when the key is missing or is not an array, and the
        // signature passes it on.
        final JSONArray theStateArray = json.getJSONArray(STRINGS[4]);
        StateListDrawable stateList = new StateListDrawable();
        List<int[]> visibleStates = new ArrayList<int[]>();

        for (int i = 0; i < theStateArray.length(); ++i) {
            final JSONObject stateDefinition = theStateArray.getJSONObject(i);

            // JsonMapper.unwrap turns the JSON array into a list cast to numbers. Each number is
            // narrowed with intValue, so a Double 2.9 becomes 2.
            final List<Number> states = (List<Number>) JsonMapper.unwrap(
                    stateDefinition.getJSONArray(STRINGS[2]));

            final int[] setArray = new int[states.size()];
            for (int j = 0; j < states.size(); ++j) {
                setArray[j] = states.get(j).intValue();

                if (TaskQueue.breakLoops) {
                    break;
                }
            }

            // A definition that has the index-0 key and a true boolean under the index-1 key is
            // only recorded in visibleStates; continue skips addState for it.
            if (stateDefinition.has(STRINGS[0]) &&
                    stateDefinition.getBoolean(STRINGS[1])) {
                visibleStates.add(setArray);
                if (!TaskQueue.breakLoops) {
                    continue;
                }
            }
            // Every other definition has its drawable rebuilt from the object under the index-3
            // key with build(null), and is added for its state set in array order.
            stateList.addState(setArray, converter
                    .fromJson(stateDefinition.getJSONObject(STRINGS[3]))
                    .build(null));
            if (TaskQueue.breakLoops) {
                break;
            }
        }

        // The first argument is null; the info carries the assembled StateListDrawable and the
        // visible state sets.
        return new StateListDrawableInfo(null, stateList, visibleStates);
    }

    @Override
    public Class<JSONObject> getSourceType() {
        return JSONObject.class;
    }

    @Override
    public Class<StateListDrawableInfo> getTargetType() {
        return StateListDrawableInfo.class;
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        // Erasure makes the cast to T unchecked at run time, so the original throwable is thrown
        // as it is, checked or not. The method never returns normally.
        throw (T) thrown;
    }

    // XOR-decodes an encoded literal with this class's five-value key
    private static String decode(final String encoded) {
        final char[] chars = encoded.toCharArray();
        int i = 0;
        while (i < chars.length) {
            final int key;
            // The key is chosen by the index mod 5 from 76, 121, 108, 14 and 2; for example, index
            // 9 gives 9 % 5 = 4, the default branch, key 2.
            switch (i % 5) {
                case 0:
                    key = 76;
                    break;
                case 1:
                    key = 121;
                    break;
                case 2:
                    key = 108;
                    break;
                case 3:
                    key = 14;
                    break;
                default:
                    key = 2;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        // intern returns the pooled instance of the decoded text.
        return new String(chars).intern();
    }
}
