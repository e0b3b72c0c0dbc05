/*
 * Carries the request data for issuing a document for a person. Lombok @Data generates the
 * accessors, equals, hashCode and toString. Bean Validation checks the @NotNull fields, and
 * Jackson maps every field to and from JSON except the two marked @JsonIgnore.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.core.enumerable.common.TipoPessoa;
import br.com.ralronex.core.metamodel.annotation.Caption;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import lombok.Data;

@Data
public class DocumentoGenericoDTO {

    @NotNull
    @Caption("Nome")
    private String pessoaNome;
    @NotNull
    @Caption("CPF/CNPJ")
    private String pessoaCpfCnpj;
    @NotNull
    @Caption("Tipo da pessoa")
    private TipoPessoa tipoPessoa;
    private Long idProcesso;
    private Long exercicioProcesso;
    @NotNull
    @Caption("Finalidade da Certidão")
    private Long finalidade;
    /**
     * Bean Validation rejects an observacao longer than 4000 characters, while a null value
     * passes.
     */
    @Size(max = 4000)
    private String observacao;
    private Long codigoPessoa;
    private Long idCadastro;
    private Long idSequenciaItbi;
    private RelatorioImpressaoDTO relatorioImpressao;
    private List<DocumentoFinalidadeDTO> finalidadesDisponiveis;
    @JsonIgnore
    private String subTipo;
    /**
     * Because Jackson ignores this field in both directions, a deserialized request keeps the TRUE
     * default set here.
     */
    @JsonIgnore
    private Boolean porCadastro = Boolean.TRUE;
    private String usuario;
    private Boolean web = Boolean.FALSE;
    private Boolean certidaoEspecial = Boolean.FALSE;
    private FiltroProjetoDTO dadosProjeto;
}
