/*
 * Read-only projection of a cadastro's situation, returned by repository queries.
 */
package br.com.ralronex.tributos.repository.projections;

public interface SituacaoCadastroProjection {

	Long getCadastroGeral();

	String getDescricaoSituacaoCadastro();

	Long getSituacaoCadastro();

	Long getTipoCadastro();

}
