/*
 * Declares ten abstract stage methods and one shared static counter; nothing here calls the stages
 * or fixes their order.
 */
package com.apptimize;

abstract class StartupStages {
    static int counter;

    abstract void firstStage();

    abstract void secondStage();

    abstract void thirdStage();

    abstract void fourthStage();

    abstract void fifthStage();

    abstract void sixthStage();

    abstract void seventhStage();

    abstract void eighthStage();

    abstract void ninthStage();

    abstract void tenthStage();
}
