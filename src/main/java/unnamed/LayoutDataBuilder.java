package unnamed;

/** The name some dialogs use for {@link GridDataBuilder}. */
public class LayoutDataBuilder extends GridDataBuilder {

	private LayoutDataBuilder() {
		super(0, 0);
	}
}
