/*
 * Maps each row of the sisobrahabitesearea table to a JPA entity, with Lombok generating its
 * getters, setters and no-argument constructor. Each row holds one area entry for a habitese id:
 * its type, category, destination, unit count, area, and covered and uncovered area.
 */
package br.com.ralronex.tributos.domain.sisobra;

import br.com.ralronex.core.annotation.EloSequence;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@Entity
@Table(name = "sisobrahabitesearea")
public class SisObraHabiteseArea {

    /**
     * The key is annotated with EloSequence, which names the s05sisobraidhabitesearea sequence; no
     * JPA GeneratedValue is declared.
     */
    @Id
    @Column(name = "idhabitesearea")
    @EloSequence(sequenceName = "s05sisobraidhabitesearea")
    private Long                 idHabiteseArea;

    /**
     * The parent habitese is held only as a raw Long id, so no JPA relationship is loaded or
     * checked through this field.
     */
    @Column(name = "idhabitese")
    private Long                 idHabitese;

    @Column(name = "sequencia")
    private Long                 sequencia;

    @Column(name = "tipo")
    private String               tipo;

    @Column(name = "categoria")
    private Long                 categoria;

    @Column(name = "destinacao")
    private Long                 destinacao;

    @Column(name = "tipoobra")
    private Long                 tipoObra;

    @Column(name = "qtdetotalunidade")
    private BigDecimal           qtdTotalUnidade;

    @Column(name = "area")
    private BigDecimal           area;

    @Column(name = "tipoarea")
    private Long                 tipoArea;

    @Column(name = "areacoberta")
    private BigDecimal           areaCoberta;

    @Column(name = "areadescoberta")
    private BigDecimal           areaDescoberta;

}
