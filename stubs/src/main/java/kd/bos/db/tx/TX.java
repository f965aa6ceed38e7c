// Stand-in for the host platform's TX: starts a transaction that the DB calls of this thread join.
package kd.bos.db.tx;

public class TX {

    public static TXHandle requiresNew(String name) {
        return new TXHandle();
    }
}
