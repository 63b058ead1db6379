/*
 * Three static int fields shared by the whole process, each zero until assigned.
 */
package com.apptimize;

class JobState {
    static int mode;

    static int flag;

    static int controlFlag;
}
