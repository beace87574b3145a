/*
 * Singleton-scoped Dagger component built from AppModule; its only entry point injects an
 * Application.
 */
package com.telretor.foxinteraction.system.dagger.app

import com.telretor.foxinteraction.system.Application

import dagger.Component

import javax.inject.Singleton

@Singleton
@Component(modules = [AppModule::class])
interface AppComponent {
    fun inject(app: Application)
}
