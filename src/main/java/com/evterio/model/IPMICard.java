package com.evterio.model;

/**
 * An IPMI card of a host, keyed by its card address, with the credentials used to reach it.
 */
public class IPMICard {
    private String card_address;
    private String username;
    private String password;
    private String hostname;

    /**
     * Every field is fixed here and there are no setters, so new credentials need a new instance.
     */
    public IPMICard(String card_address, String username, String password, String hostname) {
        this.card_address = card_address;
        this.username = username;
        this.password = password;
        this.hostname = hostname;
    }

    public String getCard_address() {
        return card_address;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getHostname() {
        return hostname;
    }
}
