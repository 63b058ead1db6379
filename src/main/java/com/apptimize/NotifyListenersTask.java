/*
 * Reports a variant-set change (from, to and change type) from the MessageForwardTask to the
 * owner's listeners. With Constants.controlFlag at 0, every listener is called; otherwise only the
 * first is called.
 */
package com.apptimize;

class NotifyListenersTask extends BaseTask {
    final MessageForwardTask outer;

    NotifyListenersTask(final MessageForwardTask outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        int flag = Constants.controlFlag;
        for (final Listener listener : this.outer.owner.listeners) {
            listener.onVariantSetChanged(this.outer.from, this.outer.to, this.outer.changeType);
            if (flag != 0) {
                break;
            }
        }
    }
}
