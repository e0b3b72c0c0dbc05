/*
 * Maps one row per internal report type to a report identifier held as a UUID, with a
 * sequence-generated Long key.
 */
package br.com.ralronex.tributos.domain.report;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.enums.report.TipoRelatorioInterno;

import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.Data;

@Entity
@Table(name = "tribconfigrelatorio")
@Data
public class ConfiguracaoRelatorio implements EloEntity<Long> {

    @Id
    @EloSequence(sequenceName = "s05idconfigrelatorio", applyOnMerge = true)
    private Long id;

    private UUID relatorio;

    /**
     * The column is unique, so the table holds at most one configuration per TipoRelatorioInterno
     * value; a second row with the same type fails on insert.
     */
    @NotNull
    @Enumerated(EnumType.STRING)
    @Column(name = "tiporelatorio", unique = true)
    private TipoRelatorioInterno tipoRelatorio;

}
