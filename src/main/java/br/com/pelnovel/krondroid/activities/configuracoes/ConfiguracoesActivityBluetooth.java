/*
 * Lets the user change the meter's Bluetooth description and password, restore both to defaults
 * after entering a master password, or change the Bluetooth keyword filter kept in shared
 * preferences. For a change, the activity only validates input, writes the target values and the
 * alterarDescricao/alterarSenha flags into Globais, queues a loading message and raises
 * TELA_CONFIGURACOES_BLUETOOTH_ALTERAR. Results arrive as broadcasts, caught by a receiver that is
 * registered in onResume and unregistered in onPause. A successful change of either value starts a
 * reconnection screen through ReconectarTask; any other result shows a success or failure dialog.
 * The Globais screen flags set in onCreate are cleared again in onDestroy.
 */
package br.com.pelnovel.krondroid.activities.configuracoes;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import br.com.pelnovel.R;
import br.com.pelnovel.krondroid.activities.MasterActivity;
import br.com.pelnovel.krondroid.conexao.Reconectar;
import br.com.pelnovel.krondroid.messenger.MessageHandler;
import br.com.pelnovel.krondroid.model.Medidor;
import br.com.pelnovel.krondroid.util.Funcoes;
import br.com.pelnovel.krondroid.util.Globais;
import br.com.pelnovel.krondroid.util.KDialog;
import br.com.pelnovel.krondroid.util.KDialogListener;
import br.com.pelnovel.krondroid.util.KLog;

public class ConfiguracoesActivityBluetooth extends MasterActivity implements Button.OnClickListener, TextWatcher
{
	private final String TAG = "ConfiguracoesActivityBluetooth ";
	/**
	 * Holds this activity so the anonymous dialog listeners and the inner tasks can pass it to
	 * KDialog and MessageHandler.
	 */
	private final Context context = this;
	private Button btSair, btAlterar, btAvancado;
	private EditText etDescricao, etSenhaAtual, etSenhaNova, etSenhaRepetir;
	private TextView tvSenhaNova, tvSenhaRepetir;
	/**
	 * Assigned by the instance initializer below, which runs during construction, so it is already
	 * set when onResume registers it.
	 */
	private BroadcastReceiver mReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		try
		{
			super.onCreate(savedInstanceState);

			//controle de telas
			Globais.TELA_CONFIGURACOES_PARAMETROS = true;
			// These flags live in Globais so they are visible outside this activity; onDestroy
			// resets them along with the change and validation flags.
			Globais.TELA_CONFIGURACOES_BLUETOOTH = true;

			// Window features must be requested before setContentView. Any exception here is only
			// logged, so the activity can stay open without its views.
			requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.configuracoes_bluetooth);

			instanciarViews();
		}
		catch (Exception e)
		{
			KLog.e("ConfiguracoesActivityBluetooth onCreate()", e.getMessage());
		}
	}

	protected void onResume()
	{
		try
		{
			super.onResume();
			// Registration here is paired with unregistration in onPause, so broadcasts are
			// handled only while the screen is in the foreground.
			registrarBroadcasts();
		} catch (Exception e)
		{
			KLog.e("ConfiguracoesActivityBluetooth onResume()", e.getMessage());
		}
	}

	protected void onPause()
	{
		try
		{
			super.onPause();
			// unregisterReceiver throws if the receiver was never registered, for example when
			// registration failed in onResume; the catch logs that case.
			unregisterReceiver(mReceiver);
		} catch (Exception e)
		{
			KLog.e("ConfiguracoesActivityBluetooth onPause()", e.getMessage());
		}
	}

	public void onDestroy()
	{
		super.onDestroy();

		//controle de telas
		Globais.TELA_CONFIGURACOES_PARAMETROS = false;
		Globais.TELA_CONFIGURACOES_BLUETOOTH = false;
		// Also clears the flags raised by actionAlterar, resetFabrica and ReconectarTask, so they
		// do not outlive this screen.
		Globais.TELA_CONFIGURACOES_BLUETOOTH_ALTERAR = false;
		Globais.TELA_CONFIGURACOES_BLUETOOTH_VALIDAR_ALTERACAO = false;
	}

	private void instanciarViews()
	{
		// Uses the same preferences file and key that alterarPalavraChave writes, so a saved
		// keyword is reloaded here; "MULTK" is used when none is saved.
		SharedPreferences settings = getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
		Globais.filtroBluetooth = settings.getString("krondroid.palavra_chave", "MULTK");

		etDescricao = (EditText) findViewById(R.id.descricao_edit_text);

		etSenhaAtual = (EditText) findViewById(R.id.senha_atual_edit_text);
		// Each edit runs afterTextChanged, which enables the new-password fields only while this
		// field has text.
		etSenhaAtual.addTextChangedListener(this);

		etSenhaNova = (EditText) findViewById(R.id.senha_nova_edit_text);
		// The new and repeat fields start disabled and greyed out until a current password is
		// typed.
		etSenhaNova.setEnabled(false);

		etSenhaRepetir = (EditText) findViewById(R.id.senha_repetir_edit_text);
		etSenhaRepetir.setEnabled(false);

		//cores de texto
		tvSenhaNova = (TextView) findViewById(R.id.senha_nova_text_view);
		tvSenhaNova.setTextColor(Funcoes.enabledColorYellow(false));
		tvSenhaRepetir = (TextView) findViewById(R.id.senha_repetir_text_view);
		tvSenhaRepetir.setTextColor(Funcoes.enabledColorYellow(false));

		btSair = (Button) findViewById(R.id.sair_button);
		btSair.setOnClickListener(this);
		btAlterar = (Button) findViewById(R.id.alterar_button);
		btAlterar.setOnClickListener(this);
		btAvancado = (Button) findViewById(R.id.avancado_button);
		btAvancado.setOnClickListener(this);
	}

	private void registrarBroadcasts()
	{
		// Both actions go to the same receiver, and onReceive tells them apart by their action
		// string.
		IntentFilter filter = new IntentFilter("br.com.pelnovel.krondroid.activities.Configuracoes");
		registerReceiver(mReceiver, filter);

		IntentFilter filter1 = new IntentFilter("br.com.pelnovel.krondroid.activities.ConfiguracoesActivity_VALIDACAO_PARAMETROS");
		registerReceiver(mReceiver, filter1);
	}

	{
		mReceiver = new BroadcastReceiver()
		{
			public void onReceive(Context context, Intent intent)
			{
				String rec = intent.getAction();
				// The first action carries the result of a change and is routed through
				// procedimentoValidacao. The second shows the result dialog directly. A missing
				// "sucesso" extra counts as failure.
				if (rec.equals("br.com.pelnovel.krondroid.activities.Configuracoes"))
				{
					boolean sucesso = intent.getBooleanExtra("sucesso", false);
					procedimentoValidacao(sucesso);
				} else if (rec.equals("br.com.pelnovel.krondroid.activities.ConfiguracoesActivity_VALIDACAO_PARAMETROS"))
				{
					boolean sucesso = intent.getBooleanExtra("sucesso", false);
					new ResultadoAlterarTask(sucesso).execute("");
				}
			}
		};
	}

	private void procedimentoValidacao(boolean sucesso)
	{
		//caso a descrição ou senha tenham sido alteradas, reconectar o bluetooth
		boolean houveAlteracao = (Globais.alterarDescricao || Globais.alterarSenha) && sucesso;
		(houveAlteracao ? new ReconectarTask() : new ResultadoAlterarTask(sucesso)).execute("");
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.avancado_button:
				actionAvancado();
				break;
			case R.id.sair_button:
				// finish activity
				finish();
				break;
			case R.id.alterar_button:
				actionAlterar();
				break;
			default:
				break;
		}
	}

	private void actionAlterar()
	{
		final boolean valorAlterado = true;
		// Nothing is validated or queued unless isComunicationOk(false) returns true.
		if (isComunicationOk(false))
		{
			final String title = getString(R.string.aviso);
			String message = getString(R.string.alteracao_reiniciar);
			KDialogListener okListener = null;

			String desc = etDescricao.getText().toString();
			String senhaAtual = etSenhaAtual.getText().toString();
			String senhaNova = etSenhaNova.getText().toString();
			String senhaRepetir = etSenhaRepetir.getText().toString();

			// Preloads the current meter values, so a field left blank keeps its current value
			// when only the other one is changed.
			Globais.descricao = Funcoes.buildBluetoothString(Medidor.descricao);
			Globais.senha = Funcoes.buildBluetoothString(Medidor.senha);

			if (desc == null || desc.equals("") || desc.isEmpty())
			{
				Globais.alterarDescricao = false;
			} else
			{
				desc = Funcoes.buildBluetoothString(desc);

				// A description counts as changed only when its formatted form differs from
				// Medidor.descricao.
				Globais.alterarDescricao = !desc.equals(Medidor.descricao);

				Globais.descricao = new String(desc);
				// The formatted description must encode to exactly 16 bytes in the default
				// charset. Any other length shows the invalid-characters dialog and stops the
				// change.
				if (Globais.descricao.getBytes().length != 16)
				{
					message = getString(R.string.descricao_caracteres_invalidos);
					KDialog.buildOkDialog(context, title, message, okListener).show();
					return;
				}
			}

			// A password change is attempted only when the current-password field has text. The
			// current password must then match, the new one must be non-empty, and the repeat must
			// equal it.
			if (senhaAtual == null || senhaAtual.equals("") || senhaAtual.isEmpty())
			{
				Globais.alterarSenha = false;
			} else
			{
				senhaAtual = Funcoes.buildBluetoothString(senhaAtual);
				if (!senhaAtual.equals(Medidor.senha))
				{
					message = getString(R.string.senha_atual_invalida);
					KDialog.buildOkDialog(context, title, message, okListener).show();
					return;
				} else
				{//value is equal
					if (senhaNova == null || senhaNova.equals("") || senhaNova.isEmpty())
					{
						message = getString(R.string.senha_nova_invalida);
						KDialog.buildOkDialog(context, title, message, okListener).show();
						return;
					} else
					{//valid nova

						senhaNova = Funcoes.buildBluetoothString(senhaNova);
						senhaRepetir = Funcoes.buildBluetoothString(senhaRepetir);

						if (!senhaNova.equals(senhaRepetir))
						{//nova e repetir diferentes
							message = getString(R.string.senha_nova_inconsistente);
							KDialog.buildOkDialog(context, title, message, okListener).show();
							return;
						} else
						{//senhaNova == senhaRepetir

							// Re-entering the same password is not a change. For example, current
							// "123" and new "123" leave alterarSenha false.
							Globais.alterarSenha = (senhaNova.equals(senhaAtual)) ? false : valorAlterado;

							Globais.senha = new String(senhaNova);
							// The new password must also encode to exactly 16 bytes, the same rule
							// as the description.
							if (Globais.senha.getBytes().length != 16)
							{
								message = getString(R.string.senha_caracteres_invalidos);
								KDialog.buildOkDialog(context, title, message, okListener).show();
								return;
							}
						}
					}
				}
			}

			// With nothing to change, only the parametros_vazios notice is shown and no request is
			// queued.
			if (!Globais.alterarDescricao && !Globais.alterarSenha)
			{
				message = getString(R.string.parametros_vazios);
				KDialog.buildOkDialog(context, title, message, okListener).show();
			} else
			{
				// The request is queued only when the user confirms the alteracao_reiniciar
				// warning; closing the dialog any other way queues nothing.
				KDialogListener okListener1 = new KDialogListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						MessageHandler.addMessage(context, R.string.carregando);
						Globais.TELA_CONFIGURACOES_BLUETOOTH_ALTERAR = true;
					}
				};
				KDialog.buildOkDialog(context, title, message, okListener1).show();
			}
		}

	}

	/**
	 * Offers two actions, factory reset and keyword change; the dialog can be cancelled to do
	 * neither.
	 */
	private void actionAvancado()
	{
		String title = getString(R.string.avancado);
		String message = getString(R.string.escolher_acao);
		String resetButton = getString(R.string.reset_fabrica);
		String alterarButton = getString(R.string.alterar_palavra_chave);
		KDialogListener resetListener = new KDialogListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				resetFabrica();
			}
		};
		KDialogListener alterarListener = new KDialogListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				alterarPalavraChave();
			}
		};
		KDialog.buildTwoOptionDialog(context, title, message, resetButton, resetListener, alterarButton, alterarListener).setCancelable(true).show();
	}

	/**
	 * The input starts with the current keyword. Choosing Alterar stores the text in Globais and
	 * commits it to preferences synchronously; cancel has no listener, so nothing is saved.
	 */
	private void alterarPalavraChave()
	{
		String title = getString(R.string.palavra_chave);
		String message = getString(R.string.palavra_chave_bluetooth);
		String alterarButton = getString(R.string.alterar);
		String cancelarButton = getString(R.string.cancelar);
		final EditText et = new EditText(this);
		et.setText(Globais.filtroBluetooth);
		KDialogListener alterarListener = new KDialogListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				String title = getString(R.string.aviso);
				String message = getString(R.string.parametros_alterados_sucesso);

				Globais.filtroBluetooth = et.getText().toString();
				SharedPreferences settings = getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("krondroid.palavra_chave", Globais.filtroBluetooth);
				editor.commit();

				KDialog.buildOkDialog(context, title, message, null).show();
			}
		};

		AlertDialog.Builder dialog = KDialog.buildTwoOptionDialog(context, title, message, alterarButton, alterarListener, cancelarButton, null);
		dialog.setView(et);
		dialog.show();
	}

	/**
	 * The masked input is compared with Globais.senhaMestra. A mismatch shows
	 * senha_mestra_invalida with no follow-up action; a match shows a confirmation whose OK
	 * applies the defaults.
	 */
	private void resetFabrica()
	{
		String title = getString(R.string.avancado);
		String message = getString(R.string.alteracao_avancada);
		String alterarButton = getString(R.string.alterar);
		String cancelarButton = getString(R.string.cancelar);
		final EditText et = new EditText(this);
		et.setTransformationMethod(PasswordTransformationMethod.getInstance());
		KDialogListener alterarListener = new KDialogListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				String senhaMestra = et.getText().toString();
				boolean senhasCoincidem = senhaMestra.equals(Globais.senhaMestra);

				String title = getString(R.string.aviso);
				int idMensagem = (senhasCoincidem) ? R.string.alteracao_reiniciar : R.string.senha_mestra_invalida;
				String message = getString(idMensagem);

				KDialogListener okListener = null;
				if (senhasCoincidem)
				{
					okListener = new KDialogListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							if (isComunicationOk(false))
							{
								// Both flags are forced true, so a successful result goes through
								// procedimentoValidacao to reconnection even if the values already
								// equal the defaults.
								Globais.descricao = Funcoes.buildBluetoothString("MULTKNG_" + Medidor.serieString);
								Globais.senha = Funcoes.buildBluetoothString("123");
								Globais.alterarDescricao = true;
								Globais.alterarSenha = true;

								MessageHandler.addMessage(context, R.string.carregando);
								Globais.TELA_CONFIGURACOES_BLUETOOTH_ALTERAR = true;
							}
						}
					};
				}
				KDialog.buildOkDialog(context, title, message, okListener).show();
			}
		};
		AlertDialog.Builder dialog = KDialog.buildTwoOptionDialog(context, title, message, alterarButton, alterarListener, cancelarButton, null);
		dialog.setView(et);
		dialog.show();
	}

	@Override
	public void afterTextChanged(Editable s)
	{
		// Re-checked after every edit, so clearing the current password disables the other two
		// fields again.
		boolean enabled = !etSenhaAtual.getText().toString().isEmpty();
		etSenhaNova.setEnabled(enabled);
		tvSenhaNova.setTextColor(Funcoes.enabledColorYellow(enabled));
		etSenhaRepetir.setEnabled(enabled);
		tvSenhaRepetir.setTextColor(Funcoes.enabledColorYellow(enabled));
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}

	/**
	 * Does no background work. onPreExecute removes the queued loading message, and onPostExecute
	 * shows the success or failure text on the UI thread.
	 */
	public class ResultadoAlterarTask extends AsyncTask<String, String, String>
	{
		boolean ok = false;

		public ResultadoAlterarTask(boolean sucesso)
		{
			ok = sucesso;
		}

		@Override
		protected void onPreExecute()
		{
			MessageHandler.pollMessage();
		}

		@Override
		protected String doInBackground(String... params)
		{
			return null;
		}

		@Override
		protected void onPostExecute(String result)
		{
			int idMensagem = (ok) ? R.string.parametros_alterados_sucesso : R.string.parametros_alterados_falha;
			String message = getString(idMensagem);
			KDialog.buildWarningDialog(context, message, null).show();
		}
	}

	/**
	 * Starts the reconnection screen, clears the pending change flags, and then marks the
	 * validation step as active.
	 */
	public class ReconectarTask extends AsyncTask<String, String, String>
	{
		@Override
		protected void onPreExecute()
		{
			MessageHandler.pollMessage();
		}

		@Override
		protected String doInBackground(String... params)
		{
			Intent intent = new Intent(context, Reconectar.class);

			//10 segundos
			long milisegundos = 10000;
			intent.putExtra("delay", milisegundos);
			// The request code Globais.REQUEST_RECONECTION identifies this result when Reconectar
			// returns.
			startActivityForResult(intent, Globais.REQUEST_RECONECTION);

			//resetar controle de alteração
			Globais.alterarDescricao = false;
			Globais.alterarSenha = false;

			return null;
		}

		@Override
		protected void onPostExecute(String result)
		{
			//manter tela de validação de parâmetros
			Globais.TELA_CONFIGURACOES_BLUETOOTH_VALIDAR_ALTERACAO = true;
		}


	}
}
