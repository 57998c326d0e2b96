// Substituto da biblioteca AFreeChart escrito para este projeto, só com o que o app chama.
package org.afree.ui;

/**
 * Camada de um marcador: antes (BACKGROUND) ou depois (FOREGROUND) das séries.
 */
public enum Layer {
	FOREGROUND, BACKGROUND
}
