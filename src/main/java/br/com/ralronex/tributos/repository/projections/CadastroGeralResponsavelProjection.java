/*
 * Interface projection in which each getter receives the query result column of the same name.
 */
package br.com.ralronex.tributos.repository.projections;

public interface CadastroGeralResponsavelProjection {

	Long getCadastroGeral();

	Long getIdCadastroGeralIss();

	Long getPessoa();

	Long getTipoCadastro();

	String getTipoVinculo();
}
