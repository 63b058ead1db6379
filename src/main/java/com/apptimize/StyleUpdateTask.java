/*
 * Holds a style version and style list for a StyleManager and, when run, submits a
 * StyleUpdateRunnable built from this task to the manager's executor.
 */
package com.apptimize;

import java.util.List;

class StyleUpdateTask extends BaseTask
{
    final StyleManager owner;
    final Integer styleVersion;
    final List styles;

    StyleUpdateTask(StyleManager owner, Integer styleVersion, List styles)
    {
        this.owner = owner;
        this.styleVersion = styleVersion;
        this.styles = styles;
    }

    @Override
    public void run()
    {
        owner.executor.execute(new StyleUpdateRunnable(this));
    }
}
