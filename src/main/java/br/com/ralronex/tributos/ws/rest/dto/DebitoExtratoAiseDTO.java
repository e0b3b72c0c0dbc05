/*
 * Carries one debt record of a statement between JSON and Java, with Jackson binding each field to
 * a lowercase key and Lombok generating the accessors, a no-argument constructor, toString, equals
 * and hashCode. Jackson builds an instance through the empty constructor and then fills it through
 * the setters. On output, fields left null are dropped, so absent and null keys look the same to a
 * reader.
 */
package br.com.ralronex.tributos.ws.rest.dto;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Equality and hashCode cover every field, so two objects with identical data are equal; changing
 * a field through a setter changes its hashCode, so an instance must not be mutated while it sits
 * in a hash-based collection.
 */
@Getter
@Setter
@ToString
@EqualsAndHashCode
@JsonInclude(JsonInclude.Include.NON_NULL)
@NoArgsConstructor
public class DebitoExtratoAiseDTO {

	@JsonProperty("iddebito")
	private Long idDebito;
	/**
	 * A field without an annotation uses its own name as the key, here "entidade", so renaming
	 * this field changes the JSON.
	 */
	private Integer entidade;
	private Integer exercicio;
	@JsonProperty("tipocadastro")
	private Integer tipoCadastro;
	@JsonProperty("cadastrogeral")
	private Long cadastroGeral;
	@JsonProperty("cadastrogeralanterior")
	private String cadastroGeralAnterior;
	@JsonProperty("guiarecolhimento")
	private Long guiaRecolhimento;
	@JsonProperty("subdivida")
	private Integer subDivida;
	private String parcelado;
	private String reparcelado;
	@JsonProperty("percentualiss")
	private BigDecimal percentualISS;
	private Integer parcela;
	private String receita;
	private Long pessoa;
	private String nome;
	@JsonProperty("tipopessoa")
	private String tipoPessoa;
	/**
	 * The key contains an underscore, unlike most keys here, and the value is a String, so leading
	 * zeros in the number are kept.
	 */
	@JsonProperty("cnpj_cpf")
	private String cnpjCpf;
	@JsonProperty("tipologradouro")
	private String tipoLogradouro;
	private String logradouro;
	private String numero;
	private String complemento;
	private String bairro;
	private String quadricula;
	private String distrito;
	private String setor;
	private String quadra;
	@JsonProperty("loteinscricao")
	private String loteInscricao;
	private String unidade;
	@JsonProperty("quadricula_fiscalizacao")
	private String quadriculaFiscalizacao;
	@JsonProperty("distrito_fiscalizacao")
	private String distritoFiscalizacao;
	@JsonProperty("setor_fiscalizacao")
	private String setorFiscalizacao;
	@JsonProperty("quadra_fiscalizacao")
	private String quadraFiscalizacao;
	@JsonProperty("lote_fiscalizacao")
	private String loteFiscalizacao;
	@JsonProperty("situacaodebito")
	private Integer situacaoDebito;
	@JsonProperty("situacaodebito_descr")
	private String descricaoSituacaoDebito;
	@JsonProperty("tiposituacaoparcela")
	private Integer tipoSituacaoParcela;
	@JsonProperty("situacaolegal")
	private Integer situacaoLegal;
	/**
	 * Reading and writing LocalDate fields depends on the mapper having Java time support
	 * registered.
	 */
	@JsonProperty("mindatavencimentoparcela")
	private LocalDate minDataVencimentoParcela;
	@JsonProperty("datacorrecao")
	private LocalDate dataCorrecao;
	@JsonProperty("datacorrecaoigpm")
	private LocalDate dataCorrecaoIGPM;
	@JsonProperty("formacorrecao")
	private Integer formaCorrecao;
	@JsonProperty("descontoparcelamento")
	private BigDecimal descontoParcelamento;
	@JsonProperty("descontomultaparcelamento")
	private BigDecimal descontoMultaParcelamento;
	@JsonProperty("descontojurosparcelamento")
	private BigDecimal descontoJurosParcelamento;
	@JsonProperty("descontojurosfinanparcelamento")
	private BigDecimal descontoJurosFinanParcelamento;
	@JsonProperty("datavencimento")
	private LocalDate dataVencimento;
	@JsonProperty("datalancamento")
	private LocalDate dataLancamento;
	@JsonProperty("datamovimento")
	private LocalDate dataMovimento;
	private Long lote;
	/**
	 * The JSON key "valor" maps to valorAtualizado, so a client sending "valoratualizado" would
	 * not fill this field.
	 */
	@JsonProperty("valor")
	private BigDecimal valorAtualizado;
	@JsonProperty("valorjuros")
	private BigDecimal valorJuros;
	@JsonProperty("valormulta")
	private BigDecimal valorMulta;
	@JsonProperty("valorcorrecao")
	private BigDecimal valorCorrecao;
	@JsonProperty("valordesconto")
	private BigDecimal valorDesconto;
	@JsonProperty("guiarecolhimento_descr")
	private String descricaoGuia;
	@JsonProperty("tiposituacao")
	private String tipoSituacao;
	private String sigla;
	@JsonProperty("lotepref")
	private Long lotePref;
	@JsonProperty("sequenciapref")
	private Long sequenciaPref;
	@JsonProperty("valorpago")
	private BigDecimal valorPago;
	@JsonProperty("saldoapagar")
	private BigDecimal saldoAPagar;
	@JsonProperty("valorprincipal")
	private BigDecimal valorPrincipal;
	@JsonProperty("valorinformado")
	private BigDecimal valorInformado;
	/**
	 * The registration number arrives split into six separate text parts, each under its own
	 * numbered key.
	 */
	@JsonProperty("inscricaocadastralcampo01")
	private String inscricaoCadastralCampo01;
	@JsonProperty("inscricaocadastralcampo02")
	private String inscricaoCadastralCampo02;
	@JsonProperty("inscricaocadastralcampo03")
	private String inscricaoCadastralCampo03;
	@JsonProperty("inscricaocadastralcampo04")
	private String inscricaoCadastralCampo04;
	@JsonProperty("inscricaocadastralcampo05")
	private String inscricaoCadastralCampo05;
	@JsonProperty("inscricaocadastralcampo06")
	private String inscricaoCadastralCampo06;
	@JsonProperty("numerocontrato")
	private Long numeroContrato;
	@JsonProperty("anocontrato")
	private Long anoContrato;
	@JsonProperty("idprotesto")
	private Long idProtesto;
	/**
	 * Because of the NON_NULL rule, an unpaid debt with no payment date is written without a
	 * "datapagamento" key at all.
	 */
	@JsonProperty("datapagamento")
	private LocalDate dataPagamento;
	/**
	 * Without an annotation this field is read and written under the key "estorno".
	 */
	private String estorno;

}
