/*
 * Holds one protocol record read from JSON, with Lombok's @Data generating accessors, equals,
 * hashCode and toString, and Jackson mapping the snake_case keys onto fields through
 * @JsonProperty. The one hand-written getter derives a digits-only company document from the two
 * document fields.
 */
package br.com.ralronex.tributos.dto.laudomaringa;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

@Data
public class LaudoMaringaResponseProtocoloItem {
	private Long id;

	@JsonProperty("id_contribuinte")
	private Long idContribuinte;

	@JsonProperty("id_protocolo")
	private String idProtocolo;

	@JsonProperty("data_requerimento")
	private String dataRequerimento;

	@JsonProperty("cod_endereco")
	private Long logradouro;

	@JsonProperty("endereco")
	private String logradouroDescricao;

	@JsonProperty("bairro")
	private String bairro;

	@JsonProperty("num")
	private String numero;

	@JsonProperty("cep")
	private String cep;

	@JsonProperty("complemento")
	private String complemento;

	@JsonProperty("cad_imobiliario")
	private String cadastroImobiliario;

	@JsonProperty("cnpj_empresa")
	private String cnpjEmpresa;

	@JsonProperty("cpf_empresa")
	private String cpfEmpresa;

	@JsonProperty("nome")
	private String nomeRazaoSocial;

	@JsonProperty("fantasia")
	private String nomeFantasia;

	@JsonProperty("tipo_pessoa")
	private String tipoPessoa;

	@JsonProperty("telefone")
	private String telefone;

	@JsonProperty("id_cnae1")
	private String codigoCnae1;

	@JsonProperty("id_cnae2")
	private String codigoCnae2;

	@JsonProperty("id_cnae3")
	private String codigoCnae3;

	@JsonProperty("id_cnae4")
	private String codigoCnae4;

	@JsonProperty("ramo")
	private String atividadePrincipal;
	
	@JsonProperty("obs")
	private String observacao;
	
	@JsonIgnore
	public String getCnpjCpfEmpresa() {
		// CNPJ wins; CPF is used only when CNPJ is null, empty or whitespace.
		String cnpjCpf = StringUtils.isNotBlank(this.cnpjEmpresa) ? this.cnpjEmpresa : this.cpfEmpresa; 
		// Strips every non-digit, so "12.345.678/0001-90" becomes "12345678000190"; a value with
		// no digits yields an empty string, not null.
		return StringUtils.isNotBlank(cnpjCpf) ? cnpjCpf.replaceAll("[^0-9]+", "") : null;
	}
}
