package br.com.dalmevio.android.io.local;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;

/**
 * Classe para comunicação com o sistema Androiod.
 * <p>
 * Usada para fornecer ferramentas de acesso as funçoes presentes no sistema operacional Android.
 * </p>
 */

public class AshClipBoard {
    private Context mContext;
    public String strErro; // "1" sem clip |"2" clip nao e texto |"3" clip sem texto nem Uri
    public String strLastClipTextoSucess; //guarda o ultimo clipboard copiado com sucesso


    public AshClipBoard() {
        strErro = "";
        strLastClipTextoSucess = "";
    }

    /**
     * Replaces the system primary clip; etiqueta becomes the clip label and sbusca its text. The
     * return value is false on every path.
     */
    public boolean WriteString(Context ctx, String etiqueta, String sbusca) {
        // Gets a handle to the clipboard service.
        ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(ctx.CLIPBOARD_SERVICE);
// Creates a new text clip to put on the clipboard
        ClipData clip = ClipData.newPlainText(etiqueta, sbusca);
// Set the clipboard's primary clip.
        clipboard.setPrimaryClip(clip);


        return false;
    }

    /**
     * Returns null and sets strErro when nothing can be read. strErro is never reset on success,
     * so it holds the last error seen.
     */
    public String ReadString(Context ctx) {
        String novotexto = null;

        // Gets a handle to the clipboard service.
        ClipboardManager clipboard = (ClipboardManager)
                ctx.getSystemService(ctx.CLIPBOARD_SERVICE);

// Checks the MIME type from the ClipDescription
        if (!clipboard.hasPrimaryClip()) {
            strErro = "1";
            return novotexto;
        }
        // Clips that are not plain text, such as HTML-only clips, give error "2".
        if (!clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
            strErro = "2";
            return novotexto;
        }

// Gets the ClipData from the ClipboardManager
        ClipData clip =clipboard.getPrimaryClip();
        // Only the first item of a multi-item clip is read.
        ClipData.Item item =clip.getItemAt(0);

// Gets the clipboard as text.
        CharSequence text = item.getText();
        // When the item has no text, its URI is returned as a string.
        novotexto = text != null ? text.toString() : null;
        if (novotexto == null) {
            Uri pasteUri = item.getUri();
            if (pasteUri == null) {
                // The clipboard does not contain text or a Uri.
                strErro = "3";
                return null;
            } else {
                // The clipboard contains a URI reference.
                novotexto = pasteUri.toString();

            }
        }
        // An empty string is returned but does not overwrite the last successful text.
        if (novotexto != null && novotexto.length() >0)
            strLastClipTextoSucess = novotexto;

        return novotexto;
    }





}
