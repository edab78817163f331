/*
 * Shared base for the config stores. It keeps the context and resolves the file path once at
 * construction through the subclass's getConfigPath. It also provides the existence check, file
 * creation and the scoped storage switch.
 */
package com.obbemex.photoLocker.configs;

import android.content.Context;
import android.text.TextUtils;

import com.drew.lang.annotations.NotNull;
import com.obbemex.photoLocker.IAppConfiguration;

import java.io.File;
import java.io.IOException;

import storage.StorageUtils;

public abstract class BaseAppConfiguration implements IAppConfiguration {

    protected String mPath;

    private Context mContext;

    public BaseAppConfiguration(@NotNull Context context){
        // Assigned before getConfigPath runs, because the subclasses' path logic reads the context
        // through isScopedStorage.
        mContext = context;
        // Runs before the subclass constructor body, so getConfigPath must not depend on subclass
        // fields.
        mPath = getConfigPath();

        if (TextUtils.isEmpty(getConfigPath())){
            throw new IllegalArgumentException("Config file must be declared inside the class ");
        }
    }

    @Override
    public boolean isConfigExist() {
        return new File(mPath).exists();
    }

    @Override
    public boolean createAppConfigFile(){
        try {
            // Returns false when the file already exists, and also when creation throws, for
            // example when a parent directory is missing.
            return new File(mPath).createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    protected boolean isScopedStorage(){
        return StorageUtils.isScopedStorage(mContext);
    }

    protected File getScopedStorageBase(){
        return mContext.getExternalFilesDir(null);
    }

}
