/*
 * Builds the about screen. onCreateView inflates the layout, fades it in, shows the app version
 * and server name, and wires four links. The open-source link and the terms link each open a modal
 * dialog built from its own layout. The Twitter icon launches an external viewer, and the
 * underlined FAQ text starts FaqActivity. Each click handler places its work between
 * ClickTracer.onClickEnter and onClickExit inside a try/finally, so the exit call runs even when
 * the handler throws.
 */
package br.com.dalmevio.android;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.soap.AppConstants;
import app.soap.DeviceInfo;
import br.com.dalmevio.android.faq.FaqActivity;
import br.com.unipassbra.android.R;

import tracing.ClickTracer;

public class AboutUsFragment extends Fragment {
    public AboutUsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself; attaching it here as well would add it twice.
        View view = inflater.inflate(R.layout.fragment_about_us, container, false);
        // The fade-in animation is set on the root view, so the whole screen animates in as one
        // unit.
        view.setAnimation(AnimationUtils.loadAnimation(this.getActivity(), android.R.anim.fade_in));
        ((TextView) view.findViewById(R.id.tvLicenceOpenSource)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The finally block keeps the tracer's enter and exit calls paired even if
                // building or showing the dialog throws.
                ClickTracer.onClickEnter(v);
                try {
                    AboutUsFragment.this.showOpenSourceDialog();
                } finally {
                    ClickTracer.onClickExit();
                }
            }
        });
        ((TextView) view.findViewById(R.id.tvTermsOfUseDalmevio)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracer.onClickEnter(v);
                try {
                    AboutUsFragment.this.showTermsDialog();
                } finally {
                    ClickTracer.onClickExit();
                }
            }
        });
        view.findViewById(R.id.ivTwitter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracer.onClickEnter(v);
                try {
                    AboutUsFragment.this.openTwitter();
                } finally {
                    ClickTracer.onClickExit();
                }

            }
        });
        TextView txtFaq = view.findViewById(R.id.tvFAQ);
        // OR-ing in the underline flag adds underlining and keeps every paint flag the TextView
        // already has.
        txtFaq.setPaintFlags(txtFaq.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // Unlike the three anonymous listeners above, this lambda hands off to a static helper
        // that does the tracing.
        txtFaq.setOnClickListener(v -> onFaqViewClick(AboutUsFragment.this, v));
        this.showVersion(view);
        return view;
    }

    private void showVersion(View mLayoutView) {
        TextView outText = mLayoutView.findViewById(R.id.tvVersionCompile);
        // The about_compile_version resource is a format string whose placeholder takes the
        // version name. The version code is then appended in parentheses, so version code 27 adds
        // " (27)" after the formatted text, and a second line carries the server name.
        String value = String.format(getString(R.string.about_compile_version), DeviceInfo.getVersionName(getActivity()));
        value = value + " (" + DeviceInfo.getVersionCode(getActivity()) + ")";
        outText.setText(value + "\nServidor :" + AppConstants.SERVER_NAME);
    }

    private void openTwitter() {
        try {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(String.format("twitter://user?user_id=%s", 2535301471L)));
            this.startActivity(intent);
        } catch (Exception e) {
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://twitter.com/ContaExemplo")));
        }
    }

    // Traced entry point for clicks on the FAQ link
    private static void onFaqViewClick(AboutUsFragment fragment, View view) {
        ClickTracer.onClickEnter(view);
        try {
            fragment.handleFaqClick(view);
        } finally {
            ClickTracer.onClickExit();
        }
    }

    private void fillTermsText(View view) {
        String apache = getResources().getString(R.string.term_of_use_apache_text);
        String cc = getResources().getString(R.string.term_of_use_cc_text);
        ((TextView) view.findViewById(R.id.tvTermOfUseCommonLong)).setText(String.format(apache, getString(R.string.term_of_use_common_lang_corporate)));
        ((TextView) view.findViewById(R.id.tvTermOfUseGuava)).setText(String.format(apache, getString(R.string.term_of_use_guava_corporate)));
        ((TextView) view.findViewById(R.id.tvTermOfUselibphonenumber)).setText(String.format(apache, getString(R.string.term_of_use_libphonenumber_corporate)));
        ((TextView) view.findViewById(R.id.tvTermOfUseSimpleSectionAdapter)).setText(String.format(apache, getString(R.string.term_of_use_simplesectionadapter_corporate)));
        ((TextView) view.findViewById(R.id.tvTermOfUseZXing)).setText(String.format(apache, getString(R.string.term_of_use_zxing_corporate)));
        ((TextView) view.findViewById(R.id.tvTermOfUseOdin)).setText(String.format(apache, getString(R.string.term_of_use_odin_corporate)));
        ((TextView) view.findViewById(R.id.tvTermOfUseProgresswheel)).setText(String.format(cc, getString(R.string.term_of_use_progresswheel_corporate)));
    }

    /**
     * The layout is inflated with a null root because the dialog supplies the parent. The close
     * button has a null listener, which just dismisses the dialog when tapped.
     */
    private void showTermsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        builder.setView(inflater.inflate(R.layout.terms_of_use_fragment, null))
                .setTitle(R.string.terms_of_use_page_title)
                .setNegativeButton(R.string.close_button_text, null);
        builder.setInverseBackgroundForced(true);
        android.app.AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void showOpenSourceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.terms_of_use_open_source_dialog, null);
        // The license texts are filled into this inflated view before it reaches the builder,
        // because the dialog displays this same view instance.
        fillTermsText(layout);
        builder.setView(layout)
                .setTitle(R.string.term_of_use_open_source)
                .setNegativeButton(R.string.close_button_text, null);
        builder.setInverseBackgroundForced(true);
        android.app.AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void handleFaqClick(View v) {
        openFaqActivity();
    }

    private void openFaqActivity() {
        // requireContext throws IllegalStateException if the fragment is no longer attached,
        // instead of passing a null context to the Intent.
        Intent faqIntent = new Intent(requireContext(), FaqActivity.class);
        startActivity(faqIntent);
    }
}
