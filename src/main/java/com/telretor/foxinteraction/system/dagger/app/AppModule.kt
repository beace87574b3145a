/*
 * Supplies app-wide objects to the Dagger graph from the Application passed to the constructor:
 * the application and its resources as singletons, and a UserModelImpl and a DeviceUtils, each
 * built from a Context.
 */
package com.telretor.foxinteraction.system.dagger.app

import android.content.Context
import android.content.res.Resources

import com.telretor.foxinteraction.models.user.UserModel
import com.telretor.foxinteraction.models.user.UserModelImpl
import com.telretor.foxinteraction.system.Application
import com.telretor.foxinteraction.system.util.DeviceUtils

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

@Module
class AppModule(val app: Application) {

    @Provides
    @Singleton
    fun provideApplication(): Application {
        return app
    }

    @Provides
    @Singleton
    fun provideResources(): Resources {
        return app.resources
    }

    @Provides
    fun provideUserModel(context: Context): UserModel {
        return UserModelImpl(context)
    }

    @Provides
    fun provideDeviceUtils(context: Context): DeviceUtils {
        return DeviceUtils(context)
    }
}
