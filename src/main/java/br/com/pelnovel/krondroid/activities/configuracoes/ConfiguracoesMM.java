/*
 * Adds the mass-memory section to a configuration screen. The caller builds it with a context and
 * container, calls init to register one receiver for four actions, and calls finalizar to remove
 * it. Views are built only when the _SUCESSO broadcast arrives: up to ten stored register codes
 * are read from AuxMemoriaMassa and checked in a multi-choice list, and the chosen labels fill the
 * items list. Row clicks add or remove labels, up to ten, tracked by ContadorGrandezas. Gravar
 * validates the storage interval and connection, opens a reorder dialog, and on confirmation fills
 * Globais.mmGrandezas and raises a flag; later broadcasts report the outcome.
 */
package br.com.pelnovel.krondroid.activities.configuracoes;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import br.com.pelnovel.R;
import br.com.pelnovel.krondroid.auxiliares.AuxMemoriaMassa;
import br.com.pelnovel.krondroid.auxiliares.GrandezasMemoriaMassa;
import br.com.pelnovel.krondroid.components.DragNDropListView;
import br.com.pelnovel.krondroid.components.DragNDropSimpleAdapter;
import br.com.pelnovel.krondroid.conexao.Conexao;
import br.com.pelnovel.krondroid.messenger.MessageHandler;
import br.com.pelnovel.krondroid.util.Funcoes;
import br.com.pelnovel.krondroid.util.Globais;
import br.com.pelnovel.krondroid.util.KDialog;
import br.com.pelnovel.krondroid.util.KDialogListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Classe que controla o conteudo extra que aparece na tela de Configuracoes para a memoria de massa
 */
public class ConfiguracoesMM {

	/**
	 * Converts between register codes and 1-based positions in the quantity list.
	 */
	private GrandezasMemoriaMassa mem = new GrandezasMemoriaMassa();
	private ListView lv1;
	private DragNDropListView lv2;
	private DragNDropSimpleAdapter adp2;
	private ArrayAdapter<String> adp1;
	/**
	 * The current selection, in order, as maps whose only key is "name"; adp2 and the reorder
	 * dialog adapter are both built on this list.
	 */
	private ArrayList<Map<String, Object>> items;
	private Button btApagar, btLimpar, btGravar, btRestaurar;
	private EditText etGrandezas, etIA;
	private LinearLayout mLayout;
	private RelativeLayout rlConfig, container;
	private Context context;
	private ContadorGrandezas cgItems;
	/**
	 * Set to false only when the inflated layout has the total-count field; otherwise that field
	 * is never touched.
	 */
	private boolean isHandset = true;

	/**
	 * Leaves context and container null, and every other method uses them, so only the
	 * two-argument constructor yields a usable instance.
	 */
	public ConfiguracoesMM() {

	}

	/**
	 * Construtor
	 * 
	 * @param ctx Contexto
	 * @param layout Layout
	 */
	public ConfiguracoesMM(Context ctx, RelativeLayout layout) {
		Globais.TELA_CONFIGURACOES_MEMORIA_MASSA = true;
		context = ctx;
		container = layout;
	}

	/**
	 * Inicia a exibicao
	 */
	public void init() {
		// Must be called before anything appears, because views are only built when the _SUCESSO
		// broadcast is received.
		Globais.TELA_CONFIGURACOES_PARAMETROS = true;
		registrarBroadcasts();
	}

	/**
	 * Registra broadcasts relevantes para essa classe
	 */
	public void registrarBroadcasts() {
		IntentFilter filter = new IntentFilter("br.com.pelnovel.krondroid.activities.ConfiguracoesActivity_MM_MASSA_SUCESSO");
		context.registerReceiver(mReceiver, filter);
		IntentFilter filter1 = new IntentFilter("br.com.pelnovel.krondroid.activities.ConfiguracoesActivity_MM_MASSA_GRAVAR");
		context.registerReceiver(mReceiver, filter1);
		IntentFilter filter2 = new IntentFilter("br.com.pelnovel.krondroid.activities.ConfiguracoesActivity_MM_MASSA_FALHA");
		context.registerReceiver(mReceiver, filter2);
		IntentFilter filter3 = new IntentFilter("br.com.pelnovel.krondroid.activities.ConfiguracoesActivity_MM_MASSA_APAGAR");
		context.registerReceiver(mReceiver, filter3);
		Globais.TELA_CONFIGURACOES_MEMORIA_MASSA_BLOCO_CONTROLE = true;
	}
	
	/**
	 * Encerra a exibicao: os receptores deixam de ser chamados
	 */
	public void finalizar() {
		// One call removes all four filters, because they were all registered on the same
		// receiver.
		context.unregisterReceiver(mReceiver);
	}

	/**
	 * Instancia as views da tela
	 */
	private void instanciarViews() {
		Context c = context;
		Resources res = c.getResources();
		LayoutInflater mInflater = LayoutInflater.from(c);
		// Inflated without a parent; only mLayout is used later and is moved into container at the
		// end.
		rlConfig = (RelativeLayout) mInflater.inflate(R.layout.configuracoes_mm, null);
		lv2 = new DragNDropListView(context);
		lv1 = (ListView) rlConfig.findViewById(R.id.listView1);
		btApagar = (Button) rlConfig.findViewById(R.id.apagar_button);
		btLimpar = (Button) rlConfig.findViewById(R.id.limpar_button);
		btGravar = (Button) rlConfig.findViewById(R.id.gravar_button);
		btRestaurar = (Button) rlConfig.findViewById(R.id.restaurar_button);
		mLayout = (LinearLayout) rlConfig.findViewById(R.id.linearLayoutMestre);
		etGrandezas = (EditText) rlConfig.findViewById(R.id.total_grandezas_et);
		etIA = (EditText) rlConfig.findViewById(R.id.intervalo_armazenamento_et);
		// The count field exists only in some layouts, and its presence is what selects the
		// non-handset behaviour.
		if (etGrandezas != null)
			isHandset = false;
		String[] grandezasMM = res.getStringArray(R.array.mm_massa_grandezas);
		adp1 = new ArrayAdapter<String>(c, R.layout.row_config_mm1, R.id.mm_config_ctv, grandezasMM);
		// The counter has one flag per quantity string, indexed like the rows of lv1.
		cgItems = new ContadorGrandezas(grandezasMM.length);
		lv1.setAdapter(adp1);
		lv1.setCacheColorHint(0);
		lv1.setOnItemClickListener(mmOnItemClick);
		lv1.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		lv2.setCacheColorHint(0);
		// getGrandezas uses adp1, lv1 and cgItems, so it must run after all three are set up.
		items = getGrandezas();
		adp2 = new DragNDropSimpleAdapter(c, items, R.layout.row_config_mm2, new String[] { "name" },
				new int[] { R.id.handler }, R.id.mm_config_ctv);
		// remove as posicoes vazias da lista
		Map<String, Object> mHot = new HashMap<String, Object>();
		mHot.put("name", "");
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).equals(mHot)) {
				items.remove(i--);
			}
		}
		if (!isHandset) {
			etGrandezas.setEnabled(false);
			etGrandezas.setFocusable(false);
			etGrandezas.setText("" + adp2.getCount());
		}
		etIA.setText(String.valueOf(AuxMemoriaMassa.valorIA));
		btApagar.setOnClickListener(mmOnClick);
		btGravar.setOnClickListener(mmOnClick);
		btLimpar.setOnClickListener(mmOnClick);
		btRestaurar.setOnClickListener(mmOnClick);
		// The section has to leave its inflated parent first, because a view that already has a
		// parent cannot be added to another group.
		rlConfig.removeView(mLayout);
		container.addView(mLayout);

		// Clears the pending MessageHandler entry once the section is on screen.
		MessageHandler.pollMessage();
	}

	/**
	 * Determina os parâmetros e grandezas a serem exibidos
	 * 
	 * @return lista de grandezas
	 */
	private ArrayList<Map<String, Object>> getGrandezas() {
		// Ten slots, where 0xFFFF marks a slot with no quantity.
		int[] grandezas = new int[] { AuxMemoriaMassa.byG1, AuxMemoriaMassa.byG2, AuxMemoriaMassa.byG3,
				AuxMemoriaMassa.byG4, AuxMemoriaMassa.byG5, AuxMemoriaMassa.byG6, AuxMemoriaMassa.byG7,
				AuxMemoriaMassa.byG8, AuxMemoriaMassa.byG9, AuxMemoriaMassa.byG10 };
		int size = grandezas.length;
		int aux;
		Map<String, Object> item = new HashMap<String, Object>();
		ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		for (int i = 0; i < size; i++) {
			item = new HashMap<String, Object>();
			if (grandezas[i] != 0xFFFF) {
				// RegisterToIndex is 1-based, so subtracting 1 gives the adp1 row: a result of 3
				// checks row 2. The row is marked both in the ListView and in cgItems so the two
				// stay in step.
				aux = mem.RegisterToIndex(grandezas[i]) - 1;
				item.put("name", adp1.getItem(aux));
				lv1.setItemChecked(aux, true);		
				cgItems.setItemStatus(aux, true);
			} else {
				item.put("name", "");
			}
			list.add(item);
		}
		return list;
	}

	/**
	 * Cria dialogo com as grandezas de memoria de massa a serem arrastadas
	 * 
	 * @param view View da tela
	 * @param okListener Listener para ok
	 * @return AlertDialog.Builder
	 */
	private AlertDialog.Builder mmCreateList(View view, KDialogListener okListener) {
		// An AlertDialog needs a view without a parent, and lv2 is reused across dialogs, so it is
		// detached from any earlier one.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		String message = context.getString(R.string.ordenar_grandezas);
		AlertDialog.Builder dialog = KDialog.buildOkCancelDialog(context, "", message, okListener, null);
		dialog.setView(view);
		return dialog;
	}

	/**
	 * Apaga a memoria de massa (chamado ao clicar em "Apagar")
	 */
	private void apagar() {
		String title = context.getString(R.string.aviso);
		String message = context.getString(R.string.apagar_memoria_confirmacao);
		KDialogListener yesListener = new KDialogListener() {
			public void onClick(DialogInterface d, int which) {
				MessageHandler.addMessage(context, R.string.carregando);
				Globais.TELA_CONFIGURACOES_MEMORIA_MASSA_APAGAR = true;
			}
		};
		KDialog.buildYesNoDialog(context, title, message, yesListener, null).show();
	}

	/**
	 * Volta a selecao de grandezas original
	 */
	private void restaurar() {
		// All checks and counter flags are cleared first, because getGrandezas only sets the
		// stored entries and leaves the rest as they were.
		for (int i = 0; i < lv1.getAdapter().getCount(); i++) {
			lv1.setItemChecked(i, false);
		}
		cgItems.clean();
		items = getGrandezas();
		etIA.setText(String.valueOf(AuxMemoriaMassa.valorIA));
		adp2 = new DragNDropSimpleAdapter(context, items, R.layout.row_config_mm2, new String[] { "name" },
				new int[] { R.id.handler }, R.id.mm_config_ctv);
		Map<String, Object> mHot = new HashMap<String, Object>();
		mHot.put("name", "");
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).equals(mHot)) {
				items.remove(i--);
			}
		}
		atualizarContadorGrandezas();
	}

	/**
	 * Limpa a selecao de grandezas
	 */
	private void limpar() {
		// Always removes index 0, because i returns to 0 after each pass. The loop empties the
		// same list object instead of replacing it, so adapters built on it see it empty.
		for (int i = 0; items.size() > 0; i++) {
			items.remove(i--);
		}
		for (int i = 0; i < lv1.getAdapter().getCount(); i++) {
			lv1.setItemChecked(i, false);
		}
		cgItems.clean();
		atualizarContadorGrandezas();
	}

	/**
	 * Grava as alteracoes feitas na memoria de massa (sera chamado ao clicar em "Gravar")
	 */
	private void gravar() {
		// Connection is checked again when the reorder dialog is confirmed, since the link can
		// drop while dialogs are open.
		if (conexaoValida()) {
			final KDialogListener gravarListener;
			KDialogListener yesListener;
			AlertDialog.Builder dialog;
			String ia = etIA.getText().toString();

			// Wraps the current items for the reorder dialog; the order after dragging is read
			// back from lv2's adapter.
			DragNDropSimpleAdapter mAdapter = new DragNDropSimpleAdapter(context, items, R.layout.row_config_mm2,
					new String[] { "name" }, new int[] { R.id.mm_config_ctv }, R.id.handler);
			lv2.setDragNDropAdapter(mAdapter);
			dialog = null;

			String title = context.getString(R.string.aviso);
			String message = context.getString(R.string.ia_zero);

			gravarListener = new KDialogListener() {
				public void onClick(DialogInterface d, int which) {
					if (conexaoValida()) {
						ListAdapter adp = lv2.getAdapter();
						int numero = 0;
						// All ten slots are written, and slots beyond the list length get 0xFFFF.
						// Each label must start with three digits: a label beginning "012" gives
						// 12, which IndexToRegister turns into a register code.
						for (int i = 0; i < 10; i++) {
							if (i >= adp.getCount()) {
								Globais.mmGrandezas[i] = 0xFFFF;
							} else {
								String texto = ((String) ((Map<String, Object>) adp.getItem(i)).get("name"))
										.substring(0, 3);
								numero = Integer.parseInt(texto);
								Globais.mmGrandezas[i] = mem.IndexToRegister(numero);
							}
						}
						MessageHandler.addMessage(context, R.string.carregando);
						Globais.TELA_CONFIGURACOES_MEMORIA_MASSA_GRAVAR = true;
					}
				}
			};

			yesListener = new KDialogListener() {
				public void onClick(DialogInterface d, int which) {
					AlertDialog.Builder dialog;
					dialog = mmCreateList(lv2, gravarListener);
					dialog.show();
				}
			};

			// Interval cases: empty or non-numeric shows an error; 0 asks for confirmation, and
			// only "yes" opens the reorder dialog; 1 to 540 opens it directly; values outside
			// 0–540 show an error and return before valorIA is set. For 0 and valid values,
			// valorIA is set once the dialog is shown, before the user confirms.
			if (ia.equals("")) {
				message = context.getString(R.string.ia_invalido);
				KDialog.showErrorDialog(context, message);
			} else {
				try {
					int iIA = Integer.parseInt(ia);
					if (iIA == 0) {
						dialog = KDialog.buildYesNoDialog(context, title, message, yesListener, null);
						dialog.show();
					} else if ((iIA < 0 || iIA > 540)) {
						message = context.getString(R.string.ia_invalido);
						KDialog.showErrorDialog(context, message);
						return;
					} else {
						dialog = mmCreateList(lv2, gravarListener);
						dialog.show();
					}
					Globais.valorIA = iIA;
				} catch (Exception e) {
					message = context.getString(R.string.ia_invalido);
					KDialog.showErrorDialog(context, message);
				}
			}
		}
	}

	/**
	 * Chamado automaticamente quando um listener reconhecer um evento ao clicar em um dos 4 botoes. Tipo
	 * de evento: click
	 */
	private View.OnClickListener mmOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.apagar_button:
				apagar();
				break;
			case R.id.restaurar_button:
				restaurar();
				break;
			case R.id.limpar_button:
				limpar();
				break;
			case R.id.gravar_button:
				gravar();
				break;
			}
		}
	};

	/**
	 * Chamado automaticamente quando um listener reconhecer um evento ao clicar em uma das grandezas Tipo de evento: click
	 */
	private AdapterView.OnItemClickListener mmOnItemClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
			// The clicked position is the lv1 row, which also indexes cgItems.
			boolean selecionado = cgItems.getItemStatus(position);
			boolean maximo = false;
			if (!selecionado) {
				// The limit of ten is checked against adp2's count. When the list is full, the row
				// that the ListView already checked is unchecked again after the warning.
				if (adp2.getCount() < 10) {
					Map<String, Object> item = new HashMap<String, Object>();
					item.put("name", adapter.getItemAtPosition(position));
					items.add(item);
					selecionado = true;
					maximo = false;
					cgItems.setItemStatus(position, selecionado);
				} else {
					maximo = true;
				}
			} else {
				Object[] objArray = items.toArray();
				Map<String, Object> object = new HashMap<String, Object>();
				object.put("name", adapter.getItemAtPosition(position));
				// Maps compare by content, so a new map with the same label locates the stored
				// entry.
				items.remove(Funcoes.findIndexOf(objArray, object));
				selecionado = false;
				cgItems.setItemStatus(position, selecionado);
			}
			if (maximo) {
				String title = context.getString(R.string.aviso);
				String message = context.getString(R.string.limite_grandezas);
				KDialog.buildOkDialog(context, title, message, null).show();
				lv1.setItemChecked(position, false);
			}
			atualizarContadorGrandezas();
		}
	};

	/**
	 * Trata a resposta do medidor sobre se as alteracoes foram salvas na memoria de massa com sucesso
	 * 
	 * @param sucesso true se acontecou, false caso contrario
	 */
	private void tratarRespostaAlteracao(boolean sucesso) {
		MessageHandler.pollMessage();
		// Success and failure come from which action arrived, not from an extra.
		int resource = (sucesso ? R.string.parametros_alterados_sucesso : R.string.erro_gravar_alteracoes);
		String message = context.getString(resource);
		KDialog.buildWarningDialog(context, message, null).show();
	}

	/**
	 * Trata a resposta do medidor sobre se a memoria de massa foi totalmente apagada com sucesso
	 * 
	 * @param sucesso true se foi apagada, false caso contrario
	 */
	private void tratarRespostaApagar(boolean sucesso) {
		MessageHandler.pollMessage();
		int resource = (sucesso ? R.string.apagar_memoria_sucesso : R.string.apagar_memoria_falha);
		String message = context.getString(resource);
		KDialog.buildWarningDialog(context, message, null).show();
	}

	/**
	 * Atualiza a quantidade de grandezas selecionadas atualmente
	 */
	private void atualizarContadorGrandezas() {
		if (!isHandset) {
			etGrandezas.setText("" + adp2.getCount());
		}
	}

	/**
	 * Verifica se ha conexao ativa
	 * 
	 * @return true se sim (conexao bluetooth esta ativa), false caso contrario
	 */
	private boolean conexaoValida() {
		boolean valida = true;
		// Shows the no-connection error itself, so callers only need the returned flag.
		if (!Conexao.isBluetoothAlive()) {
			valida = false;
			String message = context.getString(R.string.sem_conexao);
			KDialog.showErrorDialog(context, message);
		}
		return valida;
	}

	/**
	 * Classe que controla quais grandezas foram checadas
	 */
	class ContadorGrandezas {

		/**
		 * One flag per quantity row; itemsCount holds how many are true.
		 */
		private boolean[] items;
		private int itemsCount = 0;

		public ContadorGrandezas(int count) {
			items = new boolean[count];
			Arrays.fill(items, false);
		}

		public int getItemsCount() {
			return itemsCount;
		}

		/**
		 * Returns false and changes nothing when a selection would exceed ten or when unselecting
		 * with a count of zero. Setting the same status twice counts once: with a count of 3,
		 * set(5, true) twice leaves 4.
		 */
		public boolean setItemStatus(int index, boolean status) {
			boolean ok = true, estouroGrandezas, vazamentoGrandezas, estouroBuffer = getEstouro(index);

			estouroGrandezas = (itemsCount >= 10) && status;
			vazamentoGrandezas = (itemsCount <= 0) && !status;

			if (estouroGrandezas || vazamentoGrandezas || estouroBuffer) {
				ok = false;
			} else {
				if (items[index] != status) {
					items[index] = status;
					itemsCount += (status ? 1 : -1);
				}
			}
			return ok;
		}

		/**
		 * Returns setItemStatus's accepted flag, not the new selection state.
		 */
		public boolean toggle(int index) {
			boolean status = false, estouro = getEstouro(index);
			if (!estouro) {
				status = items[index];
				if (!status)
					status = true;
				else
					status = false;
				status = setItemStatus(index, status);
			}
			return status;
		}

		public boolean getItemStatus(int index) {
			boolean estouro = getEstouro(index), status = false;
			status = estouro ? false : items[index];
			return status;
		}

		/**
		 * Fills selected rows in ascending order and pads with -1; rows 2 and 7 give [2, 7, -1,
		 * ...]. The ten-item cap in setItemStatus keeps l within the array.
		 */
		public int[] getSelectedIndexes() {
			int[] selectedIndexes = new int[10];
			Arrays.fill(selectedIndexes, -1);
			if (itemsCount > 0) {
				int l = 0;
				for (int i = 0; i < items.length; i++) {
					if (items[i]) {
						selectedIndexes[l++] = i;
					}
				}
			}
			return selectedIndexes;
		}

		public void clean() {
			itemsCount = 0;
			Arrays.fill(items, false);
		}

		private boolean getEstouro(int index) {
			return index > items.length;
		}
	}

	/**
	 * Recebe notificacao de quando os dados de memoria de massa foram lidos, gravados ou apagados
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each _SUCESSO broadcast runs instanciarViews, which inflates a fresh layout and adds
			// its section to the container.
			String rec = intent.getAction();
			if (rec.equals("br.com.pelnovel.krondroid.activities.ConfiguracoesActivity_MM_MASSA_SUCESSO"))
				instanciarViews();
			else if (rec.equals("br.com.pelnovel.krondroid.activities.ConfiguracoesActivity_MM_MASSA_GRAVAR"))
				tratarRespostaAlteracao(true);
			else if (rec.equals("br.com.pelnovel.krondroid.activities.ConfiguracoesActivity_MM_MASSA_FALHA"))
				tratarRespostaAlteracao(false);
			else if (rec.equals("br.com.pelnovel.krondroid.activities.ConfiguracoesActivity_MM_MASSA_APAGAR")) {
				// A missing extra counts as a failed erase.
				boolean sucesso = intent.getBooleanExtra("sucesso", false);
				tratarRespostaApagar(sucesso);
			}
		}
	};
}
