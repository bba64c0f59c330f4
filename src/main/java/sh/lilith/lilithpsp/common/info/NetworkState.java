package sh.lilith.lilithpsp.common.info;

/**
 * Kind of the active connection, with the carrier and the connection's extra info of the last
 * check.
 */
public enum NetworkState {
    WIFI("wifi"),
    WAP_2G("wap_2g"),
    NET_2G("net_2g"),
    WAP_3G("wap_3g"),
    NET_3G("net_3g"),
    UNAVAILABLE("unavailable");

    private final String name;
    private String extra;
    private String operator;

    NetworkState(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }
}
