/*
 * Dagger factory that produces a DeviceUtils. On each get call it asks the Context provider for a
 * Context and hands it to the module's provideDeviceUtils method. The static create method pairs
 * the module with that provider.
 */
package com.telretor.foxinteraction.system.dagger.app;

import android.content.Context;

import com.telretor.foxinteraction.system.util.DeviceUtils;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppModule_ProvideDeviceUtilsFactory implements Factory<DeviceUtils> {
    private final AppModule module;
    private final Provider<Context> contextProvider;

    public AppModule_ProvideDeviceUtilsFactory(AppModule module, Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    @Override
    public DeviceUtils get() {
        return module.provideDeviceUtils(contextProvider.get());
    }

    public static Factory<DeviceUtils> create(AppModule module, Provider<Context> contextProvider) {
        return new AppModule_ProvideDeviceUtilsFactory(module, contextProvider);
    }
}
