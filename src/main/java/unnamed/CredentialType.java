package unnamed;

public enum CredentialType {
    PASSWORD,
    PRIVATE_KEY;

    @Override
    public String toString() {
        switch (this) {
            case PASSWORD:
                return "password";
            case PRIVATE_KEY:
                return "privateKey";
        }
        return "password";
    }

    /**
     * The input is lowercased, so "privateKey" and "PRIVATE_KEY" both give PRIVATE_KEY. Unknown
     * text gives PASSWORD. A null value throws.
     */
    public static CredentialType parse(String value) {
        switch (value.toLowerCase()) {
            case "password":
                return PASSWORD;
            case "privatekey":
            case "private_key":
                return PRIVATE_KEY;
        }

        return PASSWORD;
    }
}
