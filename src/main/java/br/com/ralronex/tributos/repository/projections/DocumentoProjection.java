/*
 * Spring Data projection over a document entity. Plain getters read same-named entity properties.
 * The @Value getters evaluate SpEL against the underlying entity, exposed as target, to flatten
 * nested associations into single values.
 */
package br.com.ralronex.tributos.repository.projections;

import br.com.ralronex.core.enumerable.common.TipoPessoa;
import br.com.ralronex.tributos.domain.CadastroGeral;

import java.time.LocalDate;

import org.springframework.beans.factory.annotation.Value;

public interface DocumentoProjection {

	@Value("#{target.entidadeTributacao.exercicio}")
	Long getExercicio();

	@Value("#{target.documentoTipo.descricao}")
	String getDescricao();

	@Value("#{target.documento}")
	Long getDocumento();

	@Value("#{target.documentoTipo.id}")
	Long getTipoDocumento();

	String getCnpjCpf();

	LocalDate getDataEmissao();

	LocalDate getDataValidade();

	/**
	 * Safe navigation makes this return null when documentoFinalidade is absent, rather than
	 * failing, unlike the other nested paths here.
	 */
	@Value("#{target.documentoFinalidade?.descricao}")
	String getFinalidade();

	String getOutraFinalidade();

	CadastroGeral getCadastroGeral();

	String getRequerente();

	String getCpfRequerente();

	TipoPessoa getTipoPessoaRequerente();

	String getSubTipo();
	
	@Value("#{target.documentoTipo.impressaoWeb}")
	Boolean getImpressaoWeb();
	
	String getCodigoValidacao();
}
