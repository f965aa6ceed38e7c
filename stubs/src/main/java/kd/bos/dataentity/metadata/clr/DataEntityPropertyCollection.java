// Stand-in for the host platform's DataEntityPropertyCollection: the property names of a type.
package kd.bos.dataentity.metadata.clr;

import java.util.ArrayList;

public class DataEntityPropertyCollection extends ArrayList<String> {

    public boolean containsKey(String name) {
        return contains(name);
    }
}
