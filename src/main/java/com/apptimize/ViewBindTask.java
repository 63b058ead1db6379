/*
 * Applies the tracker's current attribute changes to one view in two passes over
 * currentState.getChanges(). The first pass resolves each change to a ViewProperty through the
 * extractor and gives the set to viewTracker.writeValues. The second pass reads each property's
 * value, records it in expectedValues only once, and sets the change's value where it differs.
 * viewTracker.updating stays true around each read and write and is restored afterwards. A layout
 * request follows only when some value was actually set.
 */
package com.apptimize;

import android.view.View;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;

/**
 * Task that binds the tracked changes to a specific view
 */
class ViewBindTask extends BaseTask {
    final ViewTracker viewTracker;

    final View view;

    /**
     * Entries are decoded when the class loads. Index 0 is a format taking the view and the
     * attribute, logged when no property is found. Indices 1 and 2 prefix the property name in
     * conversion and JSON warnings.
     */
    private static final String[] STRINGS = {decode(""), decode(""), decode("")};

    ViewBindTask(final ViewTracker viewTracker,
                 final View view) {
        this.viewTracker = viewTracker;
        this.view = view;
    }

    @Override
    public void run() {
        // A HashSet, so two changes that resolve to the same property are passed only once.
        final Set<ViewProperty> tempProperties = new HashSet<ViewProperty>();

        for (final AttributeChange changeAttrs : viewTracker.currentState.getChanges()) {
            final ViewProperty property = viewTracker.extractor.findProperty(view, changeAttrs.getAttribute());

            if (property != null) {
                tempProperties.add(property);
            }
            // A non-zero ViewWrapperFactory.instanceCount ends the first pass after one change.
            if (ViewWrapperFactory.instanceCount != 0) {
                break;
            }
        }

        // writeValues runs before any value is read or set in the second pass.
        viewTracker.writeValues(tempProperties);

        int changed = 0;
        for (final AttributeChange changeAttrs : viewTracker.currentState.getChanges()) {
            final ViewProperty property = viewTracker.extractor.findProperty(view, changeAttrs.getAttribute());

            // While instanceCount is zero, a change with no matching property on this view is
            // logged and skipped.
            if (property == null) {
                Logger.info(ViewTracker.TAG, String.format(STRINGS[0], view.toString(), changeAttrs.getAttribute()));
                if (ViewWrapperFactory.instanceCount == 0) {
                    continue;
                }
            }
            // The previous flag is saved instead of reset to false, so a bind nested inside
            // another update leaves updating true when it ends.
            boolean updating = viewTracker.updating;
            viewTracker.updating = true;
            try {
                final Object currentValue = property.getValue(view);
                // Only the first value seen is kept, so the value from before any change survives
                // repeated binds, and a value PropertyApplyTask stored earlier is also kept.
                if (!viewTracker.expectedValues.containsKey(property)) {
                    viewTracker.expectedValues.put(property, currentValue);
                }
                // setValue runs only when JsonMapper.valuesEqual reports a difference; for
                // example, a current value of 10 with a wanted value of 10 does nothing.
                if (!JsonMapper.valuesEqual(currentValue, changeAttrs.getValue())) {
                    property.setValue(view, changeAttrs.getValue());
                    changed = 1;
                }
            } catch (JSONException e) {
                // A failing property is logged with its name, and the loop goes on to the next
                // change.
                Logger.warningAlways(ViewTracker.TAG, STRINGS[2] + property.getName(), e);
            } catch (ValueConversionException e) {
                Logger.warningAlways(ViewTracker.TAG, STRINGS[1] + property.getName(), e);
            } finally {
                viewTracker.updating = updating;
            }
            if (ViewWrapperFactory.instanceCount != 0) {
                break;
            }
        }
        // A run in which every value already matched skips requestLayout.
        if (!viewTracker.expectedValues.isEmpty() && changed != 0) {
            view.requestLayout();
        }
    }

    // XOR-decodes an encoded literal with this class's five-value key
    private static String decode(final String encoded) {
        final char[] chars = encoded.toCharArray();
        int i = 0;
        while (i < chars.length) {
            final int key;
            // The key is chosen by the index mod 5 from 74, 88, 123, 34 and 122; for example,
            // index 3 uses 34.
            switch (i % 5) {
                case 0:
                    key = 74;
                    break;
                case 1:
                    key = 88;
                    break;
                case 2:
                    key = 123;
                    break;
                case 3:
                    key = 34;
                    break;
                default:
                    key = 122;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars).intern();
    }
}
