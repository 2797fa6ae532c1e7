package unnamed;

import org.eclipse.nebula.widgets.nattable.config.DefaultNatTableStyleConfiguration;

/**
 * The field table's base style: NatTable's defaults, without cell padding changes.
 */
class StyleConfiguration extends DefaultNatTableStyleConfiguration {
}
