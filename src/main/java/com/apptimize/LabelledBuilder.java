/*
 * Adds a label, null until set, to the shared request settings, and builds a LabelledResult from
 * itself.
 */
package com.apptimize;

public abstract class LabelledBuilder<T extends LabelledBuilder<T>> extends RequestBuilder<T, LabelledResult> {
    private String label;

    public LabelledBuilder(RequestConfig config) {
        super(config);
    }

    public T setLabel(String label) {
        this.label = label;

        return self();
    }

    @Override
    public LabelledResult build() {
        return new LabelledResult(this);
    }
}
