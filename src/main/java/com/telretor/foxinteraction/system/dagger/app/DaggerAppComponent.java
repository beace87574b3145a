package com.telretor.foxinteraction.system.dagger.app;

import com.telretor.foxinteraction.system.Application;

/**
 * Hand-written in place of Dagger's generated component: AppComponent has no provision methods
 * and Application no @Inject members, so inject has nothing to do.
 */
public final class DaggerAppComponent implements AppComponent {

    private DaggerAppComponent() {
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void inject(Application app) {
    }

    public static final class Builder {

        private AppModule appModule;

        private Builder() {
        }

        public Builder appModule(AppModule appModule) {
            // Rejects null at once, so the error points at this call rather than at build().
            if (appModule == null) throw new NullPointerException("appModule");
            this.appModule = appModule;
            return this;
        }

        public AppComponent build() {
            // build() rejects a missing module, so callers must call appModule() before build()
            // even though the component never reads it.
            if (appModule == null) throw new IllegalStateException("AppModule must be set");
            return new DaggerAppComponent();
        }
    }
}
