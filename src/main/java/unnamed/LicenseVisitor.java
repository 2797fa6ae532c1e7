/*
 * A license's accept call hands it to the one method for its kind, and each method returns the
 * visitor's result T.
 */
package unnamed;

/**
 * Visits the four kinds of license type: a key (License2), an evaluation (trial or
 * non-commercial), an invalid license and no license.
 */
public interface LicenseVisitor<T> {

	T visitLicense(License2 license);

	T visitEvaluation(EvaluationLicense license);

	T visitUnlicensed(InvalidLicense license);

	T visitEmpty(NoLicense license);
}
