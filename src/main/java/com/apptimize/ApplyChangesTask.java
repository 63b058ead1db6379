/*
 * Takes the change source's matching changes and passes them to the change tracker. When update
 * returns true, the same source's matching changes become the client's active changes, and a
 * ListenerNotifyTask is posted if applyImmediately was requested. When update returns false,
 * nothing is applied and a fixed message is logged.
 */
package com.apptimize;

import java.util.List;

class ApplyChangesTask extends BaseTask {
    final ApptimizeClient client;
    final boolean applyImmediately;

    ApplyChangesTask(final ApptimizeClient client, final boolean applyImmediately) {
        this.client = client;
        this.applyImmediately = applyImmediately;
    }

    @Override
    public void run() {
        final List currentMatches = client.changeSource.getMatchingChanges();
        // Apply the changes only when the tracker accepts the current matches.
        if (client.changeTracker.update(currentMatches)) {
            // Apply all the values.
            client.activeChanges.setChanges(client.changeSource.getMatchingChanges());

            // Notify the listeners if requested.
            if (applyImmediately) {
                // The notify task holds this task so it can reach client.activeChanges later.
                // Posting it, instead of calling it here, runs the listeners after setChanges and
                // outside this run.
                client.taskRunner.post(new ListenerNotifyTask(ApplyChangesTask.this));
            }
        }
        else {
            Logger.infoAlways(ApptimizeClient.TAG, decodedString);
        }
    }

    /**
     * The message logged when the tracker rejects the matches; it is set once in the static block
     * below.
     */
    private static final String decodedString;

    static {
        final String encodedString = "";
        char[] chars = encodedString.toCharArray();
        int i = 0;
        // XOR-decode with a five-value key
        while (i < chars.length) {
            char currentChar = chars[i];
            // The key is picked by the index mod 5, so index 7 gives 7 % 5 = 2 and XORs with 100,
            // and the pattern repeats every five chars.
            switch (i % 5) {
                case 0:
                    currentChar = (char) (currentChar ^ 83);
                    break;
                case 1:
                    currentChar = (char) (currentChar ^ 98);
                    break;
                case 2:
                    currentChar = (char) (currentChar ^ 100);
                    break;
                case 3:
                    currentChar = (char) (currentChar ^ 123);
                    break;
                default:
                    currentChar = (char) (currentChar ^ 69);
                    break;
            }
            chars[i] = currentChar;
            i++;
        }
        // intern returns the pooled instance of the decoded text.
        decodedString = new String(chars).intern();
    }
}
