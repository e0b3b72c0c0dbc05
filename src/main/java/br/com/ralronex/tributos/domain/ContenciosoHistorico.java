/*
 * JPA entity for one history entry of a contentious case, stored in tribcontenciosohistorico and
 * keyed by case id plus a sequence number. Each entry records a status change: contentious status,
 * case status, instance and ruling, along with who made it, when, and the process references for
 * first and second instance. Lombok limits toString, equals and hashCode to the embedded id, so
 * two entries with the same key compare equal whatever their other fields hold.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.converter.ContenciosoSituacaoContenciosoEnumConverter;
import br.com.ralronex.tributos.converter.ContenciosoSituacaoEnumConverter;
import br.com.ralronex.tributos.domain.contencioso.Parecerista;

import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@ToString(onlyExplicitlyIncluded = true)
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@Entity
@Table(name = "tribcontenciosohistorico")
public class ContenciosoHistorico implements EloEntity<ContenciosoHistoricoId> {

    @EmbeddedId
    @ToString.Include
    @EqualsAndHashCode.Include
    private ContenciosoHistoricoId id;

    private LocalDate data;

    private String hora;

    /**
     * Both statuses pass through dedicated converters instead of the default ordinal or name
     * mapping.
     */
    @Convert(converter = ContenciosoSituacaoContenciosoEnumConverter.class)
    private ContenciosoSituacaoContenciosoEnum situacaoContencioso;

    @Convert(converter = ContenciosoSituacaoEnumConverter.class)
    private ContenciosoSituacaoEnum situacao;

    private Long instancia;

    private String observacao;

    private String usuario;

    private Long entidade;

    private Long exercicioProcesso;

    private Long idProcesso;

    private String processoSei;

    @Column(name = "processo_sei_segunda_inst")
    private String processoSeiSegundaInstancia;

    @Column(name = "observacao_segunda_inst")
    private String observacaoSegundaInstancia;

    @Column(name = "id_processo_segunda_inst")
    private Long idProcessoSegundaInstancia;

    @Column(name = "exerc_processo_segunda_inst")
    private Long exercicioProcessoSegundaInstancia;

    @ManyToOne
    @JoinColumn(name = "idParecerista")
    private Parecerista parecerista;

    @Convert(converter = SituacaoContenciosoDebitoConverter.class)
    private SituacaoContenciosoDebito parecer;

    /**
     * Lazily loaded, and joined by matching motivodeducao against the referenced table's
     * motivodesconto column.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "motivodeducao", referencedColumnName = "motivodesconto")
    private MotivoDeducao motivoDeducao;

    /**
     * Calling equals on the constant means a null parecer returns false instead of throwing.
     */
    public boolean isHistoricoDeDesistencia() {
        return SituacaoContenciosoDebito.DESISTENCIA.equals(parecer);
    }

    /**
     * Implements EloEntity's setter contract and only assigns the key.
     */
    @Override
    public void setId(ContenciosoHistoricoId id) {
        this.id = id;
    }
}
