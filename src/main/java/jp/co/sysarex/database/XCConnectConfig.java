package jp.co.sysarex.database;

import java.util.LinkedHashMap;

/**
 * Connection proxy config class (final).<br>
 */
public class XCConnectConfig {
    /**
     * The Configuration Information HashMap.<br>
     */
    private LinkedHashMap<String, String> configMap = new LinkedHashMap<String, String>();

    /**
     * As for the value, the configuration file key name is set.<br>
     */
    private String configName = null;

    /**
     * This field set db name.<br>
     */
    private String dbName = null;

    /**
     * Constructor.<br>
     * @param configName The name of the connection definition.
     * @param dbName The name of the db.
     */
    XCConnectConfig(String configName, String dbName) {
        this.configName = configName;
        this.dbName = dbName;
    }

    /**
     * This method get config name.<br>
     * @return configName
     */
    public String getConfigName() {
        return this.configName;
    }

    /**
     * This method get db name.<br>
     * @return dbName
     */
    public String getDBName() {
        return this.dbName;
    }

    /**
     * This method set connection config information.<br>
     *
     * @param key The key of the configuration.
     * @param value The valueof the configuration.
     */
    public void setValue(String key, String value) {
        // A repeated key replaces the earlier value, and LinkedHashMap keeps the key in its first
        // insertion position.
        configMap.put(key, value);
    }

    /**
     * This method get connection config information.<br>
     *
     * @param key The key of the configuration.
     * @return return value of the configuration.
     */
    public String getValue(String key) {
        return configMap.get(key);
    }

    /**
     * This method get int connection config information.<br>
     *
     * @param key The key of the configuration.
     * @return return value of the configuration.
     */
    public int getIntValue(String key) {
        // Throws NumberFormatException when the key is absent (the value is null) or the value is
        // not a decimal integer.
        return Integer.parseInt( configMap.get(key) );
    }

    /**
     * This method to string.<br>
     *
     * @return The result of this method.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        int cnt = 0;
        // Keys print in insertion order, e.g. {driver:"x",password:"********"}.
        for(String key : configMap.keySet()) {
            String value = configMap.get(key);
            // パスワードはログに出さない
            if( "password".equals(key) ){
                // Masking matches only the exact lowercase key "password"; any other spelling is
                // printed as is.
                value = "********";
            }

            // A comma goes before every entry but the first, so an empty map gives {}.
            if( cnt != 0 ){
                sb.append(",");
            }
            sb.append(key).append(":\"").append(value).append("\"");
            cnt++;
        }
        sb.append("}");
        return sb.toString();
    }
}
