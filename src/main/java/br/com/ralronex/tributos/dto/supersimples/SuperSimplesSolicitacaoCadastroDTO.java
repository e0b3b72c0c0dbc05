/*
 * Lombok generates the accessors for these registration request fields, which are keyed by CNPJ;
 * tipoSituacaoMobiliario starts at 0 unless it is set.
 */
package br.com.ralronex.tributos.dto.supersimples;

import lombok.Data;

@Data
public class SuperSimplesSolicitacaoCadastroDTO {

    private String cnpj;

    private Long tipoCadastro;

    private Long cadastroGeral;

    private Long tipoSituacaoMobiliario = 0l;

}
