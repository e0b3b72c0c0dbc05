/*
 * Persistent record of one indexing run: who started it, which registration type it covers, when
 * it began and ended, its status, its record counters and an error message.
 */
package br.com.ralronex.tributos.domain.hibernatesearch;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.enums.hibernatesearch.StatusHibernateSearchIndexed;
import br.com.ralronex.tributos.enums.hibernatesearch.TipoCadastroIndexacao;

import java.time.LocalDateTime;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import org.hibernate.annotations.GenericGenerator;

/**
 * Lombok supplies the accessors; equals and hashCode use only id, which stays null until Hibernate
 * generates a UUID on persist.
 */
@Entity
@Table(name = "hibernatesearchlock")
@Data
@NoArgsConstructor
@EqualsAndHashCode(of = "id")
public class HibernateSearchLock implements EloEntity<UUID> {

    @Id
    @GeneratedValue(generator = "UUID")
    @GenericGenerator(
            name = "UUID",
            strategy = "org.hibernate.id.UUIDGenerator"
    )
    private UUID id;
    private String usuario;

    @Column(name = "idusuario")
    private UUID idUsuario;

    @NotNull
    @Enumerated(EnumType.STRING)
    private TipoCadastroIndexacao tipo;

    /**
     * Defaults to the moment the object is constructed, so a new instance is already stamped as
     * started while dataFim stays null until set.
     */
    @NotNull
    @Column(name = "datainicio")
    private LocalDateTime dataInicio = LocalDateTime.now();

    @Column(name = "datafim")
    private LocalDateTime dataFim;

    /**
     * Stored as the enum constant name; a new run starts as EXECUTANDO.
     */
    @NotNull
    @Enumerated(EnumType.STRING)
    private StatusHibernateSearchIndexed status = StatusHibernateSearchIndexed.EXECUTANDO;

    /**
     * Both counters start at zero rather than null.
     */
    @Column(name = "totalregistros")
    private Long totalRegistros = 0L;

    @Column(name = "totalprocessados")
    private Long totalProcessados = 0L;

    private String mensagemErro;
}
