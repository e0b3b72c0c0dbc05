/*
 * JPA entity for rows of TRIBCONSTRUCAOVALIDA, holding an id and three numeric codes: tipo,
 * construcao and padrao. Each is read and written through a plain getter and setter. Equality and
 * hashing use all four fields, and canEqual lets a subclass opt out of being equal to a plain
 * instance.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "TRIBCONSTRUCAOVALIDA")
public class ConstrucaoValida implements EloEntity<Long> {
    
    @Id
    @Caption("Id.")
    @Column(name = "IDCONSTRUCAOVALIDA")
    @EloSequence(sequenceName = "S05IDCONSTRUCAOVALIDA")
    private Long id;

    @Caption("Tipo")
    private Long tipo;

    @Caption("Constru\u00e7\u00e3o")
    private Long construcao;

    @Caption("Padr\u00e3o")
    private Long padrao;

	@Override
	public Long getId() {
		return this.id;
	}
	
	public Long getTipo() {
		return this.tipo;
	}
		
	public Long getConstrucao() {
		return this.construcao;
	}
	
	public Long getPadrao() {
		return this.padrao;
	}
	
	public void setTipo(final Long tipo) {
		this.tipo = tipo;
	}
		
	public void setConstrucao(final Long construcao) {
		this.construcao = construcao;
	}
	
	@Override
	public void setId(final Long id) {
		this.id = id;
	}
	
	public void setPadrao(final Long padrao) {
		this.padrao = padrao;
	}
	
    /**
     * Two instances are equal only when each of the four fields matches, with null matching null.
     * Each side must also pass the other's canEqual, which keeps equality symmetric when a
     * subclass overrides it.
     */
    @Override
	public boolean equals(final Object o) {
		if (o == this) return true;
		if (!(o instanceof ConstrucaoValida)) return false;
		final ConstrucaoValida other = (ConstrucaoValida) o;
		if (!other.canEqual((Object) this)) return false;
	    Object this$id = this.getId();
	    Object other$id = other.getId();
	    if (this$id == null ? other$id != null : !this$id.equals(other$id)) return false;
	    Object this$tipo = this.getTipo();
	    Object other$tipo = other.getTipo();
	    if (this$tipo == null ? other$tipo != null : !this$tipo.equals(other$tipo)) return false;
	    Object this$construcao = this.getConstrucao();
	    Object other$construcao = other.getConstrucao();
	    if (this$construcao == null ? other$construcao != null : !this$construcao.equals(other$construcao)) return false;
	    Object this$padrao = this.getPadrao();
	    Object other$padrao = other.getPadrao();
	    if (this$padrao == null ? other$padrao != null : !this$padrao.equals(other$padrao)) return false;
	    return true;
	}
	
    /**
     * Starts at 1, then for each field multiplies by 59 and adds that field's hash, or 43 when it
     * is null. With all four null the steps give 102, 6061, 357642 and 21100921. Every field feeds
     * the hash, so changing one after storing the instance in a hash set leaves it in the wrong
     * bucket.
     */
    @Override
	public int hashCode() {
		final int PRIME = 59;
		int result = 1;
	    Object $id = this.getId();
	    result = result * PRIME + ($id == null ? 43 : $id.hashCode());
	    Object $tipo = this.getTipo();
	    result = result * PRIME + ($tipo == null ? 43 : $tipo.hashCode());
	    Object $construcao = this.getConstrucao();
	    result = result * PRIME + ($construcao == null ? 43 : $construcao.hashCode());
	    Object $padrao = this.getPadrao();
	    result = result * PRIME + ($padrao == null ? 43 : $padrao.hashCode());
	    return result;
	}
	
	protected boolean canEqual(final Object other) {
		return other instanceof ConstrucaoValida;
	}
}
