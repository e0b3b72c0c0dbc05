/*
 * JPA entity for an approval request stored in tribsolicitacaoaprovacao. The static from method
 * builds a new request from a DTO: it stamps the current user and time and always starts the
 * request as PENDENTE. The request owns its cancellation items through itens, which follows the
 * persistence lifecycle of the request. Equality and toString use only id.
 */
package br.com.ralronex.tributos.domain.solicitacaoaprovacao;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.dto.solicitacaoaprovacao.SolicitacaoAprovacaoDTO;
import br.com.ralronex.tributos.enums.SituacaoSolicitacaoAprovacaoEnum;
import br.com.ralronex.tributos.enums.TipoAprovacaoEnum;
import br.com.ralronex.tributos.security.SecurityUtils;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Because equals and hashCode use only id, two unsaved instances with null ids compare equal, and
 * the hash value changes once an id is assigned.
 */
@Entity
@Table(name = "tribsolicitacaoaprovacao")
@Data
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
public class SolicitacaoAprovacao implements EloEntity<Long> {

    @Id
    @Column(name = "id")
    @EloSequence(sequenceName = "seq_solicitacao_aprovacao")
    private Long id;
    private String usuarioCriacao;
    private LocalDateTime dataCriacao;
    /**
     * from never sets the approval user or time, so both stay null on a freshly built request.
     */
    private String usuarioAprovacao;
    private LocalDateTime dataAprovacao;
    private String observacao;
    private String motivo;
    /**
     * Stored as the constant name, so renaming an enum constant stops existing rows from mapping
     * to it.
     */
    @Enumerated(EnumType.STRING)
    private SituacaoSolicitacaoAprovacaoEnum situacao;
    @Enumerated(EnumType.STRING)
    private TipoAprovacaoEnum tipoAprovacao;
    private String dados;
    private String identificador;

    /**
     * The item's solicitacaoAprovacao field owns the foreign key, so each item must point back to
     * this request for the link to be written. Cascade ALL saves items with the request, and
     * orphanRemoval deletes any item taken out of the list.
     */
    @OneToMany(mappedBy="solicitacaoAprovacao", fetch = FetchType.LAZY, orphanRemoval = true, cascade = CascadeType.ALL)
    private List<SolicitacaoAprovacaoCancelamentoItem> itens = new ArrayList<>();

    /**
     * The DTO id is copied as is, so a null id yields a new row and a set id targets an existing
     * one. motivo and itens are left at their defaults.
     */
    public static SolicitacaoAprovacao from(SolicitacaoAprovacaoDTO dto) {
        SolicitacaoAprovacao solicitacaoAprovacao = new SolicitacaoAprovacao();
        solicitacaoAprovacao.setId(dto.getId());
        solicitacaoAprovacao.setUsuarioCriacao(SecurityUtils.getUserAise());
        solicitacaoAprovacao.setDataCriacao(LocalDateTime.now());
        solicitacaoAprovacao.setObservacao(dto.getObservacao());
        solicitacaoAprovacao.setSituacao(SituacaoSolicitacaoAprovacaoEnum.PENDENTE);
        // valueOf throws IllegalArgumentException for a name matching no constant and
        // NullPointerException when the DTO value is null.
        solicitacaoAprovacao.setTipoAprovacao(TipoAprovacaoEnum.valueOf(dto.getTipoAprovacao()));
        solicitacaoAprovacao.setDados(dto.getDados());
        solicitacaoAprovacao.setIdentificador(dto.getIdentificador());
        return  solicitacaoAprovacao;
    }
}
