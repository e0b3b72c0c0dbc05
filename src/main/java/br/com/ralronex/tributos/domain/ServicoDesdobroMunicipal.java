/*
 * JPA entity mapped to table TRIBSERVICODESDOBROMUNICIPAL, with Lombok generating the getters,
 * setters and the no-argument constructor that JPA needs to build instances. Each row keeps its
 * own numeric service code in column servico next to a many-to-one link to Servico through
 * idservico. It is classified by the period, calculation-base, type and place-of-service enums and
 * a set of Boolean flags.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@Entity
@Table(name = "TRIBSERVICODESDOBROMUNICIPAL")
public class ServicoDesdobroMunicipal implements EloEntity<Long>, Serializable {

	@Id
	@Column(name = "id")
	@EloSequence(sequenceName = "S05IDSERVICODESDOBRAMUN")
	private Long id;

	private Long entidade;

	private Long exercicio;

	/**
	 * This column is separate from the idservico join column of the servico association below, and
	 * nothing in this class keeps the two in step.
	 */
	@Column(name = "servico")
	private Long codigoServico;

	/**
	 * With updatable = false, a new reference set after insert is never written, and nullable =
	 * false makes idservico required.
	 */
	@ManyToOne
	@JoinColumn(name = "idservico", referencedColumnName = "idservico", updatable = false, nullable = false)
	private Servico servico;

	@Column(name = "servico_desdobrado")
	private String servicoDesdobrado;

	/**
	 * Starts at zero so a new row has a rate even if the setter is never called, and
	 * aliquotaHomologada follows the same rule.
	 */
	private BigDecimal aliquota = BigDecimal.ZERO;

	@Column(length = 600)
	@Caption("Descrição")
	private String descricao;

	@Column(length = 1)
	@Caption("Período")
	private ServicoPeriodo periodo;

	@Column(length = 1)
	@Caption("Base Cálculo")
	private ServicoBaseCalculo baseCalculo;

	private BigDecimal aliquotaHomologada = BigDecimal.ZERO;

	private Long codigoLc116;

	private LocalDate dataLimite;
	
	@Column(length = 1)
	@Caption("Tipo Serviço")
	private ServicoTipo tipoServico;
	
	@Column(length = 1)
	@Caption("Local Prestação")
	private ServicoLocalPrestacao localPrestacao;
	
	/**
	 * The flags start FALSE except ativo, which starts TRUE, so a new row is active by default.
	 */
	@Caption("Construção Civil")
	private Boolean construcaoCivil = Boolean.FALSE;

	@Caption("Vetado")
	private Boolean vetado = Boolean.FALSE;
	
	@Caption("Permite Dedução")
	private Boolean permiteDeducao = Boolean.FALSE;
	
	private Boolean ativo = Boolean.TRUE;
	
	@Caption("Permite Exportação")
	private Boolean permiteExportacao = Boolean.FALSE;
	
	@Caption("Retém ISS")
	private Boolean retemISS = Boolean.FALSE;
	
	@Caption("Incorporação")
	private Boolean incorporacao = Boolean.FALSE;
}
