/*
 * Joins Transformer and Identifiable and fixes a slash-separated AppRunner path constant.
 */
package unnamed;

public interface AppRunnerLocation
  extends Transformer, Identifiable
{
  public static final String APP_RUNNER_PATH = "t3/dataman/mongodb/app/AppRunner";
}
