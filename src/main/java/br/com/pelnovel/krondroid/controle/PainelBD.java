package br.com.pelnovel.krondroid.controle;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.widget.Toast;

import br.com.pelnovel.R;
import br.com.pelnovel.krondroid.model.Painel;
import br.com.pelnovel.krondroid.util.KLog;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.NodeList;

/**
 * Modela a entidade do banco de dados ihmPanelConfig que contendo informaçoes sobre o Painel, e suas configurações de leitura.
 * 
 */
public class PainelBD extends SQLiteOpenHelper {

	/**
	 * Nome do banco de dados
	 */
	public static final String DATABASE_NAME = "IHMPanel";
	
	/**
	 * SQL de inserção dos parâmetros para conexão com o WS.
	 */
	private static final String INSERT_WS_PARAMETERS = "INSERT INTO ihmPanelConfig (panelName, panelUm, panelDois, panelTres, panelQuatro, panelCinco," +
			" panelSeis, panelSete, panelOito, panelNove) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

	/**
	 * SQL de obtenção dos parâmetros para conexão com o WS.
	 */
	private static final String GET_WS_PARAMETERS = "SELECT * FROM ihmPanelConfig";

	/**
	 * SQL de update os parâmetros para conexão com o WS.
	 */
	private static final String UPDATE_WS_PARAMETERS = "UPDATE ihmPanelConfig SET panelName= ?, panelUm= ?, panelDois= ?, " +
			"panelTres= ?, panelQuatro= ?, panelCinco= ?, panelSeis= ?, panelSete= ?, panelOito= ?, panelNove= ? WHERE panelId= ?";
	
	/**
	 * SQL de remoção de um painel pelo seu id.
	 */
	private static final String DELETE_WS_PARAMETERS = "DELETE FROM ihmPanelConfig WHERE panelId= ?";

	/**
	 * Cursor usado na leitura do banco de dados
	 */
	private Cursor cursor;

	/**
	 * Banco de dados aberto
	 */
	private SQLiteDatabase db;

	/**
	 * Statement compilado usado na escrita do banco de dados
	 */
	private SQLiteStatement prep;           


	/**
	 * Contexto usado para acessar os recursos da aplicação
	 */
	protected Context context;

	/**
	 * Método construtor
	 */
	public PainelBD(Context context)	{
		// Same scheme as the Bluetooth helper: version 1 with an onUpgrade that does nothing, kept
		// in its own database file.
		super(context, DATABASE_NAME, null, 1);
		this.context = context;

	}
	
	/**
	 * Executa o insert na tabela de parâmetros para conexão com o WS.
	 * 
	 * @param wsParameterTO TO contendo os parâmetros para conexão com o WS.
	 * @return true, caso não exista falha no insert, false caso contrário.
	 */
	public boolean insertWSParameter(Painel wsParameterTO) {
		boolean success = false;
		
		try{
			if (wsParameterTO != null) {
				db = super.getWritableDatabase();
				prep= db.compileStatement(INSERT_WS_PARAMETERS);

				// panelConfig must hold at least 10 entries; index 0 holds the panel id and is
				// never bound, and indexes 1 to 9 go to parameters 2 to 10.
				String[] panelArray = wsParameterTO.getPanelConfig();

				prep.bindString(1, wsParameterTO.getPanelName());

				// For example i = 1 binds panelArray[1] to parameter 2 (panelUm) and i = 9 binds
				// panelArray[9] to parameter 10 (panelNove).
				for(int i = 1; i < 10; i++){
					prep.bindString(i+1, panelArray[i]);
				}

				// Returning here skips closeAll, so the statement and database stay open until a
				// later call closes them.
				if(prep.executeInsert() == -1) {
					return success;
				}
			}

			// A null argument skips the insert and still reaches this point, so it reports true.
			this.closeAll();
			success = true;
		}
		catch(Exception e){

		}
		
		return success;
	}

	/**
	 * Executa o update na tabela de parâmetros para conexão com o WS.
	 * 
	 * @param wsParameterTO TO contendo os parâmetros para conexão com o WS.
	 */
	public void updateWSParameter(Painel wsParameterTO) {

		try {
			if (wsParameterTO != null) {
				db = super.getWritableDatabase();
				prep= db.compileStatement(UPDATE_WS_PARAMETERS);

				String[] panelArray = wsParameterTO.getPanelConfig();

				prep.bindString(1, wsParameterTO.getPanelName());

				for(int i = 1; i < 10; i++){
					prep.bindString(i+1, panelArray[i]);
				}

				// Only the saved panel whose id is held in panelConfig[0] is overwritten.
				if (panelArray[0] == null) {
					prep.bindNull(11);
				} else {
					prep.bindString(11, panelArray[0]);
				}
				prep.executeInsert();
			}

			this.closeAll();
		}catch(Exception e){

		}
	}

	/**
	 * Obtém os parâmetros para conexão com o WS.
	 * 
	 * @return o TO contendo os parâmetros para conexão com o WS.
	 */
	public Painel getWSParameter() {
		Painel ihmPanelConfigTO = null;

		// As in the Bluetooth helper, only the last row read survives the loop; an empty table
		// returns null.
		db = super.getWritableDatabase();
		cursor = db.rawQuery(GET_WS_PARAMETERS, null);      

		if (cursor != null) {
			if (cursor.moveToFirst()) {                
				do {
					ihmPanelConfigTO = new Painel();

					// The database's panelId is placed at index 0 of the array, the same place
					// removeWSParameter reads the id from.
					String[] panelArray = {
							cursor.getString(cursor.getColumnIndex("panelId")),
							cursor.getString(cursor.getColumnIndex("panelUm")),
							cursor.getString(cursor.getColumnIndex("panelDois")),
							cursor.getString(cursor.getColumnIndex("panelTres")),
							cursor.getString(cursor.getColumnIndex("panelQuatro")),
							cursor.getString(cursor.getColumnIndex("panelCinco")),
							cursor.getString(cursor.getColumnIndex("panelSeis")),
							cursor.getString(cursor.getColumnIndex("panelSete")),
							cursor.getString(cursor.getColumnIndex("panelOito")),
							cursor.getString(cursor.getColumnIndex("panelNove")),
					};

					ihmPanelConfigTO.setPanelName(cursor.getString(cursor.getColumnIndex("panelName")));
					ihmPanelConfigTO.setPanelConfig(panelArray);			
				} 
				while (cursor.moveToNext());
			}
		}

		this.closeAll();      
		return ihmPanelConfigTO;
	}

	public ArrayList<Painel> getAllWSParameters() {
		Painel ihmPanelConfigTO = null;
		ArrayList<Painel> SQLResult = new ArrayList<Painel>();

		try{

			db = super.getWritableDatabase();
			cursor = db.rawQuery(GET_WS_PARAMETERS, null);      

			if (cursor != null) {
				if (cursor.moveToFirst()) {                
					do {

						ihmPanelConfigTO = new Painel();

						String[] panelArray = {
								cursor.getString(cursor.getColumnIndex("panelId")),
								cursor.getString(cursor.getColumnIndex("panelUm")),
								cursor.getString(cursor.getColumnIndex("panelDois")),
								cursor.getString(cursor.getColumnIndex("panelTres")),
								cursor.getString(cursor.getColumnIndex("panelQuatro")),
								cursor.getString(cursor.getColumnIndex("panelCinco")),
								cursor.getString(cursor.getColumnIndex("panelSeis")),
								cursor.getString(cursor.getColumnIndex("panelSete")),
								cursor.getString(cursor.getColumnIndex("panelOito")),
								cursor.getString(cursor.getColumnIndex("panelNove")),
						};

						ihmPanelConfigTO.setPanelName(cursor.getString(cursor.getColumnIndex("panelName")));
						ihmPanelConfigTO.setPanelConfig(panelArray);	

						SQLResult.add(ihmPanelConfigTO);
					} 
					while (cursor.moveToNext());
				}
			}

		}
		catch(Exception e){
			// getMessage can be null, and calling toString on it here would throw from inside the
			// catch.
			KLog.i("getAllConfigs()", e.getMessage().toString());
		}

		// Any rows read before a failure are still returned, so a partial list is possible.
		this.closeAll();      
		return SQLResult;
	}

	/**
	 * Remove os parâmetros para conexão com o WS.
	 * 
	 * @param wsParameterTO TO contendo os parâmetros para conexão com o WS.
	 * @return true, caso não exista falha na execução da SQL, false caso contrário.
	 */
	public boolean removeWSParameter(Painel wsParameterTO){
		boolean success = false;
		String ID = "";
		try {
			if (wsParameterTO != null) {

				db = super.getWritableDatabase();

				// The panel id is taken from index 0 of the config array, which is filled from the
				// panelId column when rows are read.
				ID= wsParameterTO.getPanelConfig()[0];

				prep= db.compileStatement(DELETE_WS_PARAMETERS);
				// A null id binds NULL, and "panelId = NULL" matches no row, so nothing is
				// deleted.
				if (ID == null) {
					prep.bindNull(1);
				} else {
					prep.bindString(1, ID);
				}

				// The DELETE is run through executeInsert, so its -1 result here does not show how
				// many rows were removed.
				if(prep.executeInsert() == -1) {
					KLog.i("insertWS: ", "erro");
					return success;
				}
			}

			this.closeAll();
			success = true;
		}catch(Exception e){
			KLog.i("dbDeletePanel: ", e.getMessage());
		}

		return success;
	}

	/**
	 * Fecha os recursos de conexão com o DB.
	 */
	private void closeAll() {
		if (this.prep != null) {
			this.prep.close();
		}

		if (this.cursor != null) {
			this.cursor.close(); 
		}
		if (this.db != null) {
			this.db.close();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		try {
			InputStream in = this.context.getResources().openRawResource(R.raw.sql_panel);                       
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			org.w3c.dom.Document doc = builder.parse(in, null);
			NodeList statements = doc.getElementsByTagName("statement");

			for (int i = 0; i < statements.getLength(); i++) {
				String s = statements.item(i).getChildNodes().item(0).getNodeValue();
				db.execSQL(s);
			}

		}
		catch (Throwable t) {
			Toast.makeText(context, t.toString(), Toast.LENGTH_LONG).show();
		}    
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// No upgrade steps exist, so a version bump leaves the old table in place.
		System.out.println("");
	}
}
