/*
 * Carries the starting values for a document search, with bean-validation rules: the requester's
 * CPF/CNPJ, name and notes have length caps, while contribuinte and tipoFiltro are required.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.atendimento.TipoAtendimento;
import br.com.ralronex.tributos.domain.atendimento.TipoFiltroAtendimento;

import javax.validation.constraints.NotNull;

import lombok.Data;

import org.hibernate.validator.constraints.Length;

@Data
public class DocumentoSearchInitialValuesDTO {

    private TipoAtendimento tipoAtendimento;
    /**
     * Fourteen characters fits a digits-only CNPJ, so punctuation must be stripped first.
     */
    @Length(max = 14)
    private String cpfCnpjRequerente;
    @Length(max = 150)
    private String nomeRequerente;
    @Length(max = 250)
    private String observacao;
    @NotNull
    private Pessoa contribuinte;
    private Long idCadastro;
    @NotNull
    private TipoFiltroAtendimento tipoFiltro;
    private Long numeroProjeto;
    private Long exercicioProjeto;
    private Long tipoDocumento;
    private Long tipoCadastro;

}
