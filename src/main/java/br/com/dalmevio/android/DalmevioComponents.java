/*
 * Wires the app's dependency graph as a chain of nested components. The builder needs an
 * ApplicationContextModule and yields the singleton component, which creates activity-retained
 * components; those create activity components, which hand out a builder for view-model components
 * once a SavedStateHandle is given. Each level keeps references to the levels above it, so lower
 * bindings can call the singleton's context-based getters. The login and critical-error view
 * models and their use cases are built at the view-model level through id-keyed switching
 * providers, some of them cached per view-model component.
 */
package br.com.dalmevio.android;

import android.app.Activity;

import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import br.com.dalmevio.android.criticalerror.CriticalErrorDalmevioActivity;
import br.com.dalmevio.android.criticalerror.CriticalErrorDalmevioViewModel;
import br.com.dalmevio.android.criticalerror.CriticalErrorViewModelKeyProvider;
import br.com.dalmevio.android.faq.FaqActivity;
import br.com.dalmevio.android.faq.FaqActivityFields;
import br.com.dalmevio.android.login.LoginActivity;
import br.com.dalmevio.android.login.LoginViewModel;
import br.com.dalmevio.android.login.LoginViewModelKey;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_Lifecycle_Factory;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideApplicationFactory;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import data.MessageHelper;
import data.SessionStore;

import di.BinderModule;
import di.BiometricModule;
import di.CommonModule;
import di.ConnectionManagerModule;
import di.MessageHelperModule;
import di.SecurityCheckModule;
import di.SecurityModule;
import di.SessionCheckModule;
import di.SessionStoreModule;
import di.SettingsStoreModule;
import di.TokenStoreModule;
import di.UseCaseModule;

import java.util.Map;
import java.util.Set;

import javax.inject.Provider;

import app.soap.AppPreferences;
import helper.BiometryHelper;
import helper.DeveloperModeHelper;
import helper.ProfileHelper;

import app.login.usecase.CheckSecurity;
import app.login.usecase.CheckSessionUseCase;
import app.login.usecase.CheckUserSession;
import app.login.usecase.DisableBiometricLogin;
import app.login.usecase.DisableBiometricUseCase;
import app.login.usecase.EnableBiometricLogin;
import app.login.usecase.EnableBiometricUseCase;
import app.login.usecase.GetBiometricLoginStatus;
import app.login.usecase.GetBiometricStatusUseCase;
import app.login.usecase.GetPasswordUsingBiometry;
import app.login.usecase.GetPasswordUsingBiometryUseCase;
import app.login.usecase.GetProfile;
import app.login.usecase.GetProfileUseCase;
import app.login.usecase.LoginProfile;
import app.login.usecase.LoginProfileUseCase;
import app.login.usecase.SecurityCheck;
import app.login.usecase.SessionStoreUseCase;
import app.login.usecase.VerifyGooglePlayServicesNeedUpdateUseCase;
import app.login.usecase.ShouldOfferBiometricLogin;
import app.login.usecase.ShouldOfferBiometricLoginUseCase;

public final class DalmevioComponents {

  /**
   * Each call returns a fresh builder, and each build returns a new, separate graph.
   */
  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    /**
     * Required before build; supplies the context and application that the helper and store
     * bindings are made from.
     */
    private ApplicationContextModule appModule;

    private Builder() {}

    /**
     * Rejects null at once; the last module set wins.
     */
    public Builder setAppModule(ApplicationContextModule module) {
      this.appModule = Preconditions.checkNotNull(module);
      return this;
    }

    /**
     * Fails if setAppModule was never called; otherwise builds the singleton component around that
     * module.
     */
    public DalmevioSingletonComponent build() {
      Preconditions.checkBuilderRequirement(appModule, ApplicationContextModule.class);
      return new DalmevioComponentImpl(appModule);
    }
  }

  /**
   * Top-level component: holds the app module and builds context-based helpers on demand.
   */
  private static final class DalmevioComponentImpl extends DalmevioSingletonComponent {
    private final ApplicationContextModule appModule;
    /**
     * Passed to child builders so every child component shares this one.
     */
    private final DalmevioComponentImpl self = this;

    private DalmevioComponentImpl(ApplicationContextModule appModule) {
      this.appModule = appModule;
    }

    /**
     * Each getter here asks its module for a value on every call, passing the application context;
     * nothing at this level caches the result.
     */
    private BiometryHelper getSettingsStore() {
      return SettingsStoreModule.provide(ApplicationContextModule_ProvideContextFactory.provideContext(appModule));
    }

    private DeveloperModeHelper getTokenStore() {
      return TokenStoreModule.provide(ApplicationContextModule_ProvideContextFactory.provideContext(appModule));
    }

    private SessionStore getSessionStore() {
      return SessionStoreModule.provide(ApplicationContextModule_ProvideContextFactory.provideContext(appModule));
    }

    private MessageHelper getClientFactory() {
      return MessageHelperModule.provide(ApplicationContextModule_ProvideContextFactory.provideContext(appModule));
    }

    /**
     * Called by several login use cases below, once for each object built.
     */
    private AppPreferences getConnectionManager() {
      return ConnectionManagerModule.provide(ApplicationContextModule_ProvideContextFactory.provideContext(appModule));
    }

    /**
     * No fields of Dalmevio are set here.
     */
    @Override
    public void injectDalmevio(Dalmevio dalmevio) {
    }

    /**
     * Each call starts a new retained component tied to this singleton component.
     */
    @Override
    public dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder retainedComponentBuilder() {
      return new ActivityRetainedComponentBuilder(self);
    }
  }

  /**
   * Needs nothing beyond the parent component, so build can be called straight away.
   */
  private static final class ActivityRetainedComponentBuilder implements dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder {
    private final DalmevioComponentImpl componentImpl;

    private ActivityRetainedComponentBuilder(DalmevioComponentImpl componentImpl) {
      this.componentImpl = componentImpl;
    }

    @Override
    public DalmevioActivityRetainedComponent build() {
      return new ActivityRetainedImpl(componentImpl);
    }
  }

  /**
   * Retained level: owns one lazily created lifecycle object and builds activity components that
   * keep a reference to it.
   */
  private static final class ActivityRetainedImpl extends DalmevioActivityRetainedComponent {
    private final DalmevioComponentImpl componentImpl;
    private final ActivityRetainedImpl self = this;
    private Provider<ActivityRetainedLifecycle> provider;

    private ActivityRetainedImpl(DalmevioComponentImpl componentImpl) {
      this.componentImpl = componentImpl;
      initProviders();
    }

    /**
     * DoubleCheck makes the lifecycle a single instance per retained component, created on the
     * first get.
     */
    private void initProviders() {
      this.provider = DoubleCheck.provider(
          new SwitchingProvider<ActivityRetainedLifecycle>(componentImpl, self, 0));
    }

    @Override
    public dagger.hilt.android.internal.builders.ActivityComponentBuilder activityComponentBuilder() {
      return new ActivityComponentBuilder(componentImpl, self);
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      // Returns the same lifecycle object on every call for this retained component.
      return provider.get();
    }

    private static final class SwitchingProvider<T> implements Provider<T> {
      private final DalmevioComponentImpl componentImpl;
      private final ActivityRetainedImpl self;
      private final int id;

      SwitchingProvider(DalmevioComponentImpl componentImpl, ActivityRetainedImpl self, int id) {
        this.componentImpl = componentImpl;
        this.self = self;
        this.id = id;
      }

      /**
       * Only id 0 exists at this level; any other id throws AssertionError carrying the id.
       */
      @Override
      @SuppressWarnings("unchecked")
      public T get() {
        switch (id) {
          case 0:
          return (T) ActivityRetainedComponentManager_Lifecycle_Factory.newInstance();

          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Collects the Activity before build: null is rejected in activity, and build fails if activity
   * was never set.
   */
  private static final class ActivityComponentBuilder implements dagger.hilt.android.internal.builders.ActivityComponentBuilder {
    private final DalmevioComponentImpl componentImpl;
    private final ActivityRetainedImpl activityRetained;
    private Activity activity;

    private ActivityComponentBuilder(DalmevioComponentImpl componentImpl,
        ActivityRetainedImpl activityRetained) {
      this.componentImpl = componentImpl;
      this.activityRetained = activityRetained;
    }

    @Override
    public ActivityComponentBuilder activity(Activity activity) {
      this.activity = Preconditions.checkNotNull(activity);
      return this;
    }

    @Override
    public DalmevioActivityComponent build() {
      Preconditions.checkBuilderRequirement(activity, Activity.class);
      return new ActivityImpl(componentImpl, activityRetained, activity);
    }
  }

  /**
   * Activity level: performs activity injection and supplies the inputs for the view-model
   * factory.
   */
  private static final class ActivityImpl extends DalmevioActivityComponent {
    private final DalmevioComponentImpl componentImpl;
    private final ActivityRetainedImpl activityRetained;
    private final ActivityImpl self = this;

    private ActivityImpl(DalmevioComponentImpl componentImpl,
        ActivityRetainedImpl activityRetained, Activity activity) {
      this.componentImpl = componentImpl;
      this.activityRetained = activityRetained;
    }

    /**
     * Bundles the application from the app module, the view-model key set and a new
     * ViewModelComponentBuilder bound to this graph's singleton and retained components.
     */
    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(
          ApplicationContextModule_ProvideApplicationFactory.provideApplication(componentImpl.appModule), viewModelKeys(), new ViewModelComponentBuilder(componentImpl, activityRetained));
    }

    /**
     * CriticalErrorDalmevioActivity and LoginActivity get no field injection here.
     */
    @Override
    public void injectActivity(CriticalErrorDalmevioActivity activity) {
    }

    @Override
    public void inject(LoginActivity activity) {
    }

    @Override
    public void inject(FaqActivity activity) {
      injectFaqActivity(activity);
    }

    /**
     * FaqActivity is the only activity with a field set at this level: its factory comes from
     * CommonModule.
     */
    private FaqActivity injectFaqActivity(FaqActivity instance) {
      FaqActivityFields.injectFactory(instance, CommonModule.provide());
      return instance;
    }

    /**
     * Two keys, taken from the critical-error and login key providers.
     */
    public Set<String> viewModelKeys() {
      return ImmutableSet.of(CriticalErrorViewModelKeyProvider.provide(), LoginViewModelKey.getKey());
    }
  }

  /**
   * View-model level: one instance per build call on ViewModelComponentBuilder, holding the
   * providers for both view models and the login use cases. The cached use-case providers live
   * here, so use cases are shared within one instance but never across instances.
   */
  private static final class ViewModelImpl extends DalmevioViewModelComponent {
    private final DalmevioComponentImpl componentImpl;
    private final ActivityRetainedImpl activityRetainedImpl;
    private final ViewModelImpl self = this;
    /**
     * Not cached: each get builds a new CriticalErrorDalmevioViewModel.
     */
    private Provider<CriticalErrorDalmevioViewModel> criticalErrorViewModel;
    /**
     * Calling a raw provider such as this one directly bypasses the cache and builds another
     * instance.
     */
    private Provider<CheckUserSession> checkUserSessionProvider;
    private Provider<CheckSessionUseCase> checkSessionUseCaseProvider;
    private Provider<CheckSecurity> checkSecurityProvider;
    private Provider<SecurityCheck> securityCheckProvider;
    private Provider<GetProfileUseCase> getProfileUseCaseProvider;
    private Provider<GetProfile> getProfileProvider;
    /**
     * Its cached partner, disableBiometricUseCaseProvider, feeds the login view model,
     * LoginProfileUseCase and GetPasswordUsingBiometryUseCase, so within one instance all three
     * hold the same DisableBiometricLogin.
     */
    private Provider<DisableBiometricLogin> disableBiometricLoginProvider;
    private Provider<DisableBiometricUseCase> disableBiometricUseCaseProvider;
    private Provider<LoginProfileUseCase> loginProfileUseCaseProvider;
    private Provider<LoginProfile> loginProfileProvider;
    private Provider<ShouldOfferBiometricLoginUseCase> shouldOfferBiometricLoginUseCaseProvider;
    private Provider<ShouldOfferBiometricLogin> shouldOfferBiometricLoginProvider;
    private Provider<GetBiometricLoginStatus> getBiometricLoginStatusProvider;
    private Provider<GetBiometricStatusUseCase> getBiometricStatusUseCaseProvider;
    private Provider<EnableBiometricLogin> enableBiometricLoginProvider;
    private Provider<EnableBiometricUseCase> enableBiometricUseCaseProvider;
    private Provider<GetPasswordUsingBiometryUseCase> getPasswordUsingBiometryUseCaseProvider;
    private Provider<GetPasswordUsingBiometry> getPasswordUsingBiometryProvider;
    private Provider<SessionStoreUseCase> sessionStoreUseCaseProvider;
    /**
     * Cached view of id 11, which builds a SessionStoreUseCase; LoginViewModel receives it in this
     * slot.
     */
    private Provider<VerifyGooglePlayServicesNeedUpdateUseCase> sessionUseCaseProvider;
    /**
     * Not cached: each get builds a new LoginViewModel, though its use cases come from the cached
     * providers above.
     */
    private Provider<LoginViewModel> loginViewModel;

    private ViewModelImpl(DalmevioComponentImpl componentImpl,
        ActivityRetainedImpl activityRetainedImpl, SavedStateHandle savedStateHandle) {
      this.componentImpl = componentImpl;
      this.activityRetainedImpl = activityRetainedImpl;

      initViewModelProviders(savedStateHandle);
    }

    /**
     * Builds a new ProfileHelper on every call, so LoginViewModel, GetProfileUseCase and
     * LoginProfileUseCase each get their own.
     */
    private ProfileHelper provideBinder() {
      return new ProfileHelper(BinderModule.provide());
    }

    // Each binding keeps its raw provider; the interface-typed provider caches it.
    @SuppressWarnings("unchecked")
    private void initViewModelProviders(SavedStateHandle savedStateHandle) {
      // Providers are lazy: nothing is built here, and every field is assigned before any get can
      // run, so the order of these assignments does not change what a SwitchingProvider sees.
      this.criticalErrorViewModel = new SwitchingProvider<>(componentImpl, activityRetainedImpl, self, 0);
      this.checkUserSessionProvider = new SwitchingProvider<>(componentImpl, activityRetainedImpl, self, 2);
      // The raw Provider cast lets a provider of the concrete class stand in for its interface
      // type, so each id must build a class that fits the field it backs.
      this.checkSessionUseCaseProvider = DoubleCheck.provider((Provider) checkUserSessionProvider);
      this.checkSecurityProvider = new SwitchingProvider<>(componentImpl, activityRetainedImpl, self, 3);
      this.securityCheckProvider = DoubleCheck.provider((Provider) checkSecurityProvider);
      this.getProfileUseCaseProvider = new SwitchingProvider<>(componentImpl, activityRetainedImpl, self, 4);
      this.getProfileProvider = DoubleCheck.provider((Provider) getProfileUseCaseProvider);
      this.disableBiometricLoginProvider = new SwitchingProvider<>(componentImpl, activityRetainedImpl, self, 6);
      this.disableBiometricUseCaseProvider = DoubleCheck.provider((Provider) disableBiometricLoginProvider);
      this.loginProfileUseCaseProvider = new SwitchingProvider<>(componentImpl, activityRetainedImpl, self, 5);
      this.loginProfileProvider = DoubleCheck.provider((Provider) loginProfileUseCaseProvider);
      this.shouldOfferBiometricLoginUseCaseProvider = new SwitchingProvider<>(componentImpl, activityRetainedImpl, self, 7);
      this.shouldOfferBiometricLoginProvider = DoubleCheck.provider((Provider) shouldOfferBiometricLoginUseCaseProvider);
      this.getBiometricLoginStatusProvider = new SwitchingProvider<>(componentImpl, activityRetainedImpl, self, 8);
      this.getBiometricStatusUseCaseProvider = DoubleCheck.provider((Provider) getBiometricLoginStatusProvider);
      this.enableBiometricLoginProvider = new SwitchingProvider<>(componentImpl, activityRetainedImpl, self, 9);
      this.enableBiometricUseCaseProvider = DoubleCheck.provider((Provider) enableBiometricLoginProvider);
      this.getPasswordUsingBiometryUseCaseProvider = new SwitchingProvider<>(componentImpl, activityRetainedImpl, self, 10);
      this.getPasswordUsingBiometryProvider = DoubleCheck.provider((Provider) getPasswordUsingBiometryUseCaseProvider);
      this.sessionStoreUseCaseProvider = new SwitchingProvider<>(componentImpl, activityRetainedImpl, self, 11);
      this.sessionUseCaseProvider = DoubleCheck.provider((Provider) sessionStoreUseCaseProvider);
      this.loginViewModel = new SwitchingProvider<>(componentImpl, activityRetainedImpl, self, 1);
    }

    @Override
    public Map<String, Provider<ViewModel>> getHiltViewModelMap() {
      // Keys are fully qualified class names; only these two view models resolve here, and each
      // lookup yields an uncached provider.
      return ImmutableMap.<String, Provider<ViewModel>>of("br.com.dalmevio.android.criticalerror.CriticalErrorDalmevioViewModel", (Provider) criticalErrorViewModel, "br.com.dalmevio.android.login.LoginViewModel", (Provider) loginViewModel);
    }

    /**
     * Builds one binding chosen by id; dependencies are read through self and componentImpl at get
     * time, so every case sees the cached providers of the owning ViewModelImpl.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final DalmevioComponentImpl componentImpl;
      private final ActivityRetainedImpl activityRetainedImpl;
      private final ViewModelImpl self;
      private final int id;
  
      SwitchingProvider(DalmevioComponentImpl componentImpl,
          ActivityRetainedImpl activityRetainedImpl, ViewModelImpl self, int id) {
        this.componentImpl = componentImpl;
        this.activityRetainedImpl = activityRetainedImpl;
        this.self = self;
        this.id = id;
      }
  
      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // br.com.dalmevio.android.criticalerror.CriticalErrorDalmevioViewModel
            return (T) new CriticalErrorDalmevioViewModel(
                    componentImpl.getClientFactory(),
                    CommonModule.provide()
            );

          case 1: // br.com.dalmevio.android.login.LoginViewModel
            // Ten of the twelve arguments come from cached providers, so repeated gets share those
            // use cases, while the ProfileHelper and CommonModule values are fetched afresh.
            return (T) new LoginViewModel(
                    self.checkSessionUseCaseProvider.get(),
                    self.securityCheckProvider.get(),
                    self.getProfileProvider.get(),
                    self.loginProfileProvider.get(),
                    self.shouldOfferBiometricLoginProvider.get(),
                    self.getBiometricStatusUseCaseProvider.get(),
                    self.enableBiometricUseCaseProvider.get(),
                    self.getPasswordUsingBiometryProvider.get(),
                    self.sessionUseCaseProvider.get(),
                    self.disableBiometricUseCaseProvider.get(),
                    self.provideBinder(),
                    CommonModule.provide()
            );

          case 2: // app.login.usecase.CheckSessionUseCase
            return (T) new CheckUserSession(
                    SessionCheckModule.provide(),
                    componentImpl.getConnectionManager(),
                    CommonModule.provide(),
            UseCaseModule.provide()
            );

          case 3: // app.login.usecase.SecurityCheck
            return (T) new CheckSecurity(
                    SecurityModule.provide(),
                    componentImpl.getTokenStore(),
                    SecurityCheckModule.provide(),
                    CommonModule.provide(),
                    UseCaseModule.provide()
            );

          case 4: // usecase.GetProfile
            return (T) new GetProfileUseCase(
                    self.provideBinder(),
                    UseCaseModule.provide()
            );

          case 5: // usecase.LoginProfile
            // Reads the cached disable-biometric use case, so the first get here also creates id
            // 6.
            return (T) new LoginProfileUseCase(
                    self.provideBinder(),
                    componentImpl.getConnectionManager(),
                    self.disableBiometricUseCaseProvider.get(),
                    UseCaseModule.provide()
            );

          case 6: // app.login.usecase.DisableBiometricUseCase
            return (T) new DisableBiometricLogin(
                    componentImpl.getConnectionManager(),
                    UseCaseModule.provide()
            );

          case 7: // usecase.ShouldOfferBiometricLogin
            return (T) new ShouldOfferBiometricLoginUseCase(
                    componentImpl.getConnectionManager(),
                    componentImpl.getSettingsStore(),
                    UseCaseModule.provide()
            );

          case 8: // app.login.usecase.GetBiometricStatusUseCase
            return (T) new GetBiometricLoginStatus(
                    componentImpl.getConnectionManager(),
                    componentImpl.getSettingsStore(),
                    UseCaseModule.provide()
            );

          case 9: // app.login.usecase.EnableBiometricUseCase
            return (T) new EnableBiometricLogin(
                    componentImpl.getConnectionManager(),
                    BiometricModule.provide(),
                    UseCaseModule.provide()
            );

          case 10: // usecase.GetPasswordUsingBiometry
            return (T) new GetPasswordUsingBiometryUseCase(
                    BiometricModule.provide(),
                    self.disableBiometricUseCaseProvider.get(),
                    CommonModule.provide(),
                    UseCaseModule.provide()
            );

          case 11: // usecase.SessionUseCase
            return (T) new SessionStoreUseCase(componentImpl.getSessionStore(),
                    CommonModule.provide(),
                    UseCaseModule.provide()
            );

          // Ids outside 0..11 throw AssertionError carrying the id.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Needs a SavedStateHandle before build; each build returns a new ViewModelImpl with its own
   * cached use cases.
   */
  private static final class ViewModelComponentBuilder implements dagger.hilt.android.internal.builders.ViewModelComponentBuilder {
    private final DalmevioComponentImpl componentImpl;
    private final ActivityRetainedImpl activityRetainedImpl;
    private SavedStateHandle savedStateRegistryOwner;

    private ViewModelComponentBuilder(DalmevioComponentImpl componentImpl,
        ActivityRetainedImpl activityRetainedImpl) {
      this.componentImpl = componentImpl;
      this.activityRetainedImpl = activityRetainedImpl;
    }

    @Override
    public ViewModelComponentBuilder savedStateHandle(SavedStateHandle savedStateRegistryOwner) {
      // Null is rejected here, and build fails if this was never called.
      this.savedStateRegistryOwner = Preconditions.checkNotNull(savedStateRegistryOwner);
      return this;
    }

    @Override
    public DalmevioViewModelComponent build() {
      Preconditions.checkBuilderRequirement(savedStateRegistryOwner, SavedStateHandle.class);
      return new ViewModelImpl(componentImpl, activityRetainedImpl, savedStateRegistryOwner);
    }
  }
}
