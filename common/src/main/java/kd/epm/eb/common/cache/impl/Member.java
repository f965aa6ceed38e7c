/*
 * Holds one member's name.
 */
package kd.epm.eb.common.cache.impl;

public class Member {

    private final String name;

    public Member(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
