package com.tormerix.thinclusivo.ui;

/**
 *
 * Interface para permitir que uma atividade possa redimensionar seu próprio layout.
 * 
 * 
 */

public interface THIResizableActivity {
	/**
	 * Redimensiona o layout da lista de percursos, quando ocorre alguma mudança
     * em sua configuração.
     *
     */
	public void resizeActivityLayout();
}
