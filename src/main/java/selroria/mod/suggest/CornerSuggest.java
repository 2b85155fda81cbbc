package selroria.mod.suggest;

/**
 * The suggestion module. BugManager calls init() as each context loads; in FIT it has nothing to
 * set up.
 */
public class CornerSuggest
{
	public static void init()
	{
	}
}
