/*
 * Builds a one-line summary for each license kind. Full licenses name the holder and end date, and
 * evaluations give their kind or expiry. Invalid and missing licenses both fall back to the
 * context license's title.
 */
package unnamed;

/**
 * One line describing the license: who holds it, or how long the evaluation runs.
 */
class SummaryVisitor implements LicenseVisitor<String> {

	final License context;

	SummaryVisitor(License context) {
		this.context = context;
	}

	@Override
	public String visitLicense(License2 license) {
		// A missing end date formats as "", leaving the text ending in "until ".
		return "Licensed to " + license.getDisplayName() + " until " + StringUtils2.formatDate(license.getValidUntil());
	}

	@Override
	public String visitEvaluation(EvaluationLicense license) {
		if (license.isNonCommercial()) {
			return "Non-commercial license";
		}
		return "Trial license until " + StringUtils2.formatDate(license.getExpiryDate());
	}

	@Override
	public String visitUnlicensed(InvalidLicense license) {
		return context.getTitle();
	}

	@Override
	public String visitEmpty(NoLicense license) {
		return context.getTitle();
	}
}
