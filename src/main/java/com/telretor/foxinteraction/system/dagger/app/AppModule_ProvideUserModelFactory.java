/*
 * Dagger factory that produces a UserModel. On each get call it fetches a Context from the
 * provider and passes it to the module's provideUserModel method. The static create method pairs a
 * module with its provider.
 */
package com.telretor.foxinteraction.system.dagger.app;

import android.content.Context;

import com.telretor.foxinteraction.models.user.UserModel;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppModule_ProvideUserModelFactory implements Factory<UserModel> {
    private final AppModule module;
    private final Provider<Context> contextProvider;

    public AppModule_ProvideUserModelFactory(AppModule module, Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    @Override
    public UserModel get() {
        return module.provideUserModel(contextProvider.get());
    }

    public static Factory<UserModel> create(AppModule module, Provider<Context> contextProvider) {
        return new AppModule_ProvideUserModelFactory(module, contextProvider);
    }
}
