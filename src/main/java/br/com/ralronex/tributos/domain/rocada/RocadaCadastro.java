/*
 * JPA entity for table tribrocadacadastro: one cadastro inside a Rocada, with areaLote,
 * areaRocada, areaPasseio, date, terrain type and document, plus links to a Debito, a Bloqueto,
 * the parent Rocada, a RocadaCadastroTipo and a CadastroGeral. The Rocada and CadastroGeral joins
 * are read-only, so they never write their columns.
 */
package br.com.ralronex.tributos.domain.rocada;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.converter.rocada.TipoTerrenoRocadaConverter;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.Debito;
import br.com.ralronex.tributos.enums.rocada.TipoTerrenoRocada;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;

import javax.persistence.CascadeType;
import javax.persistence.Convert;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.JoinColumnOrFormula;
import org.hibernate.annotations.JoinColumnsOrFormulas;
import org.hibernate.annotations.JoinFormula;

@Getter
@Setter
@ToString(of = "id")
@EqualsAndHashCode(of = "id")
@Entity
@Table(name = "tribrocadacadastro")
public class RocadaCadastro implements EloEntity<RocadaCadastroId>, Serializable {

    @EmbeddedId
    private RocadaCadastroId id;

    private BigDecimal areaLote;

    private BigDecimal areaRocada;

    private LocalDate dataRocada;

    /**
     * TipoTerrenoRocadaConverter converts between TipoTerrenoRocada and its column value.
     */
    @Convert(converter = TipoTerrenoRocadaConverter.class)
    private TipoTerrenoRocada tipoTerreno;

    private Long tipoDocumento;

    private Long documento;

    private BigDecimal areaPasseio;

    /**
     * Lazy link whose iddebito column is writable, so assigning debito sets the foreign key.
     */
    @OneToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "iddebito", referencedColumnName = "iddebito")
    private Debito debito;

    /**
     * Three-part join: entidade comes from a formula over this row's entidade column, so this
     * association reads it but never writes it, while exerciciobloqueto and bloqueto are ordinary
     * columns that assigning boleto writes.
     */
    @OneToOne(fetch = FetchType.LAZY)
    @JoinColumnsOrFormulas({
            @JoinColumnOrFormula(formula = @JoinFormula(value = "entidade", referencedColumnName = "entidade")),
            @JoinColumnOrFormula(column = @JoinColumn(name = "exerciciobloqueto", referencedColumnName = "exerciciobloqueto")),
            @JoinColumnOrFormula(column = @JoinColumn(name = "bloqueto", referencedColumnName = "bloqueto"))
    })
    private Bloqueto boleto;

    /**
     * Owning side of Rocada.cadastros, but all three columns are read-only here: setting rocada
     * alone does not change which Rocada the row belongs to.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns(value = {
            @JoinColumn(name = "entidade", referencedColumnName = "entidade", insertable = false, updatable = false),
            @JoinColumn(name = "exercicio", referencedColumnName = "exercicio", insertable = false, updatable = false),
            @JoinColumn(name = "rocada", referencedColumnName = "rocada", insertable = false, updatable = false)
    })
    private Rocada rocada;

    /**
     * Inverse side: RocadaCadastroTipo.rocadaCadastro holds the key. No fetch type is given, so
     * JPA loads it eagerly, and replacing or nulling it deletes the old row through orphanRemoval.
     */
    @OneToOne(mappedBy = "rocadaCadastro", cascade = CascadeType.ALL, orphanRemoval = true)
    private RocadaCadastroTipo tipo;

    /**
     * Read-only join on tipoCadastro and cadastroGeral. JsonIgnore leaves it out of JSON, so
     * serialization does not touch the lazy proxy.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns(value = {
            @JoinColumn(name = "tipoCadastro", referencedColumnName = "tipoCadastro", insertable = false, updatable = false),
            @JoinColumn(name = "cadastroGeral", referencedColumnName = "cadastroGeral", insertable = false, updatable = false)
    })
    @JsonIgnore
    @MetaModelIgnore
    private CadastroGeral cadastro;

    @Override
    public RocadaCadastroId getId() {
        return id;
    }

}
