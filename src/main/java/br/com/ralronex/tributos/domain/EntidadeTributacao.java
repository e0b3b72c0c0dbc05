package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import org.hibernate.envers.Audited;
import org.hibernate.envers.RelationTargetAuditMode;
import org.hibernate.validator.constraints.Length;

/**
 * Tax settings of an entity for a year.
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(of = "id")
@Audited
@Entity
@Table(name = "TRIBENTIDADETRIBUTACAO")
public class EntidadeTributacao implements EloEntity<Long>, Serializable {

    @Id
    @EloSequence(sequenceName = "S_TRIBENTIDADETRIBUTACAO_ID")
    @Column(name = "idkey")
    @Caption("Código")
    private Long id;

    @Caption("Entidade")
    @ManyToOne
    @JoinColumn(name = "entidade")
    @Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
    @JsonIgnoreProperties("brasao")
    private Entidade entidade;

    @Caption("Exercício")
    private Long exercicio;

    @Length(max = 50)
    @Caption("Máscara Inscrição Cadastral")
    private String mascaraInscricaoCadastral;

    /**
     * Length of the sector part at the start of a zero-padded cadastro number (read by
     * SetorValidator).
     */
    @Caption("Tamanho do Setor")
    private Long tamanhoSetor;

    /**
     * ITBI parameters of the entity in the exercise (column PARAMETROITBI, as the native SQL joins
     * TRIBPARAMETROITBI on it).
     */
    @Caption("Parâmetro ITBI")
    @ManyToOne
    @JoinColumn(name = "parametroitbi")
    @Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
    private ParametroItbi parametroITBI;
}
