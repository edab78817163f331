/*
 * Contract for app configuration storage: saving one or two values by id, creating the config
 * file, locating it, checking that it exists and is valid, and loading it as an AppConfig, which
 * may throw ConfigNotFoundException.
 */
package com.obbemex.photoLocker;

import com.obbemex.photoLocker.configs.AppConfig;
import com.obbemex.photoLocker.exceptions.ConfigNotFoundException;

public interface IAppConfiguration {

    boolean saveAppConfig(String id, String value1);

    boolean saveAppConfig(String id, String value1, String value2);

    boolean createAppConfigFile();

    AppConfig getConfig() throws ConfigNotFoundException;

    String getConfigPath();

    boolean isConfigExist();

    boolean isConfigValid();
}
