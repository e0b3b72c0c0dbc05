/*
 * Maps one row of tribrocadacadastrotipo, identified by the composite RocadaCadastroTipoId and
 * holding a quantidade value. The key's own columns also drive two lazy one-to-one links, to
 * RocadaCadastro and TipoRocada. Both links are read-only over those columns, so a row is relinked
 * by changing its id, not by assigning the associated objects. Equality, hashing and toString use
 * only id, so they never touch the lazy links.
 */
package br.com.ralronex.tributos.domain.rocada;

import br.com.ralronex.core.domain.support.EloEntity;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Entity
@Data
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
@Table(name = "tribrocadacadastrotipo")
public class RocadaCadastroTipo implements EloEntity<RocadaCadastroTipoId>, Serializable {

    @EmbeddedId
    private RocadaCadastroTipoId id;

    private BigDecimal quantidade;

    /**
     * Joins on five of the key's columns. Insertable and updatable are false because the id
     * already writes these columns, and JPA allows only one writable mapping per column.
     */
    @OneToOne(fetch = FetchType.LAZY)
    @JoinColumns(value = {
            @JoinColumn(name = "entidade", referencedColumnName = "entidade", insertable = false, updatable = false),
            @JoinColumn(name = "exercicio", referencedColumnName = "exercicio", insertable = false, updatable = false),
            @JoinColumn(name = "rocada", referencedColumnName = "rocada", insertable = false, updatable = false),
            @JoinColumn(name = "tipocadastro", referencedColumnName = "tipocadastro", insertable = false, updatable = false),
            @JoinColumn(name = "cadastrogeral", referencedColumnName = "cadastrogeral", insertable = false, updatable = false) })
    private RocadaCadastro rocadaCadastro;
    
    /**
     * Reuses entidade and exercicio from the key and adds idtiporocada to pick the TipoRocada row.
     */
    @OneToOne(fetch = FetchType.LAZY)
    @JoinColumns(value = {
            @JoinColumn(name = "entidade", referencedColumnName = "entidade", insertable = false, updatable = false),
            @JoinColumn(name = "exercicio", referencedColumnName = "exercicio", insertable = false, updatable = false), 
            @JoinColumn(name = "idtiporocada", referencedColumnName = "idtiporocada", insertable = false, updatable = false)})
    private TipoRocada tipoRocada;

    @Override
    public void setId(RocadaCadastroTipoId id) {
        this.id = id;
    }

    @Override
    public RocadaCadastroTipoId getId() {
        return id;
    }

}
