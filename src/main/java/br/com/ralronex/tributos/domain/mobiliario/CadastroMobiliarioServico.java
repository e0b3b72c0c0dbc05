/*
 * Links one service to a mobiliary record through a row of TRIBMOBILIARIOSERVICO, with two flags
 * stored through BooleanToStringConverter. from() builds a detached instance from a DTO plus the
 * parent record the caller supplies. merge() then copies onto a managed instance only the
 * gerarLancamento flag, leaving the service, the principal flag and the parent link as they were.
 */
package br.com.ralronex.tributos.domain.mobiliario;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.domain.Servico;
import br.com.ralronex.tributos.dto.CadastroMobiliarioServicoDTO;

import com.fasterxml.jackson.annotation.JsonIgnore;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Equality and hash use only id, so two new instances whose ids are both null compare equal, which
 * matters if they are put into a Set before being saved.
 */
@Data
@EqualsAndHashCode(of = "id")
@Entity
@Table(name = "TRIBMOBILIARIOSERVICO")
public class CadastroMobiliarioServico implements EloEntity<Long> {

    @Id
    @Column(name = "idkey")
    @EloSequence(sequenceName = "S_TRIBMOBILIARIOSERVICO_ID", applyOnMerge = true)
    private Long id;

    @ManyToOne
    @JoinColumn(name = "TRIBSERVICO_IDKEY")
    private Servico servico;

    /**
     * Defaults to FALSE only for instances built with new; from() overwrites it with the DTO
     * value, which may be null.
     */
    @Convert(converter = BooleanToStringConverter.class)
    @Caption("Principal")
    private Boolean principal = Boolean.FALSE;

    /**
     * Defaults to TRUE, but like principal it is replaced by whatever the DTO carries when built
     * through from().
     */
    @Convert(converter = BooleanToStringConverter.class)
    @Caption("Gerar Lançamento")
    private Boolean gerarLancamento = Boolean.TRUE;

    /**
     * Back reference to the owning record, loaded lazily and hidden from JSON and the metamodel.
     * Its join column points at the parent's TRIBCADASTROGERAL_IDKEY column rather than its id.
     */
    @MetaModelIgnore
    @JsonIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "tribcadastromobiliario_idkey", referencedColumnName = "TRIBCADASTROGERAL_IDKEY")
    private CadastroMobiliario cadastroMobiliario;

    /**
     * The DTO's id is copied as is, so a DTO with an id describes an existing row and one without
     * describes a new row. The service is converted through Servico.from, and the parent comes
     * from the caller rather than the DTO.
     */
    public static CadastroMobiliarioServico from(CadastroMobiliarioServicoDTO dto, CadastroMobiliario cadastroMobiliario) {
        CadastroMobiliarioServico cadastroMobiliarioServico = new CadastroMobiliarioServico();
        cadastroMobiliarioServico.setId(dto.getId());
        cadastroMobiliarioServico.setServico(Servico.from(dto.getServico()));
        cadastroMobiliarioServico.setPrincipal(dto.getPrincipal());
        cadastroMobiliarioServico.setGerarLancamento(dto.getGerarLancamento());
        cadastroMobiliarioServico.setCadastroMobiliario(cadastroMobiliario);
        return cadastroMobiliarioServico;
    }

    /**
     * Copies only gerarLancamento from the argument and returns this so calls can be chained. A
     * null argument throws NullPointerException.
     */
    public CadastroMobiliarioServico merge(CadastroMobiliarioServico cadastroMobiliarioServicoToMerge) {
        this.setGerarLancamento(cadastroMobiliarioServicoToMerge.getGerarLancamento());
        return this;
    }
}
