/*
 * Maps one XML "guia" element onto a mutable Lombok data class, with JAXB reading and writing the
 * fields directly because of FIELD access. Dates pass through LocalDateAdapter, and grouped values
 * nest as a child element. No field is final, so @RequiredArgsConstructor yields the no-argument
 * constructor JAXB needs.
 */
package br.com.ralronex.tributos.dto.fintel;

import br.com.ralronex.tributos.adapter.LocalDateAdapter;

import java.time.LocalDate;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import lombok.Data;
import lombok.RequiredArgsConstructor;

/**
 * dto que deve ser preenchido com as informações do bloqueto (guia) usadas
 * pela integração Fintel.
 * 
 * <p>
 * O retorno poderá conter informações relativas ao agrupamento desse(s)
 * débito(s), dadas através do
 * {@link BloquetoFintelDTO#valoresAgrupados}.
 */
@Data
@RequiredArgsConstructor
@XmlRootElement(name = "guia")
@XmlAccessorType(XmlAccessType.FIELD)
public class BloquetoFintelDTO {

	@XmlElement(name = "ID")
	private Long id;

	@XmlElement(name = "TipoCadastro")
	private Long tipoCadastro;

	/**
	 * The XML name "Cadastro" differs from the field name, so renaming the field is harmless, but
	 * changing the element name breaks matching.
	 */
	@XmlElement(name = "Cadastro")
	private Long cadastroGeral;

	/**
	 * The XML element "Ano" carries the fiscal year.
	 */
	@XmlElement(name = "Ano")
	private Long exercicio;

	@XmlElement(name = "Numero")
	private String nossoNumero;

	@XmlElement(name = "CodigoBarra")
	private String codigoBarra;

	/**
	 * Text-to-date conversion depends entirely on LocalDateAdapter.
	 */
	@XmlElement(name = "DataEmissao")
	@XmlJavaTypeAdapter(LocalDateAdapter.class)
	private LocalDate dataEmissao;

	@XmlElement(name = "DataVencimento")
	@XmlJavaTypeAdapter(LocalDateAdapter.class)
	private LocalDate dataVencimento;

	@XmlElement(name = "DataValidade")
	@XmlJavaTypeAdapter(LocalDateAdapter.class)
	private LocalDate dataValidade;

	@XmlElement(name = "Situacao")
	private Long situacao;

	@XmlElement(name = "SituacaoDescricao")
	private String situacaoDescricao;

	@XmlElement(name = "CodigoTributo")
	private Long codigoTributo;

	/**
	 * Stays null when the element is absent.
	 */
	@XmlElement(name = "ValoresAgrupados")
	private BaixaAutomaticaBloquetoAgrupadoFintelDTO valoresAgrupados;

}
