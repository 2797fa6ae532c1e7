/*
 * Collects optional criteria for a current-operation query and turns them into a filter map with
 * toMap. Each criterion is a value field paired with a flag that its setter raises, and toMap
 * writes only the keys whose flag is raised, so an untouched filter yields an empty map. Numeric
 * criteria hold either a plain integer or a one-entry operator map from singleMap. Opcodes gather
 * in a set, and the database, collection and client prefix become anchored regular expressions.
 */
package unnamed;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class CurrentOpFilter {

    protected boolean all;
    protected boolean allSet = false;

    /**
     * Database and collection share the single nsSet flag, so either one alone is enough to emit
     * the ns pattern, with the other replaced by a wildcard.
     */
    protected String db = "";
    protected String collection = "";
    protected boolean nsSet = false;

    protected boolean waitingForLock;
    protected boolean waitingForLockSet = false;
    protected boolean active;
    protected boolean activeSet = false;

    /**
     * Holds either an Integer for an exact match or a map such as {"$gt": 5} from the Above and
     * Below setters; secsRunning works the same way.
     */
    protected Object numYields;
    protected boolean numYieldsSet = false;

    /*
     * Indexed by addOpcodeByIndex
     */
    public static final String[] OPCODE_NAMES = {"none", "update", "insert", "query", "getmore", "remove", "killcursors"};

    /**
     * Distinct opcode names, so adding the same name twice stores it once; toMap puts this same
     * set, not a copy, inside the $in map.
     */
    protected Set ops;
    protected boolean opsSet = false;

    protected Object secsRunning;
    protected boolean secsRunningSet = false;

    protected String clientPrefix = "";
    protected boolean clientSet = false;

    /**
     * Builds a mutable one-entry map, used for the $gt and $lt comparisons and for $in.
     */
    public static Map singleMap(String key, Object value) {
        HashMap map = new HashMap();
        map.put(key, value);
        return map;
    }

    public CurrentOpFilter() {
        this.ops = new HashSet(4);
    }

    public void setAll(boolean all) {
        this.all = all;
        this.allSet = true;
    }

    /**
     * The prefix is trimmed first, so a blank or whitespace-only prefix leaves the flag as it was,
     * and a null prefix throws from trim.
     */
    protected void setClientPrefix(String clientPrefix) {
        this.clientPrefix = clientPrefix.trim();
        if (!this.clientPrefix.isEmpty()) {
            this.clientSet = true;
        }
    }

    /**
     * Looks the name up in OPCODE_NAMES, so 0 adds "none" and 6 adds "killcursors"; a negative
     * index, or one of 7 or more, is ignored without error.
     */
    public void addOpcodeByIndex(int index) {
        if (index >= 0) {
            if (index < CurrentOpFilter.OPCODE_NAMES.length) {
                this.addOpcode(CurrentOpFilter.OPCODE_NAMES[index]);
            }
        }
    }

    protected void addOpcode(String opcode) {
        this.ops.add(opcode);
        this.opsSet = true;
    }

    public void addNone() {
        this.addOpcode("none");
    }

    public void addUpdate() {
        this.addOpcode("update");
    }

    public void addInsert() {
        this.addOpcode("insert");
    }

    public void addQuery() {
        this.addOpcode("query");
    }

    public void addGetMore() {
        this.addOpcode("getmore");
    }

    public void addRemove() {
        this.addOpcode("remove");
    }

    public void addKillCursors() {
        this.addOpcode("killcursors");
    }

    protected void setNumYields(Object numYields) {
        this.numYields = numYields;
        this.numYieldsSet = true;
    }

    public void setNumYieldsExact(int numYields) {
        this.setNumYields(numYields);
    }

    public void setNumYieldsAbove(int numYields) {
        this.setNumYields(singleMap("$gt", numYields));
    }

    public void setNumYieldsBelow(int numYields) {
        this.setNumYields(singleMap("$lt", numYields));
    }

    /**
     * Trimming before the emptiness check means "  " counts as unset; once nsSet is true, a later
     * empty value keeps it true and that part falls back to its wildcard in toMap.
     */
    public void setDb(String db) {
        this.db = db.trim();
        if (!this.db.isEmpty()) {
            this.nsSet = true;
        }
    }

    public void setCollection(String collection) {
        this.collection = collection.trim();
        if (!this.collection.isEmpty()) {
            this.nsSet = true;
        }
    }

    public void setWaitingForLock(boolean waitingForLock) {
        this.waitingForLock = waitingForLock;
        this.waitingForLockSet = true;
    }

    public void setActive(boolean active) {
        this.active = active;
        this.activeSet = true;
    }

    protected void setSecsRunning(Object secsRunning) {
        this.secsRunning = secsRunning;
        this.secsRunningSet = true;
    }

    public void setSecsRunningExact(int secsRunning) {
        this.setSecsRunning(secsRunning);
    }

    public void setSecsRunningAbove(int secsRunning) {
        this.setSecsRunning(singleMap("$gt", secsRunning));
    }

    public void setSecsRunningBelow(int secsRunning) {
        this.setSecsRunning(singleMap("$lt", secsRunning));
    }

    public Map toMap() {
        Map filter = new HashMap();
        if (this.allSet) {
            filter.put("$all", this.all);
        }
        if (this.nsSet) {
            // Example: db "test" with no collection gives ^test\..*, and collection "users" with
            // no db gives ^[^.]*\.users.
            filter.put("ns",
                            Pattern.compile("^" + (this.db.isEmpty() ? "[^.]*" : this.db) + "\\." + (this.collection.isEmpty() ? ".*" : this.collection)));
        }
        if (this.secsRunningSet) {
            filter.put("secs_running", this.secsRunning);
        }
        if (this.waitingForLockSet) {
            filter.put("waitingForLock", this.waitingForLock);
        }
        if (this.activeSet) {
            filter.put("active", this.active);
        }
        if (this.numYieldsSet) {
            filter.put("numYields", this.numYields);
        }
        if (this.opsSet) {
            // Example: addQuery then addInsert gives op mapped to {$in: [query, insert]}, in
            // whatever order the set iterates.
            filter.put("op", CurrentOpFilter.singleMap("$in", this.ops));
        }
        if (this.clientSet) {
            // Matches any client string that starts with the trimmed prefix.
            filter.put("client", Pattern.compile("^" + this.clientPrefix + ".*"));
        }
        return filter;
    }

    @Override
    public String toString() {
        // Builds a fresh map on each call, and its key order follows HashMap, so it is not fixed.
        return this.toMap().toString();
    }

}
