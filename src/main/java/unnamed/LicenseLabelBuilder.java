/*
 * Visitor that turns each license kind into a dot-prefixed suffix. UpdateManager appends the
 * result to the license type name for the update query.
 */
package unnamed;

class LicenseLabelBuilder implements LicenseVisitor
{
    final UpdateManager manager;

    LicenseLabelBuilder(final UpdateManager manager)
    {
        this.manager = manager;
    }

    public String untilLabel( final License2 license )
    {
        // Yields ".<email>.until.<date>", where the date is formatted by the license's own
        // formatter.
        return "." + license.getCustomerEmail() + ".until." +
            license.getDateFormatter().format( license.getValidUntil() );
    }

    public String daysLeftLabel( final EvaluationLicense evaluationLicense )
    {
        // For example, an evaluation with 12 days left yields ".12_days_left".
        return "." + evaluationLicense.getDaysLeft() + "_days_left";
    }

    public String daysInUseLabel( final InvalidLicense unlicensed )
    {
        return "." + unlicensed.getDaysInUse() + "_days_in_use";
    }

    public String defaultDaysLeftLabel( final NoLicense empty )
    {
        // A missing license reports zero days left, in the same shape as an evaluation label.
        return ".0_days_left";
    }

    @Override
    public Object visitEmpty( final NoLicense empty )
    {
        return defaultDaysLeftLabel( empty );
    }

    @Override
    public Object visitUnlicensed( final InvalidLicense unlicensed )
    {
        return daysInUseLabel( unlicensed );
    }

    @Override
    public Object visitEvaluation( final EvaluationLicense evaluation )
    {
        return daysLeftLabel( evaluation );
    }

    @Override
    public Object visitLicense( final License2 license )
    {
        return untilLabel( license );
    }
}
