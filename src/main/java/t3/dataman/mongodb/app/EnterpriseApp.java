/*
 * Starts the program as the enterprise edition: it records Edition.ENTERPRISE in EditionState,
 * then passes the arguments unchanged to AppRunner.main.
 */
package t3.dataman.mongodb.app;

import unnamed.Edition;
import unnamed.EditionState;

public class EnterpriseApp
{
    /**
     * Edition must be set first; AppRunner.main reads it to choose the app name.
     */
    public static void main( String[] args )
    {
        EditionState.setEdition( Edition.ENTERPRISE );

        AppRunner.main(args);
    }
}
