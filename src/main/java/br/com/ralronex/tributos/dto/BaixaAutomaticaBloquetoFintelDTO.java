/*
 * Binds a guia XML element to Java fields through JAXB field access. Each annotated field maps one
 * child element, and the element names differ from the field names. The grouped values are nested
 * wrapper objects, one per ValoresAgrupados element.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.adapter.LocalDateAdapter;

import java.time.LocalDate;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Lombok generates the accessors and equals/hashCode over all fields, and JAXB builds instances
 * through the no-argument constructor.
 */
@EqualsAndHashCode
@Getter
@Setter
@ToString
@NoArgsConstructor
@XmlRootElement(name = "guia")
@XmlAccessorType(XmlAccessType.FIELD)
public class BaixaAutomaticaBloquetoFintelDTO {
	
	@XmlElement(name = "ID")
    private Long id;
	
	@XmlElement(name = "TipoCadastro")
    private Long tipoCadastro;
	
	@XmlElement(name = "Cadastro")
    private Long cadastroGeral;
	
	/**
	 * The XML element Ano is bound to the field exercicio.
	 */
	@XmlElement(name = "Ano")
    private Long exercicio;
	
	/**
	 * The XML element Numero holds the text bound to nossoNumero.
	 */
	@XmlElement(name = "Numero")
    private String nossoNumero;

	@XmlElement(name = "CodigoBarra")
    private String codigoBarra;
	
	/**
	 * JAXB has no built-in mapping for LocalDate, so this field and the other date fields are
	 * converted through LocalDateAdapter.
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
	
	@XmlElement(name = "ValoresAgrupados")
    private List<BaixaAutomaticaBloquetoAgrupadoFintelDTO> valoresAgrupados;

}
