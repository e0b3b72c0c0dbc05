/*
 * Maps one row of TRIBPROTREMDIVERGENCIA: a decision taken on a divergence between confirmed
 * titles and a protest remittance, tied to a protest id and to a document and its year. Lombok
 * generates accessors, a no-argument constructor, toString, and equals/hashCode over every field.
 */
package br.com.ralronex.tributos.domain.protesto;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.enums.DecisaoDivergenciaRemessa;

import java.io.Serializable;
import java.time.LocalDateTime;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * <b>Título:</b> Histórico de decisões sobre divergências entre Títulos Confirmados e Remessa de Protesto
 */
@Getter
@Setter
@Entity
@EqualsAndHashCode
@NoArgsConstructor
@ToString
@Table(name = "TRIBPROTREMDIVERGENCIA")
public class ProtestoRemessaDivergencia implements EloEntity<Long>, Serializable {

    @Id
    @Column(name = "idprotestoremdivergencia")
    @EloSequence(sequenceName = "s05protestoremdivergencia")
    private Long id;

    /**
     * The protest is a plain Long id rather than a mapped relation, so loading a row never loads
     * the protest.
     */
    @Column(name = "idprotesto", nullable = false)
    private Long idProtesto;

    @Column(nullable = false)
    private Long documento;

    @Column(name = "exerciciodocumento", nullable = false)
    private Long exercicioDocumento;

    /**
     * Stored as the constant's name: reordering constants is harmless, but renaming one orphans
     * existing rows.
     */
    @Enumerated(EnumType.STRING)
    @Column(nullable = false)
    private DecisaoDivergenciaRemessa decisao;

    /**
     * Usuario is the only column here without nullable = false.
     */
    private String usuario;

    @Column(name = "datahora", nullable = false)
    private LocalDateTime dataHora;

}
