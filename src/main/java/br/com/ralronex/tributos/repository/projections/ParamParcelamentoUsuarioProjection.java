/*
 * Query projection of eight result columns, including a Boolean flag and two Long ids, bound by
 * getter name.
 */
package br.com.ralronex.tributos.repository.projections;

public interface ParamParcelamentoUsuarioProjection {
	Long getId();
	
	String getTipo();
	
	String getDescricao();
	
	String getUsuario();
	
	Boolean getPermissao();
	
	Long getPessoa();
	
	String getNome();
	
	String getCnpjCpf();
}
