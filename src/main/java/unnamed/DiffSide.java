/*
 * Six constants pair a kind of difference (differing, source only, target only) with the tree the
 * node is drawn in. getColor maps each constant to a background colour. getOpposite swaps the side
 * while keeping the kind, so a node and its counterpart in the other tree can be told apart and
 * paired.
 */
package unnamed;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

import org.eclipse.swt.graphics.Color;

/**
 * How a node of a compared document differs, and on which side it is shown. The *_SOURCE_SIDE
 * values mark nodes of the source tree, the *_TARGET_SIDE values nodes of the target tree. A
 * SOURCE_ONLY node on the target side is a placeholder for a field the target lacks.
 */
public enum DiffSide {
    DIFFERING_SOURCE_SIDE,
    DIFFERING_TARGET_SIDE,
    SOURCE_ONLY_SOURCE_SIDE,
    SOURCE_ONLY_TARGET_SIDE,
    TARGET_ONLY_SOURCE_SIDE,
    TARGET_ONLY_TARGET_SIDE;

    /** The placeholder sides: the empty counterpart of a node that exists on the other side only. */
    public static final Set<DiffSide> MATCHED_SIDES = Collections
            .unmodifiableSet(EnumSet.of(SOURCE_ONLY_TARGET_SIDE, TARGET_ONLY_SOURCE_SIDE));

    /** Differing fields are yellow, source-only green, target-only red; placeholders are grey. */
    public Color getColor() {
        switch (this) {
        case DIFFERING_SOURCE_SIDE:
        case DIFFERING_TARGET_SIDE:
            return ColorFactory.getColor(255, 246, 191);
        case SOURCE_ONLY_SOURCE_SIDE:
            return ColorFactory.getColor(210, 245, 210);
        case TARGET_ONLY_TARGET_SIDE:
            return ColorFactory.getColor(250, 215, 215);
        // The default covers the two placeholder sides, exactly the members of MATCHED_SIDES.
        default:
            return ColorFactory.getColor(235, 235, 235);
        }
    }

    /** The same difference seen from the other tree. */
    public DiffSide getOpposite() {
        switch (this) {
        case DIFFERING_SOURCE_SIDE:
            return DIFFERING_TARGET_SIDE;
        case DIFFERING_TARGET_SIDE:
            return DIFFERING_SOURCE_SIDE;
        case SOURCE_ONLY_SOURCE_SIDE:
            return SOURCE_ONLY_TARGET_SIDE;
        case SOURCE_ONLY_TARGET_SIDE:
            return SOURCE_ONLY_SOURCE_SIDE;
        case TARGET_ONLY_SOURCE_SIDE:
            return TARGET_ONLY_TARGET_SIDE;
        // Only TARGET_ONLY_TARGET_SIDE reaches the default, since every other constant has its own
        // case; applying getOpposite twice gives back the original constant.
        default:
            return TARGET_ONLY_SOURCE_SIDE;
        }
    }
}
