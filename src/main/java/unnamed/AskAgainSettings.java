package unnamed;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.widgets.Shell;

/**
 * Stores "don't ask again" answers under the names below. Every access is synchronized on the
 * instance.
 */
public class AskAgainSettings
{
	
    public static final String COPY_COLLECTIONS = "copy_collections";
    
    public static final String GRIDFS_ADD_ABS_PATH = "gridfs_add_abs_path";
    
    public static final String GRIDFS_REPLACE = "gridfs_replace";
    
    public static final String GRIDFS_CONFIRM_VIEW = "gridfs_confirm_view";
    
    public static final String CANCEL_WARNING = "cancel_warning";
    
    public static final String CANCEL_WARNING_INTELLISHELL = "cancel_warning_intellishell";
    
    public static final String CANCEL_WARNING_MAPREDUCE = "cancel_warning_mapreduce";
    
    private Map map;
    private Path file;
    
    /**
     * There is no map or file until reload. Before that, get returns -1 and put keeps values in
     * memory only.
     */
    AskAgainSettings()
    { 
    	this.map = null;
    	this.file = null;
    }
    
    /**
     * Gets the specified "ask again" setting.
     * @param askAgainName The name of the setting defined in this class.
     * @return The stored value, or -1 if the setting does not exist (yet).
     */
    public synchronized int get(final String askAgainName)
    {
        // -1 doubles as "absent", so a stored -1 reads as missing and contains returns false.
        if( map == null ) { return - 1; }
        final Object option = map.get(askAgainName);
        
        // Any value that is not an Integer reads as absent.
        if(option instanceof Integer )
        {
            return (Integer) option;
        }
        else
        {
            return -1;
        }
    }
    
    /**
     * Checks whether the specified setting exists.
     * @param askAgainName The name of the setting defined in this class.
     * @return True if the setting exists, false otherwise.
     */
    public synchronized boolean contains(final String askAgainName)
    {
        return get(askAgainName) != -1;
    }
    
    /**
     * Saves a new "ask again" setting.
     * @param askAgainName The name of the setting defined in this class.
     * @param selected The value to store.
     */
    public synchronized void put(final String askAgainName, final int selected)
    {
        if( map == null ) { map = new HashMap(); }

        map.put(askAgainName, selected);
        
        // Without a file, the value is kept in memory and not saved.
        if( file == null ) { return; }
        
        SettingsFile.save(file, map, null );
    }
    
    public synchronized void remove(final String askAgainName)
    {
    	if( map == null ) return;
        
        map.remove(askAgainName);
        
        SettingsFile.save(file, map, null);
    }
    
    public synchronized void reload()
    {
    	// Replaces the in-memory map wholesale, so entries put before the first reload are
    	// dropped.
    	file = AppPaths.getAppFile( EditionState.getEdition(), "dont-ask-again.settings" );
        map = SettingsFile.load( file, (Shell) null );
    }
}
