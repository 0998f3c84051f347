package jp.co.sysarex.database;

import java.util.LinkedHashMap;
import java.util.Set;
import java.util.regex.Matcher;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * Connection proxy config class (raw).<br>
 */
class XCConnectRawConfig {
    /**
     * The Configuration Information HashMap.<br>
     */
    private LinkedHashMap<String, String> configMap = new LinkedHashMap<String, String>();

    /**
     * As for the value, the configuration file key name is set.<br>
     */
    private String configName = null;

    /**
     * Constructor.<br>
     *
     * @param configName The name of the connection definition.
     */
    XCConnectRawConfig(String configName) {
        this.configName = configName;
    }

    /**
     * clone.<br>
     *
     * @param target The clone config.
     * @return clone.
     */
    public XCConnectRawConfig clone(XCConnectRawConfig target) {
        XCConnectRawConfig result = new XCConnectRawConfig(configName);

        for(String key : this.configMap.keySet()) {
            result.setValue(key, this.getValue(key) );
        }
        if( target != null ) {
            for(String key : target.keySet()) {
                result.setValue(key, target.getValue(key) );
            }
        }
        return result;
    }

    /**
     * This method get config name.<br>
     * @return configName
     */
    public String getConfigName() {
        return this.configName;
    }

    /**
     * This method set connection config information.<br>
     *
     * @param key The key of configuration.
     * @param value The value of configuration.
     */
    public void setValue(String key, String value) {
        configMap.put(key, value);
    }

    /**
     * This method get connection config information.<br>
     *
     * @param key The key of configuration.
     * @return return value of the configuration.
     */
    public String getValue(String key) {
        return configMap.get(key);
    }

    /**
     * This method get keyset.<br>
     * @return The key set.
     */
    public Set<String> keySet(){
        return configMap.keySet();
    }

    /**
     * This method builds the connection config, replacing the placeholders with the build parameters.<br>
     *
     * @param buildParamMap The build parameter.
     * @return The built connection config.
     */
    public XCConnectConfig build(XCDBParameterInterface buildParamMap) {
        String dbName = buildParamMap.get(XCDBEnumParamKey.DB_NAME);
        String companyCd = buildParamMap.get(XCDBEnumParamKey.COMPANY_CD);
        String user = buildParamMap.get(XCDBEnumParamKey.USER);
        String password = buildParamMap.get(XCDBEnumParamKey.PASSWORD);

        XCConnectConfig config = new XCConnectConfig(configName, dbName);
        for(String key : configMap.keySet()) {
            String value = configMap.get(key);
            if( key != null && value != null ) {
                if( value.indexOf("{COMPANY_CD}") != -1 ) {
                    value = value.replaceAll("\\{COMPANY_CD\\}", companyCd);
                }
                if( value.indexOf("{DB_NAME}") != -1 ) {
                    value = value.replaceAll("\\{DB_NAME\\}", dbName);
                }
                if( value.indexOf("{D_SHA256}") != -1 ) {
                    value = value.replaceAll("\\{D_SHA256\\}", DigestUtils.sha256Hex(dbName));
                }
                if( value.indexOf("{U_SHA256}") != -1 ) {
                    value = value.replaceAll("\\{U_SHA256\\}", DigestUtils.sha256Hex(user));
                }
                if( value.indexOf("{C_SHA256}") != -1 ) {
                    value = value.replaceAll("\\{C_SHA256\\}", DigestUtils.sha256Hex(companyCd));
                }
                if( value.indexOf("{PASSWORD}") != -1 ) {
                    value = value.replaceAll("\\{PASSWORD\\}", Matcher.quoteReplacement(password));
                }
                if( value.indexOf("{USER}") != -1 ) {
                    value = value.replaceAll("\\{USER\\}", Matcher.quoteReplacement(user));
                }
                config.setValue(key, value);
            }
        }
        return config;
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
        for(String key : configMap.keySet()) {
            String value = configMap.get(key);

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
