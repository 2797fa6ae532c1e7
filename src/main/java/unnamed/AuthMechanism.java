/*
 * Maps authentication mechanisms to and from lowercase strings, so parse(m.toString()) returns m
 * for every constant; parse ignores case and falls back to NONE for unknown text.
 */
package unnamed;

public enum AuthMechanism {
    NONE,
    NORMAL,
    KERBEROS,
    LDAP,
    X509,

    ;

    public static AuthMechanism getDefault() {
        return NONE;
    }

    @Override
    public String toString() {
        switch (this) {
            case NONE:
                return "none";
            case NORMAL:
                return "normal";
            case KERBEROS:
                return "kerberos";
            case LDAP:
                return "ldap";
            case X509:
                return "x509";
        }
        return "none";
    }

    public static AuthMechanism parse(String value) {
        // A null value throws NullPointerException from toLowerCase rather than falling back to
        // NONE.
        switch (value.toLowerCase()) {
            case "none":
                return NONE;
            case "normal":
                return NORMAL;
            case "kerberos":
                return KERBEROS;
            case "ldap":
                return LDAP;
            case "x509":
                return X509;
        }
        return NONE;
    }
}
