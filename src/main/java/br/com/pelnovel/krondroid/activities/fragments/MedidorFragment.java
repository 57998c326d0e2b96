/*
 * Shows values received by broadcast as up to 14 tables that the user places in a grid of 1, 2, 6
 * or 9 panels, chosen by which rows and panels the inflated layout contains. Options-menu items
 * add a table to the first empty panel. Touching a table lifts it into the root container, the
 * container's listener drags it, and on release it lands in the panel under the finger or is
 * discarded, which shows its menu item again. A receiver registered in resume and unregistered in
 * pause feeds each table three value rows by index. One index per table kind is shared by ct,
 * botoesID, botoesEnabled, getButtonByIndex and the layouts saved through PainelBD.
 */
package br.com.pelnovel.krondroid.activities.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnShowListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import br.com.pelnovel.R;
import br.com.pelnovel.krondroid.components.CustomTable;
import br.com.pelnovel.krondroid.controle.PainelBD;
import br.com.pelnovel.krondroid.model.Medidor;
import br.com.pelnovel.krondroid.model.Painel;
import br.com.pelnovel.krondroid.util.Globais;
import br.com.pelnovel.krondroid.util.InstantaneosTexts;
import br.com.pelnovel.krondroid.util.KDialog;
import br.com.pelnovel.krondroid.util.KDialogListener;
import br.com.pelnovel.krondroid.util.KLog;

import java.util.ArrayList;
import java.util.Locale;

public class MedidorFragment extends KFragment
		implements OnTouchListener
{
	private static final String TAG = "MedidorFragment";
	private static final int LAYOUT = R.layout.fragment_medidor;

	// All views need an id
	public static int[]				botoesID	= new int[14];
	/**
	 * Both arrays are static and indexed like ct and getButtonByIndex; botoesEnabled[i] is true
	 * while table i is on screen, and botoesID[i] is the view id that lets removeChildFrom and
	 * saveUserConfig map a view back to its index.
	 */
	public static boolean[]			botoesEnabled	= new boolean[14];

	private Activity		activity				= null;
	private View			selectedItem			= null;
	/**
	 * Set on the first drag move and never cleared here, so the width and height of the first
	 * dragged table are reused for later drags.
	 */
	private boolean			hasTakenMeasures		= false;
	/**
	 * Set when a table gets ACTION_DOWN; the container listener ignores all events unless it is
	 * set.
	 */
	private boolean			touchFlag				= false;

	// Auxiliar variables to get the correct floating view
	private int selectedItemWidth;
	private int selectedItemHeight;

	// Container layouts
	private ViewGroup	containerRow1;
	private ViewGroup	containerRow2;
	private ViewGroup	containerRow3;
	/**
	 * Slot 0 is unused; slots 1 to the panel count hold the panel views found by
	 * getNumberOfPanels.
	 */
	private ViewGroup[]	panel					= new ViewGroup[10];
	private ViewGroup	container;
	private LinearLayout	llTrash;

	private PainelBD						ihmPanelBusiness;

	// Menu button items
	private Menu		mainMenu;
	private MenuItem	miTensaoFF, miTensaoFN, miTrifasico1, miTrifasico2, miCorrente,
						miPotenciaAtiva, miPotenciaReativa, miPotenciaAparente, miFatorPotencia,
						miFrequencia, miThdTensao, miThdCorrente, miThdAgrupamentoTensao,
						miThdAgrupamentoCorrente;

	/**
	 * Holds the last table created for each index; atualizarTela skips any index whose slot is
	 * still null.
	 */
	private CustomTable[]				ct						= new CustomTable[14];

	/**
	 * Set by getNumberOfPanels to one of the four constants below and read by the fall-through
	 * switches.
	 */
	private int 						SCREEN_SIZE				= 0;
	private final int					SCREEN_SMALL			= 500;
	private final int					SCREEN_NORMAL			= 501;
	private final int					SCREEN_LARGE			= 502;
	private final int					SCREEN_XLARGE			= 503;

	/**
	 * Slot 0 of each of these four arrays holds the panel count, and slots 1 to that count hold
	 * each panel's edges in root coordinates once getLocations has run.
	 */
	private int[]						PANEL_LEFT				= new int[10];
	private int[]						PANEL_TOP				= new int[10];
	private int[]						PANEL_RIGHT				= new int[10];
	private int[]						PANEL_BOTTOM			= new int[10];

	/**
	 * True until the first options-menu selection triggers getLocations, which needs views that
	 * have already been laid out.
	 */
	private boolean						locations				= true;
	/**
	 * Cleared while tableControl creates and places a table, and set again afterwards.
	 */
	private boolean						allowTable				= true;
	/**
	 * Starts at -1 so the first setButtonsByTL call always sees a change.
	 */
	private int							lastTL					= -1;

	// Screen areas
	private int			mostLeft, mostTop, mostRight, mostBottom;
	/**
	 * Filled by getLocations; only the rows that exist in the current layout are measured.
	 */
	private int			ROW1_TOP, ROW1_BOTTOM;
	private int			ROW2_TOP, ROW2_BOTTOM;
	private int			ROW3_TOP, ROW3_BOTTOM;
	// Last position of the drag
	private int			dropX, dropY;

	// The layout parameters used when attaching the table to the screen
	private LayoutParams panelParameters;

	/**
	 * Passes the string array of a matching broadcast to atualizarTela.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equals("br.com.pelnovel.krondroid.activities.Medidor"))
			{
				atualizarTela(intent.getStringArrayExtra("dadoParaAtualizacao"));
			}
		}
	};

	/** Used to create instances of MedidorFragment */
	public static MedidorFragment newInstance()
	{
		// Stores the tag and the layout resource id in the argument bundle.
		MedidorFragment fragment = new MedidorFragment();
		Bundle arguments = new Bundle();
		arguments.putString("ArgumentTag", TAG + " ");
		arguments.putInt("ArgumentLayout", LAYOUT);
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		// Clearing before inflating keeps items added by the hosting activity from showing next to
		// this fragment's items.
		menu.clear();
		inflater.inflate(R.menu.menu_medidor, menu);
		mainMenu = menu;

		miTensaoFF = menu.findItem(R.id.medidor_tensao_ff);
		miTensaoFN = menu.findItem(R.id.medidor_tensao_fn);
		miTrifasico1 = menu.findItem(R.id.medidor_trifasico1);
		miTrifasico2 = menu.findItem(R.id.medidor_trifasico2);
		miCorrente = menu.findItem(R.id.medidor_corrente);
		miFatorPotencia = menu.findItem(R.id.medidor_fator_potencia);
		miPotenciaAtiva = menu.findItem(R.id.medidor_potencia_ativa);
		miPotenciaReativa = menu.findItem(R.id.medidor_potencia_reativa);
		miPotenciaAparente = menu.findItem(R.id.medidor_potencia_aparente);
		miFrequencia = menu.findItem(R.id.medidor_frequencia);
		miThdTensao = menu.findItem(R.id.medidor_thd_tensao);
		miThdCorrente = menu.findItem(R.id.medidor_thd_corrente);
		miThdAgrupamentoTensao = menu.findItem(R.id.medidor_thd_agrupamento_tensao);
		miThdAgrupamentoCorrente = menu.findItem(R.id.medidor_thd_agrupamento_corrente);

		// New menu items start with default state, so lastTL is reset to force setButtonsByTL to
		// reapply the enable flags and titles.
		lastTL = -1;
		setButtonsByTL();
	}

	@Override
	protected void init()
	{
		Globais.TELA_MEDIDOR = true;
		activity = this.getActivity();
		this.setHasOptionsMenu(true);
	}

	@Override
	protected void instanceViews(View v)
	{
		// One shared parameter object, filling the panel with a 2-pixel margin and centering; used
		// for every table placed in a panel.
		int panelMargin = 2;
		panelParameters = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		panelParameters.setMargins(panelMargin, panelMargin, panelMargin, panelMargin);
		panelParameters.addRule(RelativeLayout.CENTER_IN_PARENT);

		ihmPanelBusiness = new PainelBD(activity);

		llTrash = (LinearLayout) v.findViewById(R.id.ll_trash);
		// INVISIBLE rather than GONE keeps the trash bar in the layout, so getLocations can read
		// its height before hiding it.
		llTrash.setVisibility(View.INVISIBLE);
		container = (ViewGroup) v.findViewById(R.id.container);
		container.setOnTouchListener(containerOnTouchListener);

		// Finds the panels available on this layout
		getNumberOfPanels(v);

		// Sets base values for all table buttons
		for (int i = 0; i < botoesEnabled.length; i++)
		{
			botoesEnabled[i] = false;
			// Gives each index a distinct id: index 0 gets (0+3)*17 = 51 and index 13 gets 16*17 =
			// 272.
			botoesID[i] = (i+3)*17;
		}
	}

	@Override
	protected void resume()
	{
		// Paired with the unregister call in pause, so broadcasts reach the tables only while the
		// fragment is resumed.
		registerBroadcasts();
		if (mainMenu != null)
		{
			// The menu items exist only after onCreateOptionsMenu, and setButtonsByTL dereferences
			// them.
			setButtonsByTL();
		}
	}

	@Override
	protected void pause()
	{
		activity.unregisterReceiver(mReceiver);
	}

	@Override
	protected void destroy()
	{
		Globais.TELA_MEDIDOR = false;
	}

	/**
	 * Chooses TL as 0 in demo mode, or Medidor.TL otherwise. Only when TL differs from lastTL does
	 * it empty every panel and reset the menu items, then apply the per-TL restrictions.
	 */
	private void setButtonsByTL()
	{
		int TL;

		if (Globais.demo)
		{
			TL = 0;
		}
		else
		{
			TL = Medidor.TL;
		}

		if (lastTL != TL)
		{
			// PANEL_BOTTOM[0] holds the panel count set by getNumberOfPanels.
			int nOfPanels = PANEL_BOTTOM[0];

			// Remove all children from panels
			for (int i = 1; i <= nOfPanels; i++)
			{
				if (panel[i].getChildCount() > 0)
				{
					// removeChildFrom also shows the removed table's menu item again and clears
					// its enabled flag.
					removeChildFrom(panel[i]);
				}
			}

			lastTL = TL;
			// All four items are re-enabled and retitled first, so a change from one TL to another
			// leaves no restriction from the earlier value.
			miTensaoFF.setEnabled(true);
			miTensaoFN.setEnabled(true);
			miTrifasico1.setEnabled(true);
			miTrifasico2.setEnabled(true);
			miTrifasico1.setTitle(R.string.trifasico1);
			miTrifasico2.setTitle(R.string.trifasico2);
			// TL 1 disables the phase-to-phase item and retitles both three-phase items; TL 2
			// disables that item and both three-phase items; TL 48 or 49 disables the
			// phase-to-neutral item; any other TL keeps all items enabled.
			if (TL == 1)
			{
				miTensaoFF.setEnabled(false);
				miTrifasico1.setTitle(R.string.totais1);
				miTrifasico2.setTitle(R.string.totais2);
			}
			else if (TL == 2)
			{
				miTensaoFF.setEnabled(false);
				miTrifasico1.setEnabled(false);
				miTrifasico2.setEnabled(false);
			}
			else if (TL == 48 || TL == 49)
			{
				miTensaoFN.setEnabled(false);
			}
		}
	}

	/**
	 * Decides the screen size from which container rows and panels the inflated layout contains.
	 * It stores the panel count in slot 0 of the four PANEL_ edge arrays and returns it.
	 */
	private int getNumberOfPanels(View v)
	{
		int nOfPanels;

		// The order of controls here is intentional
		// DO NOT CHANGE
		containerRow1 = (ViewGroup) v.findViewById(R.id.container_row1);
		containerRow2 = (ViewGroup) v.findViewById(R.id.container_row2);

		if (containerRow2 == null)
		{
			SCREEN_SIZE = SCREEN_NORMAL;
			nOfPanels = 2;
		}
		else
		{
			containerRow3 = (ViewGroup) v.findViewById(R.id.container_row3);
			if (containerRow3 == null)
			{
				SCREEN_SIZE = SCREEN_LARGE;
				nOfPanels = 6;
			}
			else
			{
				SCREEN_SIZE = SCREEN_XLARGE;
				nOfPanels = 9;
			}
		}

		panel[1] = (ViewGroup) v.findViewById(R.id.panel1);
		panel[2] = (ViewGroup) v.findViewById(R.id.panel2);

		// A missing panel2 overrides the row checks: with row1 only and no panel2, the size
		// becomes SMALL with a single panel.
		if (panel[2] == null)
		{
			SCREEN_SIZE = SCREEN_SMALL;
			nOfPanels = 1;
		}

		/*
		 * O botão panel 1 precisa estar sempre preenchido.
		 * Se todos os quadros estiverem com botões,
		 * ele substitui a que estiver nele.
		 */
		switch (SCREEN_SIZE)
		{
			// The cases fall through, so XLARGE looks up panels 9 to 3 and LARGE looks up 6 to 3,
			// while panels 1 and 2 were already looked up above.
			case SCREEN_XLARGE:
				panel[9] = (ViewGroup) v.findViewById(R.id.panel9);
				panel[8] = (ViewGroup) v.findViewById(R.id.panel8);
				panel[7] = (ViewGroup) v.findViewById(R.id.panel7);
			case SCREEN_LARGE:
				panel[6] = (ViewGroup) v.findViewById(R.id.panel6);
				panel[5] = (ViewGroup) v.findViewById(R.id.panel5);
				panel[4] = (ViewGroup) v.findViewById(R.id.panel4);
				panel[3] = (ViewGroup) v.findViewById(R.id.panel3);
			case SCREEN_NORMAL:
			case SCREEN_SMALL:
				break;
		}

		// For example, a layout with row2 but no row3 stores 6 in all four slot-0 entries.
		PANEL_LEFT[0] = PANEL_TOP[0] = PANEL_RIGHT[0] = PANEL_BOTTOM[0] = nOfPanels;
		return nOfPanels;
	}

	/**
	 * Measures rows and panels in root coordinates and sets the drop area bounds; the views must
	 * already be laid out, so it runs on the first options-menu selection.
	 */
	private void getLocations()
	{
		try
		{
			boolean mostBottomUnset = true;

			// The cases fall through so that every row present gets measured. mostBottomUnset makes
			// mostBottom come from the lowest existing row, because the first case reached is the
			// largest layout.
			switch (SCREEN_SIZE)
			{
				case SCREEN_XLARGE:
					ROW3_TOP = Globais.getRelativeTop(containerRow3);
					ROW3_BOTTOM = ROW3_TOP + containerRow3.getHeight();
					if (mostBottomUnset)
					{
						mostBottom = ROW3_BOTTOM;
						mostBottomUnset = false;
					}
				case SCREEN_LARGE:
					ROW2_TOP = Globais.getRelativeTop(containerRow2);
					ROW2_BOTTOM = ROW2_TOP + containerRow2.getHeight();
					if (mostBottomUnset)
					{
						mostBottom = ROW2_BOTTOM;
						mostBottomUnset = false;
					}
				case SCREEN_NORMAL:
				case SCREEN_SMALL:
					ROW1_TOP = Globais.getRelativeTop(containerRow1);
					ROW1_BOTTOM = ROW1_TOP + containerRow1.getHeight();
					if (mostBottomUnset)
					{
						mostBottom = ROW1_BOTTOM;
					}
				break;
			}

			// Counts down from the panel count read from slot 0; slot 0 itself is never
			// overwritten here.
			for (int pos = PANEL_LEFT[0]; pos > 0; pos--)
			{
				PANEL_LEFT[pos] = Globais.getRelativeLeft(panel[pos]);
				PANEL_TOP[pos] = Globais.getRelativeTop(panel[pos]);
				PANEL_RIGHT[pos] = PANEL_LEFT[pos] + panel[pos].getWidth();
				PANEL_BOTTOM[pos] = PANEL_TOP[pos] + panel[pos].getHeight();
			}

			// The drop area runs from the top-left of panel 1 to the right edge of the last panel
			// and the bottom of the lowest row.
			mostLeft = PANEL_LEFT[1];
			mostTop = PANEL_TOP[1];
			mostRight = PANEL_RIGHT[PANEL_RIGHT[0]];

			// The trash bar's height is taken off mostBottom, so a drop within that strip falls
			// below mostBottom and goes to the trash branch of addViewFromScreen.
			int llTrashHeight = llTrash.getHeight();
			mostBottom -= llTrashHeight;
			llTrash.setVisibility(View.GONE);
		}
		catch (Exception e)
		{
			// Any exception only gets logged, and every field not yet assigned keeps its earlier
			// value.
			KLog.e(TAG + " getLocations()", e.getMessage());
		}
	}

	/**
	 * Hides menu item i. If table i is not on screen, it creates the table and places it with
	 * addViewFromList, then marks it enabled. Errors are logged and dropped.
	 */
	private void tableControl(int i)
	{
		try
		{
			// "Desabilita" o botão na ActionBar
			getButtonByIndex(i).setVisible(false);

			if (allowTable)
			{
				allowTable = false;
				if (!botoesEnabled[i])
				{
					createCustomTable(i, botoesID[i]);
					if (ct[i] != null)
					{
						// createCustomTable leaves ct[i] unchanged when the constructor throws, so
						// this check guards against that case only when the slot was still null.
						addViewFromList(ct[i]);
					}
				}
				botoesEnabled[i] = true;
				allowTable = true;
			}
		}
		catch (Exception e)
		{
			KLog.e(TAG + " tableControl()", e.getMessage());
		}
	}

	/**
	 * Builds table i with its title and id, fills all three rows with "..." until a broadcast
	 * arrives, and stores it in ct[i]. The table is also returned, or null on failure.
	 */
	private View createCustomTable(int i, int id)
	{
		View table = null;

		try
		{
			String titulo = InstantaneosTexts.getTitulo(i, activity);
			ct[i] = new CustomTable(activity, titulo, id);
			ct[i].setRowsText("...", "...", "...");
			// Makes the fragment's onTouch start a drag whenever this table is touched.
			ct[i].setOnTouchListener(this);

			table = ct[i];
		}
		catch (Exception e)
		{
			KLog.e(TAG + " createCustomTable()", e.getMessage());
		}

		return table;
	}

	/**
	 * Adds the view to the first empty panel in order 1 to count. When all are full, panel 1's
	 * table is removed, which restores its menu item, and the new view takes its place; with 6
	 * panels all full, a seventh table replaces the one in panel 1.
	 */
	private void addViewFromList(View v)
	{
		try
		{
			// percorre todos os quadros
			for (int pos = 1; pos <= PANEL_LEFT[0]; pos++)
			{
				if (panel[pos].getChildCount() == 0)
				{
					panel[pos].addView(v, panelParameters);
					return;
				}
				else
				{
					// Reached only when the last panel is also full.
					if (pos == PANEL_LEFT[0])
					{
						removeChildFrom(panel[1]);
						panel[1].addView(v, panelParameters);
					}
				}
			}
		}
		catch (Exception e)
		{
			KLog.e(TAG + " addViewFromList()", e.getMessage());
		}
	}

	/**
	 * Finishes a drag at root coordinates (x, y). The view always leaves its current parent first,
	 * then goes into the panel under the point, replacing that panel's table, or, outside the drop
	 * area or away from any panel, is dropped and its menu item shown again.
	 */
	private void addViewFromScreen(int x, int y, View v)
	{
		try
		{
			ViewGroup painelOrigem = (ViewGroup) v.getParent();
			ViewGroup painelDestino = findPanelByPosition(x, y);

			// Remove da origem
			if (painelOrigem != null)
			{
				// While dragging, the parent is the root container, where onTouch moved the table.
				painelOrigem.removeView(v);
			}

			// For example, with mostBottom 700, a drop at y 720 over the trash bar takes this
			// branch, so the view is not re-added anywhere.
			if (x < mostLeft ||
					x > mostRight ||
					y < mostTop ||
					y > mostBottom ||
					painelDestino == null) // BEGIN confirm if it was dropped on in trash
			{
				int id = v.getId();

				for (int i = 0; i < MedidorFragment.botoesID.length; i++)
				{
					if (id == MedidorFragment.botoesID[i])
					{
						getButtonByIndex(i).setVisible(true);
						MedidorFragment.botoesEnabled[i] = false;
						return;
					}
				}
			} // END confirm if it was dropped on in trash
			else
			{
				// The table already in the target panel is removed and its menu item restored
				// before the dragged one goes in.
				removeChildFrom(painelDestino);
				painelDestino.addView(v, panelParameters);
				((CustomTable) v).setColumnStretchable(0, true);
			}
		}
		catch (Exception e)
		{
			KLog.e(TAG + " addViewFromScreen()", e.getMessage());
		}
	}

	/**
	 * Returns the panel whose rectangle contains the point, with left and top inclusive and right
	 * and bottom exclusive; a point between panels gives null. Panels are scanned from the highest
	 * index down.
	 */
	private ViewGroup findPanelByPosition(int x, int y)
	{
		ViewGroup vg = null;
		try
		{
			for (int pos = PANEL_LEFT[0]; pos > 0; pos--)
			{
				if (x >= PANEL_LEFT[pos] &&
						x <  PANEL_RIGHT[pos] &&
						y >= PANEL_TOP[pos] &&
						y <  PANEL_BOTTOM[pos])
				{
					vg = panel[pos];
					return vg;
				}
			}
		}
		catch (Exception e)
		{
			KLog.e(TAG + " findPanelByPosition()", e.getMessage());
		}

		return vg;
	}

	/**
	 * Looks up the table ids in index order and removes only the first one found in the panel. It
	 * restores that index's menu item and clears its enabled flag; an empty panel is left
	 * unchanged.
	 */
	private void removeChildFrom(ViewGroup vg)
	{
		try
		{
			if (vg.getChildCount() != 0)
			{
				for (int pos = 0; pos < MedidorFragment.botoesID.length; pos++)
				{
					View v = vg.findViewById(MedidorFragment.botoesID[pos]);
					if (v != null)
					{
						vg.removeView(v);
						getButtonByIndex(pos).setVisible(true);
						MedidorFragment.botoesEnabled[pos] = false;
						return;
					}
				}
			}
		}
		catch (Exception e)
		{
			KLog.e(TAG + " removeChildFrom()", e.getMessage());
		}
	}

	/**
	 * Builds a 10-entry array where entry i holds the index of the table in panel i as text, or
	 * "-1" for a panel that is absent or empty, and entry 0 stays null. It stores the array under
	 * the given name through PainelBD and reports success or failure in a dialog.
	 */
	private void saveUserConfig(String configName)
	{
		String[] panelOrg = new String[10];

		Painel ihmPanelConfigTO = new Painel();

		for (int i = 1; i <= 9; i++)
		{
			if (panel[i] != null && panel[i].getChildCount() > 0)
			{
				for (int pos = 0; pos < MedidorFragment.botoesID.length; pos++)
				{
					View v = panel[i].findViewById(MedidorFragment.botoesID[pos]);
					if (v != null)
					{
						// For example, panel 1 holding table 4 with panel 2 empty gives entries
						// "4" and "-1" at positions 1 and 2.
						panelOrg[i] = "" + pos;
						break;
					}
				}
			}
			else
			{
				panelOrg[i] = "-1";
			}
		}

		ihmPanelConfigTO.setPanelConfig(panelOrg);
		ihmPanelConfigTO.setPanelName(configName);

		boolean sucesso = ihmPanelBusiness.insertWSParameter(ihmPanelConfigTO);
		String title = getString(R.string.configuracao_tela);
		String message = getString((sucesso) ? R.string.configuracao_tela_salvar_sucesso
											 : R.string.configuracao_tela_salvar_falha);

		KDialog.buildOkDialog(activity, title, message, null).show();
	}

	/**
	 * Reverses saveUserConfig. It parses entries 1 onward, treating "" and "-1" as -1, empties
	 * every panel, then creates each saved table in its saved panel and marks its menu item hidden
	 * and its index enabled.
	 */
	private void loadUserConfig(String[] panelTables)
	{
		try
		{
			int[] tabelas = new int[panelTables.length];
			for (int i = 1; i < panelTables.length; i++)
			{
				try
				{
					// A failed parse is logged, and that slot keeps the int array's default of 0.
					tabelas[i] = (panelTables[i].equals("") || panelTables[i].equals("-1")) ? -1
							: Integer.valueOf(panelTables[i]);
				}
				catch (Exception ex)
				{
					KLog.e(TAG + " loadUserConfig()", "ErrorWhileParsing: " + ex.getMessage());
				}
			}

			int nOfPanels = PANEL_BOTTOM[0];
			// Remove all children from panels
			for (int i = 1; i <= nOfPanels; i++)
			{
				// Clearing all panels first restores the menu items of tables being replaced
				// before the saved ones hide theirs again.
				removeChildFrom(panel[i]);
			}

			// Adiciona novos componentes
			for (int i = 1; i <= nOfPanels; i++)
			{
				if (tabelas[i] >= 0)
				{
					int k = tabelas[i];
					getButtonByIndex(k).setVisible(false);
					MedidorFragment.botoesEnabled[k] = true;
					createCustomTable(k, MedidorFragment.botoesID[k]);

					if (ct[k] != null)
					{
						panel[i].addView(ct[k], panelParameters);
					}
				}
			}
		}
		catch (Exception e)
		{
			KLog.e(TAG + " loadUserConfig()", e.getMessage());
		}
	}

	/**
	 * Lists the saved layouts by name; tapping one loads the layout at the same position in the
	 * list.
	 */
	private Builder createOptionsList(final ArrayList<Painel> panelArrayList)
	{
		Builder dialog = new Builder(activity);
		String[] items = new String[panelArrayList.size()];

		KDialogListener itemsListener = new KDialogListener()
		{
			public void onClick(DialogInterface d, int i)
			{
				loadUserConfig(panelArrayList.get(i).getPanelConfig());
			}
		};

		for (int i = 0; i < panelArrayList.size(); i++)
		{
			Painel pl = panelArrayList.get(i);
			items[i] = pl.getPanelName();
		}

		dialog.setItems(items, itemsListener);

		return dialog;
	}

	/**
	 * Starts a drag. On ACTION_DOWN the table leaves its panel and goes into the root container
	 * with margins equal to its root-relative position, so it stays on the same spot, and becomes
	 * selectedItem.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{

		switch (event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
			{
				// Desativa o "ellipse"
				((CustomTable)v).setColumnStretchable(0, false);

				touchFlag = true;
				// Guarda a distância do item ao topo e à esquerda
				int distLeft = Globais.getRelativeLeft(v);
				int distTop = Globais.getRelativeTop(v);
				// Cria nova referência para LP e acha pai
				ViewGroup parent = (ViewGroup) v.getParent();
				// Remove a partir do pai e adiciona no container geral
				if(parent != null)
					parent.removeView(v);
				// Cria novo LP e adiciona as margens
				MarginLayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				// These margins keep the view at its earlier on-screen spot, because the container
				// is the root these distances are measured against.
				params.setMargins(distLeft, distTop, 0, 0);
				v.setLayoutParams(params);
				// Seta o novo LP e adiciona ao container
				container.addView(v);

				// Guarda o item que está sendo movido
				selectedItem = v;

			}
			break;

			case MotionEvent.ACTION_CANCEL:
				KLog.w(TAG + " onTouch()", "um evento passou pelo cancel!");
				break;

			case MotionEvent.ACTION_UP:

				selectedItem = null;
				touchFlag = false;
				break;

			default:
				break;
		}
		// Returning false leaves the gesture unconsumed by the table, so with touchFlag set the
		// container listener takes over the drag.
		return false;
	}

	/**
	 * Maps a table index to its menu item; index 13 is the power-factor item, and any index
	 * outside 0 to 13 gives null.
	 */
	private MenuItem getButtonByIndex(int index)
	{
		MenuItem returned;
		switch (index)
		{
			case 0:
				returned = miTensaoFF;
				break;
			case 1:
				returned = miTensaoFN;
				break;
			case 2:
				returned = miTrifasico1;
				break;
			case 3:
				returned = miTrifasico2;
				break;
			case 4:
				returned = miCorrente;
				break;
			case 5:
				returned = miPotenciaAtiva;
				break;
			case 6:
				returned = miPotenciaReativa;
				break;
			case 7:
				returned = miPotenciaAparente;
				break;
			case 8:
				returned = miFrequencia;
				break;
			case 9:
				returned = miThdTensao;
				break;
			case 10:
				returned = miThdCorrente;
				break;
			case 11:
				returned = miThdAgrupamentoTensao;
				break;
			case 12:
				returned = miThdAgrupamentoCorrente;
				break;
			case 13:
				returned = miFatorPotencia;
				break;
			default:
				returned = null;
				break;
		}

		return returned;
	}

	/**
	 * Offers saving or loading a layout, with a neutral button that just closes the dialog.
	 */
	private void configurarTela()
	{
		String title = getString(R.string.configuracao_tela);
		String message = getString(R.string.escolher_acao);

		String yesButton = getString(R.string.salvar);
		String noButton = getString(R.string.carregar);
		String cancelButton = getString(R.string.cancelar);

		KDialogListener yesListener = new KDialogListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				salvarTela();
			}
		};
		KDialogListener noListener = new KDialogListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				carregarTela();
			}
		};
		Builder dialog = KDialog.buildTwoOptionDialog(activity, title, message, yesButton, yesListener, noButton, noListener);
		dialog.setNeutralButton(cancelButton, null);
		dialog.setCancelable(true);
		dialog.show();
	}

	/**
	 * Warns when no panel holds a table. Otherwise it asks for a name, filling in the default
	 * text, and saves only if the name does not match, ignoring case, any name already stored.
	 */
	private void salvarTela()
	{
		boolean screenHasTables = false;

		// Panels are checked from 1 to the panel count read from PANEL_LEFT[0].
		for (int i = 1; i <= PANEL_LEFT[0]; i++)
		{
			if (panel[i].getChildCount() > 0)
			{
				screenHasTables = true;
			}
		}
		if (!screenHasTables)
		{
			String title = getString(R.string.aviso);
			String message = getString(R.string.configuracoes_tela_sem_tela);

			KDialog.buildOkDialog(activity, title, message, null).show();
		}
		else
		{
			String title = getString(R.string.configuracao_tela_salvar);
			String message = getString(R.string.configuracao_tela_nome);

			String okButton = getString(R.string.salvar);
			String cancelButton = getString(R.string.cancelar);

			final EditText input = new EditText(activity);
			input.setText("KRON MULTK-NG");
			input.selectAll();

			ArrayList<Painel> pArrayList = ihmPanelBusiness.getAllWSParameters();
			final String[] invalidNames = new String[pArrayList.size()];

			for (int i = 0; i < invalidNames.length; i++)
			{
				invalidNames[i] = pArrayList.get(i).getPanelName();
			}

			KDialogListener yesListener = new KDialogListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					String fileName = input.getText().toString();
					boolean validName = true;

					// A blank field falls back to the same default name shown when the dialog
					// opened.
					if (fileName.equals("")) // If the user left the field blank, set it back
					{
						fileName = "KRON MULTK-NG";
					}

					// Both sides are lower-cased with Locale.US, so "Kron" and "KRON" count as the
					// same name whatever the device locale.
					String currentFilename = fileName.toLowerCase(Locale.US);

					for (String invalidName : invalidNames)
					{
						invalidName = invalidName.toLowerCase(Locale.US);
						if (currentFilename.equals(invalidName))
						{
							String message = getString(R.string.configuracao_tela_nome_invalido);
							KDialogListener okListener = new KDialogListener()
							{
								@Override
								public void onClick(DialogInterface d, int i)
								{
									// Confirming the warning reopens the save dialog so another
									// name can be entered.
									salvarTela();
								}
							};

							KDialog.buildWarningDialog(activity, message, okListener).show();
							validName = false;
							break;
						}
					}

					if (validName)
					{
						saveUserConfig(fileName);
					}
				}
			};

			Builder inputDialog = KDialog.buildTwoOptionDialog(activity, title, message, okButton, yesListener, cancelButton, null);
			inputDialog.setView(input);
			inputDialog.show();
		}
	}

	/**
	 * Shows the saved layouts for loading, and a long press offers to delete one. When none are
	 * saved, it offers to save the current layout instead.
	 */
	private void carregarTela()
	{
		final ArrayList<Painel> panelArrayList = ihmPanelBusiness.getAllWSParameters();
		if (panelArrayList.size() > 0)
		{
			Builder loadDialog = createOptionsList(panelArrayList);
			if (loadDialog != null)
			{
				final AlertDialog ad = loadDialog.create();
				// The dialog's ListView is reached in onShow, so the long-click listener is
				// attached there.
				ad.setOnShowListener(new OnShowListener()
				{
					@Override
					public void onShow(DialogInterface dialog)
					{
						ListView lv = ad.getListView();
						lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
						{
							@Override
							public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
							{
								final Painel pl = panelArrayList.get(position);
								String name = pl.getPanelName();

								String title = getString(R.string.confirmacao);
								String message = getString(R.string.configuracao_tela_apagar) + " \"" + name + "\"?";

								KDialogListener yesListener = new KDialogListener()
								{
									@Override
									public void onClick(DialogInterface d, int i)
									{
										KDialogListener okListener = new KDialogListener()
										{
											@Override
											public void onClick(DialogInterface d, int i)
											{
												// After the delete result is confirmed, the list
												// dialog closes and carregarTela reopens it from a
												// fresh query, so the deleted entry is gone.
												ad.dismiss();
												carregarTela();
											}
										};
										boolean sucesso = ihmPanelBusiness.removeWSParameter(pl);
										String s = (sucesso) ? getString(R.string.configuracao_tela_apagar_sucesso)
															 : getString(R.string.configuracao_tela_apagar_falha);

										KDialog.buildOkDialog(activity, getString(R.string.apagar), s, okListener).show();
									}
								};

								KDialog.buildYesNoDialog(activity, title, message, yesListener, null).show();
								return true;
							}
						});
					}
				});

				ad.show();
			}
		}
		else
		{
			// No saved layouts: the positive button leads to salvarTela.
			String msg = getString(R.string.configuracoes_tela_sem_itens);

			KDialogListener yListener = new KDialogListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					salvarTela();
				}
			};

			KDialog.buildTwoOptionDialog(activity, getString(R.string.aviso),
												   msg,
												   getString(R.string.salvar),
												   yListener,
												   getString(R.string.nao_obrigado),
												   null).show();
		}
	}

	/**
	 * Moves the table lifted by onTouch and drops it on release. It keeps dropX and dropY in root
	 * coordinates so they can be compared with the bounds from getLocations.
	 */
	private OnTouchListener containerOnTouchListener = new OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			// Outside a drag every event is still consumed, because the listener returns true in
			// all cases.
			if (touchFlag)
			{
				switch (event.getActionMasked())
				{
					case MotionEvent.ACTION_DOWN:
						// The trash bar appears only while a table is being dragged.
						llTrash.setVisibility(View.VISIBLE);
						dropX = (int)event.getX() + Globais.getRelativeLeft(container);
						dropY = (int)event.getY() + Globais.getRelativeTop(container);
						break;
					case MotionEvent.ACTION_MOVE:
					{
						if (!hasTakenMeasures)
						{
							selectedItemWidth = selectedItem.getWidth();
							selectedItemHeight = selectedItem.getHeight();
							hasTakenMeasures = true;
						}

						int width = activity.getWindowManager().getDefaultDisplay().getWidth();
						// Offsets by half the table's size so the finger sits at the table's
						// center; for example, a 200-pixel-wide table touched at x 300 gets a left
						// margin of 200.
						int x = (int) event.getX() - (selectedItemWidth / 2);
						int y = (int) event.getY() - (selectedItemHeight / 2);

						// The drop point is taken in the root's coordinates, as getLocations measures the
						// panels and the trash bar.
						dropX = (int)event.getX() + Globais.getRelativeLeft(container);
						dropY = (int)event.getY() + Globais.getRelativeTop(container);

						// The left margin stays between 0 and the display width minus the table
						// width, and the top margin is only kept from going negative.
						if (x < 0)
						{
							x = 0;
						}
						else if (x > width - selectedItemWidth)
						{
							x = width - selectedItemWidth;
						}

						if (y < 0)
						{
							y = 0;
						}

						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
								new ViewGroup.MarginLayoutParams(LayoutParams.WRAP_CONTENT,
																 LayoutParams.WRAP_CONTENT));

						lp.setMargins(x, y, 0, 0);
						selectedItem.setLayoutParams(lp);
					}
					break;

					case MotionEvent.ACTION_UP:
						llTrash.setVisibility(View.GONE);

						// The drop point is pulled left of mostRight by the table width and kept
						// at or below mostTop. Only a drop below mostBottom, over the trash bar,
						// or one between panels still takes the discard branch.
						if (dropX < mostLeft)
						{
							dropX = mostLeft;
						}
						else if (dropX > mostRight - selectedItemWidth)
						{
							dropX = mostRight - selectedItemWidth;
						}

						if (dropY < mostTop)
						{
							dropY = mostTop;
						}
						addViewFromScreen(dropX, dropY, selectedItem);
						touchFlag = false;
						break;
				}
			}
			return true;
		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean returned = true;

		// Measuring is deferred to the first menu selection, when the layout has been drawn; later
		// selections reuse those values.
		if (locations)
		{
			getLocations();
			locations = false;
		}

		switch (item.getItemId())
		{
			case R.id.medidor_minimos_maximos: {
				Fragment fragment = MedidorMinimosMaximosFragment.newInstance();
				// Replaces this fragment in frame_layout with the min/max screen, using card-flip
				// animations for both entering and going back.
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				ft.setCustomAnimations(R.anim.card_flip_right_in,
						R.anim.card_flip_right_out,
						R.anim.card_flip_left_in,
						R.anim.card_flip_left_out);
				ft.replace(R.id.frame_layout, fragment);
				ft.commit();
				break;
			}
			case R.id.medidor_configurar_tela:
				configurarTela();
				break;
			case R.id.medidor_tensao_ff:
				tableControl(0);
				break;
			case R.id.medidor_tensao_fn:
				tableControl(1);
				activity.getActionBar().show();
				break;
			case R.id.medidor_trifasico1:
				tableControl(2);
				break;
			case R.id.medidor_trifasico2:
				tableControl(3);
				break;
			case R.id.medidor_corrente:
				tableControl(4);
				break;
			case R.id.medidor_fator_potencia:
				tableControl(13);
				break;
			case R.id.medidor_potencia_ativa:
				tableControl(5);
				break;
			case R.id.medidor_potencia_reativa:
				tableControl(6);
				break;
			case R.id.medidor_potencia_aparente:
				tableControl(7);
				break;
			case R.id.medidor_frequencia:
				tableControl(8);
				break;
			case R.id.medidor_thd_tensao:
				tableControl(9);
				break;
			case R.id.medidor_thd_corrente:
				tableControl(10);
				break;
			case R.id.medidor_thd_agrupamento_tensao:
				tableControl(11);
				break;
			case R.id.medidor_thd_agrupamento_corrente:
				tableControl(12);
				break;
			default:
				returned = super.onOptionsItemSelected(item);
				break;
		}

		return returned;
	}

	private void registerBroadcasts()
	{
		// This action string must match the one checked in mReceiver.
		IntentFilter filter = new IntentFilter("br.com.pelnovel.krondroid.activities.Medidor");
		activity.registerReceiver(mReceiver, filter);
	}

	/**
	 * Applies a broadcast to one table. Entry 0 is the table index, and entries 1 to 3 are its
	 * three rows with dots turned into commas. For example, {"4","1.5","2.0","3.1"} sets ct[4] to
	 * "1,5", "2,0" and "3,1". Arrays that are short, contain nulls or name a table not yet created
	 * are ignored.
	 */
	private void atualizarTela(String[] rows)
	{
		if (rows == null || rows.length < 4 || rows[0] == null
				|| rows[1] == null || rows[2] == null || rows[3] == null)
		{
			return;
		}

		int i;
		try
		{
			// An index that is not a number is logged and the update dropped.
			i = Integer.parseInt(rows[0].trim());
		}
		catch (NumberFormatException e)
		{
			KLog.e(TAG + " atualizarTela()", e.getMessage());
			return;
		}

		if (i < 0 || i >= ct.length || ct[i] == null)
		{
			return;
		}

		// The entries are changed in place in the array received from the broadcast.
		rows[1] = rows[1].replace(".", ",");
		rows[2] = rows[2].replace(".", ",");
		rows[3] = rows[3].replace(".", ",");

		ct[i].setRowsText(rows[1], rows[2], rows[3]);

		// The two grouping THD tables also get their title followed by the group or subgroup
		// label, chosen by Medidor.thdGrupo on each update.
		if(i == 11 || i == 12)
		{
			String title = InstantaneosTexts.getTitulo(i, activity);
			String s = title +
					"\n" +
					"(" +
					getString((Medidor.thdGrupo) ? R.string.grupo_
												 : R.string.subgrupo) + ")";

			ct[i].setTitle(s);
		}
	}
}
