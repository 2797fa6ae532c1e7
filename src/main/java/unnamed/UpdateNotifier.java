/*
 * Runnable that UpdateManager posts to the UI thread; it shows one update notification unless the
 * message matches the last one shown.
 */
package unnamed;

public class UpdateNotifier implements Runnable
{
	String message;
	final UpdateManager manager;

	public UpdateNotifier(final UpdateManager manager, final String message)
	{
		this.manager = manager;
		this.message = message;
	}

	@Override
	public void run()
	{
		// lastNotified is static, so the duplicate check spans all notifiers. It is updated only
		// after a message has been shown.
		if( this.message != null && !UpdateManager.lastNotified.equals(this.message) ) 
		{
            final NotificationBar notificator = manager.app.getNotificationBar();
            
            // When the app has no notification bar, the message falls back to a popup on the
            // manager's shell.
            if( null == notificator )
            {
            	NotificationPopup.open( "Notification", message, manager.shell, 10000 );
            }
            else
            {
            	final NotificationMessage notification = new NotificationMessage();
            	notification.color = NotificationColor.BLUE;
            	notification.message = message;
            	notificator.show( notification );
            }
			
            UpdateManager.lastNotified = message;
		}
	}
}
