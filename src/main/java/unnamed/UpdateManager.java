/*
 * Runs a background daemon thread that periodically asks an update service for a message and shows
 * any it returns. The constructor reads the build metadata, builds the loop as updateTask and
 * starts it at once. Each pass reads the active license, encodes it through LicenseLabelBuilder,
 * sends it with the version, anonymous id and optional machine id as a query, and hands a
 * non-empty reply to UpdateNotifier on the UI thread.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;

import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

public class UpdateManager 
{
    final Shell shell;
    final MainWindow app;
    
    private BuildInfo metadata;
    protected final Thread updateThread;
    protected final Runnable updateTask;

    public UpdateManager(final MainWindow app)
    {
        this.shell = app.getShell();
        this.app = app;
        
        // If reading fails, metadata stays null and the thread exits at once later. The exception
        // is when the 3t.useDummyMetadata property is set, which supplies placeholder version
        // 1.0.0.
        try { metadata = JarUtils.readBuildInfo(getClass()); }
        catch( final IOException e ) 
        { 
            Logger.error(e, "UpdateManager: Failed to discover the version of the app.");
            
            if( System.getProperties().containsKey("3t.useDummyMetadata") )
            {
                Logger.info( "UpdateManager: using generated metadata."); 
                metadata = new BuildInfo();
                metadata.setLongVersionNumber("1.0.0");
            }
        }
        
        this.updateTask = () -> 
        {
            // Without build metadata there is no version to report, and without a service address no
            // one to ask, so the thread ends without a single check.
            if( null == metadata || null == getServiceAddress() ) { return; }
            
            // Counts short waits. While it is below 6, each pass first sleeps 30 s, so a failed or
            // empty check is retried after 30 s. After six short waits in a row, the next wait is
            // one hour and the counter resets. A pass that reaches the end also resets it and
            // sleeps an hour.
            int checkCtr = 0;

            while( true )
            {
            	if( checkCtr < 6 )
                {
                	checkCtr++;
                	// An interrupt during any of the sleeps ends the thread.
                	try { Thread.sleep(30000); } catch( final InterruptedException e ) { break; }
                }
                else
                {
                	checkCtr = 0;
                	try { Thread.sleep(3600000); } catch( final InterruptedException e ) { break; }
                }
                
                URL url = null;
                String machine = null;
                
                try
                {
                	// Machine id: the system property overrides the environment variable
                	machine = System.getenv("T3Machine");
                	final String overridePath = System.getProperty("T3Machine");

                	// An empty environment value counts as unset, so no machine parameter is sent
                	// for it.
                	if( machine != null && machine.isEmpty())
                	{
                		machine = null;                		
                	}
                	
                	if (overridePath != null && ! overridePath.isEmpty())
                	{
                		machine = overridePath;
                	}
                }
                catch(final SecurityException | NullPointerException e){}
                    
                final License license = new LicenseManager().getActiveLicense();

                // For example, the type name followed by ".12_days_left" for an evaluation
                // license.
                final String licenseLabel = license.getType().getName() + license.accept(new LicenseLabelBuilder(this));
                
                // For non-commercial licenses whose update check is switched off, the thread stops
                // for good before any request is sent.
                if( license.getType().isNonCommercial() && !AppProperties.INSTANCE.isCheckForUpdatesCommercial() ) 
                {
                   Logger.debug("User asked us not to check for updates. Stopping the UdpateManager.");
                   return;
                }
                
                String encodedLicenseInfo;
                
                // The dots in the label are replaced according to the platform: kept on macOS, '-'
                // on Linux, ':' on Windows and '/' elsewhere.
                if( Platform.isMac() )
                {
                    encodedLicenseInfo = licenseLabel.replace(".", ".");
                }
                else if( Platform.isLinux() )
                {
                    encodedLicenseInfo = licenseLabel.replace(".", "-");
                }
                else if( Platform.isWindows() )
                {
                    encodedLicenseInfo = licenseLabel.replace(".", ":");
                }
                else
                {
                    encodedLicenseInfo = licenseLabel.replace(".", "/");
                }
                
                String anonymousId = AppProperties.INSTANCE.getAnonymousId();
                
                if( null == anonymousId ) 
                { 
                    anonymousId = "---"; 
                }
                
                try
                {
                        // The address is re-read from the system property on every pass.
                        final URI service = getServiceAddress();
                        // The query goes to <service path>/check.php. The notify parameter carries
                        // the general check-for-updates flag, and &3TMachine= is appended only
                        // when a machine id was found. A malformed URI ends the thread.
                        url = new URI(service.getScheme(), service.getAuthority(), service.getPath() + "/check.php",
                                String.format("softwareId=%d&softwareVersion=%s&licenseInfo=%s&setup=%s&notify=%s%s", 
                                    EditionState.getEdition().getSoftwareId(), metadata.getLongVersionNumber(), 
                                    encodedLicenseInfo, anonymousId,
                                    AppProperties.INSTANCE.isCheckForUpdates(),
                                    null != machine ? "&3TMachine=" + machine : ""), "").toURL();
                }
                catch(final URISyntaxException | MalformedURLException e)
                {
                    Logger.error("UpdateManager: Failed to generate query string for updates {0}. UpdateManager aborts.", e);
                    break;
                }
                
                String response;
                
                try
                {
                    // Only the first response line is used, URL-decoded as UTF-8, and a missing
                    // line counts as an empty response. A read failure retries after the 30 s
                    // wait.
                    final BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()));
                    String codedResponse = reader.readLine();
                    reader.close();
                    if( null == codedResponse ) { codedResponse = ""; }
                    response = URLDecoder.decode(codedResponse, "UTF-8");
                }
                catch( final IOException e )
                {
                    Logger.error(e, "UpdateManager: failed to read update info.");
                    continue;
                }
                
                // The reply is shown only when the setting for this license kind allows it: the
                // commercial flag for non-commercial licenses and the general flag otherwise.
                boolean checkUpdates = true;

                if( license.getType().isNonCommercial() ) 
                {
                    checkUpdates = AppProperties.INSTANCE.isCheckForUpdatesCommercial();
                }
                else
                {
                    checkUpdates = AppProperties.INSTANCE.isCheckForUpdates();
                }

                if( checkUpdates )
                {
                	if( !response.contains(",") )
                    {
                		continue;
                    }
                    
                    // The notification is everything after the first comma; for example, "x,New
                    // release" gives "New release". A reply with no comma, or with nothing after
                    // the comma, is retried after 30 s.
                    final String notification = response.substring(response.indexOf(',') + 1);
                    
                    if( notification.length() == 0 )
                    {
                        continue;
                    }

                    // The notifier runs on the SWT UI thread. Once the shell is disposed, nothing
                    // is posted.
                    if( !shell.isDisposed() )
                    {
                        shell.getDisplay().asyncExec( (new UpdateNotifier(this, notification)) ); 
                    }
                }

                checkCtr = 0;
                try { Thread.sleep(3600000); } catch( final InterruptedException e ) { break; }
            }
        };
        
        // The thread name records the check-for-updates setting at start-up.
        updateThread = new NamedDaemonThread( updateTask, "Updates (" + AppProperties.INSTANCE.isCheckForUpdates() + ")" );
        updateThread.start();     
    }

    /**
     * The system property with the update service's address, such as http://127.0.0.1:8080; the
     * program checks for updates only when it is set.
     */
    public static final String SERVICE_PROPERTY = "3t.updateService";

    /** The update service's address, or null when none is set. */
    public static URI getServiceAddress()
    {
        final String address = System.getProperty(SERVICE_PROPERTY);
        // Surrounding whitespace is trimmed. A missing or blank property gives null, and a
        // malformed address makes URI.create throw IllegalArgumentException.
        return address == null || address.trim().isEmpty() ? null : URI.create(address.trim());
    }

    /**
     * The last message shown. It is shared with UpdateNotifier to skip repeats across passes and
     * starts empty.
     */
    static String lastNotified = "";
}
