/*
 * Audited JPA entity for the table tribregimefiscal, describing a fiscal regime by a description,
 * several flags and an optional lazy link to IssRegimeEspecialTributacaoXsd. The static factory
 * from builds it out of a RegimeFiscalDTO. It hands the nested DTO to
 * IssRegimeEspecialTributacaoXsd.from, so a missing nested DTO leaves the link null.
 */
package br.com.ralronex.tributos.domain.mobiliario;

import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;
import br.com.ralronex.tributos.dto.RegimeFiscalDTO;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.envers.Audited;
import org.hibernate.envers.RelationTargetAuditMode;

@Entity
@Setter
@Getter
@Table(name = "tribregimefiscal")
@Audited
@NoArgsConstructor
@ToString
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class RegimeFiscal implements EloEntity<Long> {

	@Id
	@EqualsAndHashCode.Include
	@Column(name = "idregimefiscal")
	private Long id;
	@Column(length = 100)
	@Caption("Descrição")
	private String descricao;
	/**
	 * Each flag in this entity is mapped through BooleanToStringConverter rather than as a native
	 * boolean column.
	 */
	@Convert(converter = BooleanToStringConverter.class)
	@Caption("Gera Débito ISS")
	private Boolean issGeraDebito;
	@Convert(converter = BooleanToStringConverter.class)
	@Caption("Simples Nacional")
	private Boolean simplesNacional;
	@Convert(converter = BooleanToStringConverter.class)
	@Caption("M.E.I")
	private Boolean mei;
	@Convert(converter = BooleanToStringConverter.class)
	@Caption("Alíquota Zero")
	private Boolean aliqZero;
    /**
     * The TRUE default holds for both constructors, but from overwrites it with the DTO's value,
     * which may be null.
     */
    @Convert(converter = BooleanToStringConverter.class)
    @Caption("Ativo")
    private Boolean ativo = Boolean.TRUE;

    /**
     * With NOT_AUDITED, Envers records the reference in this entity's revisions but keeps no
     * revision history for the referenced entity itself.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "idIssRegimeXsd", referencedColumnName = "id")
    @Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
    private IssRegimeEspecialTributacaoXsd issRegimeEspecialTributacaoXsd;

	/**
	 * Sets only the id and description; the flags stay null except ativo, which keeps its TRUE
	 * default.
	 */
	public RegimeFiscal(Long id, String descricao) {
		this.id = id;
		this.descricao = descricao;
	}

	/**
	 * The DTO must not be null: there is no null check here, so a null argument throws
	 * NullPointerException on the first getter call.
	 */
	public static RegimeFiscal from(RegimeFiscalDTO regimeFiscalDto) {
		RegimeFiscal regimeFiscal = new RegimeFiscal(regimeFiscalDto.getId(), regimeFiscalDto.getDescricao());

		regimeFiscal.setId(regimeFiscalDto.getId());
        // A null nested DTO makes IssRegimeEspecialTributacaoXsd.from return null, leaving the
        // association empty.
        regimeFiscal.setIssRegimeEspecialTributacaoXsd(IssRegimeEspecialTributacaoXsd.from(regimeFiscalDto.getIssRegimeEspecialTributacaoXsd()));
        regimeFiscal.setIssGeraDebito(regimeFiscalDto.getIssGeraDebito());
        regimeFiscal.setSimplesNacional(regimeFiscalDto.getSimplesNacional());
        regimeFiscal.setMei(regimeFiscalDto.getMei());
        regimeFiscal.setAliqZero(regimeFiscalDto.getAliqZero());
        regimeFiscal.setAtivo(regimeFiscalDto.getAtivo());

		return regimeFiscal;
	}


}
