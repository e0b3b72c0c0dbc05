/*
 * Holds one registration linked to a comunicado, pairing a situation enum with its text
 * description, and Lombok generates its accessors and equality.
 */
package br.com.ralronex.tributos.dto;

import lombok.Data;

@Data
public class ComunicadoCadastroAdminDTO {

    private Long sequencia;
    private Long tipoCadastro;
    private Long cadastroGeral;
    private Long pessoa;
    private String nome;
    private SituacaoComunicadoCadastro situacao;
    private String descricaoSituacao;
}
