package unnamed;

import java.util.ArrayList;

/**
 * Holds rendered query text and the parameter values that go with it.
 */
public class QueryFragment {

    public String text;
    public ArrayList parameters;
}
