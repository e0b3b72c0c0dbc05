/*
 * Maps one row of the sisobraalvaraarea table. Each row is an area entry of a permit, with its
 * type, category, destination, unit count, and its total, covered and uncovered areas. Lombok
 * supplies the accessors and the no-argument constructor that JPA needs.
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
@Table(name = "sisobraalvaraarea")
public class SisObraAlvaraArea {

    @Id
    @Column(name = "idalvaraarea")
    @EloSequence(sequenceName = "s05sisobraidalvaraarea")
    private Long idAlvaraArea;

    /**
     * Holds the parent permit key as a plain number rather than a mapped relation, so callers must
     * set it themselves, and loading this row never loads the permit.
     */
    @Column(name = "idalvara")
    private Long idAlvara;

    @Column(name = "sequencia")
    private Long sequencia;

    @Column(name = "tipo")
    private String tipo;

    @Column(name = "categoria")
    private Long categoria;

    @Column(name = "destinacao")
    private Long destinacao;

    @Column(name = "tipoobra")
    private Long tipoObra;

    @Column(name = "qtdetotalunidade")
    private BigDecimal qtdTotalUnidade;

    @Column(name = "area")
    private BigDecimal area;

    @Column(name = "tipoarea")
    private Long tipoArea;

    @Column(name = "areacoberta")
    private BigDecimal areaCoberta;

    @Column(name = "areadescoberta")
    private BigDecimal areaDescoberta;

}
