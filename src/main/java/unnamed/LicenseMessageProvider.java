/*
 * Builds the notification text for the main window's license by visiting the license type. A
 * missing or invalid license gives an empty message, an evaluation license warns during its last
 * week, and a full license warns as its end nears or soon after it passes. Messages contain HTML
 * anchors pointing to the products page. A full license produces text only while the main window's
 * license is active.
 */
package unnamed;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.format.DateTimeFormat;

class LicenseMessageProvider implements LicenseVisitor {

    final MainWindow area;

    LicenseMessageProvider(final MainWindow area) {
        this.area = area;
    }

    @Override
    public Object visitEmpty(final NoLicense license) {
        return describeNoLicense(license);
    }

    @Override
    public Object visitUnlicensed(final InvalidLicense invalidLicense) {
        return describeEmpty(invalidLicense);
    }

    @Override
    public Object visitEvaluation(final EvaluationLicense evaluationLicense) {
        return describeTrial(evaluationLicense);
    }

    @Override
    public Object visitLicense(final License2 licenseDetails) {
        return describeLicense(licenseDetails);
    }

    /**
     * An invalid license is treated exactly like having no license, which gives an empty message.
     */
    public String describeEmpty(final InvalidLicense invalidLicense) {
        return describeNoLicense(NoLicense.INSTANCE);
    }

    public String describeNoLicense(final NoLicense license) {
        return "";
    }

    public String describeTrial(final EvaluationLicense trialLicense) {
        // Expired trials, and trials with 8 or more days left, fall through to an empty string.
        if (!trialLicense.isExpired()) {
            final int remainingDays = trialLicense.getRemainingDays();
            // Zero remaining days means less than a full day is left, so the text says 24 hours
            // rather than 0 days.
            if (remainingDays == 0) {
                return "Your trial license will expire in less than 24 hours. Please visit <a href=\""
                        + WebLinks.PRODUCTS + "\">" + WebLinks.PRODUCTS
                        + "</a> to obtain a full license or contact us at <a href=\"mailto:support@vendor.example\">support@vendor.example</a> to extend your trial period.";
            } else if (remainingDays < 8) {
                // 5 remaining days, for example, gives "will expire in 5 days".
                return String.format(
                        "Your trial license will expire in %d days. Please visit <a href=\"" + WebLinks.PRODUCTS
                                + "\">" + WebLinks.PRODUCTS
                                + "</a> to obtain a full license or contact us at <a href=\"mailto:support@vendor.example\">support@vendor.example</a> to extend your trial period.",
                        remainingDays);
            }
        }
        return "";
    }

    public String describeLicense(final License2 details) {
        // Adds 23 hours 59 minutes to the valid-until instant, so a date at midnight counts as
        // valid until 23:59 that day.
        DateTime validUntil = new DateTime(details.getValidUntil());
        validUntil = validUntil.plusHours(23);
        validUntil = validUntil.plusMinutes(59);

        if (area.license.isActive()) {
            // Runs from now to the end and is negative once the end has passed.
            final Duration remainingTime = new Duration(new DateTime().getMillis(), validUntil.getMillis());

            // getStandardDays truncates toward zero, so 28 days and 20 hours still warns, while 29
            // whole days returns nothing.
            if (remainingTime.getStandardDays() > 28 && remainingTime.getStandardDays() >= 0) {
                return ""; // Do not show a message if the license is valid for more than about 4 weeks.
            }

            if (remainingTime.getMillis() < 0) { // Ended license.

                // A registered license just reports expiry; an unregistered one gets the
                // update-period notice during the grace period.
                if (details.isRegistered()) {
                    return "Your license has expired.";
                }
                int grace = 30;
                // Whole days truncate toward zero, so the notice shows until 30 full days have
                // passed: at 29.5 days past the end it appears, and at 30.2 days it does not.
                if (remainingTime.getStandardDays() > Math.negateExact(grace)) {
                    return String.format("Your update period has ended. You can use any version of this"
                            + " software released before %s%n%nPlease visit <a href=\"%s\">%s</a> to renew"
                            + " your license and to benefit from new updates for another year.%n%n"
                            + "This message will stop appearing after %s.",
                            validUntil.toString(DateTimeFormat.fullDateTime()), WebLinks.PRODUCTS, WebLinks.PRODUCTS,
                            validUntil.plusDays(grace).toString(DateTimeFormat.shortDate()));
                } else
                    return ""; // Do not show a message a month after the license expires.
            }

            // From here on the remaining time is between 0 and 28 whole days and is not negative.
            final StringBuilder message = new StringBuilder();
            if (details.isRegistered()) {
                message.append("Your license will expire ");
            } else {
                message.append("Your update period will end ");
            }
            // 0 whole days gives "in less than 24 hours", 1 gives "tomorrow", 2 to 13 give days,
            // and 14 to 28 give whole weeks by integer division, so 20 days reads "in 2 weeks".
            if (remainingTime.getStandardDays() < 1) {
                message.append("in less than 24 hours.");
            } else if (remainingTime.getStandardDays() < 2) {
                message.append("tomorrow.");
            } else if (remainingTime.getStandardDays() < 14) {
                message.append("in ").append(remainingTime.getStandardDays()).append(" days.");
            } else {
                message.append("in ").append(remainingTime.getStandardDays() / 7).append(" weeks.");
            }
            // Only unregistered licenses add the note about losing updates.
            if (!details.isRegistered()) {
                message.append(" You will not be able to benefit from further software"
                        + " updates after your update period has ended.");
            }
            message.append(" Please visit <a href=\"" + WebLinks.PRODUCTS + "\">" + WebLinks.PRODUCTS
                    + "</a> to renew your license.");

            return message.toString();
        }

        return "";
    }
}
