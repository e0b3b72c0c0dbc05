package br.com.ralronex.arquivos.domain.support;

/**
 * Módulos possíveis aos quais um arquivo pode pertencer.
 *
 */
public enum Modulo {

    /**
     * Every upload request carries one of these; create rejects null.
     */
    ALMOXARIFADO, COMPRAS, FROTAS, PROTOCOLO, TRIBUTOS;
  
}
