package com.evterio.model;

/**
 * A parallel environment of the resource manager. The name is its key; type is 1 for shared memory
 * (allocation rule $pe_slots) and 2 for distributed memory.
 */
public class ParallelEnvironment {
    private String name;
    private int slots;
    private String allocationRule;
    private int type;

    /**
     * name has no setter and stays fixed as the key. slots and type start at 0, which is neither
     * type code, and allocationRule starts null.
     */
    public ParallelEnvironment(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getSlots() {
        return slots;
    }

    public void setSlots(int slots) {
        this.slots = slots;
    }

    public String getAllocationRule() {
        return allocationRule;
    }

    public void setAllocationRule(String allocationRule) {
        this.allocationRule = allocationRule;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // An unset allocationRule prints as "null".
        return "ParallelEnvironment{" +
                "name=" + name +
                ", slots=" + slots +
                ", allocationRule=" + allocationRule +
                ", type=" + type +
                '}';
    }
}
