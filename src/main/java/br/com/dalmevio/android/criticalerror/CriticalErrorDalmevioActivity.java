/*
 * Screen for a critical error. It reads an error code and an extra code from the launch intent,
 * passes them to its view model, and renders each UI state the view model publishes. The view
 * model is obtained on first use through this package's store, factory and extras providers.
 * ErrorStateHandler maps each error kind to a message and a close-button label, and shows the
 * action button only for a Play Services error with an extra code. It may also send the user to
 * login or end the task. The action button asks Google Play services for a resolution intent built
 * from the extra code.
 */
package br.com.dalmevio.android.criticalerror;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.lifecycle.ViewModelLazy;

import br.com.dalmevio.android.faq.FaqActivity;
import br.com.dalmevio.android.login.LoginActivity;
import br.com.unipassbra.android.R;

import com.google.android.gms.common.GoogleApiAvailability;

import kotlin.Lazy;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import tracing.ClickTracer;

public final class CriticalErrorDalmevioActivity extends CriticalErrorActivityBase {
  public Button btnClose;
  public Button btnAction;
  public TextView txtErrorMessage;
  /**
   * Request code passed with the Play Services resolution intent.
   */
  private final int requestCode = 1000;

  /**
   * Created on the first getValue call and held in this activity's ViewModelStore, so the same
   * instance survives configuration changes.
   */
  private final Lazy viewModel;

  public CriticalErrorDalmevioActivity() {
    super();
    this.viewModel  = new ViewModelLazy<>(Reflection.getOrCreateKotlinClass(CriticalErrorDalmevioViewModel.class), new ViewModelStoreProvider(this), (
            new DefaultFactoryProvider(this)), new CreationExtrasProvider(null, this));
  }

    private CriticalErrorDalmevioViewModel getViewModel() {
      return (CriticalErrorDalmevioViewModel) this.viewModel.getValue();
    }

  private void openFaq() {
    startActivity(new Intent(this, FaqActivity.class));
  }

  /**
   * Asks Play Services for a resolution intent for the given status code; when no intent comes
   * back, nothing is sent. A cancelled intent is rethrown unchecked through sneakyThrow.
   */
  private void sendPendingIntent(int code) {
    try {
      PendingIntent pendingIntent = GoogleApiAvailability.getInstance().getErrorResolutionPendingIntent(this, code, requestCode);

      if (pendingIntent != null) {
        pendingIntent.send();
      }
    } catch (PendingIntent.CanceledException e) {
      throw sneakyThrow(e);
    }
  }

  /**
   * Returns the view once onCreate has set it and otherwise throws an uninitialized-property
   * exception, so the null return after it is never reached.
   */
  public final Button getBtnAction() {
    Button button = this.btnAction;
    if (button != null) {
      return button;
    } else {
      Intrinsics.throwUninitializedPropertyAccessException("btnAction");
      return null;
    }
  }

  public final Button getBtnClose() {
    Button button = this.btnClose;
    if (button != null) {
      return button;
    } else {
      Intrinsics.throwUninitializedPropertyAccessException("btnClose");
      return null;
    }
  }

  public final TextView getTxtErrorMessage() {
    TextView textView = this.txtErrorMessage;
    if (textView != null) {
      return textView;
    } else {
      Intrinsics.throwUninitializedPropertyAccessException("txtErrorMessage");
      return null;
    }
  }

  public final void setBtnAction(Button button) {
    Intrinsics.checkNotNullParameter(button, "<set-?>");
    this.btnAction = button;
  }

  public final void setBtnClose(Button button) {
    Intrinsics.checkNotNullParameter(button, "<set-?>");
    this.btnClose = button;
  }

  public final void setTxtErrorMessage(TextView textView) {
    Intrinsics.checkNotNullParameter(textView, "<set-?>");
    this.txtErrorMessage = textView;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_invalid_dalmevio);

    // Missing extras give null codes, but a bundle without the key gives 0 from getInt rather than
    // null.
    Integer errorCode = (getIntent().getExtras() != null
            ? Integer.valueOf(getIntent().getExtras().getInt("ERROR_CODE"))
            : null);
    Integer errorExtraCode = (getIntent().getExtras() != null
            ? Integer.valueOf(getIntent().getExtras().getInt("ERROR_EXTRA_CODE"))
            : null);

    View closeButton = findViewById(R.id.btnFechar);
    Intrinsics.checkNotNullExpressionValue(closeButton, "findViewById(R.id.btnFechar)");
    setBtnClose((Button) closeButton);
    getBtnClose().setOnClickListener(v -> {
      ClickTracer.onClickEnter(v);
      try {
        getViewModel().dismissError();
      } finally {
        ClickTracer.onClickExit();
      }
    });

    View actionButton = findViewById(R.id.btnAction);
    Intrinsics.checkNotNullExpressionValue(actionButton, "findViewById(R.id.btnAction)");
    setBtnAction((Button) actionButton);
    // Hidden until a state shows it; INVISIBLE keeps its layout space.
    getBtnAction().setVisibility(View.INVISIBLE);

    getBtnAction().setOnClickListener(v -> {
      ClickTracer.onClickEnter(v);
      try {
        // Without an extra code the action button does nothing.
        if (errorExtraCode != null) {
          sendPendingIntent(errorExtraCode.intValue());
        }
      } finally {
        ClickTracer.onClickExit();
      }
    });

    View errorMessageView = findViewById(R.id.errorMessage);
    Intrinsics.checkNotNullExpressionValue(errorMessageView, "findViewById(R.id.errorMessage)");
    setTxtErrorMessage((TextView) errorMessageView);

      TextView faq = (TextView) findViewById(R.id.tvFaq);
      faq.setOnClickListener(v -> {
        ClickTracer.onClickEnter(v);
        try {
          openFaq();
        } finally {
          ClickTracer.onClickExit();
        }
      });
      // The handler captures the extra code so it can decide whether to show the action button.
      Function1 handleState = new ErrorStateHandler(errorExtraCode);
    // Observing with this activity as owner ties state delivery to its lifecycle.
    this.getViewModel().getUiState().observe(this, o -> handleState.invoke(o));
    this.getViewModel().processError(errorCode, errorExtraCode);
  }

  /**
   * One-argument function that renders a CriticalErrorUiState; invoke casts its argument and
   * returns Unit.
   */
  final class ErrorStateHandler extends Lambda implements Function1 {
    ErrorStateHandler(Integer errorExtraCode) {
      super(1);
      this.errorExtraCode = errorExtraCode;
    }

    public final void handleState(CriticalErrorUiState state) {
      // Each listed case sets the message and labels the close button; other error kinds leave the
      // screen as it is but still apply the login and terminate flags.
      switch (state.getCriticalErrorState()) {
        case DEVICE_IS_ROOTED:
          CriticalErrorDalmevioActivity.this.getTxtErrorMessage().setText(CriticalErrorDalmevioActivity.this.getString(R.string.error_device_rooted));
          CriticalErrorDalmevioActivity.this.getBtnClose().setText("Voltar");
          break;
        case DEVELOPER_MODE_ON:
          CriticalErrorDalmevioActivity.this.getTxtErrorMessage().setText(CriticalErrorDalmevioActivity.this.getString(R.string.error_developer_mode_on));
          CriticalErrorDalmevioActivity.this.getBtnClose().setText("Voltar");
          break;
        case RUNNING_IN_EMULATOR:
          CriticalErrorDalmevioActivity.this.getTxtErrorMessage().setText(CriticalErrorDalmevioActivity.this.getString(R.string.error_running_in_emulator));
          CriticalErrorDalmevioActivity.this.getBtnClose().setText("Voltar");
          break;
        case INVALID_SESSION_ID:
          CriticalErrorDalmevioActivity.this.getTxtErrorMessage().setText(CriticalErrorDalmevioActivity.this.getString(R.string.error_invalid_dalmevio_session));
          CriticalErrorDalmevioActivity.this.getBtnClose().setText("Voltar");
          break;
        case GOOGLEPLAY_SERVICES_ERROR:
          // Only this case shows the message carried in the state instead of a string resource.
          CriticalErrorDalmevioActivity.this.getTxtErrorMessage().setText(state.getMessage());
          if (this.errorExtraCode != null) {
            CriticalErrorDalmevioActivity.this.getBtnAction().setVisibility(View.VISIBLE);
          }

          CriticalErrorDalmevioActivity.this.getBtnClose().setText("Voltar");
          break;
        case UNKNOWN_ERROR:
          CriticalErrorDalmevioActivity.this.getTxtErrorMessage().setText(CriticalErrorDalmevioActivity.this.getString(R.string.error_dalmevio_unknow));
          CriticalErrorDalmevioActivity.this.getBtnClose().setText("Voltar");
          break;
        default:
          break;
      }

        // Login and task removal are checked separately, so a state with both flags does both.
        if (state.getGoToLogin()) {
          Intent intent = new Intent(CriticalErrorDalmevioActivity.this, LoginActivity.class);
          CriticalErrorDalmevioActivity.this.finish();
          CriticalErrorDalmevioActivity.this.startActivity(intent);
        }

        if (state.getTerminateApp())
          CriticalErrorDalmevioActivity.this.finishAndRemoveTask();
    }

    @Override
    public Object invoke(Object state) {
      this.handleState((CriticalErrorUiState)state);
      return Unit.INSTANCE;
    }

    private final Integer errorExtraCode;
  }

  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast is erased at run time, so the original exception is thrown unchanged; the
    // RuntimeException return type lets the caller write throw sneakyThrow(e).
    throw (T) thrown;
  }
}
