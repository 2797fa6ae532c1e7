/*
 * Visits the four license variants and returns null for every one. Each overridden visit method
 * forwards to a Void-typed helper that returns null, so the result is null whichever variant is
 * visited.
 */
package unnamed;

class NullNodeVisitor implements LicenseVisitor {
    final License context;
    
    NullNodeVisitor(final License context) {
        this.context = context;
    }
    
    public Void visitText(final NoLicense that) {
        return null;
    }
    
    public Void visitLink(final InvalidLicense that) {
        return null;
    }
    
    public Void visitTable(final EvaluationLicense that) {
        return null;
    }
    
    public Void visitImage(final License2 that) {
        return null;
    }
    
    /**
     * Each interface method pairs with one helper: empty goes to visitText, unlicensed to
     * visitLink, evaluation to visitTable, and license to visitImage.
     */
    @Override
    public Object visitEmpty(final NoLicense that) {
        return this.visitText(that);
    }
    
    @Override
    public Object visitUnlicensed(final InvalidLicense that) {
        return this.visitLink(that);
    }
    
    @Override
    public Object visitEvaluation(final EvaluationLicense that) {
        return this.visitTable(that);
    }
    
    @Override
    public Object visitLicense(final License2 that) {
        return this.visitImage(that);
    }
}
