/*
 * Holds the request data for issuing a document about a person. The @NotNull and @Size rules apply
 * only when Bean Validation runs on it, and Lombok's @Data generates its accessors, equals,
 * hashCode and toString.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.core.enumerable.common.TipoPessoa;
import br.com.ralronex.core.metamodel.annotation.Caption;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.time.LocalDate;
import java.util.ArrayList;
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
     * Jackson ignores this field, so it is never read from JSON and stays true unless Java code
     * sets it.
     */
    @JsonIgnore
    private Boolean porCadastro = true;

    private String usuario;

    /**
     * Both flags start as false rather than null when a request leaves them out.
     */
    private Boolean web = false;

    private Boolean certidaoEspecial = false;

    private FiltroProjetoDTO dadosProjeto;

    private String processoSei;

    private String codigoPgd;

    private LocalDate dataEmissao;

    /**
     * Starts as an empty list, so items can be added without a null check.
     */
    private List<DocumentoCertidaoItemDTO> documentoCertidaoItens = new ArrayList<>();

}
