/*
 * Holds the inputs for issuing an alvará: the person, the general registration id and the alvará
 * type, which are required, plus optional process, report, text, area, validity and finalidade
 * data.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.core.metamodel.annotation.Caption;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.TipoAlvaraLocalizacao;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * Lombok generates getters, setters, equals, hashCode and toString for every field here.
 */
@Data
public class AlvaraLocalizacaoDTO {
	
	@NotNull
	@Caption("Pessoa")
	private Pessoa pessoa;
	
	private Long idProcesso;
	private Long exercicioProcesso;
	
	@NotNull
	@Caption("Cadastro geral")
	private Long idCadastro;
	
	private Long tipoCadastro;
	
	@NotNull
	@Caption("Tipo do alvará")
	private TipoAlvaraLocalizacao tipoAlvara;

	
	private Long idTipoDocumento;
	
	private RelatorioImpressaoDTO relatorioImpressao;
	
	private String processoSei;
	private String observacao;
	private String cabecalho;
	private String rodape;
	
	private BigDecimal areaTotalConstruida;
	
	private Long solicitacaoAlvara;
	
	private String usuario;
	
	private LocalDate dataValidade;
	
	private Long idFinalidade;
	
	private List<DocumentoFinalidadeDTO> finalidadesDisponiveis;

}
