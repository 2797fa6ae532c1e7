package unnamed;

/** The name some panels use for {@link GridLayoutBuilder}. */
public class LayoutBuilder extends GridLayoutBuilder {

	private LayoutBuilder() {
	}
}
