package br.com.ralronex.tributos.enums.cenprot;

/**
 * Carries no code; name and ordinal are the only identity.
 */
public enum ProcessorType {
    /** Representa a busca por um título */
    CONSULTA_TITULO, 
    /** Representa o envio de um título. */
    ENVIAR_TITULO;

}
