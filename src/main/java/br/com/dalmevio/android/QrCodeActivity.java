package br.com.dalmevio.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.qrcode.QRCodeMultiReader;

/**
 * Leitura de codigo QR: pede uma foto a camera e decodifica os codigos nela com o zxing.
 * Entrada: TIPODELEITURA (1 = qrcode), PARAMLEITURAS (quantos codigos), SEPARADOR (entre os codigos), Titulo.
 * Retorno: RESULT_OK com STRRESULT ("OK" quando leu) e RETLEITURA (os codigos lidos).
 */
public class QrCodeActivity extends AppCompatActivity {

	private static final int FOTO = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String titulo = getIntent().getStringExtra("Titulo");
		if (titulo != null) setTitle(titulo);
		if (savedInstanceState == null) startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), FOTO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != FOTO) return;
		if (resultCode != RESULT_OK || data == null || !(data.getParcelableExtra("data") instanceof Bitmap)) {
			setResult(RESULT_CANCELED);
		} else {
			String leitura = decode((Bitmap) data.getParcelableExtra("data"), getIntent().getIntExtra("PARAMLEITURAS", 1),
					getIntent().getStringExtra("SEPARADOR"));
			Intent ret = new Intent();
			ret.putExtra("STRRESULT", leitura == null ? "ERRO" : "OK");
			ret.putExtra("RETLEITURA", leitura);
			setResult(RESULT_OK, ret);
		}
		finish();
	}

	/** os textos de ate max codigos QR da imagem, unidos pelo separador; null quando nao ha codigo */
	static String decode(Bitmap foto, int max, String separador) {
		int w = foto.getWidth(), h = foto.getHeight();
		int[] pixels = new int[w * h];
		foto.getPixels(pixels, 0, w, 0, 0, w, h);
		try {
			Result[] lidos = new QRCodeMultiReader().decodeMultiple(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))));
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < lidos.length && i < Math.max(max, 1); i++) {
				if (i > 0) sb.append(separador == null ? "" : separador);
				sb.append(lidos[i].getText());
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
