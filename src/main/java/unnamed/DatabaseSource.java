package unnamed;

/**
 * A tab control bound to a connection and database, which give its tab strip a colour. It has the
 * same members as FunctionsPanelHost.
 */
public interface DatabaseSource extends FunctionsPanelHost {
}
