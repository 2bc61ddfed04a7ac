package com.tormerix.thinclusivo.ui;

import android.database.MatrixCursor;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.tormerix.thinclusivo.R;
import com.tormerix.thinclusivo.core.thiappconfigs.THIUserDefaults;
import com.tormerix.thinclusivo.core.thidatamanager.thidatamodel.THILanguage;
import com.tormerix.thinclusivo.ui.tablecells.THILanguageCustomAdapter;

/**
 *
 * Classe usada para exibir a lista dos idiomas suportados e permite ao usuário escolher o idioma
 * a ser utilizado na Aplicação.
 *
 * @see BaseActivity
 * @see THIResizableActivity
 */

public class THISelectLangTableActivity extends BaseActivity implements THIResizableActivity{
	
	/**
     * Etiqueta a ser exibida nas mensagens de log.
     */
	private static final String TAG = "THISelectLangTableActivity";
	
	/**
	 * Identificadores dos <i>resources</i> de bandeiras dos idiomas exibidos na lista.
	 */
	private static final int[] resIDImage =
		{
		 R.mipmap.idioma_pt,
		 R.mipmap.idioma_uk};

	/**
	 * Nomes dos idiomas exibidos na lista.
	 */
	private static final String[] langNames = 
		{"Português", 
		 "English"};
	/**
	 * Layout que engloba todas as <i>views</i> exibidas nesta atividade.
     */
	private RelativeLayout rootView = null;
	
	/**
	 * Lista de células que exibe a lista de idiomas suportados.
     */
	private ListView listViewLanguages;
	
	/**
	 * Nomes das colunas utilizadas na tabela.
	 */
	private String[] columns = null;
	
	/**
	 * Conteúdo da tabela dos idiomas suportados.
	 */
	private MatrixCursor matrixCursor = null;

	/**
	 * Executado quando é feita a requisição para o sistema para criar a atividade.
     * Exibe a tela e monta a lista dos idiomas suportados..
     * 
     * @param savedInstanceState valor que está armazenado no <i>Bundle</i>.
     */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.settings_language_activity);
		THIApplication.setCurrentActivity(this);
		
		rootView = (RelativeLayout) findViewById(R.id.RootView);
		listViewLanguages = (ListView)findViewById(R.id.listViewLanguages);
		
		columns = new String[] {"_id","imgResource", "languageName"};
		matrixCursor = new MatrixCursor(columns);
		
		for(int i = 0; i < langNames.length; i++)
		{
			matrixCursor.addRow(new Object[] {"0",resIDImage[i] + "",langNames[i]});
		}
		
		listViewLanguages.setAdapter(new THILanguageCustomAdapter(this, matrixCursor));
		
		listViewLanguages.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id){
					Log.d(TAG, "clicked on item: " + position);
					switch (position) {
						case 0:
							THIUserDefaults.setUserLanguage(THILanguage.PT, THISelectLangTableActivity.this);
							break;
						case 1:
							THIUserDefaults.setUserLanguage(THILanguage.EN, THISelectLangTableActivity.this);
							break;
						case 2:
							THIUserDefaults.setUserLanguage(THILanguage.ES, THISelectLangTableActivity.this);
							break;
					}
					THISelectLangTableActivity.this.onBackPressed();
				}
			});
		
		resizeActivityLayout();
	}
    /**
     * Executada quando a atividade passa para o estado de execução (<i>running</i>).
     */

	public void onResume()
	{
		super.onResume();
		THIApplication.setCurrentActivity(this);
	}

    /**
     * Executada quando a atividade passa para o estado pausado.
     */
	public void onPause()
	{
		super.onPause();
	}
    /**
     * Retorna para a atividade anterior liberando os recursos da atividade atual.
     */

	public void onBackPressed()
    {
        unbindDrawables(rootView);
        
        super.onBackPressed();
    }
		
	/**
	 * Chamado por parte do sistema quando uma tecla física é pressionada.
	 *
     * @param keyCode código da tecla que foi pressionada.
     * @param event o evento.
     *
     * @return <b>true</b> se esta atividade consumiu o evento, <b>false</b> caso contrário
     */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Remove a mapeamento feito entre uma drawable e algum listener.
     *
     * @param view view que está sendo verificado se possui alguma drawable para ter seu callback removido.
     */
	private void unbindDrawables(View view)
	{
		try {
            if (view.getBackground() != null) {
                view.getBackground().setCallback(null);
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    unbindDrawables(((ViewGroup) view).getChildAt(i));
                }
            if (!(view instanceof AdapterView)) {
                ((ViewGroup) view).removeAllViews();
            }
            }
        }
        catch(Throwable th) {
            finish();
            super.onDestroy();
            return;
        }
	}
	
	@Override
	public void resizeActivityLayout() {

	}

}
