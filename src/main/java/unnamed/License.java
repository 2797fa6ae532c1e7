/*
 * Holds a license's active flag, type, title, description and note, and turns the type into other
 * values through a visitor: accept hands a LicenseVisitor to the type's getValue. UNLICENSED is a
 * shared inactive instance whose type is NoLicense. The factories differ only in their flags and
 * defaults: createSimple makes an active license that reuses the title as its description, and the
 * other two make inactive licenses with an empty or a given note.
 */
package unnamed;

import java.util.Optional;

public class License {

    public static final License UNLICENSED = createWithDescription(NoLicense.INSTANCE, "No license",
            "No license");
    
    private final boolean active;
    private final NamedItem type;
    private final String description;
    
    private final String title;
    private String note;

    public License(final boolean active, final NamedItem type, final String title, final String description,
            final String note) {
        // Optional.of throws NullPointerException on null, so these two calls reject a null type
        // or description before any field is set.
        Optional.of(type);
        Optional.of(description);
        this.note = note;
        this.title = title;
        this.active = active;
        this.type = type;
        this.description = description;
        // Runs last so that the visitor sees a fully assigned license.
        accept(new NullNodeVisitor(this));
    }

    public boolean isNoLicense() {
        return type instanceof NoLicense;
    }

    public String getDescription() {
        return description;
    }

    public Object accept(final LicenseVisitor visitor) {
        return getType().getValue(visitor);
    }

    public static License createWithNote(final NamedItem type, final String title, final String description,
            final String note) {
        return new License(false, type, title, description, note);
    }

    public static License createWithDescription(final NamedItem type, final String title, final String description) {
        return new License(false, type, title, description, "");
    }


    public static License createSimple(final NamedItem type, String title) {
        return new License(true, type, title, title, "");
    }

    public boolean isActive() {
        return active;
    }

    public NamedItem getType() {
        return Optional.ofNullable(type).orElse(NoLicense.INSTANCE);
    }

    public String getSummary() {
        // The summary is whatever SummaryVisitor returns for the type, cast to String.
        return (String) accept(new SummaryVisitor(this));
    }

    public String getNote() {
        return note;
    }

    public String getTitle() {
        return title;
    }
}
