package unnamed;

/**
 * Two kinds of license holder: commercial and non-commercial users.
 */
public enum LicenseType2 {
    CommercialLicenseUser,
    NonCommercialLicenseUser
}
