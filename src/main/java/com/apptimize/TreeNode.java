/*
 * A node that can be evaluated; evaluate takes no arguments and returns nothing.
 */
package com.apptimize;

interface TreeNode {
    void evaluate();
}
