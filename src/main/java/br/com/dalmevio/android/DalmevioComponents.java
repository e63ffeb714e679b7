package br.com.dalmevio.android;

import android.app.Activity;

import androidx.lifecycle.l0_2;
import androidx.lifecycle.r0_2;

import br.com.dalmevio.android.criticalerror.CriticalErrorDalmevioActivity;
import br.com.dalmevio.android.criticalerror.CriticalErrorDalmevioViewModel;
import br.com.dalmevio.android.criticalerror.CriticalErrorViewModelKeyProvider;
import br.com.dalmevio.android.faq.FaqActivity;
import br.com.dalmevio.android.faq.FaqActivityFields;
import br.com.dalmevio.android.login.LoginActivity;
import br.com.dalmevio.android.login.LoginViewModel;
import br.com.dalmevio.android.login.LoginViewModelKey;

import data.Binder;
import data.MessageHelper;
import data.SessionStore;
import data.SettingsStore;
import data.TokenStore;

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

import soap.ConnectionManager;

import app.login.usecase.CheckSecurity;
import app.login.usecase.CheckSessionUseCase;
import app.login.usecase.CheckUserSession;
import app.login.usecase.DisableBiometricLogin;
import app.login.usecase.DisableBiometricUseCase;
import app.login.usecase.EnableBiometricLogin;
import app.login.usecase.EnableBiometricUseCase;
import app.login.usecase.GetBiometricLoginStatus;
import app.login.usecase.GetBiometricStatusUseCase;
import usecase.GetPasswordUsingBiometry;
import app.login.usecase.GetPasswordUsingBiometryUseCase;
import usecase.GetProfile;
import app.login.usecase.GetProfileUseCase;
import usecase.LoginProfile;
import app.login.usecase.LoginProfileUseCase;
import app.login.usecase.SecurityCheck;
import usecase.SessionStoreUseCase;
import usecase.SessionUseCase;
import usecase.ShouldOfferBiometricLogin;
import app.login.usecase.ShouldOfferBiometricLoginUseCase;

public final class DalmevioComponents {

  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    private m8.a_2 appModule;

    private Builder() {}

    public Builder setAppModule(m8.a_2 module) {
      this.appModule = p8.b_2.b(module);
      return this;
    }

    public DalmevioSingletonComponent build() {
      p8.b_2.a(appModule, m8.a_2.class);
      return new DalmevioComponentImpl(appModule);
    }
  }

  private static final class DalmevioComponentImpl extends DalmevioSingletonComponent {
    private final m8.a_2 appModule;
    private final DalmevioComponentImpl self = this;

    private DalmevioComponentImpl(m8.a_2 appModule) {
      this.appModule = appModule;
    }

    private SettingsStore getSettingsStore() {
      return SettingsStoreModule.provide(m8.b_2.a(appModule));
    }

    private TokenStore getTokenStore() {
      return TokenStoreModule.provide(m8.b_2.a(appModule));
    }

    private SessionStore getSessionStore() {
      return SessionStoreModule.provide(m8.b_2.a(appModule));
    }

    private MessageHelper getClientFactory() {
      return MessageHelperModule.provide(m8.b_2.a(appModule));
    }

    private ConnectionManager getConnectionManager() {
      return ConnectionManagerModule.provide(m8.b_2.a(appModule));
    }

    @Override
    public void injectDalmevio(Dalmevio dalmevio) {
    }

    @Override
    public k8.b_2 b() {
      return new ActivityRetainedComponentBuilder(self);
    }
  }

  private static final class ActivityRetainedComponentBuilder implements k8.b_2 {
    private final DalmevioComponentImpl componentImpl;

    private ActivityRetainedComponentBuilder(DalmevioComponentImpl componentImpl) {
      this.componentImpl = componentImpl;
    }

    @Override
    public DalmevioActivityRetainedComponent a() {
      return new ActivityRetainedImpl(componentImpl);
    }
  }

  private static final class ActivityRetainedImpl extends DalmevioActivityRetainedComponent {
    private final DalmevioComponentImpl componentImpl;
    private final ActivityRetainedImpl self = this;
    private c9.a_2<h8.a_2> provider;

    private ActivityRetainedImpl(DalmevioComponentImpl componentImpl) {
      this.componentImpl = componentImpl;
      initProviders();
    }

    private void initProviders() {
      this.provider = p8.a_2.a(
          new SwitchingProvider<h8.a_2>(componentImpl, self, 0));
    }

    @Override
    public k8.a_2 a() {
      return new ActivityComponentBuilder(componentImpl, self);
    }

    @Override
    public h8.a_2 b() {
      return provider.get();
    }

    private static final class SwitchingProvider<T> implements c9.a_2<T> {
      private final DalmevioComponentImpl componentImpl;
      private final ActivityRetainedImpl self;
      private final int id;

      SwitchingProvider(DalmevioComponentImpl componentImpl, ActivityRetainedImpl self, int id) {
        this.componentImpl = componentImpl;
        this.self = self;
        this.id = id;
      }

      @Override
      @SuppressWarnings("unchecked")
      public T get() {
        switch (id) {
          case 0:
          return (T) dagger.hilt.android.internal.managers.c_2.a();

          default: throw new AssertionError(id);
        }
      }
    }
  }

  private static final class ActivityComponentBuilder implements k8.a_2 {
    private final DalmevioComponentImpl componentImpl;
    private final ActivityRetainedImpl activityRetained;
    private Activity activity;

    private ActivityComponentBuilder(DalmevioComponentImpl componentImpl,
        ActivityRetainedImpl activityRetained) {
      this.componentImpl = componentImpl;
      this.activityRetained = activityRetained;
    }

    @Override
    public ActivityComponentBuilder b(Activity activity) {
      this.activity = p8.b_2.b(activity);
      return this;
    }

    @Override
    public DalmevioActivityComponent a() {
      p8.b_2.a(activity, Activity.class);
      return new ActivityImpl(componentImpl, activityRetained, activity);
    }
  }

  private static final class ActivityImpl extends DalmevioActivityComponent {
    private final DalmevioComponentImpl componentImpl;
    private final ActivityRetainedImpl activityRetained;
    private final ActivityImpl self = this;

    private ActivityImpl(DalmevioComponentImpl componentImpl,
        ActivityRetainedImpl activityRetained, Activity activity) {
      this.componentImpl = componentImpl;
      this.activityRetained = activityRetained;
    }

    @Override
    public l8.a_2.b_2 a() {
      return l8.b_2.a(
          viewModelKeys(), new ViewModelComponentBuilder(componentImpl, activityRetained));
    }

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

    private FaqActivity injectFaqActivity(FaqActivity instance) {
      FaqActivityFields.injectViewModelFactory(instance, CommonModule.provide());
      return instance;
    }

    public Set<String> viewModelKeys() {
      return m6.y_2.l(CriticalErrorViewModelKeyProvider.getViewModelKey(), LoginViewModelKey.getKey());
    }
  }

  private static final class ViewModelImpl extends DalmevioViewModelComponent {
    private final DalmevioComponentImpl componentImpl;
    private final ActivityRetainedImpl activityRetainedImpl;
    private final ViewModelImpl self = this;
    private c9.a_2<CriticalErrorDalmevioViewModel> criticalErrorViewModel;
    private c9.a_2<CheckUserSession> checkUserSessionProvider;
    private c9.a_2<CheckSessionUseCase> checkSessionUseCaseProvider;
    private c9.a_2<CheckSecurity> checkSecurityProvider;
    private c9.a_2<SecurityCheck> securityCheckProvider;
    private c9.a_2<GetProfileUseCase> getProfileUseCaseProvider;
    private c9.a_2<GetProfile> getProfileProvider;
    private c9.a_2<DisableBiometricLogin> disableBiometricLoginProvider;
    private c9.a_2<DisableBiometricUseCase> disableBiometricUseCaseProvider;
    private c9.a_2<LoginProfileUseCase> loginProfileUseCaseProvider;
    private c9.a_2<LoginProfile> loginProfileProvider;
    private c9.a_2<ShouldOfferBiometricLoginUseCase> shouldOfferBiometricLoginUseCaseProvider;
    private c9.a_2<ShouldOfferBiometricLogin> shouldOfferBiometricLoginProvider;
    private c9.a_2<GetBiometricLoginStatus> getBiometricLoginStatusProvider;
    private c9.a_2<GetBiometricStatusUseCase> getBiometricStatusUseCaseProvider;
    private c9.a_2<EnableBiometricLogin> enableBiometricLoginProvider;
    private c9.a_2<EnableBiometricUseCase> enableBiometricUseCaseProvider;
    private c9.a_2<GetPasswordUsingBiometryUseCase> getPasswordUsingBiometryUseCaseProvider;
    private c9.a_2<GetPasswordUsingBiometry> getPasswordUsingBiometryProvider;
    private c9.a_2<SessionStoreUseCase> sessionStoreUseCaseProvider;
    private c9.a_2<SessionUseCase> sessionUseCaseProvider;
    private c9.a_2<LoginViewModel> loginViewModel;

    private ViewModelImpl(DalmevioComponentImpl componentImpl,
        ActivityRetainedImpl activityRetainedImpl, l0_2 savedStateHandle, h8.c_2 savedStateHandleHolder) {
      this.componentImpl = componentImpl;
      this.activityRetainedImpl = activityRetainedImpl;

      initViewModelProviders(savedStateHandle, savedStateHandleHolder);
    }

    private Binder provideBinder() {
      return new Binder(BinderModule.provide());
    }

    // Each binding keeps its raw provider; the interface-typed provider caches it.
    @SuppressWarnings("unchecked")
    private void initViewModelProviders(l0_2 savedStateHandle, h8.c_2 savedStateHandleHolder) {
      this.criticalErrorViewModel = new SwitchingProvider<>(componentImpl, activityRetainedImpl, self, 0);
      this.checkUserSessionProvider = new SwitchingProvider<>(componentImpl, activityRetainedImpl, self, 2);
      this.checkSessionUseCaseProvider = p8.a_2.a((c9.a_2) checkUserSessionProvider);
      this.checkSecurityProvider = new SwitchingProvider<>(componentImpl, activityRetainedImpl, self, 3);
      this.securityCheckProvider = p8.a_2.a((c9.a_2) checkSecurityProvider);
      this.getProfileUseCaseProvider = new SwitchingProvider<>(componentImpl, activityRetainedImpl, self, 4);
      this.getProfileProvider = p8.a_2.a((c9.a_2) getProfileUseCaseProvider);
      this.disableBiometricLoginProvider = new SwitchingProvider<>(componentImpl, activityRetainedImpl, self, 6);
      this.disableBiometricUseCaseProvider = p8.a_2.a((c9.a_2) disableBiometricLoginProvider);
      this.loginProfileUseCaseProvider = new SwitchingProvider<>(componentImpl, activityRetainedImpl, self, 5);
      this.loginProfileProvider = p8.a_2.a((c9.a_2) loginProfileUseCaseProvider);
      this.shouldOfferBiometricLoginUseCaseProvider = new SwitchingProvider<>(componentImpl, activityRetainedImpl, self, 7);
      this.shouldOfferBiometricLoginProvider = p8.a_2.a((c9.a_2) shouldOfferBiometricLoginUseCaseProvider);
      this.getBiometricLoginStatusProvider = new SwitchingProvider<>(componentImpl, activityRetainedImpl, self, 8);
      this.getBiometricStatusUseCaseProvider = p8.a_2.a((c9.a_2) getBiometricLoginStatusProvider);
      this.enableBiometricLoginProvider = new SwitchingProvider<>(componentImpl, activityRetainedImpl, self, 9);
      this.enableBiometricUseCaseProvider = p8.a_2.a((c9.a_2) enableBiometricLoginProvider);
      this.getPasswordUsingBiometryUseCaseProvider = new SwitchingProvider<>(componentImpl, activityRetainedImpl, self, 10);
      this.getPasswordUsingBiometryProvider = p8.a_2.a((c9.a_2) getPasswordUsingBiometryUseCaseProvider);
      this.sessionStoreUseCaseProvider = new SwitchingProvider<>(componentImpl, activityRetainedImpl, self, 11);
      this.sessionUseCaseProvider = p8.a_2.a((c9.a_2) sessionStoreUseCaseProvider);
      this.loginViewModel = new SwitchingProvider<>(componentImpl, activityRetainedImpl, self, 1);
    }

    @Override
    public Map<String, c9.a_2<r0_2>> a() {
      return m6.q_2.<String, c9.a_2<r0_2>>l("br.com.dalmevio.android.criticalerror.CriticalErrorDalmevioViewModel", (c9.a_2) criticalErrorViewModel, "br.com.dalmevio.android.login.LoginViewModel", (c9.a_2) loginViewModel);
    }

    private static final class SwitchingProvider<T> implements c9.a_2<T> {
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

          default: throw new AssertionError(id);
        }
      }
    }
  }

  private static final class ViewModelComponentBuilder implements k8.c_2 {
    private final DalmevioComponentImpl componentImpl;
    private final ActivityRetainedImpl activityRetainedImpl;
    private l0_2 savedStateRegistryOwner;
    private h8.c_2 savedStateHandleHolder;

    private ViewModelComponentBuilder(DalmevioComponentImpl componentImpl,
        ActivityRetainedImpl activityRetainedImpl) {
      this.componentImpl = componentImpl;
      this.activityRetainedImpl = activityRetainedImpl;
    }

    @Override
    public ViewModelComponentBuilder b(l0_2 savedStateRegistryOwner) {
      this.savedStateRegistryOwner = p8.b_2.b(savedStateRegistryOwner);
      return this;
    }

    @Override
    public ViewModelComponentBuilder c(h8.c_2 savedStateHandleHolder) {
      this.savedStateHandleHolder = p8.b_2.b(savedStateHandleHolder);
      return this;
    }

    @Override
    public DalmevioViewModelComponent a() {
      p8.b_2.a(savedStateRegistryOwner, l0_2.class);
      p8.b_2.a(savedStateHandleHolder, h8.c_2.class);
      return new ViewModelImpl(componentImpl, activityRetainedImpl, savedStateRegistryOwner, savedStateHandleHolder);
    }
  }
}
