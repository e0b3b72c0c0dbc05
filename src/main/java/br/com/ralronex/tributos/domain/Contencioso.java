/*
 * Maps a tax dispute record to the tribcontencioso table, together with its acts, debts and
 * history rows, which are all keyed by the dispute's idContencioso. The static from method copies
 * a ContenciosoDebitosResponseDTO onto an existing entity, so the same instance can be filled on
 * create or patched on update. Acts and debts are owned child collections: cascade and orphan
 * removal make the list contents decide which rows exist. Lombok builds equals, hashCode and
 * toString from the id alone, so unsaved instances with a null id compare equal to each other.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.converter.ContenciosoSituacaoContenciosoEnumConverter;
import br.com.ralronex.tributos.converter.ContenciosoSituacaoEnumConverter;
import br.com.ralronex.tributos.domain.contencioso.Parecerista;
import br.com.ralronex.tributos.dto.contencioso.ContenciosoDebitosResponseDTO;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.NotFound;
import org.hibernate.annotations.NotFoundAction;
import org.hibernate.validator.constraints.Length;

@Getter
@Setter
@ToString(onlyExplicitlyIncluded = true)
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@Entity
@Table(name = "tribcontencioso")
public class Contencioso implements Serializable, EloEntity<Long> {

    private static final long serialVersionUID = 1L;

    /**
     * Primary key, drawn from the S05IDCONTENCIOSO sequence through EloSequence; it is the only
     * field used by equals, hashCode and toString.
     */
    @Id
    @ToString.Include
    @EqualsAndHashCode.Include
    @Column(name = "idContencioso")
    @EloSequence(sequenceName = "S05IDCONTENCIOSO")
    private Long id;

    private Long entidade;

    private Long exercicio;

    /**
     * Second number for the dispute, separate from id; its sequence name refers to entidade and
     * exercicio.
     */
    @Column(name = "contencioso")
    @EloSequence(sequenceName = "s05contencioso_#{entidade}_#{exercicio}")
    private Long contenciosoId;

    private LocalDate data;

    @NotNull
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "tipoContencioso", referencedColumnName = "tipoContencioso")
    @NotFound(action = NotFoundAction.IGNORE)
    private TipoContencioso tipoContencioso;

    private Long exercicioProcesso;

    @Column(name = "exerc_processo_segunda_inst")
    private Long exercicioProcessoSegundaInstancia;

    private Long idProcesso;

    @Column(name = "id_processo_segunda_inst")
    private Long idProcessoSegundaInstancia;

    @Length(max = 20, message = "Tamanho máximo do Processo SEI é de 20")
    private String processoSei;

    @Length(max = 20, message = "Tamanho máximo do Processo SEI da Segunda Instância é de 20")
    @Column(name = "processo_sei_segunda_inst")
    private String processoSeiSegundaInstancia;

    @NotNull
    @Length(max = 2000)
    private String observacao;

    @Length(max = 2000)
    @Column(name = "observacao_segunda_inst")
    private String observacaoSegundaInstancia;

    /**
     * Joined on the tipocadastro and cadastrogeral pair; cmcResponsavel is left out when the
     * loaded CadastroGeral is written as JSON.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
            @JoinColumn(name = "tipocadastro", referencedColumnName = "tipocadastro"),
            @JoinColumn(name = "cadastrogeral", referencedColumnName = "cadastrogeral"),
    })
    @JsonIgnoreProperties({"cmcResponsavel"})
    private CadastroGeral cadastroGeral;

    @Convert(converter = ContenciosoSituacaoContenciosoEnumConverter.class)
    private ContenciosoSituacaoContenciosoEnum situacaoContencioso;

    private Long instancia;

    /**
     * Acts are owned by this entity: removing an element from the list deletes its row, so the
     * list must be changed in place, as setContenciosoAtos does.
     */
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true, mappedBy = "id.idContencioso")
    private List<ContenciosoAto> contenciosoAtos = new ArrayList<>();

    @Convert(converter = ContenciosoSituacaoEnumConverter.class)
    private ContenciosoSituacaoEnum situacao;

    private String usuario;

    @ManyToOne
    @JoinColumn(name = "idParecerista")
    private Parecerista parecerista;

    private Boolean conversao;

    /**
     * Debts are owned the same way as the acts; elements dropped from this list are deleted on
     * flush.
     */
    @OneToMany(mappedBy = "id.idContencioso", orphanRemoval = true, cascade = CascadeType.ALL)
    private List<ContenciosoDebito> debitos = new ArrayList<>();

    /**
     * Inverse side with no cascade, so history is only read through this list and additions here
     * are not saved.
     */
    @OneToMany(mappedBy = "id.idContencioso", fetch = FetchType.LAZY)
    private List<ContenciosoHistorico> historicos = new ArrayList<>();

    /**
     * Returns the description of the situation enum, or an empty string when situacao is null.
     */
    public String getSituacaoDetalhada() {
        return Optional.ofNullable(situacao)
                .map(ContenciosoSituacaoEnum::getDescricao)
                .orElse("");
    }

    /**
     * Null DTO values leave the entity's current value in place, so a partial DTO patches only
     * what it carries. The two process pairs are the exception: a null processo clears both year
     * and number. For example, a DTO with only observacao set changes observacao and also nulls
     * exercicioProcesso and idProcesso.
     */
    public static void from(ContenciosoDebitosResponseDTO dto, Contencioso contencioso) {
        Optional.ofNullable(dto.getId())
                .ifPresent(contencioso::setId);

        Optional.ofNullable(dto.getContenciosoId())
                .ifPresent(contencioso::setContenciosoId);

        Optional.ofNullable(dto.getEntidade())
                .ifPresent(contencioso::setEntidade);

        Optional.ofNullable(dto.getExercicio())
                .ifPresent(contencioso::setExercicio);

        Optional.ofNullable(dto.getInstancia())
                .ifPresent(contencioso::setInstancia);

        Optional.ofNullable(dto.getCadastroGeral())
                .ifPresent(contencioso::setCadastroGeral);

        Optional.ofNullable(dto.getData())
                .ifPresent(contencioso::setData);

        Optional.ofNullable(dto.getParecerista())
                .ifPresent(contencioso::setParecerista);

        Optional.ofNullable(dto.getObservacao())
                .ifPresent(contencioso::setObservacao);

        Optional.ofNullable(dto.getUsuario())
                .ifPresent(contencioso::setUsuario);

        Optional.ofNullable(dto.getProcessoSei())
                .ifPresent(contencioso::setProcessoSei);

        Optional.ofNullable(dto.getProcessoSeiSegundaInstancia())
                .ifPresent(contencioso::setProcessoSeiSegundaInstancia);

        Optional.ofNullable(dto.getObservacaoSegundaInstancia())
                .ifPresent(contencioso::setObservacaoSegundaInstancia);

        // Builds a new TipoContencioso holding only id and descricao from the DTO, instead of
        // loading the managed instance.
        if (Objects.nonNull(dto.getTipoContencioso())) {
            TipoContencioso tipoContencioso = new TipoContencioso();
            tipoContencioso.setDescricao(dto.getTipoContencioso().getDescricao());
            tipoContencioso.setId(dto.getTipoContencioso().getId());

            contencioso.setTipoContencioso(tipoContencioso);
        }

        // A process supplies its ano as exercicioProcesso and its numero as idProcesso; when it is
        // absent, both are cleared together so they never hold a half pair.
        Optional.ofNullable(dto.getProcesso())
                .ifPresentOrElse(
                        processo -> {
                            contencioso.setExercicioProcesso(processo.getAno());
                            contencioso.setIdProcesso(processo.getNumero());
                        },
                        () -> {
                            contencioso.setExercicioProcesso(null);
                            contencioso.setIdProcesso(null);
                        }
                );

        Optional.ofNullable(dto.getProcessoSegundaInstancia())
                .ifPresentOrElse(
                        processo -> {
                            contencioso.setExercicioProcessoSegundaInstancia(processo.getAno());
                            contencioso.setIdProcessoSegundaInstancia(processo.getNumero());
                        },
                        () -> {
                            contencioso.setExercicioProcessoSegundaInstancia(null);
                            contencioso.setIdProcessoSegundaInstancia(null);
                        }
                );

        // Stored values in the DTO are turned into enums through fromValue; a null situation keeps
        // the current enum.
        if (Objects.nonNull(dto.getSituacao()))
            contencioso.setSituacao(ContenciosoSituacaoEnum.fromValue(dto.getSituacao()));

        if (Objects.nonNull(dto.getSituacaoContencioso()))
            contencioso.setSituacaoContencioso(ContenciosoSituacaoContenciosoEnum.fromValue(dto.getSituacaoContencioso()));
    }

    /**
     * Copies the argument first because it may be this same list, which clear would otherwise
     * empty. It refills the existing collection instead of replacing it, so orphan removal still
     * tracks the elements. A null argument throws in the ArrayList constructor.
     */
    public void setContenciosoAtos(List<ContenciosoAto> contenciosoAtos) {
        List<ContenciosoAto> novosAtos = new ArrayList<>(contenciosoAtos);
        this.contenciosoAtos.clear();
        if (!novosAtos.isEmpty()) this.contenciosoAtos.addAll(novosAtos);
    }
}
