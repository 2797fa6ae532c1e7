/*
 * Resolves the executable path of the MongoDB command-line tools for three shared instances, each
 * registered by name. Each instance precomputes a relative path used when a machine flag is set, a
 * bundled macOS name (looked up under the library path) and a bundled Windows path (under the
 * working directory). get() chooses between the bundled route, a PATH lookup and a user-set path,
 * according to the ShellSource that AppProperties holds for the tool name. isAvailable() checks
 * only the bundled route, and isToolAvailable() finds an instance in the registry by name.
 */
package unnamed;

import com.google.common.base.Strings;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import lombok.SneakyThrows;

import org.pmw.tinylog.Logger;

/**
 * Wraps the path of a MongoDB tool on the current platform.
 */
public class MongoTool
{
	// Must be initialised before the instances below, which register themselves
	private static final Map registry = new HashMap();

    public static final MongoTool MONGO = new MongoTool( "mongo" );
    /**
     * The version string is only stored and returned by getVersion; MONGO has none.
     */
    public static final MongoTool MONGODUMP = new MongoTool( "mongodump", "version 3.2.10" );
    public static final MongoTool MONGORESTORE = new MongoTool( "mongorestore", "version 3.2.10" );

    /**
     * The path as a string.
     */
    private final String macPath;
    /**
     * Relative Windows path used when a machine flag is set, for example
     * ..\shell\win\mongodb\bin\mongodump.exe.
     */
    private final String winPath;
    /**
     * Bare tool name, looked up inside the macOS library path entry.
     */
    private final String executableName;
    /**
     * Bundled Windows path resolved under user.dir, for example
     * 3rd-party\mongodb\bin\mongorestore.exe.
     */
    private final String bundledPath;
    private final String toolName;
    private final String version;

    /**
     * Construct an instance pointing to a MongoDB tool
     *
     * @param mongoToolName
     *            A MongoDB tool name. The `.exe` file extension is added for
     *            Windows machines.
     */
    private MongoTool( final String mongoToolName )
    {
        this( mongoToolName, null );
    }

    private MongoTool( final String mongoToolName, final String version )
    {
        // The Windows name gets ".exe" appended; macOS uses the bare name.
        this( mongoToolName, mongoToolName + ".exe", mongoToolName, version );
    }

    private MongoTool(final String mongoToolName, final String windowsToolName, final String macToolName, final String version) {
        this.toolName = mongoToolName;

        this.macPath = Paths.get( "..", "shell", "mac", "mongodb", macToolName ).toString();
        this.winPath = Paths.get( "..", "shell", "win", "mongodb", "bin", windowsToolName ).toString();

        this.executableName = macToolName;
        this.bundledPath = Paths.get( "3rd-party", "mongodb", "bin", windowsToolName ).toString();

        this.version = version;

	    // Because registration happens in the constructor, the registry must exist before the
	    // static instances. A later instance with the same name would replace the earlier map
	    // entry.
	    registry.put(mongoToolName, this);
    }

    /**
     * Returns the first java.library.path entry that ends in /Contents/Java. Returns null when the
     * property is missing or no entry matches.
     */
    private static String getLibraryPath() {
        String result = System.getProperty( "java.library.path" );

        if ( result != null ) {
            // Pick the library path entry inside the app bundle
            String libraryPathEntry = Arrays.stream( result.split( ":" ) )
                    .filter( p -> p.endsWith( "/Contents/Java" ) )
                    .findFirst().orElse( null );

            result = libraryPathEntry;
        }

        return result;
    }

    /**
     * Check whether the bundled MongoDB tool is available.
     * <p>
     * Only macOS and 64-bit Windows are supported. With a machine flag set
     * the tool is deemed available; otherwise the executable is looked up
     * relative to the library path (macOS) or the working directory (Windows).
     *
     * @return `true` if this tool is available on this platform.
     */
     public boolean isAvailable() {
         // Bundled tools exist only for macOS and for Windows on a 64-bit JVM; every other
         // platform is unavailable without further checks.
         final boolean supportsBundledTools = ( Platform.isMac() || (Platform.isWindows() && JvmArchitecture.is64Bit()) );

         if ( ! supportsBundledTools)
            return false;

         boolean result = false;

         if ( Platform.isMac() )  {
             // With a machine flag set, the file system is not checked at all.
             if ( hasMachineFlag() ) {
                 result = true;
             }
             else {
                 // Search for the tool
                 final String libraryPath = getLibraryPath();

                 // Requires a non-blank library path and an executable file named after the tool
                 // inside it.
                 result = ! Strings.nullToEmpty( libraryPath ).trim().isEmpty() && 
                        Paths.get( libraryPath, executableName ).toFile().canExecute();
             }
         } else {
             if ( Platform.isWindows() ) {
                 if ( hasMachineFlag() ) {
                     result = true;
                 }
                 else
                 {
                     final String home = System.getProperty( "user.dir" );

                     // Requires a non-blank working directory and an executable file at the
                     // bundled path below it.
                     result = ! Strings.nullToEmpty( home ).trim().isEmpty() &&
                            Paths.get(home, bundledPath).toFile().canExecute();
                 }
             }
         }

         return result;
     }

     /**
      * True when either the T3Machine or the 3TMachine system property is set, whatever its value,
      * even an empty one.
      */
     private boolean hasMachineFlag()
     {
         return !(System.getProperty( "T3Machine" ) == null
			            && System.getProperty( "3TMachine" ) == null);
     }

    public String getVersion() {
         return version;
    }

    /**
     * Get the configured source of this tool.
     *
     * @return The source.
     */
    public ShellSource getSource() {
         // The source is looked up on each call, so a changed setting applies to the next get().
         return AppProperties.INSTANCE.getToolSource( toolName );
    }

    /**
     * Get the full path of this MongoDB tool, depending on its {@link ShellSource}.
     *
     * @return The full path.
     *
     * @throws ExecutableException
     *             The executable cannot be found or used.
     */
    @SneakyThrows
    public String get() {
        // @SneakyThrows lets the checked ExecutableException leave this method without a throws
        // clause, so callers are not forced to catch it.
        final ShellSource source = this.getSource();

        switch (source) {
            case BUNDLED:
                Path result;

                // On macOS a machine flag returns the relative macPath unchecked. Otherwise the
                // tool must sit inside the library path entry.
                if ( Platform.isMac() )  {
                    if ( hasMachineFlag() ) {
                        return macPath;
                    }

                    // Search for the tool
                    final String libraryPath = getLibraryPath();

                    if ( Strings.nullToEmpty( libraryPath ).trim().isEmpty() ) {
                        final String errorMessage = "The bundled executable cannot be found (base path is not defined).";
                        Logger.error( errorMessage );
                        throw new ExecutableException( errorMessage );
                    }

                    result = Paths.get( libraryPath, executableName );
                } else {
                    // Windows needs a 64-bit JVM. With a machine flag, winPath is returned
                    // unchecked; otherwise the path is resolved under user.dir, for example C:\App
                    // plus 3rd-party\mongodb\bin\mongo.exe.
                    if ( Platform.isWindows() && JvmArchitecture.is64Bit() ) {
                        if ( hasMachineFlag() ) {
                            return winPath;
                        }

                        final String home = System.getProperty( "user.dir" );

                        if ( Strings.nullToEmpty( home ).trim().isEmpty() ) {
                            final String errorMessage = "The bundled executable cannot be found (base path is not defined).";
                            Logger.error( errorMessage );
                            throw new ExecutableException( errorMessage );
                        }

                        result = Paths.get( home, bundledPath );
                    } else {
                        final String errorMessage = "The bundled executable is not supported on this architecture (" +
                            System.getProperty( "os.name" ) + " " + JvmArchitecture.get() + ")." ;
                        Logger.error( errorMessage );
                        throw new ExecutableException( "The bundled shell executable is not supported on this architecture (" +
                                System.getProperty( "os.name" ) + " " + JvmArchitecture.get() + ")." );
                    }
                }

                // Both bundled routes end here: the resolved file must exist and be executable,
                // and each failure logs the path and throws.
                if ( ! result.toFile().exists() ) {
                    final String errorMessage = "The bundled executable for " + toolName + " cannot be found";

                    Logger.error( "{0}  path is {1}", errorMessage, result );
                    throw new ExecutableException( errorMessage );
                } else {
                    if ( ! result.toFile().canExecute() ) {
                        final String errorMessage = "The bundled executable for " + toolName + " cannot be executed";

                        Logger.error( "{0}  path is {1}", errorMessage, result );
                        throw new ExecutableException( errorMessage );
                    } else {
                        Logger.debug( "Path is '" + result + "'." );
                        return result.toString();
                    }
                }

            case ON_PATH:
                // An empty result from ToolPaths is treated as the tool not being found on the
                // PATH.
                final String pathToShell = ToolPaths.get( toolName );

                if ( pathToShell.isEmpty() ) {
                    throw new ExecutableException( "The executable cannot be found." );
                } else {
                    return pathToShell;
                }
            case USER_SPECIFIED:
                // The user path is trimmed and must name an existing file; whether that file is
                // executable is not checked.
                final String userSelectedPath = Strings.nullToEmpty( AppProperties.INSTANCE.getToolExecutablePath( toolName ) ).trim();

                if ( userSelectedPath.isEmpty() ) {
                    throw new ExecutableException( "The executable is not defined." );
                } else {
                    if ( ! new File( userSelectedPath ).exists() ) {
                        throw new ExecutableException( "The executable cannot be found." );
                    } else {
                        return userSelectedPath;
                    }
                }
            default:
                throw new ExecutableException( "Unrecognised shell executable source '" + source + "'." );
        }
    }

     /**
      * Returns the macOS app-bundle library entry. It is empty on other platforms, when a machine
      * flag is set, or when no such entry exists.
      */
     public static Optional findMacBundlePath() {
         if ( Platform.isMac() )  {
             final boolean hasMachineFlag = System.getProperty( "T3Machine" ) != null
			                                     || System.getProperty( "3TMachine" ) != null;
             // Search for the tool
             if ( !hasMachineFlag ) {
                 final String libraryPath = getLibraryPath();

                 if ( ! Strings.nullToEmpty( libraryPath ).trim().isEmpty() ) {
                     return Optional.of( libraryPath );
                 }
             }
         }

         return Optional.empty();
    }


	public static boolean isToolAvailable( final String toolName ) {
		// Unknown names yield false; for example, isToolAvailable("mongodump") checks the
		// MONGODUMP instance.
		return registry.containsKey(toolName)
			       && ((MongoTool) registry.get(toolName)).isAvailable();
	}

    @Override
    public String toString() {
        return this.toolName;
    }
}
