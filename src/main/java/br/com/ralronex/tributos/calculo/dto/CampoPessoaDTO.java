/*
 * Maps the pessoa table through AutoCompleteDetail, giving display labels for the owner's code,
 * the CPF/CNPJ document in cnpj_cpf, and the name.
 */
package br.com.ralronex.tributos.calculo.dto;

import br.com.ralronex.tributos.calculo.annotations.AutoCompleteDetail;

import lombok.Data;

@Data
@AutoCompleteDetail(table = "pessoa")
public class CampoPessoaDTO {

    @AutoCompleteDetail(label = "Código da Pessoa (Proprietário)")
    private Long pessoa;

    @AutoCompleteDetail(label = "CPF/CNPJ do Proprietário")
    private String cnpj_cpf;

    @AutoCompleteDetail(label = "Nome do Proprietário")
    private String nome;
}
