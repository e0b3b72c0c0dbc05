/*
 * Carries the data for issuing a generic document as a mutable bean whose accessors, equals,
 * hashCode and toString are generated by Lombok from every field. Three person fields are marked
 * for bean validation. The remaining fields are optional, and a few start with non-null defaults.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.core.enumerable.common.TipoPessoa;
import br.com.ralronex.core.metamodel.annotation.Caption;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
public class DocumentoGenericoDTO {

	@Caption("Nome")
	@NotNull
	private String pessoaNome;
	
	@Caption("CPF/CNPJ")
	@NotNull
	private String pessoaCpfCnpj;
	
	@Caption("Tipo da pessoa")
	@NotNull
	private TipoPessoa tipoPessoa;

	private PessoaDTO pessoaCadastro;
	
	private Long idProcesso;
	
	private Long exercicioProcesso;
	
	private Long finalidade;
	
	private String observacao;
	
	private Long codigoPessoa;
	
	private Long idCadastro;
	
	private Long idSequenciaItbi;
		
	private RelatorioImpressaoDTO relatorioImpressao;
	
	private List<DocumentoFinalidadeDTO> finalidadesDisponiveis;

	private String subTipo;
	
	@JsonIgnore
	private Boolean porCadastro = Boolean.TRUE;
	
	private String usuario;
	
	/**
	 * Starts as FALSE rather than null, as certidaoEspecial does, so reading it returns a value
	 * unless a caller sets null.
	 */
	private Boolean web = Boolean.FALSE;
	
	private Boolean certidaoEspecial = Boolean.FALSE;

	private FiltroProjetoDTO dadosProjeto;

	private String processoSei;

	private String codigoPgd;

	private LocalDate dataEmissao;

	private String numeroPrimeiroAlvara;

	private String anoEmissaoAlvara;

	private String codigoPrancha;

	private Long tipoCadastro;

	private Long cadastroGeral;

	private Long tipoDocumento;

	private String situacaoCadastral;

	private BigDecimal areaAcrescimoOrDecrescimo;

	/**
	 * Starts as an empty list, so items can be added without a null check.
	 */
	private List<DocumentoCertidaoItemDTO> documentoCertidaoItens = new ArrayList<>();

	private LocalDate dataPrimeiroAlvara;

	private String cabecalho;

	private String rodape;
	private BigDecimal areaTotalConstruida;
	private Long solicitacaoAlvara;
	private Long idFinalidade;
	private LocalDate dataValidade;
	private BigDecimal valorVenalInformado;
	private String pessoaPrincipalCpfCnpj;
}
