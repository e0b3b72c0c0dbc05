/*
 * Holds a professional's code, CPF/CNPJ and name; Lombok generates the accessors, and the
 * annotations tie the class to the pessoa table for autocomplete details.
 */
package br.com.ralronex.tributos.calculo.dto;

import br.com.ralronex.tributos.calculo.annotations.AutoCompleteDetail;

import lombok.Data;

@Data
@AutoCompleteDetail(table = "pessoa")
public class MobiliarioProfissionalDTO {

    @AutoCompleteDetail(label = "Código do profissional")
    private Long pessoa;
    @AutoCompleteDetail(label = "CPF/CNPJ do Profissional")
    private String cnpj_cpf;
    @AutoCompleteDetail(label = "Nome do Profissional")
    private String nome;
    
}
