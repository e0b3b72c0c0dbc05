/*
 * Holds the CIB reply as Lombok data beans: a record id, a message, and the included unit's
 * property registration, nested with its CIB value and status.
 */
package br.com.ralronex.tributos.dto.integracaocib;

import java.io.Serializable;

import lombok.Data;

/**
 * DTO para a resposta do CIB
 */
@Data
public class CadurbUiCibResponse implements Serializable {
    private Long id;
    private UiIncluida uiIncluida;
    private String mensagem;

    @Data
    public static class UiIncluida implements Serializable {
        private String inscricaoImobiliaria;
        private Cib cib;
    }

    @Data
    public static class Cib implements Serializable {
        private String valor;
        private String situacao;
    }
}
