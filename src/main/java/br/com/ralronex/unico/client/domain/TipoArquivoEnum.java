package br.com.ralronex.unico.client.domain;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Kind of a file kept by the Único file storage.
 */
@Getter
@AllArgsConstructor
public enum TipoArquivoEnum {

    CERTIDAO_DIVIDA_ATIVA("Certidão de dívida ativa"),
    OUTROS("Outros");

    private final String descricao;
}
