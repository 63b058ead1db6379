/*
 * Reads the current value of a ViewProperty on a view and stores it in viewTracker.expectedValues,
 * replacing any entry already held for that property. A failed read is logged as a warning with
 * the property name and leaves the map unchanged.
 */
package com.apptimize;

import android.view.View;

import org.json.JSONException;

class PropertyApplyTask extends BaseTask {
    final ViewTracker viewTracker;
    final ViewProperty property;
    final View view;

    /**
     * Warning prefixes, decoded when the class loads: index 0 is for conversion failures and index
     * 1 for JSON failures.
     */
    private static final String[] STRINGS = {decode(""), decode("")};

    PropertyApplyTask(final ViewTracker viewTracker, final ViewProperty property, final View view) {
        this.viewTracker = viewTracker;
        this.property = property;
        this.view = view;
    }

    @Override
    public void run() {
        try {
            // getValue runs before put, so a read that throws stores nothing.
            viewTracker.expectedValues.put(property, property.getValue(view));
        } catch (JSONException e) {
            Logger.warningAlways(ViewTracker.TAG, STRINGS[1] + property.getName(), e);
        } catch (ValueConversionException e) {
            Logger.warningAlways(ViewTracker.TAG, STRINGS[0] + property.getName(), e);
        }
    }

    // XOR-decodes an encoded literal with this class's five-value key
    private static String decode(final String encoded) {
        final char[] chars = encoded.toCharArray();
        int i = 0;
        while (i < chars.length) {
            final int key;
            // The key is chosen by the index mod 5 from 127, 22, 116, 25 and 71, so index 5 wraps
            // back to 127.
            switch (i % 5) {
                case 0:
                    key = 127;
                    break;
                case 1:
                    key = 22;
                    break;
                case 2:
                    key = 116;
                    break;
                case 3:
                    key = 25;
                    break;
                default:
                    key = 71;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars).intern();
    }
}
