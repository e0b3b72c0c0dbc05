/*
 * Maps a row of tribprojetoitem describing one item of a project. It holds references to the
 * construction item, construction type, usage, segment, destination, category and work type, plus
 * areas, dates, counts and flags. Every association is lazy, so reading one needs an open
 * persistence context. Equality and toString use only id.
 */
package br.com.ralronex.tributos.domain.projeto;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.TipoSegmento;
import br.com.ralronex.tributos.domain.Utilizacao;

import java.math.BigDecimal;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@NoArgsConstructor
@Setter
@Entity
@ToString(onlyExplicitlyIncluded = true)
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@Table(name = "tribprojetoitem")
public class ProjetoItem implements EloEntity<Long> {

    @Id
    @Column(name = "projetoitem")
    @ToString.Include
    @EqualsAndHashCode.Include
    @EloSequence(sequenceName = "s05tribprojetoitem", applyOnMerge = true)
    private Long id;

    /**
     * Joined on entidade, exercicio and projeto, the same three values that ProjetoPK holds.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({ @JoinColumn(name = "entidade", referencedColumnName = "entidade"), @JoinColumn(name = "exercicio", referencedColumnName = "exercicio"), @JoinColumn(name = "projeto", referencedColumnName = "projeto") })
    private Projeto projeto;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "itemconstrucaocivil", referencedColumnName = "itemconstrucaocivil")
    private ItemConstrucaoCivil itemConstrucaoCivil;

    /**
     * Unlike the other lookups, this join targets a column named idtipoconstrucao rather than one
     * named like the local column.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "tipoconstrucao", referencedColumnName = "idtipoconstrucao")
    private TipoConstrucao tipoConstrucao;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "utilizacao", referencedColumnName = "utilizacao")
    private Utilizacao utilizacao;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "tiposegmento", referencedColumnName = "tiposegmento")
    private TipoSegmento tipoSegmento;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "destinacao", referencedColumnName = "destinacao")
    private SisObraDestinacao destinacao;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "categoria", referencedColumnName = "categoria")
    private SisObraCategoria categoria;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "tipoobra", referencedColumnName = "tipoobra")
    private SisObraTipoObra tipoObra;

    /**
     * BigDecimal keeps area values exact in decimal, with no binary rounding.
     */
    private BigDecimal area;
    /**
     * These are Boolean wrappers, so each flag can be null as well as true or false, and unboxing
     * a null one throws NullPointerException.
     */
    private Boolean calculaIss;
    private Boolean debitoGerado;

    /**
     * LocalDate carries no time of day or zone.
     */
    private LocalDate dataInicioObra;
    private LocalDate dataFimObra;
    private Long numeroUtilidades;
    private Long numeroPavimentos;

    /**
     * Each of these has its own flag, calculaIssAreaCoberta and calculaIssAreaDescoberta, stored
     * apart from area and calculaIss.
     */
    private BigDecimal areaCoberta;
    private BigDecimal areaDescoberta;
    private Boolean calculaIssAreaCoberta;
    private Boolean calculaIssAreaDescoberta;
    private Long sequenciaSegmento;
    private Boolean integrarSegmento;
    private Long sequenciaArea;
}
