/*
 * Holds one business registration record as a flat data object that extends CadastroDTO. Almost
 * every field carries an @AutoCompleteDetail label in human-readable Portuguese. Lombok builds the
 * accessors, toString and equality from the class annotations. The one private member is a
 * string-keyed map of RespostaDTO values that starts empty.
 */
package br.com.ralronex.tributos.calculo.dto;

import br.com.ralronex.tributos.calculo.annotations.AutoCompleteDetail;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(of = "id")
public class MobiliarioDTO extends CadastroDTO {

	/**
	 * Boxed Long, so null is possible and means no identifier is set. It is the only input to
	 * equals and hashCode.
	 */
	public Long id;

	@AutoCompleteDetail(label = "Tipo de cadastro")
	public Long tipocadastro;
	@AutoCompleteDetail(label = "Código do cadastro")
	public Long cadastrogeral;
	@AutoCompleteDetail(label = "Registro federal")
	public String registrofederal;
	@AutoCompleteDetail(label = "Número da junta comercial")
	public String juntacomercial;
	@AutoCompleteDetail(label = "Inscrição estadual")
	public String inscricaoestadual;
	@AutoCompleteDetail(label = "Número de registros")
	public String numeroregistro;
	/**
	 * Yes/no flags like this one are plain strings, and nothing in this class limits them to S or
	 * N.
	 */
	@AutoCompleteDetail(label = "Microempresa (S/N)")
	public String microempresa;
	/**
	 * Areas use boxed Double, so an absent measure stays null instead of becoming zero.
	 */
	@AutoCompleteDetail(label = "Área utilizada")
	public Double areautilizada;
	/**
	 * Dates are kept as strings with no parsing or format check here, so consumers receive
	 * whatever text was supplied.
	 */
	@AutoCompleteDetail(label = "Data de abertura")
	public String dataabertura;
	@AutoCompleteDetail(label = "Data de validade do alvará")
	public String datavalidadealvara;
	@AutoCompleteDetail(label = "Data de encerramento")
	public String dataencerramento;
	@AutoCompleteDetail(label = "Data da última fiscalização")
	public String dataultimafiscalizacao;
	@AutoCompleteDetail(label = "Categoria do mobiliário")
	public Long categoriamobiliario;
	@AutoCompleteDetail(label = "Classificação do cadastro")
	public Long classificacaomobiliario;
	@AutoCompleteDetail(label = "Data de abertura do alvará")
	public String dataalvara;
	@AutoCompleteDetail(label = "Tipo de cadastro imobiliário")
	public Long tipocadastroimobiliario;
	@AutoCompleteDetail(label = "Código do cadastro imobiliário")
	public Long cadastrogeralimobiliario;
	@AutoCompleteDetail(label = "Exercício do alvará")
	public Long exercicioalvara;
	@AutoCompleteDetail(label = "Número do alvará")
	public Long numeroalvara;
	@AutoCompleteDetail(label = "Quantidade de funcionários")
	public Long quantidadefuncionario;
	@AutoCompleteDetail(label = "Cadastro do escritório responsável")
	public Long cmcresponsavel;
	@AutoCompleteDetail(label = "Área de luminoso")
	public Double areapublicidade1;
	@AutoCompleteDetail(label = "Área de luminada")
	public Double areapublicidade2;
	@AutoCompleteDetail(label = "Data de início da auditoria")
	public String dataauditoriainicio;
	@AutoCompleteDetail(label = "Data final da auditoria")
	public String dataauditoriafim;
	@AutoCompleteDetail(label = "Data de homologação da auditoria")
	public String datahomologacao;
	@AutoCompleteDetail(label = "Ramo de atividade")
	public Long ramoatividade;
	@AutoCompleteDetail(label = "Área de bombeiro")
	public Double areabombeiro;
	@AutoCompleteDetail(label = "Dispensa de nota fiscal (S/N)")
	public String dispensanotafiscal;
	@AutoCompleteDetail(label = "Substituto tributário (S/N)")
	public String substituicaotributaria;
	@AutoCompleteDetail(label = "Utiliza cupom Fiscal (S/N)")
	public String utilizacupomfiscal;
	@AutoCompleteDetail(label = "Natureza jurídica mobiliário")
	public Long idnaturezajuridica;
	@AutoCompleteDetail(label = "Área de pátio")
	public Double areapatio;
	@AutoCompleteDetail(label = "Área construída utilizada")
	public Double areaconstruida;
	@AutoCompleteDetail(label = "Setor de vistoria")
	public Long setorvistoria;
	@AutoCompleteDetail(label = "Local de vistoria")
	public Long lotacaovistoria;
	@AutoCompleteDetail(label = "Grau de risco")
	public String graurisco;
	@AutoCompleteDetail(label = "Data de início das atividades")
	public String datainicioatividades;
	@AutoCompleteDetail(label = "Data de inclusão do cadastro")
	public String datainclusao;
	@AutoCompleteDetail(label = "Data da última alteração no cadastro")
	public String dataalteracao;
	@AutoCompleteDetail(label = "Vistoriado")
	public String vistoriado;
	@AutoCompleteDetail(label = "Visível na NFSE")
	public String visivelnfse;
	@AutoCompleteDetail(label = "Situação do cadastro mobiliário")
	public Long situacaomobiliario;
	@AutoCompleteDetail(label = "Tipo da situação do cadastro mobiliário")
	public Long tiposituacaomobiliario;
	@AutoCompleteDetail(label = "Último regime fiscal vinculado ao cadastro")
	public Long idregimefiscal;
	@AutoCompleteDetail(label = "Código do horário especial")
	public Long horarioespecial;
	@AutoCompleteDetail(label = "Código da pessoa mobiliário")
	public Long pessoamobiliario;
	@AutoCompleteDetail(label = "Código da cidade")
	public Long cidade;
	@AutoCompleteDetail(label = "Código do bairro")
	public Long bairro;
	@AutoCompleteDetail(label = "Tipo pessoa")
	public String tipopessoa;
	@AutoCompleteDetail(label = "Código CBO principal")
	public String cbo;

	/**
	 * Starts as an empty HashMap so the generated getter returns a usable map on a new instance,
	 * though the generated setter can still replace it, including with null. Being private, it is
	 * reached only through those Lombok accessors. It appears in toString but not in equality.
	 */
	private Map<String, RespostaDTO> boletimImobiliarioAssociado = new HashMap<>();
}
