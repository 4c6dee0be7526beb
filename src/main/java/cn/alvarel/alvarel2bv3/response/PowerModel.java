/*
 * Single-field response whose power int is read through getPower.
 */
package cn.alvarel.alvarel2bv3.response;

public class PowerModel {

    private int power;

    public int getPower() { return power; }
}
