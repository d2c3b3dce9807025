/*
 * Holds one row of per-queue results as a mutable value object: a queue name, a timestamp, a
 * ratio, cost figures, six cumulative long counters, and energy figures kept in fields suffixed
 * _Wh, _euros or _co2. Values come in through one of the two all-field constructors, or through
 * the no-argument constructor followed by setters. The two all-field constructors differ only in
 * whether the int id is supplied. Every getter and setter is a plain field read or write with no
 * checks and no derived values, so no call has to come before another. toString renders every
 * field in declaration order.
 */
package com.evterio.model;

import java.sql.Timestamp;

public class QueueResultsLog {
    /**
     * A primitive int, so a record built without an id reads 0 rather than null, and an unset id
     * cannot be told apart from a real id of 0 by this field alone.
     */
    private int id;
    /**
     * java.sql.Timestamp is a mutable object, and the constructors and setTimestamp store the
     * caller's reference as given. Later changes made to that same object therefore show through
     * getTimestamp.
     */
    private Timestamp timestamp;
    private String queue_name;
    /**
     * A plain double with no range check; nothing in this class limits it to any interval or
     * computes it from other fields.
     */
    private double percentile_waiting_duration_time_ratio;
    private double operatingMonetaryCost;
    private double replacementCost;
    private double carbonFootprint;
    /**
     * This counter and the next five are only stored. The class never adds to them, so any
     * accumulation is done by the caller before the total is passed in.
     */
    private long cumulative_time_idle;
    private long cumulative_time_exec;
    private long cumulative_time_off;
    private long cumulative_time_starting;
    private long cumulative_time_shuttingDown;
    private long cumulative_reconfigurations;
    /**
     * The _Wh, _euros and _co2 variants from here down are independent fields, and setting one
     * never updates another. For example, changing cumulativeDirectEnergyCost_Wh leaves
     * cumulativeDirectEnergyCost_euros at its previous value.
     */
    private double manufacturingIndirectEnergyCost_Wh;
    private double manufacturingIndirectEnergyCost_euros;
    private double manufacturingIndirectEnergyCost_co2;
    private double cumulativeDirectEnergyCost_Wh;
    private double cumulativeDirectEnergyCost_euros;
    private double cumulativeDirectEnergyCost_co2;
    private double cumulativeReplacementCost_euros;
    private double cumulativeIndirectEnergyCost_Wh;
    private double cumulativeIndirectEnergyCost_co2;

    /**
     * Leaves id and every numeric field at 0 or 0.0, and timestamp and queue_name null, until
     * setters run. toString on such an object prints "null" for those two fields.
     */
    public QueueResultsLog() {
    }

    /**
     * Takes 21 positional arguments, many of them adjacent doubles or longs. Swapping two of the
     * same type, such as operatingMonetaryCost and replacementCost, still compiles and silently
     * stores each value in the other's field. id stays at 0 with this constructor.
     */
    public QueueResultsLog(Timestamp timestamp,
                           String queue_name, double percentile_waiting_duration_time_ratio,
                           double operatingMonetaryCost, double replacementCost,
                           double carbonFootprint, long cumulative_time_idle,
                           long cumulative_time_exec, long cumulative_time_off,
                           long cumulative_time_starting, long cumulative_time_shuttingDown,
                           long cumulative_reconfigurations, double manufacturingIndirectEnergyCost_Wh,
                           double manufacturingIndirectEnergyCost_euros, double manufacturingIndirectEnergyCost_co2,
                           double cumulativeDirectEnergyCost_Wh, double cumulativeDirectEnergyCost_euros,
                           double cumulativeDirectEnergyCost_co2, double cumulativeReplacementCost_euros,
                           double cumulativeIndirectEnergyCost_Wh, double cumulativeIndirectEnergyCost_co2) {
        // Each line copies one parameter into the field of the same name. Their order has no
        // effect, since no field is computed from another.
        this.timestamp = timestamp;
        this.queue_name = queue_name;
        this.percentile_waiting_duration_time_ratio = percentile_waiting_duration_time_ratio;
        this.operatingMonetaryCost = operatingMonetaryCost;
        this.replacementCost = replacementCost;
        this.carbonFootprint = carbonFootprint;
        this.cumulative_time_idle = cumulative_time_idle;
        this.cumulative_time_exec = cumulative_time_exec;
        this.cumulative_time_off = cumulative_time_off;
        this.cumulative_time_starting = cumulative_time_starting;
        this.cumulative_time_shuttingDown = cumulative_time_shuttingDown;
        this.cumulative_reconfigurations = cumulative_reconfigurations;
        this.manufacturingIndirectEnergyCost_Wh = manufacturingIndirectEnergyCost_Wh;
        this.manufacturingIndirectEnergyCost_euros = manufacturingIndirectEnergyCost_euros;
        this.manufacturingIndirectEnergyCost_co2 = manufacturingIndirectEnergyCost_co2;
        this.cumulativeDirectEnergyCost_Wh = cumulativeDirectEnergyCost_Wh;
        this.cumulativeDirectEnergyCost_euros = cumulativeDirectEnergyCost_euros;
        this.cumulativeDirectEnergyCost_co2 = cumulativeDirectEnergyCost_co2;
        this.cumulativeReplacementCost_euros = cumulativeReplacementCost_euros;
        this.cumulativeIndirectEnergyCost_Wh = cumulativeIndirectEnergyCost_Wh;
        this.cumulativeIndirectEnergyCost_co2 = cumulativeIndirectEnergyCost_co2;
    }

    /**
     * Matches the 21-argument constructor but adds a leading int id, for 22 arguments in all; the
     * same risk of silently swapped same-typed arguments applies.
     */
    public QueueResultsLog(int id, Timestamp timestamp,
                           String queue_name, double percentile_waiting_duration_time_ratio,
                           double operatingMonetaryCost, double replacementCost,
                           double carbonFootprint, long cumulative_time_idle,
                           long cumulative_time_exec, long cumulative_time_off,
                           long cumulative_time_starting, long cumulative_time_shuttingDown,
                           long cumulative_reconfigurations, double manufacturingIndirectEnergyCost_Wh,
                           double manufacturingIndirectEnergyCost_euros, double manufacturingIndirectEnergyCost_co2,
                           double cumulativeDirectEnergyCost_Wh, double cumulativeDirectEnergyCost_euros,
                           double cumulativeDirectEnergyCost_co2, double cumulativeReplacementCost_euros,
                           double cumulativeIndirectEnergyCost_Wh, double cumulativeIndirectEnergyCost_co2) {
        // id is the only field this constructor sets that the id-less constructor leaves at its
        // default.
        this.id = id;
        this.timestamp = timestamp;
        this.queue_name = queue_name;
        this.percentile_waiting_duration_time_ratio = percentile_waiting_duration_time_ratio;
        this.operatingMonetaryCost = operatingMonetaryCost;
        this.replacementCost = replacementCost;
        this.carbonFootprint = carbonFootprint;
        this.cumulative_time_idle = cumulative_time_idle;
        this.cumulative_time_exec = cumulative_time_exec;
        this.cumulative_time_off = cumulative_time_off;
        this.cumulative_time_starting = cumulative_time_starting;
        this.cumulative_time_shuttingDown = cumulative_time_shuttingDown;
        this.cumulative_reconfigurations = cumulative_reconfigurations;
        this.manufacturingIndirectEnergyCost_Wh = manufacturingIndirectEnergyCost_Wh;
        this.manufacturingIndirectEnergyCost_euros = manufacturingIndirectEnergyCost_euros;
        this.manufacturingIndirectEnergyCost_co2 = manufacturingIndirectEnergyCost_co2;
        this.cumulativeDirectEnergyCost_Wh = cumulativeDirectEnergyCost_Wh;
        this.cumulativeDirectEnergyCost_euros = cumulativeDirectEnergyCost_euros;
        this.cumulativeDirectEnergyCost_co2 = cumulativeDirectEnergyCost_co2;
        this.cumulativeReplacementCost_euros = cumulativeReplacementCost_euros;
        this.cumulativeIndirectEnergyCost_Wh = cumulativeIndirectEnergyCost_Wh;
        this.cumulativeIndirectEnergyCost_co2 = cumulativeIndirectEnergyCost_co2;
    }

    /**
     * Returns 0 for objects built by the no-argument or id-less constructor unless setId was
     * called afterwards.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Timestamp getTimestamp() {
        return timestamp;
    }

    /**
     * There is no null check, so a null timestamp is accepted and later printed as "null" by
     * toString.
     */
    public void setTimestamp(Timestamp timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Under JavaBeans naming this getter and setter pair exposes a property called queue_name with
     * the underscore kept, and the other underscore names below map the same way.
     */
    public String getQueue_name() {
        return queue_name;
    }

    public void setQueue_name(String queue_name) {
        this.queue_name = queue_name;
    }

    /**
     * Returns the stored value unchanged; no percentile or ratio is worked out here.
     */
    public double getPercentile_waiting_duration_time_ratio() {
        return percentile_waiting_duration_time_ratio;
    }

    public void setPercentile_waiting_duration_time_ratio(double percentile_waiting_duration_time_ratio) {
        this.percentile_waiting_duration_time_ratio = percentile_waiting_duration_time_ratio;
    }

    public double getOperatingMonetaryCost() {
        return operatingMonetaryCost;
    }

    public void setOperatingMonetaryCost(double operatingMonetaryCost) {
        this.operatingMonetaryCost = operatingMonetaryCost;
    }

    public double getReplacementCost() {
        return replacementCost;
    }

    public void setReplacementCost(double replacementCost) {
        this.replacementCost = replacementCost;
    }

    public double getCarbonFootprint() {
        return carbonFootprint;
    }

    public void setCarbonFootprint(double carbonFootprint) {
        this.carbonFootprint = carbonFootprint;
    }

    public long getCumulative_time_idle() {
        return cumulative_time_idle;
    }

    /**
     * Accepts any long, including negative values, and nothing compares it with the other time
     * counters.
     */
    public void setCumulative_time_idle(long cumulative_time_idle) {
        this.cumulative_time_idle = cumulative_time_idle;
    }

    public long getCumulative_time_exec() {
        return cumulative_time_exec;
    }

    public void setCumulative_time_exec(long cumulative_time_exec) {
        this.cumulative_time_exec = cumulative_time_exec;
    }

    public long getCumulative_time_off() {
        return cumulative_time_off;
    }

    public void setCumulative_time_off(long cumulative_time_off) {
        this.cumulative_time_off = cumulative_time_off;
    }

    public long getCumulative_time_starting() {
        return cumulative_time_starting;
    }

    public void setCumulative_time_starting(long cumulative_time_starting) {
        this.cumulative_time_starting = cumulative_time_starting;
    }

    public long getCumulative_time_shuttingDown() {
        return cumulative_time_shuttingDown;
    }

    public void setCumulative_time_shuttingDown(long cumulative_time_shuttingDown) {
        this.cumulative_time_shuttingDown = cumulative_time_shuttingDown;
    }

    public long getCumulative_reconfigurations() {
        return cumulative_reconfigurations;
    }

    /**
     * Holds a count in a long, and like the time counters it is overwritten by this setter, not
     * incremented.
     */
    public void setCumulative_reconfigurations(long cumulative_reconfigurations) {
        this.cumulative_reconfigurations = cumulative_reconfigurations;
    }

    public double getManufacturingIndirectEnergyCost_Wh() {
        return manufacturingIndirectEnergyCost_Wh;
    }

    /**
     * The three manufacturingIndirectEnergyCost setters are independent, so a caller updating one
     * figure must set the other two itself if they are to stay consistent.
     */
    public void setManufacturingIndirectEnergyCost_Wh(double manufacturingIndirectEnergyCost_Wh) {
        this.manufacturingIndirectEnergyCost_Wh = manufacturingIndirectEnergyCost_Wh;
    }

    public double getManufacturingIndirectEnergyCost_euros() {
        return manufacturingIndirectEnergyCost_euros;
    }

    public void setManufacturingIndirectEnergyCost_euros(double manufacturingIndirectEnergyCost_euros) {
        this.manufacturingIndirectEnergyCost_euros = manufacturingIndirectEnergyCost_euros;
    }

    public double getManufacturingIndirectEnergyCost_co2() {
        return manufacturingIndirectEnergyCost_co2;
    }

    public void setManufacturingIndirectEnergyCost_co2(double manufacturingIndirectEnergyCost_co2) {
        this.manufacturingIndirectEnergyCost_co2 = manufacturingIndirectEnergyCost_co2;
    }

    public double getCumulativeDirectEnergyCost_Wh() {
        return cumulativeDirectEnergyCost_Wh;
    }

    /**
     * Stores the value as given; the matching _euros and _co2 fields are not derived from it and
     * keep whatever they held before.
     */
    public void setCumulativeDirectEnergyCost_Wh(double cumulativeDirectEnergyCost_Wh) {
        this.cumulativeDirectEnergyCost_Wh = cumulativeDirectEnergyCost_Wh;
    }

    public double getCumulativeDirectEnergyCost_euros() {
        return cumulativeDirectEnergyCost_euros;
    }

    public void setCumulativeDirectEnergyCost_euros(double cumulativeDirectEnergyCost_euros) {
        this.cumulativeDirectEnergyCost_euros = cumulativeDirectEnergyCost_euros;
    }

    public double getCumulativeDirectEnergyCost_co2() {
        return cumulativeDirectEnergyCost_co2;
    }

    public void setCumulativeDirectEnergyCost_co2(double cumulativeDirectEnergyCost_co2) {
        this.cumulativeDirectEnergyCost_co2 = cumulativeDirectEnergyCost_co2;
    }

    public double getCumulativeReplacementCost_euros() {
        return cumulativeReplacementCost_euros;
    }

    /**
     * Any double is accepted, including negative values, NaN or infinity, and these are printed
     * as-is by toString.
     */
    public void setCumulativeReplacementCost_euros(double cumulativeReplacementCost_euros) {
        this.cumulativeReplacementCost_euros = cumulativeReplacementCost_euros;
    }

    public double getCumulativeIndirectEnergyCost_Wh() {
        return cumulativeIndirectEnergyCost_Wh;
    }

    public void setCumulativeIndirectEnergyCost_Wh(double cumulativeIndirectEnergyCost_Wh) {
        this.cumulativeIndirectEnergyCost_Wh = cumulativeIndirectEnergyCost_Wh;
    }

    /**
     * The cumulative indirect figures have no _euros field, so only the _Wh and _co2 values can be
     * read back for that group.
     */
    public double getCumulativeIndirectEnergyCost_co2() {
        return cumulativeIndirectEnergyCost_co2;
    }

    public void setCumulativeIndirectEnergyCost_co2(double cumulativeIndirectEnergyCost_co2) {
        this.cumulativeIndirectEnergyCost_co2 = cumulativeIndirectEnergyCost_co2;
    }

    @Override
    public String toString() {
        // Builds the text by string concatenation, so null references appear as "null" and doubles
        // use Double.toString. For example, 0.0001 prints as 1.0E-4 and 2.5 prints as 2.5. Fields
        // appear in declaration order, starting with id.
        return "QueueResultsLog [id=" + id + ", timestamp=" + timestamp + ", queue_name=" + queue_name
                + ", percentile_waiting_duration_time_ratio=" + percentile_waiting_duration_time_ratio
                + ", operatingMonetaryCost=" + operatingMonetaryCost + ", replacementCost=" + replacementCost
                + ", carbonFootprint=" + carbonFootprint + ", cumulative_time_idle=" + cumulative_time_idle
                + ", cumulative_time_exec=" + cumulative_time_exec + ", cumulative_time_off=" + cumulative_time_off
                + ", cumulative_time_starting=" + cumulative_time_starting + ", cumulative_time_shuttingDown="
                + cumulative_time_shuttingDown + ", cumulative_reconfigurations=" + cumulative_reconfigurations
                + ", manufacturingIndirectEnergyCost_Wh=" + manufacturingIndirectEnergyCost_Wh
                + ", manufacturingIndirectEnergyCost_euros=" + manufacturingIndirectEnergyCost_euros
                + ", manufacturingIndirectEnergyCost_co2=" + manufacturingIndirectEnergyCost_co2
                + ", cumulativeDirectEnergyCost_Wh=" + cumulativeDirectEnergyCost_Wh
                + ", cumulativeDirectEnergyCost_euros=" + cumulativeDirectEnergyCost_euros
                + ", cumulativeDirectEnergyCost_co2=" + cumulativeDirectEnergyCost_co2
                + ", cumulativeReplacementCost_euros=" + cumulativeReplacementCost_euros
                + ", cumulativeIndirectEnergyCost_Wh=" + cumulativeIndirectEnergyCost_Wh
                + ", cumulativeIndirectEnergyCost_co2=" + cumulativeIndirectEnergyCost_co2 + "]";
    }

}
