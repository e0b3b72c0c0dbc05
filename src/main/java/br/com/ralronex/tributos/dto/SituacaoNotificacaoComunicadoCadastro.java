package br.com.ralronex.tributos.dto;

/**
 * Whether the notification of a comunicado cadastro was sent; stored by constant name.
 */
public enum SituacaoNotificacaoComunicadoCadastro {

    NAO_ENVIADA,
    ENVIADA,
    ERRO

}
