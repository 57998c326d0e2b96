package br.com.pelnovel.krondroid.controle;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.widget.Toast;

import br.com.pelnovel.R;
import br.com.pelnovel.krondroid.model.DispBluetooth;
import br.com.pelnovel.krondroid.util.KLog;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.NodeList;

/**
 * Modela a entidade do banco de dados ihmParameter que contendo informaçoes sobre o Bluetooth
 */
public class DispBluetoothBD extends SQLiteOpenHelper {

	/**
	 * Nome do banco de dados
	 */
	public static final String DATABASE_NAME = "IHMAndroid";

	/**
	 * SQL de obtenção dos parâmetros para conexão com o WS.
	 */
	private static final String GET_WS_PARAMETERS = "SELECT * FROM ihmParameter";

	/**
	 * SQL de update os parâmetros para conexão com o WS.
	 */
	private static final String UPDATE_WS_PARAMETERS = "UPDATE ihmParameter SET deviceName= ?, deviceMac= ?";

	/**
	 * Cursor usado na leitura do banco de dados
	 */
	private Cursor cursor;

	/**
	 * Statement compilado usado na escrita do banco de dados
	 */
	private SQLiteStatement prep;            

	/**
	 * Banco de dados aberto
	 */
	private SQLiteDatabase db;

	/**
	 * Contexto usado para acessar os recursos da aplicação
	 */
	protected Context context;

	/**
	 * Método construtor
	 */
	public DispBluetoothBD(Context context)	{
		// Version 1 is passed to the helper and onUpgrade is empty, so raising this number runs no
		// migration and leaves the existing schema as it is.
		super(context, DATABASE_NAME, null, 1);
		this.context = context;
	}

	/**
	 * Executa o update na tabela de parâmetros para conexão com o WS.
	 * 
	 * @param wsParameterTO TO contendo os parâmetros para conexão com o WS.
	 */
	public void updateWSParameter(DispBluetooth wsParameterTO) {

		// With a null argument nothing is written, but closeAll still runs and closes any
		// statement, cursor or database held from an earlier call.
		if (wsParameterTO != null) {
			db = super.getWritableDatabase();
			prep= db.compileStatement(UPDATE_WS_PARAMETERS);


			// Binding a null value with bindString throws, so both the device name and the MAC
			// must be non-null before this call.
			prep.bindString(1, wsParameterTO.getDeviceName());
			prep.bindString(2, wsParameterTO.getMacAddress());


			// The UPDATE has no WHERE clause, so it rewrites every row in ihmParameter and creates
			// none if the table is empty.
			if(prep.executeInsert() == -1) {
				KLog.i("DispBluetoothBD", "Erro");
			}
		}

		closeAll();
	}

	/**
	 * Obtém os parâmetros para conexão com o WS.
	 * 
	 * @return o TO contendo os parâmetros para conexão com o WS.
	 */
	public DispBluetooth getWSParameter() {
		DispBluetooth ihmParameterTO = null;

		// The query has no ORDER BY or LIMIT and the loop overwrites the result on each row, so
		// the last row the cursor returns is the one kept; an empty table gives null.
		db = super.getWritableDatabase();
		cursor = db.rawQuery(GET_WS_PARAMETERS, null);      
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					ihmParameterTO = new DispBluetooth();
					ihmParameterTO.setDeviceName(cursor.getString(cursor.getColumnIndex("deviceName")));
					ihmParameterTO.setMacAddress(cursor.getString(cursor.getColumnIndex("deviceMac")));
				} 
				while (cursor.moveToNext());
			}
		}

		this.closeAll();      
		return ihmParameterTO;
	}

	/**
	 * Fecha os recursos de conexão com o DB.
	 */
	private void closeAll() { 
		// The fields are shared by every method, so this closes whatever the most recent call left
		// open; an object used from two threads at once can close resources the other call is
		// still using.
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
			// Each <statement> element in the raw XML resource is run in document order, so later
			// statements may depend on tables made by earlier ones.
			InputStream in = this.context.getResources().openRawResource(R.raw.sql);                       
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			org.w3c.dom.Document doc = builder.parse(in, null);
			NodeList statements = doc.getElementsByTagName("statement");

			for (int i = 0; i < statements.getLength(); i++) {
				// Only the first child node of each element is read, so a statement split into
				// several text or CDATA nodes, or wrapped in comments, is cut short.
				String s = statements.item(i).getChildNodes().item(0).getNodeValue();
				db.execSQL(s);
			}
		}
		catch (Throwable t) {
			// Any failure here is shown as a toast and not rethrown, so the helper treats the
			// database as created even if only some statements ran.
			Toast.makeText(context, t.toString(), 50000).show();
		}    
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
