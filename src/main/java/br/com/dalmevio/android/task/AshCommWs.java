/*
 * Holds the settings of a communication step. These are a display type from the TIPO constants, a
 * request name, a title and a text, step and percent counters, an error string and a listener. The
 * constructor only stores the listener; the other fields keep their defaults, with iMaxPercent
 * starting at 100 and the counters at zero.
 */
package br.com.dalmevio.android.task;

public class AshCommWs  {

	public static final int TIPODIALOG = 4;

	public static final int TIPOSILENCE = 0;

	public static final int TIPOPROGDLGSOLO = 1;

	public static final int TIPOPROGDLGSTEP = 2;

	public static final int TIPOPROGDLGPERC = 3;

	public static final int TIPOTOAST = 5;

	private int iTipo = 0;

	private String strNomeDaRequisicao = null;

	private String strTitulo = null;

	private String strTexto = null;

	private int iStep = 0;
	private int iMaxSteps = 0;
	private int iPercent = 0;
	private int iMaxPercent = 100;

	private String strErro = null;

	/**
	 * Callbacks for the start, progress and end of a request, each given the request name; update
	 * carries an error flag and end a success flag, both with an error string.
	 */
	public interface AshCommWsListener {
		public void onInitComm(int tipo, int maxPercent, String nomeRequisicao, String strTitulo);
		public void onUpdateComm(boolean bError, int iPercent, int step, String nomeRequisicao, String strErro);
		public void onEndComm(boolean bOk, int tipo, int step, String nomeRequisicao, String strErro);

	}

	private AshCommWsListener mListener = null;

	public AshCommWs(AshCommWsListener listener) {
		super();
		this.mListener = listener;

	}

}
