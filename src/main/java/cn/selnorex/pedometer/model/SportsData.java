/*
 * Mutable holder of one step record with both constructors and a logging toString. The
 * six-argument constructor sets everything but the id, which keeps its -1 default.
 */
package cn.selnorex.pedometer.model;

/**
 * One step record from the watch.
 */
public class SportsData {
    /**
     * Stays -1 for records built by GetSportData.record, which uses the six-argument form with
     * type 0.
     */
    public int sport_id = -1;
    public int sport_type;
    public long sport_time_stamp;
    public int sport_steps;
    public int sport_energy;
    public int sport_cal;
    public int sport_timeTotal;

    public SportsData(int sport_id, int sport_type, long sport_time_stamp, int sport_steps, int sport_energy, int sport_cal, int sport_timeTotal) {
        // Delegates so both constructors share the assignments; the id is set afterwards and
        // replaces the -1 default.
        this(sport_type, sport_time_stamp, sport_steps, sport_energy, sport_cal, sport_timeTotal);
        this.sport_id = sport_id;
    }

    public SportsData(int sport_type, long sport_time_stamp, int sport_steps, int sport_energy, int sport_cal, int sport_timeTotal) {
        this.sport_type = sport_type;
        this.sport_time_stamp = sport_time_stamp;
        this.sport_steps = sport_steps;
        this.sport_energy = sport_energy;
        this.sport_cal = sport_cal;
        this.sport_timeTotal = sport_timeTotal;
    }

    @Override
    public String toString() {
        return "SportsData[" + sport_id + "," + sport_type + "," + sport_time_stamp + "," + sport_steps + "," + sport_energy + "," + sport_cal + "," + sport_timeTotal + "]";
    }
}
